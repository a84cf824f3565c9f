/*
 * Keeps a local queue of sync payloads and works through it on a background executor, one pass at
 * a time. Callers enqueue through publishPayload or publishToAccount, which fill in missing
 * defaults, insert the row through PayloadDao and then construct a SyncQueueHelper to start a
 * pass. A pass first publishes outgoing rows to RabbitMQ exchanges in priority order over one
 * confirm-mode channel. It then hands incoming rows to per-type handlers and finally prunes the
 * database. The static running, stopRequested and restartRequested flags are shared by every
 * instance: a request that arrives during a pass sets restartRequested, which ends the pass early
 * and starts a fresh one from onPostExecute.
 */
package com.selbetia.pos.async.tasks;

import android.database.Cursor;
import android.database.SQLException;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.selbetia.pos.async.cart.CartCombineTask;
import com.selbetia.pos.async.cart.CartSplitTask;
import com.selbetia.pos.async.cart.CartSuspendTask;
import com.selbetia.pos.audits.logging.AuditLogger;
import com.selbetia.pos.audits.constants.enums.AuditEvent;
import com.selbetia.pos.sync.db.dao.PayloadDao;
import com.selbetia.pos.sync.model.SyncPayload;
import com.selbetia.pos.sync.model.SyncPayloadDto;
import com.selbetia.pos.library.utils.ExecutorFactory;
import com.selbetia.pos.library.utils.HttpClientUtils;
import com.selbetia.pos.library.utils.PosLogger;
import com.selbetia.pos.push.handlers.ConfigPayloadHandler;
import com.selbetia.pos.push.handlers.FilePayloadHandler;
import com.selbetia.pos.push.handlers.LegacyPushHandler;
import com.selbetia.pos.push.handlers.SessionExpiryPayloadHandler;
import com.selbetia.pos.push.handlers.TimeClockPayloadHandler;
import com.selbetia.pos.push.handlers.TransactionPayloadHandler;
import com.selbetia.pos.push.handlers.UserTosPayloadHandler;
import com.selbetia.pos.receipt.AppSettings;
import com.selbetia.pos.receipt.AuthSettings;
import com.selbetia.pos.receipt.RabbitMqHelper;
import com.selbetia.pos.receipt.SyncServiceClient;
import com.selbetia.pos.sync.types.SyncDeliveryMode;
import com.selbetia.pos.sync.types.SyncEntityType;
import com.selbetia.pos.sync.types.SyncPriority;
import com.rabbitmq.client.Channel;
import com.rabbitmq.client.Connection;
import com.rabbitmq.client.MessageProperties;
import com.rabbitmq.client.ShutdownListener;
import com.rabbitmq.client.ShutdownSignalException;

import java.util.Date;
import java.util.UUID;
import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicBoolean;

public class SyncQueueHelper extends BaseWebServiceTask {

    /**
     * Set by the constructor's compareAndSet and cleared only in onPostExecute when no restart is
     * pending. It therefore stays true across chained restarts, and at most one SyncPublishTask
     * runs at a time.
     */
    private static final AtomicBoolean running = new AtomicBoolean(false);

    /**
     * Polled before each payload in the drain loops and cleared in onPreExecute, so a stop only
     * ends the pass that is running, not later ones.
     */
    private static boolean stopRequested;
    /**
     * Set by a constructor call that finds a pass already running; onPostExecute then starts
     * another pass instead of clearing running.
     */
    private static boolean restartRequested;

    // AsyncTask
    private static Executor executor;
    /**
     * Assigned only when a pass is started, so instances that only flag a restart leave it null.
     */
    private PayloadDao syncQueue;
    /**
     * Shared between the process and drain methods: the process loop opens it per priority, the
     * drain loop walks it, and the process loop closes it.
     */
    private Cursor cursor;
    // RabbitMQ
    private Channel channel;

    // PUBLIC

