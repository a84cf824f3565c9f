package com.selbetia.pos.async.tasks;

import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Handler;
import android.widget.Toast;

import com.selbetia.pos.audits.logging.AuditLogger;
import com.selbetia.pos.audits.constants.enums.AuditEvent;
import com.selbetia.pos.sync.model.SyncPayloadDto;
import com.selbetia.pos.library.data.transactions.CartDatabaseWriter;
import com.selbetia.pos.library.constants.enums.TransactionRecordStatus;
import com.selbetia.pos.library.domainobjects.Cart;
import com.selbetia.pos.library.domainobjects.TxDbBatch;
import com.selbetia.pos.library.utils.CryptoUtils;
import com.selbetia.pos.library.utils.ExecutorFactory;
import com.selbetia.pos.library.utils.HttpClientUtils;
import com.selbetia.pos.library.utils.PosLogger;
import com.selbetia.pos.library.webservices.ApiClient;
import com.selbetia.pos.library.webservices.enums.ExceptionCode;
import com.selbetia.pos.library.webservices.transferobjects.BaseDto;
import com.selbetia.pos.library.webservices.transferobjects.TransactionDto;
import com.selbetia.pos.library.webservices.transferobjects.TransactionGroupDto;
import com.selbetia.pos.receipt.AppEventBroadcasts;
import com.selbetia.pos.receipt.AuthSettings;
import com.selbetia.pos.receipt.BatchManager;
import com.selbetia.pos.receipt.DtoAuditLogger;
import com.selbetia.pos.receipt.PrimaryCartManager;
import com.selbetia.pos.receipt.TxRequestHelper;
import com.selbetia.pos.sync.types.SyncEntityType;
import com.selbetia.pos.sync.types.SyncOperation;
import com.selbetia.pos.sync.types.SyncPriority;
import com.tmobile.pospro.R;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * While running, uploads the client transactions that are waiting to be uploaded to the server in groups.
 *
 * Note: If a TransactionUploader task is started with a delay, expect a random wait of 1 to 60 seconds prior to attempting upload.
 */
public class TransactionUploader extends BaseWebServiceTask
{
    private static final String tag = TransactionUploader.class.getName();
    private static final AtomicBoolean running = new AtomicBoolean(false);

    private static boolean stopped = false;
    private static boolean restartRequested = false;
    private static boolean delayActive = false;

    private static Executor executor;
    private static UploadListener listener;

    private CartDatabaseWriter transactionStore;
    private Handler mainHandler = new Handler(app.getMainLooper());

    /**
     * Constructor.
     *
     * @param delayBeforeUpload True to wait a random time before uploading
     */
    public TransactionUploader(boolean delayBeforeUpload)
    {
        if (canStart(delayBeforeUpload))
        {
            // The listener is cleared on every accepted request, so a timer-style upload does not
            // report to a listener left behind by an earlier caller.
            TransactionUploader.listener = null;
            this.transactionStore = new CartDatabaseWriter(app);

            // compareAndSet makes start-versus-restart atomic, so only one caller can launch an
            // UploadTask while running is false.
            if (TransactionUploader.running.compareAndSet(false, true))
            {
                // Not running yet, so go ahead and start it up!
                startTask(delayBeforeUpload);
            }
            else
                requestRestart();
        }
    }

    /**
     * Constructor.
     *
     * @param listener Listener to notify with upload events
     */
    public TransactionUploader(UploadListener listener)
    {
        if (canStart(false))
        {
            TransactionUploader.listener = null;
            this.transactionStore = new CartDatabaseWriter(app);

            if (TransactionUploader.running.compareAndSet(false, true))
            {
                // Not running yet, so go ahead and start it up!
                TransactionUploader.listener = listener;
                startTask(false);
            }
            else
            {
                // The listener is set after requestRestart, so the running task's later
                // notifications go to this caller's listener.
                requestRestart();
                TransactionUploader.listener = listener;
            }
        }
    }

    /**
     * Creates a new Upload task and runs it.
     *
     * @param delayBeforeUpload True to wait a random time before uploading
     */
    private void startTask(boolean delayBeforeUpload)
    {
        new UploadTask(delayBeforeUpload).executeOnExecutor(getExecutor(), new Void[0]);
    }

    /**
     * @return True if an upload task is running; false, otherwise
     */
    public static boolean isRunning()
    {
        return (TransactionUploader.running.get());
    }

