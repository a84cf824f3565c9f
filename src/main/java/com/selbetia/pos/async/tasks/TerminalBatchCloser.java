/*
 * Closes the payment terminal's batch for one local batch, after first resolving any SAF tenders
 * that the local database still holds for it. The constructor claims a static running flag, checks
 * that a terminal is configured and set up, and starts BatchCloseTask. The task sends one terminal
 * request at a time and spins on awaitingResponse. TerminalResponseListener clears that flag after
 * storing the response or after setting batchClosed or terminalError. Tender results are written
 * back through CartDatabaseWriter, and every notification is posted to the main thread through the
 * static callback. The running flag is released in the task's onPostExecute, or at once when the
 * terminal check fails.
 */
package com.selbetia.pos.async.tasks;

import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Handler;
import android.text.TextUtils;

import com.selbetia.pos.audits.constants.enums.AuditEvent;
import com.selbetia.pos.audits.logging.AuditLogger;
import com.selbetia.pos.receipt.AuditMessages;
import com.selbetia.pos.receipt.BatchManager;
import com.selbetia.pos.receipt.FlavorUtils;
import com.selbetia.pos.receipt.UserHelper;
import com.selbetia.pos.devices.EmptyPaymentTerminalListener;
import com.selbetia.pos.devices.PaymentTerminalHelper;
import com.selbetia.pos.library.constants.enums.PaymentTerminalAction;
import com.selbetia.pos.library.constants.enums.TenderRecordStatus;
import com.selbetia.pos.library.constants.enums.TransactionRecordStatus;
import com.selbetia.pos.library.data.transactions.CartDatabaseWriter;
import com.selbetia.pos.library.domainobjects.PaymentTerminalRequest;
import com.selbetia.pos.library.domainobjects.PaymentTerminalResponse;
import com.selbetia.pos.library.domainobjects.TenderAdditionalInfo;
import com.selbetia.pos.library.domainobjects.TxDbBatch;
import com.selbetia.pos.library.domainobjects.TxDbTender;
import com.selbetia.pos.library.services.paymentterminal.PaymentTerminalListener;
import com.selbetia.pos.library.utils.PosLogger;
import com.selbetia.pos.library.webservices.enums.TenderCreditStatusType;
import com.tmobile.pospro.R;

import java.util.Date;
import java.util.concurrent.atomic.AtomicBoolean;

public class TerminalBatchCloser extends BaseWebServiceTask {

    private static final String TAG = TerminalBatchCloser.class.getName();

    /**
     * Shared by all instances, so only one batch close runs per process. It is set by the
     * constructor's winning compareAndSet and cleared in onPostExecute or when the terminal check
     * fails.
     */
    private static final AtomicBoolean running = new AtomicBoolean(false);

    private Handler handler;
    /**
     * Static, so setCallback can redirect a running task's notifications. Each notify reads it
     * only when its posted Runnable runs on the main thread, and does nothing if it is null.
     */
    private static BatchCloseCallback callback;
    /**
     * Set by requestCancel and cleared in onPreExecute, so a cancel requested before the task
     * starts is discarded.
     */
    private static boolean cancelRequested;

    private TxDbBatch batch;
    private PaymentTerminalListener paymentTerminal;
    private CartDatabaseWriter transactionDb;
    /**
     * Holds the local SAF tenders of batch. The first query only fixes tenderCount;
     * fetchSafTenders closes the cursor and reopens it on every pass.
     */
    private Cursor tenderCursor;
    /**
     * Number of local SAF tenders found when the task starts. fetchSafTenders keeps making passes
     * until successCount reaches it.
     */
    private int tenderCount;
    /**
     * Counts the tenders handled by applySafResult across all passes of fetchSafTenders; it is
     * never reset between passes.
     */
    private int successCount;
    /**
     * Set only by a CloseBatch or ClearBatch response and cleared by a terminal error.
     * requestBatchClose decides its outcome from this flag.
     */
    private boolean batchClosed;
    /**
     * Set by onMessage and never cleared in this class, so one terminal error ends every later
     * loop of the task.
     */
    private boolean terminalError;
    /**
     * Holds the last UploadSafTenders or GetSafTender response. It is nulled before each request,
     * so a wait ended by onMessage leaves it null.
     */
    private PaymentTerminalResponse terminalResponse;
    /**
     * Volatile because the background thread spins on it while the listener clears it from the
     * terminal's callback. Every wait loop ends only when it turns false.
     */
    private volatile boolean awaitingResponse;

