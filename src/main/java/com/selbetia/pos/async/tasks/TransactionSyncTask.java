/*
 * Downloads server transactions page by page and stores those that are newer than the local copy
 * or missing from the local database. The constructor installs the query in a static field. It
 * then either starts the first TransactionFetchTask or, if a chain is already running, asks that
 * chain to restart. Each fetch task handles one page in the background. Its onPostExecute starts
 * the next task while pages remain or a restart is pending; otherwise it clears the static running
 * flag. The static stop and restart flags are reset when each task starts.
 */
package com.selbetia.pos.async.tasks;

import android.os.AsyncTask;

import com.selbetia.pos.async.cart.CartCombineTask;
import com.selbetia.pos.async.cart.CartSplitTask;
import com.selbetia.pos.async.cart.CartSuspendTask;
import com.selbetia.pos.audits.constants.enums.AuditEvent;
import com.selbetia.pos.audits.logging.AuditLogger;
import com.selbetia.pos.receipt.AppEventBroadcasts;
import com.selbetia.pos.receipt.AuthSettings;
import com.selbetia.pos.receipt.DtoAuditLogger;
import com.selbetia.pos.receipt.FlavorUtils;
import com.selbetia.pos.receipt.PrimaryCartManager;
import com.selbetia.pos.library.data.transactions.CartDatabaseWriter;
import com.selbetia.pos.library.domainobjects.Response;
import com.selbetia.pos.library.utils.ExecutorFactory;
import com.selbetia.pos.library.utils.PosLogger;
import com.selbetia.pos.library.webservices.ApiClient;
import com.selbetia.pos.library.webservices.enums.ExceptionCode;
import com.selbetia.pos.library.webservices.query.TransactionQuery;
import com.selbetia.pos.library.webservices.transferobjects.TransactionDto;
import com.selbetia.pos.library.webservices.transferobjects.TransactionListDto;
import com.tmobile.pospro.R;

import java.util.Date;
import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicBoolean;

public class TransactionSyncTask extends BaseWebServiceTask {

    private static final String TAG = TransactionSyncTask.class.getName();

    /**
     * True from the first fetch until the chain's last onPostExecute. While it is set, another
     * constructor call joins the running chain instead of starting a new one.
     */
    private static final AtomicBoolean running = new AtomicBoolean(false);
    /**
     * Ends the chain after the current page. It is set by requestStop, by the 30 day cutoff, by a
     * conflicting cart task and by any failed request.
     */
    private static boolean stopRequested;
    /**
     * Makes onPostExecute start another fetch even when the page has no next cursor.
     */
    private static boolean restartRequested;
    private static Executor executor;
    /**
     * Static and replaced by every accepted constructor call, so a running chain uses the newest
     * query from its next read onward. Its cursor advances as pages are consumed.
     */
    private static TransactionQuery webService;

    /**
     * Ignored while an app reset runs, when sync is disabled, or when query is null. Every
     * accepted query gets a page size of 50.
     */
    public TransactionSyncTask(TransactionQuery query) {
        if (ResetAppTask.isRunning()) {
            logInfo("App reset in progress, ignoring request");
        } else if (FlavorUtils.isTransactionSyncEnabled() && query != null) {
            webService = query;
            webService.setPageSize(50);
            // When a chain is already running, this only flags a restart; that chain then fetches
            // again with the query just installed.
            if (running.compareAndSet(false, true)) {
                startFetch();
            } else {
                requestRestart();
            }
        }
    }

    private void startFetch() {
        new TransactionFetchTask().executeOnExecutor(getExecutor());
    }

    public static boolean isRunning() {
        return running.get();
    }

    public static void requestStop() {
        // Checked only between transactions and after a page, so the request in flight finishes
        // first. A task starting later clears the flag in onPreExecute.
        stopRequested = true;
    }

    public static void requestRestart() {
        restartRequested = true;
    }

    private void logInfo(String message) {
        PosLogger.logConfigWithTag(TAG, message);
    }

