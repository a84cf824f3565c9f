/*
 * Works through tenders whose queued action still needs doing, in the background and for the open
 * batch, with one pass running at a time. The constructor checks for an app reset, connectivity
 * and duplicate requests, then either starts a TenderTask or, if one is running, flags a restart
 * that onPostExecute honours. Each pass reads the actionable tender rows, optionally waits a
 * random delay, and settles wallet custom tenders by debiting or crediting the wallet. It then
 * finalizes the tender record and marks its transaction for upload. Outcomes and progress are
 * posted to the static listener on the main thread, and the static flags let requestStop and
 * requestRestart cut a pass short.
 */
package com.selbetia.pos.async.tasks;

import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Handler;
import android.text.TextUtils;

import com.selbetia.pos.audits.logging.AuditLogger;
import com.selbetia.pos.audits.constants.enums.AuditEvent;
import com.selbetia.pos.device.helper.FlavorHelperBridge;
import com.selbetia.pos.library.constants.enums.TenderAction;
import com.selbetia.pos.library.constants.enums.TenderRecordStatus;
import com.selbetia.pos.library.constants.enums.TransactionRecordStatus;
import com.selbetia.pos.library.data.transactions.CartDatabaseWriter;
import com.selbetia.pos.library.domainobjects.TxDbBatch;
import com.selbetia.pos.library.domainobjects.TxDbTender;
import com.selbetia.pos.library.utils.CryptoUtils;
import com.selbetia.pos.library.utils.ExecutorFactory;
import com.selbetia.pos.library.utils.HttpClientUtils;
import com.selbetia.pos.library.utils.PosLogger;
import com.selbetia.pos.library.webservices.enums.PaymentType;
import com.selbetia.pos.library.webservices.transferobjects.CustomTenderFieldDto;
import com.selbetia.pos.receipt.AppEventBroadcasts;
import com.selbetia.pos.receipt.AuthSettings;
import com.selbetia.pos.receipt.BatchManager;
import com.selbetia.pos.receipt.FlavorUtils;
import com.selbetia.pos.receipt.UserHelper;

import java.util.Date;
import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicBoolean;

public class TenderQueueHelper extends BaseWebServiceTask {

    private static final String LOG_TAG = TenderQueueHelper.class.getName();
    /**
     * True from the constructor's compareAndSet until onPostExecute finds no pending restart; it
     * stays true across restarts.
     */
    private static final AtomicBoolean running = new AtomicBoolean(false);
    private static Executor executor;

    /**
     * Static, so all instances share one listener; each constructor call that passes its checks
     * clears it.
     */
    private static TenderListener listener;

    /**
     * Checked before each tender, after the delay and between wallet retries; cleared by
     * onPreExecute and also set by notifyFinished after a failure.
     */
    private static boolean stopRequested;
    /**
     * Set by requestRestart; onPostExecute then starts a new pass with no delay.
     */
    private static boolean restartRequested;
    /**
     * Cleared by requestStop and requestRestart to cut short the random start delay in
     * delayIfRequested.
     */
    private static boolean delaying;

    /**
     * Bound to the main looper so every listener callback runs on the main thread, whatever thread
     * builds the instance.
     */
    private Handler handler;
    /**
     * Set only when the preconditions pass; TenderTask reads and writes tenders and transactions
     * through it.
     */
    private CartDatabaseWriter tenderHelper;

    // PUBLIC

    public TenderQueueHelper(boolean delayFirst) {
        handler = new Handler(app.getMainLooper());

        // A failed check returns without touching listener, tenderHelper or the running flag.
        if (checkPreconditions(delayFirst)) {

            listener = null;
            tenderHelper = new CartDatabaseWriter(app);

            if (running.compareAndSet(false, true)) {
                //Request appears safe to run, change running mode for background thread and run
                startTask(delayFirst);
            } else {
                //Already running, restart upon completion
                requestRestart();
            }
        }
    }

    private void startTask(boolean delayFirst) {
        // delayFirst is kept per task; restarts from onPostExecute always pass false, so only the
        // first pass of a chain can wait.
        new TenderTask(delayFirst).executeOnExecutor(getExecutor());
    }

    /**
     * Only reports whether a pass is in progress. It changes no state.
     */
    public static boolean isRunning() {
        return running.get();
    }