    /**
     * Sets this instance's listener to notify with async updates.
     *
     * @param listener Listener to notify with upload events
     */
    public static void setListener(UploadListener listener)
    {
        TransactionUploader.listener = listener;
    }

    /**
     * Allows this class's executing instance to cancel any activity and end its own task immediately.
     */
    public static void requestStop()
    {
        TransactionUploader.stopped = true;
        TransactionUploader.delayActive = false;
    }

    /**
     * Allows this class's executing instance to process a new pending transaction upload to ensure
     * the most recent database changes are included to the server.
     */
    public static void requestRestart()
    {
        TransactionUploader.restartRequested = true;
        TransactionUploader.delayActive = false;
    }

    /**
     * Determines whether to start or skip the current Upload task.
     *
     * @param delayBeforeUpload True if the request came with a delay
     * @return True if the task may start; false, otherwise
     */
    private boolean canStart(boolean delayBeforeUpload)
    {
        boolean startTask = false;

        // An app reset takes precedence over everything, so no upload starts while it runs.
        if (ResetAppTask.isRunning())
        {
            logInfo("App reset in progress, ignoring request");
        }
        else if (TransactionUploader.running.get() && delayBeforeUpload)
        {
            // Already running, so there is no need to start another task at this point.
            logInfo("Already running, ignoring request");
            notifyAlreadyRunning();
        }
        else if (!HttpClientUtils.isNetworkAvailable(app, false))
        {
            logInfo("No connectivity, shutting down");
            notifyOffline();

            // Report the lost connection.
            AppEventBroadcasts.notifyConnectionStatus(false);
        }
        else
            startTask = true;

        return (startTask);
    }

    /**
     * Displays a Toast on the UI thread to notify the user that the Upload task is being halted due to an invalid Authentication Token.
     */
    private void showAuthTokenToast()
    {
        if (this.mainHandler != null)
        {
            mainHandler.post(new Runnable()
            {
                public void run()
                {
                    Toast.makeText(app, app.getString(R.string.toast_upload_token_auth_failure), Toast.LENGTH_LONG).show();
                }
            });
        }
    }

    /**
     * Determines whether the current server response indicates the upload is experiencing a temporary failure with the web service platform.
     *
     * @param response
     * @return True if a temporary failure occurred; false, otherwise
     */
    private boolean isTemporaryFailure(BaseDto response)
    {
        // A null response, accepted, transaction-locked, provider-timeout or too-many-requests
        // response counts as temporary. Any other non-OK response is handled by exception code
        // below.
        return (response == null    //No response at all, e.g. a low-level web exception
        || isAccepted(response)
        || isTransactionLocked(response)
        || isProviderTimeout(response)
        || isTooManyRequests(response));
    }

    /**
     * Creates a String with all of the usable data stored inside the server Response DTO.
     *
     * @param response
     * @return High level and detailed information from the Response object sent back from the server
     */
    private String describeResponse(BaseDto response)
    {
        String description = "";

        if (response != null)
        {
            description = "HttpStatusCode: " + response.getHttpStatusCode() +
                    " / ExceptionCode: " + response.getExceptionCode() +
                    " / ExceptionTitle: " + response.getExceptionTitle() +
                    " / Message: " + response.getMessage();
        }
        else
            description = "NULL RESPONSE";

        return (description);
    }

    /**
     * Logs a message locally.
     *
     * @param log
     */
    private void logInfo(String log)
    {
        PosLogger.logConfigWithTag(tag, log);
    }

    /**
     * Records a message in the audit log.
     *
     * @param log
     */
    private void log(String log)
    {
        AuditLogger.logDebug(tag, AuditEvent.Generic, log);
    }

    /**
     * @return Executor shared by all instances of this class.
     */
    private Executor getExecutor()
    {
        // This is lazily created and shared by all instances. It is only called from startTask, on
        // the constructor's thread or in onPostExecute.
        if (executor == null)
            executor = ExecutorFactory.createExecutor(tag);

        return (executor);
    }

    /**
     * Notifies the external user that the upload is starting.
     *
     * @param uploadedCount
     * @param transactionCount
     */
    private void notifyUploadStarted(final int uploadedCount, final int transactionCount)
    {
        this.mainHandler.post(new Runnable()
        {
            public void run()
            {
                if (TransactionUploader.listener != null)
                    TransactionUploader.listener.onUploadStarted(uploadedCount, transactionCount);
            }
        });
    }