    public interface BatchCloseCallback {
        void onSafPhaseStarted();
        void onTenderProgress(int successCount, int tenderCount);
        void onError(String message);
        void onBatchCloseStarted();
        void onTenderProcessed(int successCount, int tenderCount);
        void onBatchClosed();
        void onCancelled();
        void onAlreadyRunning();
        void onFailed();
    }

    /**
     * Bridges terminal callbacks to the waiting background thread. Each handled response stores
     * its result in the outer fields first, and only then clears awaitingResponse.
     */
    private class TerminalResponseListener extends EmptyPaymentTerminalListener {

        @Override
        public void onResponse(PaymentTerminalResponse response) {
            logInfo("iM3TerminalOnResponse: " + response.getAction());
            switch (response.getAction()) {
                case UploadSafTenders:
                case GetSafTender:
                    terminalResponse = response;
                    break;

                case CloseBatch:
                case ClearBatch:
                    // An empty terminal batch skips the audit entry but still counts as closed.
                    if (!response.isTerminalBatchEmpty()) {
                        AuditLogger.logInfo(TAG, AuditEvent.FinancialAudit,
                                "Closed batch " + BatchManager.getCurrentBatchNumber() + " on terminal (" +  BatchManager.getCurrentLocalBatchNumber()+ " on MTM)");
                    }
                    batchClosed = true;
                    break;

                // Returns before clearing awaitingResponse, so an interim message leaves the task
                // waiting for the real response.
                case SendMessage:
                    // ignore
                    return;

                default:
                    logInfo("Unsupported PaymentTerminalAction: " + response.getAction());
                    break;
            }
            // Reached for every action except SendMessage. An unsupported action therefore ends
            // the wait without storing a result.
            awaitingResponse = false;
        }

        @Override
        public void onMessage(String action, String message) {
            log("TerminalBatchCloseHelper terminal error: " + action + (message != null ? " / " + message : ""));
            // Marks the whole run as failed. Clearing the flags ends the current wait, and
            // terminalResponse is still null from before the request.
            terminalError = true;
            batchClosed = false;
            awaitingResponse = false;
        }
    }