    public static void requestStop() {
        stopRequested = true;
        // Clearing delaying ends the delay loop at its next 250 ms check.
        delaying = false;
    }

    /**
     * Only requests a restart of the running pass. It also ends any start delay early.
     */
    public static void requestRestart() {
        restartRequested = true;
        delaying = false;
    }

    /**
     * Callbacks arrive on the main thread through handler; the two progress callbacks carry
     * processed and total tender counts.
     */
    public interface TenderListener {

        void onBegin();
        void onProgress(int position, int total);
        void onTenderProgress(int position, int total);

        void onAlreadyRunning();
        void onShutdown();
        void onNoTenders();
        void onNoConnectivity();
        void onAuthRequired();
    }

    // PRIVATE

    private boolean checkPreconditions(boolean delayFirst) {
        boolean isSafe = true;
        if (ResetAppTask.isRunning()) {
            //Reset in progress, ignore this request
            logMessage("App reset in progress, ignoring request");
            isSafe = false;
        } else if (running.get() && delayFirst) {
            //Already running, ignore this request
            logMessage("Already running, ignoring request");
            // Only a delayed request is turned away here; a non-delayed one goes on and becomes a
            // restart in the constructor.
            notifyAlreadyRunning();
            isSafe = false;
        } else if (!HttpClientUtils.isNetworkAvailable(app, false)) {
            logMessage("No connectivity, shutting down");
            notifyNoConnectivity();

            //Request notification update
            AppEventBroadcasts.notifyConnectionStatus(false);
            isSafe = false;
        }
        return isSafe;
    }

    private void logMessage(String message) {
        PosLogger.logConfigWithTag(LOG_TAG, message);
    }

    private void log(String message) {
        AuditLogger.logDebug(LOG_TAG, AuditEvent.Generic, message);
    }

    private Executor getExecutor() {
        if (executor == null) {
            executor = ExecutorFactory.createExecutor(LOG_TAG);
        }
        return executor;
    }