    /**
     * Notifies the external user that the upload is retrying after a failure to communicate with the web services.
     *
     * @param uploadedCount
     * @param transactionCount
     * @param retryAttempt
     */
    private void notifyUploadRetry(final int uploadedCount, final int transactionCount, final int retryAttempt)
    {
        this.mainHandler.post(new Runnable()
        {
            public void run()
            {
                if (TransactionUploader.listener != null)
                    TransactionUploader.listener.onUploadRetry(uploadedCount, transactionCount, retryAttempt);
            }
        });
    }

    /**
     * Notifies the external user that the upload is working through a batch of transactions.
     *
     * @param uploadedCount
     * @param transactionCount
     */
    private void notifyUploadProgress(final int uploadedCount, final int transactionCount)
    {
        this.mainHandler.post(new Runnable()
        {
            public void run()
            {
                if (TransactionUploader.listener != null)
                    TransactionUploader.listener.onUploadProgress(uploadedCount, transactionCount);
            }
        });
    }

    /**
     * Notifies the external user that the upload has failed.
     */
    private void notifyUploadFailed()
    {
        this.mainHandler.post(new Runnable()
        {
            public void run()
            {
                if (TransactionUploader.listener != null)
                    TransactionUploader.listener.onUploadFailed();
            }
        });
    }

    /**
     * Notifies the external user that an upload is already underway.
     */
    private void notifyAlreadyRunning()
    {
        this.mainHandler.post(new Runnable()
        {
            public void run()
            {
                if (TransactionUploader.listener != null)
                    TransactionUploader.listener.onAlreadyRunning();
            }
        });
    }

    /**
     * Notifies the external user that a batch is not open.
     */
    private void notifyBatchClosed()
    {
        this.mainHandler.post(new Runnable()
        {
            public void run()
            {
                if (TransactionUploader.listener != null)
                    TransactionUploader.listener.onBatchClosed();
            }
        });
    }

    /**
     * Notifies the external user that there are no transactions to upload.
     */
    private void notifyNoTransactions()
    {
        this.mainHandler.post(new Runnable()
        {
            public void run()
            {
                if (TransactionUploader.listener != null)
                    TransactionUploader.listener.onNoTransactions();
            }
        });
    }

    /**
     * Notifies the external user that no connection exists.
     */
    private void notifyOffline()
    {
        this.mainHandler.post(new Runnable()
        {
            public void run()
            {
                if (TransactionUploader.listener != null)
                    TransactionUploader.listener.onOffline();
            }
        });
    }

    /**
     * Notifies the external user that authentication is required.
     */
    private void notifyAuthRequired()
    {
        this.mainHandler.post(new Runnable()
        {
            public void run()
            {
                if (TransactionUploader.listener != null)
                    TransactionUploader.listener.onAuthRequired();
            }
        });
    }

    /**
     * Listens to events occurring during the uploading of transactions.
     */
    public interface UploadListener
    {
        public void onUploadFailed();
        public void onUploadStarted(int uploadedCount, int transactionCount);
        public void onUploadRetry(int uploadedCount, int transactionCount, int retryCount);
        public void onAlreadyRunning();
        public void onUploadProgress(int uploadedCount, int transactionCount);
        public void onBatchClosed();
        public void onNoTransactions();
        public void onOffline();
        public void onAuthRequired();
    }

    /**
     * Handles the process of creating a TransactionGroupDto from the TransactionDtos found in the database and then processing the upload
     * of each transaction in the group. It also updates statuses and sends out the necessary broadcasts.
     */
    private class UploadTask extends AsyncTask<Void, Void, Void>
    {
        private static final int TRANS_GRP_LIMIT_OBJ_COUNT = 100;
        private static final int TRANS_GRP_LIMIT_COUNT = 10;

        private TxDbBatch batch;
        private Cursor cursor;
        private Cart cart;
        private List<TransactionDto> pendingTransactions;

        private int uploadedCount;
        private int objectCount;
        private int cursorCount;

        private boolean delayBeforeUpload;
        private boolean groupFailed;
        private boolean itemFailed;

        UploadTask(boolean delayBeforeUpload)
        {
            super();
            this.delayBeforeUpload = delayBeforeUpload;
        }

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();

