package com.selbetia.pos.services;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.database.SQLException;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.text.TextUtils;

import com.selbetia.pos.AppConfig;
import com.selbetia.pos.async.tasks.ResetAppTask;
import com.selbetia.pos.async.tasks.SyncQueueHelper;
import com.selbetia.pos.audits.logging.AuditLogger;
import com.selbetia.pos.audits.constants.enums.AuditEvent;
import com.selbetia.pos.sync.db.dao.PayloadDao;
import com.selbetia.pos.sync.model.SyncPayloadDto;
import com.selbetia.pos.constants.AppConstants;
import com.selbetia.pos.receipt.AppSettings;
import com.selbetia.pos.receipt.DeviceInfo2;
import com.selbetia.pos.receipt.PrefHelper;
import com.selbetia.pos.receipt.RabbitMqHelper;
import com.selbetia.pos.library.utils.AppState;
import com.selbetia.pos.library.utils.PosLogger;
import com.selbetia.pos.receivers.IntentReceiverActivity;
import com.selbetia.pos.sync.types.SyncDeliveryMode;
import com.selbetia.pos.sync.types.SyncPriority;
import com.rabbitmq.client.AMQP;
import com.rabbitmq.client.Channel;
import com.rabbitmq.client.Connection;
import com.rabbitmq.client.Consumer;
import com.rabbitmq.client.DefaultConsumer;
import com.rabbitmq.client.Envelope;
import com.rabbitmq.client.ExceptionHandler;
import com.rabbitmq.client.Recoverable;
import com.rabbitmq.client.RecoveryListener;
import com.rabbitmq.client.ShutdownSignalException;
import com.rabbitmq.client.TopologyRecoveryException;
import com.tmobile.pospro.R;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;

import org.joda.time.Seconds;
import org.joda.time.format.PeriodFormatter;
import org.joda.time.format.PeriodFormatterBuilder;

public class SyncService extends Service
{
    private static final String TAG = "SyncService";
    private static final long MIN_RETRY_MS = 10000;   //10 seconds
    private static final long MAX_RETRY_MS = 600000;  //10 minutes
    private static final AtomicBoolean delayRunning = new AtomicBoolean(false);
    private static final AtomicBoolean shutdownRunning = new AtomicBoolean(false);
    private static String queueName;
    private static Channel consumerChannel;
    private static long retryDelayMs;
    private static SimpleDateFormat dateFormat;

    //Obtain instance of the running service by binding to it.
    public IBinder onBind(Intent intent)
    {
        logInfo("onBind");

        handleIntent(intent);
        return new LocalBinder();
    }

    public void onCreate()
    {
        super.onCreate();
        logInfo("onCreate");

        //Foreground service startup
        Notification notification = buildNotification(false, getString(R.string.notification_syncservice_content_text_startup));
        // Id 1 is the same id updateNotificationWithDate reuses, so every status update replaces
        // this foreground notification and does not add another.
        startForeground(1, notification);
    }