    private void notifyProgress(final int position, final int total) {
        // Every notify method follows this pattern: the null check on listener runs on the main
        // thread at delivery, so a listener cleared in between receives nothing.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onProgress(position, total);
                }
            }
        });
    }

    private void notifyTenderProgress(final int position, final int total) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onTenderProgress(position, total);
                }
            }
        });
    }

    private void notifyBegin() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onBegin();
                }
            }
        });
    }

    private void notifyAlreadyRunning() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onAlreadyRunning();
                }
            }
        });
    }

    private void notifyShutdown() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onShutdown();
                }
            }
        });
    }

    private void notifyNoTenders() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onNoTenders();
                }
            }
        });
    }

    private void notifyNoConnectivity() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onNoConnectivity();
                }
            }
        });
    }

    private void notifyAuthRequired() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onAuthRequired();
                }
            }
        });
    }

    // NESTED TYPES

    private class TenderTask extends AsyncTask<Void, Void, Void> {

        /**
         * Decides whether delayIfRequested waits before the tenders are processed.
         */
        private boolean delayFirst;

        private Cursor cursor;
        private TxDbBatch batch;
        private TxDbTender tender;

        /**
         * totalCount is the cursor's row count; processedCount counts tenders started, including
         * non-custom rows that are passed over.
         */
        private int totalCount;
        private int processedCount;
        /**
         * Set when a wallet action fails for good; it ends processTenders and makes the pass
         * report auth required.
         */
        private boolean failed;

        TenderTask(boolean delayFirst) {
            this.delayFirst = delayFirst;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            failed = false;
            TenderQueueHelper.stopRequested = false;
            TenderQueueHelper.restartRequested = false;
            // All three static flags are reset so requests aimed at an earlier pass do not end
            // this one.
            TenderQueueHelper.delaying = false;
            logMessage("BEGIN TASK");
        }

        @Override
        protected Void doInBackground(Void... params) {

            //Is batch created and open?
            batch = BatchManager.getOpenBatch();
            // Without an open batch, no rows are read and only onShutdown is posted.
            if (batch == null) {
                logMessage("Batch not open, shutting down");
                notifyShutdown();
            } else {
                cursor = tenderHelper.queryActionRequiredTenders();
                totalCount = cursor.getCount();
                if (totalCount > 0) {

                    // An invalid token freezes all tender actions for the pass: the cursor is
                    // closed and nothing is processed.
                    if (AuthSettings.isAuthTokenInvalid()) {
                        //Authtoken update required, freeze tender actions until then
                        log("Authtoken update required, skipping tender actions");
                        notifyAuthRequired();
                        cursor.close();
                    } else {
                        // The delay comes after the rows are counted but before they are read, so
                        // a stop or restart during the wait drops the whole pass.
                        delayIfRequested();

                        // A restart closes the cursor without notifying, since onPostExecute
                        // starts the next pass; a stop posts onBegin instead.
                        if (restartRequested) {
                            cursor.close();
                        } else if (stopRequested) {
                            cursor.close();
                            notifyBegin();
                        } else {
                            cursor.moveToFirst();
                            // Progress starts at 0 of totalCount, e.g. 0 of 3 for three actionable
                            // rows.
                            notifyProgress(0, totalCount);
                            processTenders();
                            cursor.close();

                            if (!restartRequested) {
                                // Outcomes are checked in order: a failure posts onAuthRequired, a
                                // stop posts onBegin, otherwise onTenderProgress gets processed
                                // and total counts, e.g. 3 of 3; nothing is posted if a restart
                                // arrived while processing.
                                if (failed) {
                                    notifyAuthRequired();
                                } else if (stopRequested) {
                                    notifyBegin();
                                } else if (!restartRequested) {
                                    notifyTenderProgress(processedCount, totalCount);
                                }
                            }
                        }
                    }
                } else {
                    logMessage("No actionable tenders, shutting down");
                    notifyNoTenders();
                    cursor.close();
                }
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            if (TenderQueueHelper.restartRequested) {
                // The restarted pass never delays, and running stays true across the handoff.
                startTask(false);
            } else {
                running.set(false);
                logMessage("END TASK");
            }
        }

        private void delayIfRequested() {
            if (delayFirst) {
                // nextInt(59000) returns 0 to 58999, so the wait is 1000 to 59999 ms; e.g. a draw
                // of 14000 gives 15 s.
                int delayMs=1000+CryptoUtils.getSecureRandom().nextInt(59000); // 1-60 seconds in ms
                delaying = true;
                // The cutoff is absolute, so time spent sleeping counts toward it; the loop polls
                // every 250 ms so requestStop or requestRestart can end the wait early, and an
                // interrupt is logged without ending the wait.
                long delayCutoff = System.currentTimeMillis() + delayMs;

                logMessage("Delaying for " + (double)delayMs/1000 + "s");
                // 250ms spinlock
                while (TenderQueueHelper.delaying && (System.currentTimeMillis() < delayCutoff)) {
                    try {
                        Thread.sleep(250);
                    } catch (InterruptedException e) {
                        PosLogger.logException(e);
                    }
                }
                // Reset so an expired wait leaves no stale true behind.
                TenderQueueHelper.delaying = false;
            }
        }

        private void processTenders() {
            do {
                // failed is checked too, so one tender that fails for good stops the rest of the
                // pass.
                if (stopRequested || restartRequested || failed) {
                    break; //Tender task stop or restart request initiated
                }

                // Incremented before the tender is handled, so the count includes the row in
                // progress and any passed-over non-custom rows.
                processedCount++;
                long transactionNumber = cursor.getLong(cursor.getColumnIndex("TRANSACTIONNUMBER"));
                long tenderNumber = cursor.getLong(cursor.getColumnIndex("TENDERNUMBER"));
                // The row supplies only the keys; the full tender is loaded again through
                // tenderHelper.
                tender = tenderHelper.getTender(transactionNumber, tenderNumber);

                // Handle tenders

                handleTender();
            } while (cursor.moveToNext());
        }

        private void handleTender() {
            // Only custom tenders have an action here; other payment types are passed over but
            // stay counted.
            if (tender.getPaymentType() == PaymentType.CustomTender) {
                processCustomTender();
            }
        }

        private void processCustomTender() {
            executeCustomTender(0);
        }

        /**
         * attempt starts at 0, and each temporary failure recurses with attempt + 1 after a 3000
         * ms sleep. Calls with attempt 0 through 4 retry and attempt 5 fails, so a tender gets at
         * most six wallet calls and about 15 s of sleeps.
         */
        private void executeCustomTender(int attempt) {
            int maxAttempts = 5;
            logMessage("Handling custom tender " + tender.getTenderNumber());

            // Only wallet tender actions are supported
            String walletResponseDebug = null;
            // A non-wallet tender, or any flavor other than book fair, throws
            // IllegalStateException instead of returning.
            if (!tender.getCustomFields().isWallet()) {
                throw new IllegalStateException("Unhandled actionable tender");
            } else if (FlavorUtils.isBookFairFlavor()) {
                // Sale debits and Void or Refund credit; any other action leaves
                // walletResponseDebug null.
                if (tender.getQueuedTenderAction() == TenderAction.Sale) {
                    walletResponseDebug = FlavorHelperBridge.debitWallet(tender);
                } else if ((tender.getQueuedTenderAction() == TenderAction.Void) || (tender.getQueuedTenderAction() == TenderAction.Refund)) {
                    walletResponseDebug = FlavorHelperBridge.creditWallet(tender);
                }
            } else {
                throw new IllegalStateException("Unhandled actionable tender");
            }

            // A non-empty response is stored in the first custom field whose name equals the
            // flavor text, then written back with the tender record.
            if (!TextUtils.isEmpty(walletResponseDebug)) { //Success
                for (CustomTenderFieldDto field : tender.getCustomFields().getFields()) {
                    if (field.getFieldName().equals(FlavorUtils.getFlavorText())) {
                        field.setFieldValue(walletResponseDebug);
                        break;
                    }
                }

                // Update tender record
                long transactionNumber = tender.getTransactionNumber();
                long tenderNumber = tender.getTenderNumber();
                Date revisionDate = new Date();
                int revisionEmployeeId = UserHelper.getUserId();
                // The tender is finalized with the same revision date and user id that
                // markReadyToUpload stamps on the transaction.
                TenderRecordStatus tenderRecordStatus = TenderRecordStatus.Finalized;
                tenderHelper.updateTenderRecord(transactionNumber, tenderNumber, tender.getCustomFields(), tenderRecordStatus, null, revisionDate, revisionEmployeeId);

                // Flag transaction as ready to upload
                markReadyToUpload(revisionDate, revisionEmployeeId);

                // A restart request suppresses the progress post and the DB broadcast, though the
                // tender is already finalized.
                if (!restartRequested) {
                    notifyFinished(true);
                }

                return;
            }

            // A null response is treated as a temporary server-side issue, so the action is retried
            if (walletResponseDebug == null) {
                log("Failed to debit eWallet due to temporary server issue");
                if (attempt < maxAttempts) {
                    // A stop or restart returns without setting failed, leaving the tender record
                    // unchanged.
                    if (stopRequested || restartRequested) {
                        return;
                    }
                    sleep(3000);
                    executeCustomTender(attempt + 1);
                } else {
                    failed = true;
                    notifyFinished(false);
                    return;
                }
            } else {
                // An empty response fails immediately
                log(walletResponseDebug);
                // An empty, non-null response fails at once with no retry.
                failed = true;
                notifyFinished(false);
                return;
            }
        }

        private void markReadyToUpload(Date revisionDate, int revisionEmployeeId) {
            // Only a transaction that is not InProgress is moved to ReadyToUpload; an in-progress
            // one keeps its status.
            if (tenderHelper.getTransaction(tender.getTransactionNumber()).getRecordStatus() != TransactionRecordStatus.InProgress) {
                tenderHelper.updateTransactionRevisionStatus(tender.getTransactionNumber(), revisionDate, revisionEmployeeId, TransactionRecordStatus.ReadyToUpload);
            }
        }

        private void notifyFinished(boolean success) {
            if (success) {
                // Posts progress as processed of total, e.g. 2 of 3 after the second tender, and
                // broadcasts that the transaction DB changed.
                TenderQueueHelper.this.notifyProgress(processedCount, totalCount);
                AppEventBroadcasts.notifyTransactionDbUpdated();
            }
            if (failed) {
                // Setting the static stopRequested ends processTenders, and after the pass
                // onPostExecute clears running unless a restart was also requested.
                TenderQueueHelper.stopRequested = true;
            }
        }
    }
}