    public SyncQueueHelper() {
        // Passes are skipped entirely until RabbitMqHelper reports it is configured; logMessage
        // discards its text, so these branches leave no trace.
        if (!RabbitMqHelper.isConfigured()) {
            logMessage("Not safe to run, ignoring request");
        } else if (ResetAppTask.isRunning()) {
            //Reset in progress, ignore this request
            logMessage("App reset in progress, ignoring request");
        } else if (running.compareAndSet(false, true)) {
            // compareAndSet makes the check and the claim one atomic step, so two concurrent
            // callers cannot both start a pass.
            syncQueue = new PayloadDao(app);
            startTask();
        } else {
            //Already running, request new task upon completion
            logMessage("Already running, will restart upon completion");
            // A row inserted by the caller stays in the DB and is picked up by the pass that
            // onPostExecute restarts.
            restartRequested = true;
        }
    }

    private void startTask() {
        // Both the enqueue writes and the publish passes run on the one executor returned by
        // getExecutor.
        new SyncPublishTask().executeOnExecutor(getExecutor());
    }

    /**
     * Only reports whether a pass is in progress. It changes no state.
     */
    public static boolean isRunning() {
        return running.get();
    }

    public static void requestStop() {
        // Takes effect at the next flag check in a drain loop; the payload being handled finishes
        // first.
        stopRequested = true;
    }

    public static synchronized void publishPayload(final SyncPayloadDto payload) {
        enqueuePayload(payload, SyncDeliveryMode.PublishToLocation);
    }

    public static synchronized void publishToAccount(final SyncPayloadDto payload) {
        enqueuePayload(payload, SyncDeliveryMode.PublishToAccount);
    }