            groupFailed = false;
            // These flags are static and shared. They are reset here on the UI thread before
            // doInBackground, so a stop or restart requested before this point is discarded.
            stopped = false;
            restartRequested = false;
            delayActive = false;

            logInfo("BEGIN TASK");
        }

        @Override
        protected Void doInBackground(Void... params)
        {
            this.batch = BatchManager.getOpenBatch();

            if (this.batch == null)
            {
                logInfo("Batch not open, shutting down");
                notifyBatchClosed();
            }
            else
            {
                // Get all transactions waiting to be uploaded from the local DB
                cursor = transactionStore.queryAllToUpload();
                // The cursor is closed on every branch below before the method returns.
                cursorCount = cursor.getCount();

                if (cursorCount > 0)
                {
                    if (AuthSettings.isAuthTokenInvalid())
                    {
                        // Skip the upload until a valid auth token is obtained.
                        showAuthTokenToast();
                        log("Authtoken update required, skipping transaction upload");
                        notifyAuthRequired();
                        cursor.close();
                    }
                    else
                    {
                        // Wait before upload
                        applyDelay();

                        // If we need to stop or a restart is requested then cleanup and bail
                        if (restartRequested)
                            cursor.close();
                        else if (stopped)
                        {
                            cursor.close();
                            notifyUploadFailed();
                        }
                        else
                        {
                            // Notify upload beginning
                            cursor.moveToFirst();
                            notifyUploadStarted(getUploadedCountOrOne(), cursorCount);

                            // Load carts from db and add them to the transaction group
                            loadCartsFromCursor();
                            cursor.close();

                            // In the event that a restart is requested DON'T try to upload as we should start again with newly updated data
                            if (!restartRequested)
                            {
                                if (groupFailed)
                                    notifyUploadFailed();
                                else if (stopped)
                                    // If we are stopped then inform upload failure and get outta here
                                    notifyUploadFailed();
                                else
                                {
                                    // Do not upload with empty list
                                    if (this.pendingTransactions != null && this.pendingTransactions.size() > 0)
                                        // Upload the transactions remaining in the group
                                        uploadGroup();

                                    // If the group failed, notify and bail
                                    if (groupFailed)
                                        notifyUploadFailed();
                                    else if (!(restartRequested || stopped))
                                        // - otherwise notify upload progress if we are not restarting or stopping
                                        notifyUploadProgress(getUploadedCountOrOne(), cursorCount);
                                }
                            }
                        }
                    }
                }
                else
                {
                    logInfo("No actionable transactions, shutting down");
                    notifyNoTransactions();
                    cursor.close();
                }
            }

            return (null);
        }

        @Override
        protected void onPostExecute(Void data)
        {
            super.onPostExecute(data);

            // On restart, running stays true and a new task starts on the shared executor. This
            // keeps the constructors from starting a second task in the meantime.
            if (restartRequested)
            {
                // Fire new request and then allow this upload task to end.
                startTask(false);
            }
            else
            {
                // Only this path clears running. Any path that ends the task without reaching here
                // would leave later constructors only requesting restarts.
                TransactionUploader.running.set(false);
                logInfo("END TASK");

                PruneScheduler.requestPrune();
            }
        }

        /**
         * Waits a random time of 1 to 60 seconds before continuing upload.
         * The wait ends early if a stop or restart is requested.
         */
        private void applyDelay()
        {
            if (delayBeforeUpload)
            {
                delayActive = true;
                // Picks a total wait of 1000 to 59999 ms, since nextInt(59000) returns 0..58999;
                // for example a draw of 14500 gives a 15.5 s wait.
                int maxDelay = 1000 + CryptoUtils.getSecureRandom().nextInt(59000);
                long delayTime = System.currentTimeMillis() + maxDelay;
                logInfo("Delaying for " + maxDelay / 1000.0 + "s");

                // The loop polls every 250 ms so that requestStop or requestRestart, which clear
                // delayActive, end the wait within about a quarter second.
                while (delayActive && System.currentTimeMillis() < delayTime)
                {
                    try
                    {
                        Thread.sleep(250);
                    }
                    catch (InterruptedException ie)
                    {
                        PosLogger.logException(ie);
                    }
                }
                // This is cleared so that a later requestRestart or requestStop, which also clear
                // it, finds a consistent state once the wait is over.
                delayActive = false;
            }
        }