    //Monitor for 'unbind' events, used as an indicator for a service 'shutdown' message
    public boolean onUnbind(Intent intent)
    {
        logInfo("onUnbind");

        // Teardown only. No new start is attempted until an intent arrives through onRebind or
        // onBind.
        //Teardown does network I/O, so it runs on a background thread
        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                shutdown(false); //queue delete not needed on shutdown intent from onUnbind
            }
        }).start();
        // Returning true asks the system to call onRebind, not onBind, on later binds, and that is
        // where the next intent is handled.
        return true;
    }

    //Monitor for 'rebind' events, used as an indicator of a successful 'shutdown' message
    public void onRebind(Intent intent)
    {
        handleIntent(intent);
        logInfo("onRebind");
    }

    //Monitor for 'destroy' events, for logging/debugging purposes
    public void onDestroy()
    {
        //No cleanup is triggered here, only a log message is written
        logInfo("onDestroy");
    }

    public int onStartCommand(Intent intent, int flags, int startId)
    {
        logInfo("onStartCommand");

        //Asynchronous service start only
        return START_STICKY;
    }

    /**
     * The channel id "SyncService" must match the one given to the builder below. Creating an
     * existing channel again is harmless, so this runs on every update.
     */
    private Notification buildNotification(boolean connected, String contentText)
    {
        Intent notificationIntent = new Intent(this, IntentReceiverActivity.class);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, 0);

        //On new OS platforms (Android 8+), create the notification channel before continuing
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            String channelName = getString(R.string.notification_syncservice_channel_name);

            //Create the channel object with the unique ID "SyncService"
            NotificationChannel channel = new NotificationChannel("SyncService", channelName, NotificationManager.IMPORTANCE_DEFAULT);

            //Register the channel with the system
            NotificationManager notificationManager = getSystemService(NotificationManager.class);
            if (notificationManager != null)
                notificationManager.createNotificationChannel(channel);
        }

        //Build the notification and return it
        int notificationIcon = android.R.drawable.stat_notify_sync;
        if (!connected)
            notificationIcon = android.R.drawable.stat_notify_error;

        return new NotificationCompat.Builder(this, "SyncService")
                .setSmallIcon(notificationIcon)
                .setTicker(getString(R.string.notification_syncservice_ticker))
                .setContentTitle(String.format(getString(R.string.notification_syncservice_content_title), getString(R.string.app_name_system)))
                .setContentText(contentText)
                .setOngoing(true)
                .setAutoCancel(false)
                .setContentIntent(pendingIntent).build();
    }

    private void updateNotification(boolean connected, String contentText)
    {
        updateNotificationWithDate(connected, contentText, null);
    }

    private void updateNotificationWithDate(boolean connected, String contentText, Date date)
    {
        NotificationManagerCompat nm = NotificationManagerCompat.from(this);

        // In development builds only, the queue name, and the time of the last payload if given,
        // are appended for diagnosis.
        if (AppConfig.runMode == AppConstants.Environment.Development && !TextUtils.isEmpty(queueName))
            if (date != null)
                contentText += " " + String.format("(%1$s from %2$s)", getDateFormat().format(date), queueName);
            else
                contentText += " " + String.format("(%1$s)", queueName);

        nm.notify(1, buildNotification(connected, contentText));
    }

    /**
     * Decides between start, restart and shutdown from the intent extras. The work runs on a new
     * thread because it does network I/O. Requests arriving during a teardown are ignored. Any
     * pending delayed restart is cancelled first, so the new request replaces it.
     */
    public void handleIntent(final Intent intent)
    {
        if (shutdownRunning.get())
            return;  //app is shutting down, ignore any new start requests

        delayRunning.set(false);

        //Use the incoming intent to start the consumer
        //Store in separate variables that can be exposed to inner threads.
        final RabbitMqHelper.ExchangeEnvironment syncQueue = (RabbitMqHelper.ExchangeEnvironment)intent.getSerializableExtra("sync_queue");
        final boolean deleteQueue = intent.getBooleanExtra("sync_delete_queue", false);

        //Make sure this processing is done in a background thread.
        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                // Restart falls through to the normal start path after teardown. Shutdown returns
                // right after it.
                if (intent.getBooleanExtra("sync_restart", false))
                {
                    //Restart - tear down the connection
                    logInfo("handleIntent: Restarting");
                    shutdown(deleteQueue);
                }
                else if (intent.getBooleanExtra("sync_shutdown", false))
                {
                    //Shutdown - tear down the connection
                    logInfo("handleIntent: Shutting down");
                    shutdown(deleteQueue);
                    return;
                }
                else if (consumerChannel != null)
                {
                    //If we get an intent with the sync_shutdown flag set to false, and a
                    //consumer channel is already declared, ignore the new request
                    logInfo("handleIntent: Already started, must shutdown or restart");
                    return;
                }
                else
                    logInfo("handleIntent: Starting");

                if (syncQueue == null)
                {
                    logInfo("handleIntent: SyncQueue is null, cancelling startup");
                    return;
                }

                //Enable RabbitMQ support
                RabbitMqHelper.setExchangeEnv(syncQueue);

                //Check the current RabbitMQ Exchange environment to see if it's safe to run
                if (!RabbitMqHelper.isConfigured())
                {
                    updateNotification(false, getString(R.string.notification_syncservice_content_text_not_setup));
                    logInfo("handleIntent: Not safe to run, cancelling startup");
                    return;
                }

                // The first connect also goes through the delay runner, with the fixed 10 s
                // window.
                SyncService.this.delayAndRestart(false);
            }
        }).start();
    }

    /**
     * Tears down the consumer channel and the shared connection. compareAndSet makes concurrent
     * calls from consumer callbacks, recovery handlers and intents collapse into one teardown.
     * Later callers return at once, without waiting for it to finish. It also cancels any pending
     * delayed restart.
     */
    private void shutdown(boolean deleteQueue)
    {
        //Use compareAndSet to make this single-instance
        if (shutdownRunning.compareAndSet(false, true))
        {
            //If the delay runner is active, kill it
            delayRunning.set(false);

            if (consumerChannel != null)
            {
                if (deleteQueue)
                {
                    // Deleting the queue needs an open channel, so it happens before the close
                    // below. queueName is cleared only when the delete succeeds.
                    if (!TextUtils.isEmpty(queueName))
                    {
                        try
                        {
                            logInfo("Deleting queue: " + queueName);
                            consumerChannel.queueDelete(queueName);
                            queueName = null;
                        }
                        catch (Exception ce)
                        {
                            logInfo("Unable to delete queue: " + (ce.getCause() != null ? ce.getCause() : ce.toString()));
                        }
                    }

                    //Force a queue purge on the next connection
                    PrefHelper.setBoolean("cloudamqp_is_initial_purge_complete", false);
                }

                try
                {
                    if (consumerChannel.isOpen())
                    {
                        consumerChannel.close();
                        logInfo("Consumer channel closed successfully");
                    }
                }
                catch (Exception ce)
                {
                    logInfo("Unable to close consumer channel: " + (ce.getCause() != null ? ce.getCause() : ce.toString()));
                }

                // Cleared even if close threw. handleIntent and connectToQueue treat null as "not
                // running", so a stale reference would block every later start.
                consumerChannel = null;
            }

            //Close the connection
            RabbitMqHelper.closeConnection();

            //All done
            shutdownRunning.set(false);
        }
        else
            logInfo("Shutdown already in progress, ignoring shutdown request");
    }

    /**
     * Runs on the delay-runner thread. Every failure path either gives up (not configured) or
     * shuts down and schedules another delayed attempt. The clock check retries without growing
     * the delay; connection errors grow it.
     */
    private void connectToQueue()
    {
        //If the system clock is not synchronized, we are not safe to process messages yet. Delay and restart.
        if (!DeviceInfo2.isAutoTimeEnabled())
        {
            auditLog("connectToQueue: System clock not synchronized, delayed restart initiated");
            delayAndRestart(false);
            return;
        }

        //Check the current RabbitMQ Exchange environment to see if it's safe to run
        if (!RabbitMqHelper.isConfigured())
        {
            updateNotification(false, getString(R.string.notification_syncservice_content_text_not_setup));
            logInfo("connectToQueue: Not safe to run, cancelling startup");
            return;
        }

        //If a consumer channel is already declared at this point, shut down and restart instead of continuing
        if (consumerChannel != null)
        {
            // Reaching here with a live channel means an earlier session was never torn down.
            // Reusing it could leave two consumers, so it is closed and a fresh attempt is
            // scheduled.
            logInfo("connectToQueue: Consumer channel already declared, initiating shutdown & delayed restart");
            shutdown(false);
            delayAndRestart(false);
            return;
        }

        updateNotification(false, getString(R.string.notification_syncservice_content_text_connecting));

        try
        {
            //Assign the queue name and open a channel through our shared connection
            queueName = RabbitMqHelper.getExchangeEnv().requestQueueName(AppSettings.getRegisterId());

            if (AppConfig.runMode == AppConstants.Environment.Development)
                updateNotification(false, getString(R.string.notification_syncservice_content_text_connecting));

            auditLog("Connecting to queue: " + queueName);
            consumerChannel = openConsumerChannel(queueName);

            if (consumerChannel == null)
            {
                auditLog("Failed to get consumer channel, initiating shutdown & delayed restart");
                shutdown(false);
                delayAndRestart(true);
            }
            else
            {
                //Purge the queue on the initial connection
                if (!PrefHelper.getBoolean2("cloudamqp_is_initial_purge_complete", false))
                {
                    logInfo("Initial connection, purging queue: " + queueName);
                    consumerChannel.queuePurge(queueName);
                    PrefHelper.setBoolean("cloudamqp_is_initial_purge_complete", true);
                }

                //Handler
                Consumer consumer = new DefaultConsumer(consumerChannel)
                {
                    @Override
                    public void handleDelivery(String consumerTag, Envelope envelope, AMQP.BasicProperties properties,
                                               byte[] body) throws IOException
                    {
                        //If a shutdown is in progress, or if the app reset message was received, do not process the current payload
                        if (shutdownRunning.get() || ResetAppTask.isRunning())
                        {
                            logInfo("App reset in progress, skipping incoming payload");
                            return;
                        }

                        //If the system clock is not synchronized, we are not safe to process messages yet. Kill and restart.
                        if (!DeviceInfo2.isAutoTimeEnabled())
                        {
                            logInfo("System clock not synchronized, blocking payload and initiating shutdown & delayed restart");
                            shutdown(false);
                            delayAndRestart(false);
                            return;
                        }

                        //Pass the incoming payload to the business logic handler
                        if (SyncService.this.handleMessage(consumerTag, envelope, properties, body))
                            consumerChannel.basicAck(envelope.getDeliveryTag(), false);
                        else
                            consumerChannel.basicReject(envelope.getDeliveryTag(), false);

                        //Dev environment only: show the payload receipt time in the notification
                        if (AppConfig.runMode == AppConstants.Environment.Development)
                            updateNotificationWithDate(true, getString(R.string.notification_syncservice_content_text_connected), new Date());
                    }

                    @Override
                    public void handleCancel(String consumerTag) throws IOException
                    {
                        auditLog("Consumer has been cancelled, delayed restart initiated: " + consumerTag);
                        updateNotification(false, getString(R.string.notification_syncservice_content_text_reconnecting));
                        shutdown(false);
                        delayAndRestart(true);
                    }

                    @Override
                    public void handleShutdownSignal(String consumerTag, ShutdownSignalException sig)
                    {
                        // A hard error means the whole connection closed, otherwise only the
                        // channel. Unless the app closed it itself, the session is rebuilt with a
                        // growing delay.
                        auditLog("Consumer " + (sig.isHardError() ? "connection" : "channel") + " has shut down, delayed restart initiated: " + consumerTag + " / isInitiatedByApplication: " + sig.isInitiatedByApplication());
                        if (sig.isInitiatedByApplication())
                            return;
                        updateNotification(false, getString(R.string.notification_syncservice_content_text_reconnecting));
                        shutdown(false);
                        delayAndRestart(true);
                    }
                };

                //Create the channel consumer
                consumerChannel.basicConsume(queueName, false, consumer);
                updateNotification(true, getString(R.string.notification_syncservice_content_text_connected));
                auditLog("Ready to consume from queue: " + queueName);

                //Reset delay on success
                resetRetryDelay();
            }
        }
        catch (Exception e)
        {
            //Oops, something went wrong. Log it, shutdown, and try again
            auditLog("Consumer error, delayed restart initiated: " + (e.getCause() != null ? e.getCause() : e.toString()));
            shutdown(false);
            delayAndRestart(true);
        }
    }

    /**
     * Starts at most one background countdown, then reconnects. A second request while one is
     * pending is dropped, so an error burst yields one reconnect. Setting delayRunning to false,
     * as handleIntent and shutdown do, cancels a pending countdown, and it then does not call
     * connectToQueue.
     */
    private void delayAndRestart(final boolean incrementDelay)
    {
        //Only one delay runner may be active at a time
        if (delayRunning.compareAndSet(false, true))
        {
            //Make sure this processing is done in a background thread.
            new Thread(new Runnable()
            {
                @Override
                public void run()
                {
                    // With incrementDelay the last stored delay doubles, capped at MAX_RETRY_MS.
                    // Once it passes half the cap it jumps straight to the cap. Starting from
                    // 10000 after a success: 20000, 40000, 80000, 160000, 320000, then 600000,
                    // since 320000 > 300000. Without incrementDelay the wait is a fixed 10 s.
                    long delayMs = MAX_RETRY_MS;
                    long currentDelay = retryDelayMs;

                    //Use an intermediate variable to track the delay, as it must be reset on success and not error
                    if (incrementDelay)
                        delayMs = currentDelay > (MAX_RETRY_MS / 2) ? MAX_RETRY_MS : currentDelay * 2;
                    else
                        delayMs = 10000;    //no delay -> very short retry window

                    // Whole seconds, counted down one per second. The loop also ends early if the
                    // delay is cancelled or RabbitMQ stops being configured.
                    int remDelaySec = (int)(delayMs / 1000);
                    logInfo("Delaying for " + remDelaySec + "s");

                    //Build a period-formatter for the notification-text updater
                    PeriodFormatter perFormat = new PeriodFormatterBuilder().printZeroAlways().minimumPrintedDigits(1).appendMinutes().appendSeparator(":").printZeroAlways().minimumPrintedDigits(2).appendSeconds().toFormatter();

                    try
                    {
                        // A failed notification update must not stop the countdown, so it is
                        // caught inside the loop. Only an interrupt leaves the loop early, and it
                        // still falls through to the reconnect check below.
                        while (delayRunning.get() && remDelaySec > 0 && RabbitMqHelper.isConfigured())
                        {
                            try
                            {
                                //Update the notification text to reflect the time remaining on the delay
                                updateNotification(false, String.format(getString(R.string.notification_syncservice_content_text_reconnecting_timed_format), perFormat.print(Seconds.seconds(remDelaySec).toStandardDuration().toPeriod())));
                            }
                            catch (Exception e)
                            {
                                logError(e);
                                //Non-Fatal loop issue, do not re-throw
                            }

                            //Update the time remaining in the delay
                            remDelaySec--;
                            Thread.sleep(1000);
                        }
                    }
                    catch (InterruptedException e)
                    {
                        logError(e);
                        //Non-Fatal loop issue, continue to connect/retry immediately
                    }

                    //If the delay was not cancelled, store it and reconnect
                    if (delayRunning.compareAndSet(true, false))
                    {
                        // The compareAndSet just above both claims the runner and clears the flag,
                        // so a cancel that lands during the sleep wins. The delay is stored only
                        // when a reconnect really happens. That way the next incrementing retry
                        // doubles from the delay actually used.
                        retryDelayMs = delayMs;
                        SyncService.this.connectToQueue();
                    }
                    else
                    {
                        //The delayRunning flag was expected to be true at this point. The action has
                        //been canceled, so write a message to the logger
                        logInfo("Delay runner with " + (delayMs / 1000) + "s delay was cancelled");
                    }
                }
            }).start();
        }
        else
            logInfo("delayAndRestart already in progress, ignoring delayAndRestart request");
    }

    private void resetRetryDelay()
    {
        retryDelayMs = MIN_RETRY_MS;
    }

    private Channel openConsumerChannel(String queueName) throws Exception
    {
        Channel consumerChannel = null;

        //First creates our connection, then opens a channel.
        Connection conn = createConnection();

        if (conn != null)
            consumerChannel = conn.createChannel();

        if (consumerChannel == null)
            return null;

        //Configure the channel QOS
        consumerChannel.basicQos(1);

        //Declare the Exchange so it's ready for interaction, storing the exchange name
        String exchangeName = RabbitMqHelper.declareExchanges(consumerChannel);

        //Declare the Queue (no custom properties here) so it's ready for interaction
        consumerChannel.queueDeclare(queueName, true, false, false, null);
        // Routing key equals the queue name, so only messages addressed to this queue's name reach
        // it.
        consumerChannel.queueBind(queueName, exchangeName, queueName);
        return consumerChannel;
    }

    private Connection createConnection() throws Exception
    {
        // Every library-reported error funnels into the same shutdown-and-retry path. Successful
        // automatic recovery instead just resets the backoff.
        Connection conn = RabbitMqHelper.openConnection(new RecoveryListener()
            {
                @Override
                public void handleRecovery(Recoverable recoverable)
                {
                    auditLog("Auto recovery successfully reconnected");
                    resetRetryDelay();
                    updateNotification(true, getString(R.string.notification_syncservice_content_text_connected));
                }

                @Override
                public void handleRecoveryStarted(Recoverable recoverable)
                {
                    logInfo("Auto recovery attempting to reconnect...");
                    updateNotification(false, getString(R.string.notification_syncservice_content_text_reconnecting));
                }
            }, new ExceptionHandler()
            {
                @Override
                public void handleUnexpectedConnectionDriverException(Connection connection, Throwable ex)
                {
                    restartAfterError("handleUnexpectedConnectionDriverException: " + ex.toString());
                }

                @Override
                public void handleReturnListenerException(Channel channel, Throwable ex)
                {
                    restartAfterError("handleReturnListenerException: " + ex.toString());
                }

                @Override
                public void handleFlowListenerException(Channel channel, Throwable ex)
                {
                    restartAfterError("handleFlowListenerException: " + ex.toString());
                }

                @Override
                public void handleConfirmListenerException(Channel channel, Throwable ex)
                {
                    restartAfterError("handleConfirmListenerException: " + ex.toString());
                }

                @Override
                public void handleBlockedListenerException(Connection connection, Throwable ex)
                {
                    restartAfterError("handleBlockedListenerException: " + ex.toString());
                }

                @Override
                public void handleConsumerException(Channel channel, Throwable ex, Consumer consumer, String consumerTag, String methodName)
                {
                    restartAfterError("handleConsumerException: " + ex.toString());
                }

                @Override
                public void handleConnectionRecoveryException(Connection connection, Throwable ex)
                {
                    restartAfterError("handleConnectionRecoveryException: " + ex.toString());
                }

                @Override
                public void handleChannelRecoveryException(Channel channel, Throwable ex)
                {
                    restartAfterError("handleChannelRecoveryException: " + ex.toString());
                }

                @Override
                public void handleTopologyRecoveryException(Connection connection, Channel channel, TopologyRecoveryException ex)
                {
                    restartAfterError("handleTopologyRecoveryException: " + ex.toString());
                }
            });

        return conn;
    }

    /**
     * Returns true only when the payload was written to the local database, which leads to an ack.
     * Invalid payloads, payloads from this register, decode errors and DB failures all return
     * false and are rejected without requeue.
     */
    private boolean handleMessage(String consumerTag, Envelope envelope, AMQP.BasicProperties properties, byte[] body)
    {
        String requestJson = "";
        SyncPayloadDto payload = null;
        boolean completed = false;

        try
        {
            requestJson = RabbitMqHelper.gunzipToString(body);
            payload = RabbitMqHelper.deserializeMessage(requestJson);

            //Exclude / acknowledge & discard invalid payloads
            if (payload == null)
                auditLog("Invalid payload, rejecting: " + requestJson);
            else if (payload.getActionType() == null)
                auditLog("Invalid or unsupported payload ACTION type, rejecting: " + requestJson);
            else if (payload.getObjectType() == null)
                auditLog("Invalid or unsupported payload OBJECT type, rejecting: " + requestJson);
            else if (payload.getRegisterId() != null && payload.getRegisterId() == AppSettings.getRegisterId())
                logInfo("Payload " + payload.getGuid() + " sourced from this register, rejecting");
            else
            {
                //Submit the payload & actionable object over to the database service, set the result flag, and return the result
                try
                {
                    enqueuePayload(payload, requestJson);
                }
                catch (SQLException se)
                {
                    auditLog("DB write exception: " + se.toString());
                    return completed;
                }

                //Payload has been enqueued successfully. Create the queue helper & return success
                new SyncQueueHelper();

                completed = true;
            }
        }
        catch(Exception e)
        {
            auditLog("handleMessage exception, rejecting: " + e.toString());
        }

        return completed;
    }

    private void enqueuePayload(SyncPayloadDto payload, String requestJson) throws SQLException
    {
        //Populate any NULL data before accepting the payload
        if (payload.getPriorityType() == null)
            payload.setPriorityType(SyncPriority.Normal);

        if (payload.getQueueDateTime() == null)
            payload.setQueueDateTime(new Date());

        PayloadDao payloadDao = new PayloadDao(AppState.getAppContext());
        payloadDao.insert(payload, SyncDeliveryMode.Consume, true);

        logInfo("Payload written to consumer queue with " + payload.getPriorityType() + " priority: " + requestJson);
    }

    /**
     * Shared by all exception-handler callbacks: log, tear down, then retry with a growing delay.
     */
    private void restartAfterError(String error)
    {
        auditLog(error);
        shutdown(false);
        delayAndRestart(true);
    }

    /**
     * Created lazily and cached in a static. The time zone is read once, so a later change to the
     * app's time zone is not reflected. SimpleDateFormat is not thread-safe, and this is called
     * from consumer and delay threads.
     */
    private SimpleDateFormat getDateFormat()
    {
        if (dateFormat == null)
        {
            dateFormat = new SimpleDateFormat("M/d' @ 'H:mm", Locale.US);                 //10/25 @ 23:44
            dateFormat.setTimeZone(AppSettings.getTimeZone());
        }

        return dateFormat;
    }

    ///
    /// Logging
    ///
    private static void logInfo(String message)
    {
        PosLogger.logConfigWithTag(TAG, message);
    }

    private static void logError(Throwable error)
    {
        PosLogger.logThrowableWithTag(TAG, error);
    }

    private static void auditLog(String message)
    {
        AuditLogger.logDebug(TAG, AuditEvent.Generic, "Register " + AppSettings.getRegisterId() + ": " + message);
    }

    ///
    // Binding helper
    ///
    public class LocalBinder extends Binder
    {
        public SyncService getService()
        {
            return SyncService.this;
        }
    }
}