    /**
     * Defaults are filled on the background thread just before the insert, and the caller's DTO is
     * changed in place: Normal priority, the current time, the current auth token, and the app's
     * location and register ids when missing. A SQLException is logged and swallowed, and
     * onPostExecute still constructs a SyncQueueHelper, so a pass starts even when the write
     * failed.
     */
    private static synchronized void enqueuePayload(final SyncPayloadDto payload, final SyncDeliveryMode deliveryMode) {
        final AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                try {
                    if (payload.getPriorityType() == null) {
                        payload.setPriorityType(SyncPriority.Normal);
                    }
                    if (payload.getQueueDateTime() == null) {
                        payload.setQueueDateTime(new Date());
                    }
                    if (TextUtils.isEmpty(payload.getAuthToken())) {
                        payload.setAuthToken(AuthSettings.getAuthToken());
                    }
                    // A null or non-positive id, e.g. 0 or -1, is replaced by the app setting.
                    if (payload.getAccountLocationId() == null || payload.getAccountLocationId() <= 0) {
                        payload.setAccountLocationId(AppSettings.getAccountLocationId());
                    }
                    if (payload.getRegisterId() == null || payload.getRegisterId() <= 0) {
                        payload.setRegisterId(AppSettings.getRegisterId());
                    }
                    // A random GUID is assigned only when none is set, so a payload that already
                    // has one keeps it.
                    if (TextUtils.isEmpty(payload.getGuid())) {
                        payload.setGuid(UUID.randomUUID().toString());
                    }

                    new PayloadDao(app).insert(payload, deliveryMode, false);
                }
                catch ( SQLException e) {
                    AuditLogger.logDebug("SyncQueueHelper", AuditEvent.Generic, "DB write exception: " + e.toString());
                }
                return null;
            }
            @Override
            protected void onPostExecute(Void result) {
                super.onPostExecute(result);
                // Constructed for its side effect: the constructor either starts a pass or flags a
                // restart so the new row gets picked up.
                new SyncQueueHelper();
            }
        };

        task.executeOnExecutor(getExecutor());
    }

    // PRIVATE

    private void logMessage(String message) {
        // Intentionally no-op
    }

    /**
     * Unlike logMessage, this writes to the audit log, prefixed with the register id.
     */
    private void log(String message) {
        AuditLogger.logDebug("SyncQueueHelper", AuditEvent.Generic, "Register " + AppSettings.getRegisterId() + ": " + message);
    }

    private static Executor getExecutor() {
        // Lazily created on first use; being static, it is shared by every instance and every
        // pass.
        if (executor == null) {
            executor = ExecutorFactory.createExecutor("SyncQueueHelper");
        }
        return executor;
    }

    // NESTED TYPES

    private class SyncPublishTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Clearing here means a stop or restart requested before this pass began does not cut
            // it short.
            SyncQueueHelper.stopRequested = false;
            SyncQueueHelper.restartRequested = false;
            logMessage("BEGIN TASK");
        }

        @Override
        protected Void doInBackground(Void... voids) {

            /** Publisher **/
            processPublisherQueues();

            /** Consumer **/
            if (!restartRequested && !stopRequested) {
                // Consumers run only if publishing was not cut short by a stop or restart.
                processConsumerQueues();

                if (!restartRequested && !stopRequested) {
                    // Runs only when neither phase was cut short by a stop or restart; the
                    // returned count is logged as pruned.
                    int pruned = syncQueue.deleteMarked(false);
                    logMessage("Pruned " + pruned + " payloads from local DB");
                }
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            if (SyncQueueHelper.restartRequested) {
                // running stays true, so a constructor call during the handoff still only flags
                // another restart.
                startTask();
            } else {
                running.set(false);
                logMessage("END TASK");
            }
        }

        // Publisher

        private void processPublisherQueues() {
            // Priorities are visited in SyncPriority declaration order, so earlier constants drain
            // first.
            for (SyncPriority priority : SyncPriority.values()) {
                cursor = syncQueue.queryPublished(priority);
                if (cursor.getCount() > 0) {
                    logMessage("Found " + cursor.getCount() + " " + priority + " priority publisher payload(s) in sync queue");
                    cursor.moveToFirst();

                    // Only an exception ends the priority loop; a failed publish still returns
                    // true and moves on to the next priority, leaving the unsent rows for a later
                    // pass. The cursor is closed here because the break skips the close below.
                    if (!drainPublisherPayloads()) {
                        cursor.close();
                        break;
                    }
                } else {
                    logMessage("No " + priority +" priority publisher payloads in sync queue");
                }
                cursor.close();
            }

            // Closing at the end of every pass makes the next pass open a fresh channel; this
            // close is initiated by the app, so the shutdown listener does not restart sync.
            closeChannel();
        }

        private boolean drainPublisherPayloads() {

            try {
                do {
                    // Checked before each payload, so a stop never interrupts a publish already
                    // under way.
                    if (restartRequested || stopRequested) {
                        break; //Stop or restart requested
                    }

                    // Serialize payload to JSON string and package within a DTO, which is then GZIP'ed and published to a RMQ instance
                    SyncPayload payload = syncQueue.toSyncPayload(cursor);
                    SyncPayloadDto dto = new SyncPayloadDto(payload);

                    // The record type is passed as the delivery mode. A failed route stops this
                    // priority without marking the row, so it is retried, in order, on a later
                    // pass.
                    if (RabbitMqHelper.getExchangeEnv() == null || !routePublish(dto, payload.getRecordType())) {
                        break; //Either network connectivity issue or RMQ instance unavailable
                    }

                    // Marked only after publishPayload reports a confirmed publish.
                    syncQueue.markDeleted(payload.getId(), false);
                } while (cursor.moveToNext());
            } catch (Exception e) {
                log("Error while handling publisher payloads: " + e.toString());
                return false;
            }

            // Also reached on an early break, so callers cannot tell a partial drain from a full
            // one.
            return true;
        }

        private boolean routePublish(SyncPayloadDto dto, SyncDeliveryMode deliveryMode) {
            // Connectivity is checked per payload, so a lost network stops the drain at the next
            // row.
            if (!HttpClientUtils.isNetworkAvailable(app, false)) {
                PosLogger.logConfigWithTag("SyncQueueHelper", "No connectivity, delaying publish");
                return false;
            } else if (deliveryMode == SyncDeliveryMode.PublishToLocation) {
                return publishPayload(dto, RabbitMqHelper.getExchangeEnv().alertExchangeName(AppSettings.getAccountLocationId()));
            } else if (deliveryMode == SyncDeliveryMode.PublishToAccount) {
                return publishPayload(dto, RabbitMqHelper.getExchangeEnv().auditExchangeName(AppSettings.getAccountId()));
            } else {
                // Any other mode is not published and stops the drain for this priority.
                return false;
            }
        }

        private boolean publishPayload(SyncPayloadDto dto, String exchangeName) {

            final String routingKey = ""; // empty routing key
            final String payloadJson;
            final byte[] payloadZipped;

            try {

                payloadJson = RabbitMqHelper.serializeMessage(dto);
                payloadZipped = RabbitMqHelper.gzipToBytes(payloadJson);

                // The channel is created once per pass and reused for later payloads;
                // confirmSelect puts it in publisher-confirm mode, which waitForConfirmsOrDie
                // relies on.
                if (channel == null) {
                    channel = createChannel();
                    if (channel == null) {
                        return false; //No connection available
                    }
                    channel.confirmSelect();
                }

                // Try up to 3 times, extending the confirm wait by 2s on each attempt.
                boolean isSuccess = true;
                // Waits grow 5000, 7000 and 9000 ms, and each failed attempt also sleeps 1000 ms,
                // so a payload that never confirms holds the pass for about 24 s before failing.
                long maxWaitMs = 5000;
                logMessage("Publishing to exchange: " + exchangeName);
                if (!publishWithConfirm(payloadZipped, exchangeName, routingKey, maxWaitMs)) {
                    logMessage("Publishing to exchange (second attempt): " + exchangeName);
                    if (!publishWithConfirm(payloadZipped, exchangeName, routingKey, (maxWaitMs + 2000))) {
                        logMessage("Publishing to exchange (third and final attempt): " + exchangeName);
                        if (!publishWithConfirm(payloadZipped, exchangeName, routingKey, (maxWaitMs + 4000))) {
                            isSuccess = false;
                            log("Failed to publish to exchange after 3 attempts: " + exchangeName);
                        }
                    }
                }

                if (isSuccess) {
                    // The payload carries an auth token, so only the exchange is logged
                    PosLogger.logConfigWithTag("SyncQueueHelper", "Message published to exchange " + exchangeName);
                    return true;
                } else {
                    return false;
                }
            } catch (Exception e) {
                // An InterruptedException from the retry sleep also lands here and counts as a
                // failed publish.
                log("Publisher error: " + (e.getCause() != null ? e.getCause() : e.toString()));
                return false;
            }

        }

        private boolean publishWithConfirm(byte[] payloadZipped, String exchangeName, String routingKey, long maxWaitMs) throws InterruptedException {
            boolean isSuccess = false;
            try {
                // PERSISTENT_TEXT_PLAIN marks the message persistent, so a durable queue keeps it
                // across a broker restart.
                channel.basicPublish(exchangeName, routingKey, MessageProperties.PERSISTENT_TEXT_PLAIN, payloadZipped);
                // Blocks until the broker confirms every outstanding publish or the wait runs out;
                // a timeout or nack throws and is reported as a failed attempt.
                channel.waitForConfirmsOrDie(maxWaitMs);
                isSuccess = true;
            } catch (Exception e) {
                log("Publisher error: " + (e.getCause() != null ? e.getCause() : e.toString()));
                // The one-second pause applies after every failure, the last attempt included.
                Thread.sleep(1000);
            }
            return isSuccess;
        }

        private Channel createChannel() throws Exception {
            // A null connection gives a null channel, which publishPayload treats as no connection
            // and fails the payload.
            Connection connection = RabbitMqHelper.getConnection();
            Channel channel = null;

            if (connection != null) {
                channel = connection.createChannel();
                channel.addShutdownListener(new ShutdownListener() {
                    @Override
                    public void shutdownCompleted(ShutdownSignalException ex) {
                        // Only shutdowns not caused by this app, such as a dropped connection, ask
                        // SyncServiceClient for a restart; closeChannel's own close is excluded.
                        if (!ex.isInitiatedByApplication()) {
                            log("Publisher channel has shut down unexpectedly, delayed restart initiated");
                            SyncServiceClient.restartSync(false);
                        }
                    }
                });
            }

            return channel;
        }

        private void closeChannel() {
            if (channel != null) {
                try {
                    channel.close();
                    logMessage("Publisher channel closed successfully");
                } catch (Exception e) {
                    logMessage("Unable to close publisher channel: " + (e.getCause() != null ? e.getCause() : e.toString()));
                }
                // Cleared even when close throws, so a failed channel is not carried into the next
                // pass.
                channel = null;
            }
        }

        // Consumer

        private void processConsumerQueues() {
            for (SyncPriority priority : SyncPriority.values()) {
                // An exception in one priority ends the consumer phase; the cursor is closed first
                // because the return skips the close below.
                cursor = syncQueue.queryConsume(priority);
                if (cursor.getCount() > 0) {
                    logMessage("Found " + cursor.getCount() + " " + priority + " priority consumer payload(s) in sync queue");
                    cursor.moveToFirst();

                    if (!drainConsumerPayloads()) {
                        cursor.close();
                        return;
                    }
                } else {
                    logMessage("No " + priority + " priority consumer payloads in sync queue");
                }
                cursor.close();
            }
        }

        private boolean drainConsumerPayloads() {
            try {
                do {
                    // A running suspend, combine or split cart task sets stopRequested, which ends
                    // this drain and skips pruning; the flag is cleared when the next pass begins.
                    if (CartSuspendTask.isRunning() || CartCombineTask.isRunning() || CartSplitTask.isRunning()) {
                        logMessage("Suspend/Combine/Split cart(s) task running, cancelling");
                        requestStop();
                    }

                    if (restartRequested || stopRequested) {
                        break; //Stop or restart requested
                    }

                    SyncPayload payload = syncQueue.toSyncPayload(cursor);

                    // A payload whose handler returns false is left unmarked and tried again on a
                    // later pass, while the loop moves on to the next row.
                    if (handlePayload(payload)) {
                        syncQueue.markDeleted(payload.getId(), false);
                    }
                } while (cursor.moveToNext());
            } catch (Exception e) {
                log("Error while handling consumer payloads: " + e.toString());
                return false;
            }

            return true;
        }

        private boolean handlePayload(SyncPayload payload) {
            SyncEntityType entityType = payload.getObjectType();
            String objectValue = payload.getData();
            boolean isHandled;

            // A null entity type throws here; drainConsumerPayloads catches it and ends the
            // consumer phase.
            switch (entityType) {
                case TransactionGroupModel:
                case TransactionModel:
                case TransactionNumber:
                    isHandled = TransactionPayloadHandler.handlePayload(payload);
                    break;
                case TerminalLog:
                    isHandled = FilePayloadHandler.handlePayload(payload);
                    break;

                case Register:
                    isHandled = SessionExpiryPayloadHandler.handlePayload(payload);
                    break;
                case UserAcceptedTosVersion:
                    isHandled = UserTosPayloadHandler.handlePayload(payload);
                    break;
                case NonCashAdjustmentCashDiscount:
                case TosVersion:
                case LoyaltyConfig:
                    isHandled = ConfigPayloadHandler.handleConfigPayload(payload);
                    break;
                case TimeClockShift:
                case TimeClockShiftNumber:
                    isHandled = TimeClockPayloadHandler.handlePayload(payload);
                    break;
                case JObject:
                    logMessage("Re-routing SyncPayload to LegacyPushPayloadHelper: " + objectValue);
                    isHandled = LegacyPushHandler.handleLegacyPush(payload);
                    break;
                default:
                    log("Unhandled SyncPayload object: " + entityType + ", skipping");
                    // Unknown types count as handled, so they get marked instead of being retried
                    // on every pass.
                    isHandled = true;
                    break;
            }

            return isHandled;
        }
    }
}