        /**
         * Iterates over the upload cursor, loading complete carts from the database and adding them to the TransactionGroupDto.
         * Halts operation if a stop is requested, the group failed, or a restart is requested.
         */
        private void loadCartsFromCursor()
        {
            while (!stopped && !restartRequested && !groupFailed)
            {
                // Carts are loaded one at a time while the cursor is positioned. The loop checks
                // the stop, restart and failure flags between carts.
                this.cart = PrimaryCartManager.loadCart(cursor.getLong(cursor.getColumnIndex("TRANSACTIONNUMBER")));
                addCartToGroup();

                if (!cursor.moveToNext())
                    break;
            }
        }

        /**
         * Adds a transaction to the TransactionGroupDto, or attempts to upload and clear it if a ceiling is hit.
         */
        private void addCartToGroup()
        {
            boolean uploadGroup = false;

            if (this.pendingTransactions == null)
                this.pendingTransactions = new ArrayList<TransactionDto>();

            logInfo("Adding transaction " + this.cart.getTransactionNumber() + " to transaction group");
            this.pendingTransactions.add(TxRequestHelper.buildTransactionDto(this.cart));
            this.objectCount += this.cart.getObjectCount();

            // A group is flushed at 10 transactions or 100 summed objects, whichever comes first.
            // For example, three carts of 40 objects each flush at 120 objects.
            if (this.pendingTransactions.size() >= TRANS_GRP_LIMIT_COUNT || this.objectCount >= TRANS_GRP_LIMIT_OBJ_COUNT)
                uploadGroup = true;

            // Do not upload yet if count of transactions is still below the limits to keep the group sizes smaller
            if (uploadGroup)
            {
                // Upload a group of transactions
                uploadGroup();

                // Clearing happens even when the upload failed, so failed transactions are not
                // resent within this task. Their records keep the status set in the store.
                this.pendingTransactions.clear();
                this.objectCount = 0;
                this.itemFailed = false;
            }
        }

        /**
         * Constructs the group and uploads it to the server.
         * Allows a retry for temporary issues.
         */
        private void uploadGroup()
        {
            uploadGroupWithRetry(0, UUID.randomUUID().toString(), 30000);
        }