    private void log(String message) {
        AuditLogger.logDebug(TAG, AuditEvent.Generic, message);
    }

    /**
     * Returns true when another page should follow and false when the chain is done. It returns
     * null only after a failed page request, and stopRequested is also set in that case.
     */
    private class TransactionFetchTask extends AsyncTask<Void, Void, Boolean> {

        private CartDatabaseWriter localDb;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Because the flags are reset here, a stop or restart requested before this task
            // starts is lost.
            stopRequested = false;
            restartRequested = false;
            logInfo("BEGIN TASK");
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            Response<TransactionListDto> response = new Response<>(ApiClient.getTransactions(AuthSettings.getAuthToken(), webService, true));
            // Reports the connection as up whenever a DTO came back, even when the response is not
            // successful.
            AppEventBroadcasts.notifyConnectionStatus(!response.isDtoNull());
            if (response.isSuccessful()) {
                localDb = new CartDatabaseWriter(app);
                for (TransactionDto transaction : response.getDto().getData()) {
                    long transactionNumber = transaction.getTransactionNumber();
                    // Skips invalid numbers and the transaction currently loaded as the primary
                    // cart, so the open cart is not overwritten.
                    if (transactionNumber > 0 && transactionNumber != PrimaryCartManager.getPrimaryTransactionNumberAllowingDemo(false)) {
                        boolean fetchContent = false;
                        Date remoteRevisionDateTime = transaction.getRevisionDateTime();
                        Date localRevisionDateTime = null;
                        if (remoteRevisionDateTime != null) {
                            if (!webService.isAscendingOrder() && !webService.isDescendingOrder()) {
                                // Stop paging once revisions are older than the 30 day threshold
                                org.joda.time.DateTime thirtyDaysAgo = new org.joda.time.DateTime().minusDays(30);
                                if (remoteRevisionDateTime.before(thirtyDaysAgo.toDate())) {
                                    logInfo("Transaction " + transactionNumber + " revisionDateTime (" + remoteRevisionDateTime.toString()
                                            + ") older than 30 day threshold (" + thirtyDaysAgo.toDate().toString() + "), stopping");
                                    stopRequested = true;
                                    break;
                                }
                            }
                            // With no local copy, fetchContent stays false and the transaction is
                            // downloaded as new.
                            localRevisionDateTime = localDb.getRevisionDateTime(transactionNumber);
                            if (localRevisionDateTime != null) {
                                // Remote revisions that are equal or older are skipped. Example:
                                // remote 10:05 against local 10:00 downloads; remote 10:00 against
                                // local 10:00 is skipped.
                                if (remoteRevisionDateTime.equals(localRevisionDateTime) || remoteRevisionDateTime.before(localRevisionDateTime)) {
                                    logInfo("Transaction " + transactionNumber + " revisionDateTime (" + remoteRevisionDateTime.toString() + ") same or older than local (" +
                                            localRevisionDateTime.toString() + "), skipping");
                                    continue;
                                } else {
                                    fetchContent = true;
                                }
                            }
                        } else {
                            // A transaction without a remote revision time is never downloaded.
                            continue;
                        }

                        if (fetchContent) {
                            logInfo("Transaction " + transactionNumber + " revisionDateTime (" + remoteRevisionDateTime.toString() +
                                    ") more recent than local (" + localRevisionDateTime.toString() + "), downloading");
                        } else {
                            logInfo("Transaction " + transactionNumber + " not present in local DB, downloading");
                        }

                        Response<TransactionDto> transactionResponse = new Response<>(ApiClient.getTransaction(AuthSettings.getAuthToken(), transactionNumber, true));
                        AppEventBroadcasts.notifyConnectionStatus(!transactionResponse.isDtoNull());
                        if (transactionResponse.isSuccessful()) {
                            // While a suspend, combine or split task runs, this download is
                            // dropped and the chain stops, so no cart is written during that
                            // change.
                            if (CartSuspendTask.isRunning() || CartCombineTask.isRunning() || CartSplitTask.isRunning()) {
                                logInfo("Suspend/Combine/Split cart(s) task running, cancelling download");
                                stopRequested = true;
                            } else {
                                try {
                                    transactionResponse.getDto().setTransactionOnServer(true);
                                    PrimaryCartManager.cartFromTransactionDto(transactionResponse.getDto(), FlavorUtils.getCartBehavior());
                                    AppEventBroadcasts.notifyTransactionDbUpdated();
                                } catch (Exception e) {
                                    log("Unable to save downloaded transaction " + transactionNumber + ": " + e.getMessage());
                                    DtoAuditLogger.logDtoEvent(TAG, transactionResponse.getDto());
                                }
                            }
                        } else {
                            if (transactionResponse.getExceptionCode() == ExceptionCode.AuthenticationTokenFailed) {
                                AuditLogger.logDebug(TAG, AuditEvent.Generic, "ExceptionCode " + transactionResponse.getExceptionCode() + " received, forcing logout");
                                AuthSettings.clearAuthToken();
                                AppEventBroadcasts.logoutWithMessage(app.getResources().getString(R.string.dialog_sessionexpired_message));
                            } else if (transactionResponse.getExceptionCode() == ExceptionCode.RegisterUnassigned ||
                                    transactionResponse.getExceptionCode() == ExceptionCode.RegisterNotFound) {
                                AppEventBroadcasts.requestLogout(transactionResponse.getExceptionTitle(), transactionResponse.getMessage(), true);
                            } else if (transactionResponse.isTooManyRequests()) {
                                logInfo("Server being throttled, cancelling request");
                            } else {
                                DtoAuditLogger.logDtoEvent(TAG, transactionResponse.getDto());
                            }
                            // Any failed single-transaction request ends the chain, not only auth
                            // and register errors.
                            stopRequested = true;
                        }
                        if (stopRequested || restartRequested) {
                            break;
                        }
                    }
                }
                // A next cursor of 0 means there are no more pages. A pending restart skips the
                // cursor update, so the restarted fetch uses the query as it stands at that point.
                if (!stopRequested && !restartRequested && response.getDto().getNextCursor() != 0) {
                    webService.setCursor(response.getDto().getNextCursor());
                    return true;
                }
                return false;
            } else {
                if (response.getExceptionCode() == ExceptionCode.AuthenticationTokenFailed) {
                    AuditLogger.logDebug(TAG, AuditEvent.Generic, "ExceptionCode " + response.getExceptionCode() + " received, forcing logout");
                    AuthSettings.clearAuthToken();
                    AppEventBroadcasts.logoutWithMessage(app.getResources().getString(R.string.dialog_sessionexpired_message));
                } else if (response.getExceptionCode() == ExceptionCode.RegisterUnassigned || response.getExceptionCode() == ExceptionCode.RegisterNotFound) {
                    AppEventBroadcasts.requestLogout(response.getExceptionTitle(), response.getMessage(), true);
                } else if (response.isTooManyRequests()) {
                    logInfo("Server being throttled, cancelling request");
                } else {
                    DtoAuditLogger.logDtoEvent(TAG, response.getDto());
                }
                stopRequested = true;
            }
            // Null is returned only with stopRequested set, so the condition in onPostExecute
            // short-circuits before the null is unboxed.
            return null;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            // Example: a page returns true with no flags set, so the next page starts. A page
            // returns false with restartRequested set, so the chain starts again. If stopRequested
            // is set, running is cleared and the chain ends whatever the result.
            if (!stopRequested && (result || restartRequested)) {
                startFetch();
            } else {
                running.set(false);
                logInfo("END TASK");
            }
        }
    }

    /**
     * Created once, lazily, and kept in a static field, so every fetch in every chain runs on the
     * same executor.
     */
    private Executor getExecutor() {
        if (executor == null) {
            executor = ExecutorFactory.createExecutor(TAG);
        }
        return executor;
    }
}