    /**
     * Rejects a null context, a null batch and any batch number of zero or less. Only the caller
     * that wins the running flag replaces the callback and starts work; a concurrent second caller
     * only receives onAlreadyRunning through the current callback.
     */
    public TerminalBatchCloser(Context context, TxDbBatch batch, BatchCloseCallback batchCloseCallback) {
        if (context == null || batch == null || batch.getBatchNumber() <= 0) {
            throw new IllegalArgumentException("invalid context and/or batch");
        }
        // Created before the running check so that the already-running path can also post to the
        // main thread.
        handler = new Handler(context.getMainLooper());
        if (running.compareAndSet(false, true)) {
            this.batch = batch;
            callback = batchCloseCallback;
            transactionDb = new CartDatabaseWriter(app);
            paymentTerminal = PaymentTerminalHelper.getTerminal(context, new TerminalResponseListener());
            if (paymentTerminal == null) {
                logInfo("No terminal configured, shutting down");
                notifyError(app.getResources().getString(R.string.payment_method_dialog_terminal_notconfigured));
                running.set(false);
            } else if (PaymentTerminalHelper.isSetupRequired() && !paymentTerminal.isBusy()) {
                logInfo("Terminal not setup, shutting down");
                notifyError(app.getResources().getString(R.string.payment_method_dialog_terminal_notsetup));
                running.set(false);
            } else {
                // Runs on the thread pool, so its long blocking waits are not queued behind other
                // AsyncTasks on the default serial executor.
                new BatchCloseTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        } else {
            logInfo("Already running, ignoring request");
            notifyAlreadyRunning();
        }
    }

    /**
     * Replaces the receiver of all later notifications, including those from a task that is
     * already running. Passing null silences them.
     */
    public static void setCallback(BatchCloseCallback batchCloseCallback) {
        callback = batchCloseCallback;
    }

    /**
     * Only asks the running task to cancel. The loops check the flag between terminal requests,
     * not during a wait.
     */
    public static void requestCancel() {
        cancelRequested = true;
    }

    private void logInfo(String message) {
        PosLogger.logConfigWithTag(TAG, message);
    }

    private void log(String message) {
            AuditLogger.logDebug(TAG, AuditEvent.Generic, message + " (Batch number: " + BatchManager.getCurrentBatchNumber() +
                    " / " + BatchManager.getCurrentLocalBatchNumber()+")");
    }

    /**
     * The counts are read when the Runnable runs on the main thread, not when it is posted, so
     * they can already include later progress.
     */
    private void notifyTenderProgress() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onTenderProgress(successCount, tenderCount);
                }
            }
        });
    }

    private void notifyTenderProcessed() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onTenderProcessed(successCount, tenderCount);
                }
            }
        });
    }

    private void notifySafPhaseStarted() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onSafPhaseStarted();
                }
            }
        });
    }

    private void notifyBatchCloseStarted() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onBatchCloseStarted();
                }
            }
        });
    }

    private void notifyBatchClosed() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onBatchClosed();
                }
            }
        });
    }

    private void notifyCancelled() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onCancelled();
                }
            }
        });
    }

    private void notifyAlreadyRunning() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onAlreadyRunning();
                }
            }
        });
    }

    private void notifyFailed() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onFailed();
                }
            }
        });
    }

    /**
     * The message is captured when the Runnable is posted; unlike the count notifications, nothing
     * is read later.
     */
    private void notifyError(final String message) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onError(message);
                }
            }
        });
    }

    /**
     * Runs the SAF phase and then the batch close in sequence on one background thread. Every
     * return path through doInBackground posts exactly one of onBatchClosed, onCancelled or
     * onFailed.
     */
    private class BatchCloseTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Reset on the main thread before the background work begins.
            cancelRequested = false;
            logInfo("BEGIN TASK");
        }

        @Override
        protected Void doInBackground(Void... params) {
            // tenderCount is fixed from this first query. For example, three local SAF tenders
            // give tenderCount 3 and lead to requestSafUpload.
            tenderCursor = transactionDb.queryStoreAndForwardTenders(batch.getBatchNumber());
            tenderCount = tenderCursor.getCount();
            if (tenderCount > 0) {
                log("SAF tenders in local batch, instructing terminal to upload");
                notifyTenderProgress();
                requestSafUpload();
            } else {
                log("No SAF tenders in local batch");
                // With nothing to resolve, the SAF phase is reported and the batch close follows
                // at once.
                notifySafPhaseStarted();
                requestBatchClose();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // Releases the flag only after doInBackground has posted its outcome, so a new close
            // cannot start while this one still uses the terminal.
            running.set(false);
            logInfo("END TASK");
        }

        /**
         * Asks the terminal to upload its SAF tenders and blocks the background thread until the
         * listener answers. There is no timeout, and requestCancel does not end this wait.
         */
        private void requestSafUpload() {
            terminalResponse = null;
            awaitingResponse = true;
            paymentTerminal.sendRequest(new PaymentTerminalRequest(PaymentTerminalAction.UploadSafTenders));
            while (awaitingResponse) {
                sleep(500);
            }
            handleSafUploadResponse(terminalResponse);
        }

        /**
         * A null response means onMessage ended the wait. A not-found answer still goes on to
         * polling each tender when local tenders remain, because those rows still need a result;
         * any other answer goes straight to polling.
         */
        private void handleSafUploadResponse(PaymentTerminalResponse response) {
            if (response == null) {
                log("Error with terminal SAF upload");
                notifyFailed();
            } else if (response.isSafTenderNotFound()) {
                log("No SAF tenders found on terminal");
                if (cancelRequested) {
                    notifyCancelled();
                } else if (terminalError) {
                    notifyFailed();
                } else if (tenderCount > 0) {
                    fetchSafTenders();
                } else {
                    notifyTenderProcessed();
                    requestBatchClose();
                }
            } else {
                fetchSafTenders();
            }
        }

        /**
         * Each pass requeries the local SAF tenders and asks the terminal about each one in cursor
         * order, stopping early on cancel or error. Example: with tenderCount 3, the first pass
         * resolves two tenders and the third is not uploaded yet, so successCount is 2. A second
         * pass then polls again, and the loop ends once successCount reaches 3.
         */
        private void fetchSafTenders() {
            // Re-query and poll the terminal until every SAF tender is resolved or the task is cancelled
            do {
                tenderCursor.close();
                tenderCursor = transactionDb.queryStoreAndForwardTenders(batch.getBatchNumber());
                tenderCursor.moveToFirst();
                while (!cancelRequested && !terminalError) {
                    TxDbTender tender = transactionDb.cursorToTender(tenderCursor);
                    String terminalTenderSafId = tender.getAdditionalInfo().getTerminalTenderSafId();
                    log("Getting SAF tender info from terminal: " + tender.getTenderNumber() + " / " + terminalTenderSafId);
                    terminalResponse = null;
                    awaitingResponse = true;
                    paymentTerminal.sendRequest(new PaymentTerminalRequest(PaymentTerminalAction.GetSafTender)
                                    .setCustomData(FlavorUtils.getFlavorList())
                                    .setTerminalTenderSafId(terminalTenderSafId));
                    while (awaitingResponse) {
                        sleep(500);
                    }
                    // Called even when onMessage ended the wait with a null response; the inner
                    // loop condition then stops at its next check.
                    applySafResult(tender, terminalResponse);
                    notifyTenderProgress();
                    // Leaving at the last row hands control to the outer condition, which decides
                    // whether another pass is needed.
                    if (!tenderCursor.moveToNext()) {
                        break;
                    }
                }
            } while (!cancelRequested && !terminalError && successCount < tenderCount);

            // Cancel is checked before error, so a cancel wins when both are set.
            tenderCursor.close();
            if (cancelRequested) {
                notifyCancelled();
            } else if (terminalError) {
                notifyFailed();
            } else {
                notifyTenderProcessed();
                requestBatchClose();
            }
        }

        /**
         * Writes the terminal's verdict for one tender and counts it in successCount. An uploaded,
         * declined tender is Finalized as Declined, or as DeclinedRetry when a gateway card token
         * came back. An uploaded, approved tender becomes Completed. A tender not found on the
         * terminal becomes Completed with its existing additional info. These branches also mark
         * the transaction ReadyToUpload. A null response is only logged but still reaches the
         * count; only the not-uploaded-yet case returns without counting.
         */
        private void applySafResult(TxDbTender tender, PaymentTerminalResponse response) {
            String terminalTenderSafId = tender.getAdditionalInfo().getTerminalTenderSafId();
            if (response == null) {
                log("No SAF tender info returned: " + tender.getTenderNumber() + " / " + terminalTenderSafId);
            } else if (response.isSafTenderUploaded()) {
                if (response.isSafTenderDeclined()) {
                    AuditMessages.logCardTokenState("TerminalBatchCloseHelper -> SAF tender DECLINED", tender.getTenderNumber(),
                            response.getApprovedAmount(), response.getRedactedInfo(), response.getGatewayCardToken());
                    TenderCreditStatusType creditStatus = TenderCreditStatusType.Declined;
                    if (!TextUtils.isEmpty(response.getGatewayCardToken())) {
                        creditStatus = TenderCreditStatusType.DeclinedRetry;
                    }
                    log("SAF Tender " + tender.getTenderNumber() + " / " + terminalTenderSafId + " DECLINED, setting TenderCreditStatusType to " + creditStatus);
                    transactionDb.updateTenderCredit(tender.getTransactionNumber(), tender.getTenderNumber(), TenderRecordStatus.Finalized,
                            creditStatus, response.getGatewayAuthCode(), buildAdditionalInfo(tender, response),
                            new Date());
                } else {
                    AuditMessages.logCardTokenState("TerminalBatchCloseHelper -> SAF tender APPROVED", tender.getTenderNumber(),
                            response.getApprovedAmount(), response.getRedactedInfo(), response.getGatewayCardToken());
                    log("SAF Tender " + tender.getTenderNumber() + " / " + terminalTenderSafId + " APPROVED, setting GatewayAuthCode to " + response.getGatewayAuthCode());
                    transactionDb.updateTenderCredit(tender.getTransactionNumber(), tender.getTenderNumber(), TenderRecordStatus.Finalized,
                            TenderCreditStatusType.Completed, response.getGatewayAuthCode(), buildAdditionalInfo(tender, response),
                            new Date());
                }
                transactionDb.updateTransactionRevisionStatus(tender.getTransactionNumber(), new Date(), UserHelper.getUserId(), TransactionRecordStatus.ReadyToUpload);
            } else if (response.isSafTenderNotFound()) {
                log("SAF Tender " + tender.getTenderNumber() + " / " + terminalTenderSafId + " not found on terminal (offline void), setting TenderCreditStatusType to Completed");
                transactionDb.updateTenderCredit(tender.getTransactionNumber(), tender.getTenderNumber(), TenderRecordStatus.Finalized,
                        TenderCreditStatusType.Completed, response.getGatewayAuthCode(), tender.getAdditionalInfo(),
                        new Date());
                transactionDb.updateTransactionRevisionStatus(tender.getTransactionNumber(), new Date(), UserHelper.getUserId(), TransactionRecordStatus.ReadyToUpload);
            } else {
                log("SAF tender not uploaded yet: " + tender.getTenderNumber() + " / " + terminalTenderSafId);
                return;
            }
            successCount++;
        }

        /**
         * Copies each non-null gateway field from the response onto the tender's additional info,
         * so earlier values survive when the terminal omits them. The swiper type is set in every
         * case, even to null.
         */
        private TenderAdditionalInfo buildAdditionalInfo(TxDbTender tender, PaymentTerminalResponse response) {
            TenderAdditionalInfo additionalInfo = tender.getAdditionalInfo();
            if (response.getGatewayIdentifier() != null) {
                additionalInfo.setGatewayIdentifier(response.getGatewayIdentifier());
            }
            if (response.getGatewayGroupIdentifier() != null) {
                additionalInfo.setGatewayGroupIdentifier(response.getGatewayGroupIdentifier());
            }
            if (response.getGatewayAuthDateTime() != null) {
                additionalInfo.setGatewayAuthDateTime(response.getGatewayAuthDateTime());
            }
            if (response.getGatewayAuthResponse() != null) {
                additionalInfo.setGatewayAuthResponse(response.getGatewayAuthResponse());
            }
            if (response.getGatewayCardToken() != null) {
                additionalInfo.setGatewayCardToken(response.getGatewayCardToken());
            }
            additionalInfo.setSwiperType(response.getSwiperType());
            return additionalInfo;
        }

        /**
         * Flavors that use ClearBatch send it instead of CloseBatch, and the listener treats both
         * alike. batchClosed is checked first, so a successful close is reported even if a cancel
         * arrived during the wait.
         */
        private void requestBatchClose() {
            PaymentTerminalAction closeBatchAction = PaymentTerminalAction.CloseBatch;
            if (FlavorUtils.usesClearBatch()) {
                closeBatchAction = PaymentTerminalAction.ClearBatch;
            }
            String currentUserId = String.valueOf(UserHelper.getUserId());
            log("UserId: " + currentUserId + " instructing terminal to close batch");
            notifyBatchCloseStarted();
            terminalResponse = null;
            awaitingResponse = true;
            paymentTerminal.sendRequest(new PaymentTerminalRequest(closeBatchAction)
                    .setCustomData(FlavorUtils.getFlavorList())
                    .setUserId(currentUserId));
            while (awaitingResponse) {
                sleep(500);
            }
            if (batchClosed) {
                notifyBatchClosed();
            } else if (cancelRequested) {
                notifyCancelled();
            } else {
                notifyFailed();
            }
        }
    }
}