        /**
         * Internal handler to assist with the logic of uploading a batch group with attempted retries.
         *
         * @param retryCount - Tracks how many attempts have been used to upload the current group
         * @param syncId - Distinct identifier sent with every attempt for the current group
         * @param maxConnectTimeout - Request timeout in milliseconds; grows after attempts without a response
         */
        private void uploadGroupWithRetry(int retryCount, String syncId, int maxConnectTimeout)
        {
            // Losing the network mid-upload both stops the task and marks the group failed.
            if (!HttpClientUtils.isNetworkAvailable(app, false))
            {
                stopped = true;
                groupFailed = true;
            }
            else
            {
                log("Uploading transaction group with " + this.pendingTransactions.size() + " transactions");
                TransactionGroupDto transGrp = TxRequestHelper.buildTransactionGroup(this.batch, this.pendingTransactions);
                TransactionGroupDto response = ApiClient.uploadTransactionGroup(AuthSettings.getAuthToken(), syncId, transGrp, maxConnectTimeout, true);

                // Report the connection status based on whether a response arrived
                AppEventBroadcasts.notifyConnectionStatus(response != null);

                if (isOk(response))
                {
                    // Update records based on what actually made it up
                    log("Transaction group uploaded successfully");
                    applyGroupResponse(response);

                    AppEventBroadcasts.notifyTransactionDbUpdated();

                    // On restart, completion is skipped because the follow-up task will report
                    // progress.
                    if (!restartRequested)
                        // Only close things out if a transaction restart was NOT indicated
                        completeUpload(true);
                }
                else
                {
                    if (isTemporaryFailure(response))
                    {
                        // Allows up to 30 retries after the first attempt, 31 calls in total, each
                        // about 30 s apart. A too-many-requests response is never retried here and
                        // goes straight to the failed path.
                        if (retryCount < 30 && !isTooManyRequests(response))
                        {
                            // Only retry if not stopped and no restart is requested
                            if (!stopped && !restartRequested)
                            {
                                // This blocks the background thread for 30 s. A stop or restart
                                // requested during the sleep is not seen until the next attempt
                                // has been sent.
                                sleep(30000L);

                                // A missing response extends the timeout for the next attempt.
                                int nextConnectTimeout = (response == null ? maxConnectTimeout + 30000 : 30000);

                                // Notify retry has taken place
                                notifyUploadRetry(getUploadedCountOrOne(), cursorCount, retryCount + 1);
                                // The retry recurses with the same syncId so every attempt for
                                // this group carries one identifier. The depth is bounded by the
                                // 30-retry limit.
                                uploadGroupWithRetry(retryCount + 1, syncId, nextConnectTimeout);
                            }
                        }
                        else
                        {
                            groupFailed = true;
                            log("Failed to upload transaction group due to temporary server issue");
                            this.completeUpload(false);
                        }
                    }
                    else if (response.getExceptionCode() == ExceptionCode.AuthenticationFailed
                            || response.getExceptionCode() == ExceptionCode.AuthenticationTokenFailed
                            || response.getExceptionCode() == ExceptionCode.NotAuthorized)
                    {
                        // If authentication failure then there is not much we can do.
                        AuthSettings.setInvalidAuthToken(AuthSettings.getAuthToken());
                        showAuthTokenToast();
                        log("Failed to upload transaction group due to authtoken issue: " + describeResponse(response));
                        // The token is marked invalid, so later tasks skip upload until a new
                        // token is obtained.
                        stopped = true;
                    }
                    else if (response.getExceptionCode() == ExceptionCode.RegisterUnassigned || response.getExceptionCode() == ExceptionCode.RegisterNotFound)
                    {
                        // If register failure then there is not much we can do.
                        AppEventBroadcasts.requestLogout(response.getExceptionTitle(), response.getMessage(), true);
                        stopped = true;
                    }
                    else
                    {
                        // All other exceptions are unknown at this point
                        groupFailed = true;
                        log("Failed to upload transaction group for reason: " + describeResponse(response));
                        DtoAuditLogger.logDtoEvent(tag, response);
                        this.completeUpload(false);
                    }
                }
            }
        }

        /**
         * Loop through transaction in the uploaded group, determining successful and error responses.
         *
         * @param response - The response retrieved from the server, hopefully indicating which transactions were saved
         */
        private void applyGroupResponse(TransactionGroupDto response)
        {
            List<Long> notifyEventTxns = new ArrayList<>();
            boolean hasErrors = false;
            long primaryTxnNum;

            for (TransactionDto trans : this.pendingTransactions)
            {
                boolean isPrimaryTransaction = false;

                primaryTxnNum = trans.getTransactionNumber();
                if (primaryTxnNum == PrimaryCartManager.getPrimaryTransactionNumberAllowingDemo(false))
                {
                    isPrimaryTransaction = true;
                }

                // Look up this transaction in the server response
                TransactionDto errDto = findErrorDto(trans, response);
                TransactionDto successDto = findSuccessDto(trans, response);

                // A batch-level error marks every transaction in the group as failed, even when it
                // also appears in successes.
                if (response.getBatchError() != null)
                {
                    log(describeResponse(response.getBatchError()));
                    hasErrors = true;
                    // The primary (open) transaction is never marked as failed or historical. Only
                    // its server flags change on success.
                    if (!isPrimaryTransaction)
                    {
                        transactionStore.updateTransactionError(primaryTxnNum, response.getBatchError().getMessage(), TransactionRecordStatus.InProgress, false);
                        this.itemFailed = true;
                    }
                }
                else if (errDto != null)
                {
                    // Failure
                    log(describeResponse(errDto));
                    hasErrors = true;
                    if (!isPrimaryTransaction)
                    {
                        transactionStore.updateTransactionError(primaryTxnNum, errDto.getMessage(), TransactionRecordStatus.InProgress, false);
                        this.itemFailed = true;
                    }
                }
                else
                {
                    // Success
                    long serverId = -1;
                    if (successDto != null && successDto.getServerTransactionId() != null)
                        serverId = successDto.getServerTransactionId();

                    transactionStore.updateTransactionServerFlags(primaryTxnNum, true, serverId, false, false);
                    if (!isPrimaryTransaction)
                    {
                        // If the stored revision is newer than the one sent, the cart was edited
                        // during upload. It goes back to ReadyToUpload and a restart re-sends it
                        // with the new data.
                        if (transactionStore.getRevisionDateTime(primaryTxnNum).after(trans.getRevisionDateTime()))
                        {
                            // If transaction db date is AFTER, caused by an edit while in the upload process, then reset and upload again
                            transactionStore.updateTransactionRecordStatus(primaryTxnNum, TransactionRecordStatus.ReadyToUpload);
                            requestRestart();
                        }
                        else
                            transactionStore.updateTransactionRecordStatus(primaryTxnNum, TransactionRecordStatus.Historical);
                    }

                    notifyEventTxns.add(primaryTxnNum);
                }
            }

            // All transactions in the group are counted, including failed ones, so uploadedCount
            // is the number attempted in successful group calls.
            this.uploadedCount += this.pendingTransactions.size();

            if (hasErrors)
            {
                // Log the group response
                DtoAuditLogger.logDtoEvent(tag, response);
            }

            // Notify application that a group of transactions has been successfully posted
            publishGroupEvent(notifyEventTxns);
        }

        /**
         * @param transaction - Transaction to look up by its transaction number
         * @param response - Group response from the server
         * @return The error entry of the response with the same transaction number, or null if none exists.
         */
        private TransactionDto findErrorDto(TransactionDto transaction, TransactionGroupDto response)
        {
            TransactionDto errDto = null;

            if (response.getErrors() != null && response.getErrors().size() > 0)
            {
                for (TransactionDto err : response.getErrors())
                {
                    if (err.getTransactionNumber() == transaction.getTransactionNumber())
                    {
                        errDto = err;
                        break;
                    }
                }
            }

            return (errDto);
        }

        /**
         * @param transaction - Transaction to look up by its transaction number
         * @param response - Group response from the server
         * @return The success entry of the response with the same transaction number, or null if none exists.
         */
        private TransactionDto findSuccessDto(TransactionDto transaction, TransactionGroupDto response)
        {
            TransactionDto successDto = null;

            if (response.getSuccesses() != null && response.getSuccesses().size() > 0)
            {
                for (TransactionDto err : response.getSuccesses())
                {
                    if (err.getTransactionNumber() == transaction.getTransactionNumber())
                    {
                        successDto = err;
                        break;
                    }
                }
            }

            return (successDto);
        }

        /**
         * Queues a high priority sync item containing the successfully uploaded transactions.
         *
         * @param successTransactions - Transactions that were uploaded without failure to the server
         */
        private void publishGroupEvent(List<Long> successTransactions)
        {
            if (successTransactions != null && successTransactions.size() != 0)
            {
                List<TransactionDto> successGroup = new ArrayList<>();

                // Carts are reloaded after the status updates, so the queued sync payload reflects
                // the records as stored now.
                for (Long transactionNumber : successTransactions)
                    successGroup.add(TxRequestHelper.buildTransactionDto(PrimaryCartManager.loadCart(transactionNumber)));

                TransactionGroupDto groupDto = TxRequestHelper.buildTransactionGroup(batch, successGroup);
                SyncPayloadDto payloadDto =  new SyncPayloadDto().setActionType(SyncOperation.ClientAdd)
                        .setObjectType(SyncEntityType.TransactionGroupModel)
                        .setPriorityType(SyncPriority.High)
                        .setData(groupDto.toJson());

                SyncQueueHelper.publishPayload(payloadDto);
            }
        }

        /**
         * Updates the listener and broadcasts after a group upload has finished.
         *
         * @param success - True if the group was uploaded
         */
        private void completeUpload(boolean success)
        {
            // Notify progress from any change
            if (success)
                notifyUploadStarted(getUploadedCountOrOne(), this.cursorCount);

            // Notify that a transaction of the group failed
            if (this.itemFailed)
                AppEventBroadcasts.notifyTxQuarantine();

            // groupFailed also makes doInBackground report upload failure instead of progress.
            if (groupFailed)
            {
                // Stop the upload after a failed group.
                stopped = true;
            }
        }

        /**
         * @return The current number of transactions uploaded, or 1 if none were uploaded yet
         */
        private int getUploadedCountOrOne()
        {
            // The value is never 0, so the listener sees at least 1 of cursorCount, even before
            // the first group finishes.
            return (this.uploadedCount == 0 ? 1 : this.uploadedCount);
        }
    } // End UploadTask Class
}
