package com.selbetia.pos.async.tasks;

import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Handler;
import android.widget.Toast;

import com.selbetia.pos.audits.logging.AuditLogger;
import com.selbetia.pos.audits.constants.enums.AuditEvent;
import com.selbetia.pos.library.utils.CryptoUtils;
import com.selbetia.pos.library.utils.ExecutorFactory;
import com.selbetia.pos.library.utils.HttpClientUtils;
import com.selbetia.pos.library.utils.PosLogger;
import com.selbetia.pos.library.webservices.enums.ExceptionCode;
import com.selbetia.pos.library.webservices.enums.HttpStatusCode;
import com.selbetia.pos.library.webservices.transferobjects.BaseDto;
import com.selbetia.pos.receipt.AppEventBroadcasts;
import com.selbetia.pos.receipt.AuthSettings;
import com.selbetia.pos.receipt.DtoAuditLogger;
import com.selbetia.pos.timeclock.constants.enums.ShiftRecordStatus;
import com.selbetia.pos.timeclock.domainobjects.Shift;
import com.selbetia.pos.timeclock.dto.ShiftDto;
import com.selbetia.pos.timeclock.shift.ShiftDao;
import com.selbetia.pos.timeclock.webservice.ShiftWebService;
import com.tmobile.pospro.R;

import java.util.Random;
import java.util.UUID;
import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Uploads locally changed or deleted shifts to the server one at a time,
 * retrying on temporary server failures.
 */
public class ShiftUploader extends BaseWebServiceTask {

    private static final String TAG = ShiftUploader.class.getName();
    /**
     * Guards a single upload chain; the constructor's compareAndSet sets it and finishTask clears
     * it unless a restart follows.
     */
    private static final AtomicBoolean running = new AtomicBoolean(false);

    private static Executor executor2;

    private static boolean stopRequested;
    private static boolean restartRequested;

    private static UploadListener listener;
    /**
     * While true, delayIfNeeded keeps sleeping. requestStop and requestRestart clear it so a pending
     * delay ends within 250 ms.
     */
    private static boolean delaying;

    private ShiftDao shiftStore;

    private Handler handler = new Handler(app.getMainLooper());

    /* Constructor */
    public ShiftUploader(boolean delay) {
        if (checkPreconditions(delay)) {
            // This assignment always clears the static listener, so no reporting callback fires
            // unless a listener is set somewhere else.
            this.listener = null;

            // Each instance opens its own DAO, and a restarted task reuses the DAO of the instance
            // that started it.
            shiftStore = new ShiftDao(app);

            if (running.compareAndSet(false, true))
                startUploadTask(delay);
            else
                requestRestart();
        }
    }

    private void startUploadTask(boolean delay) {
        new UploadTask(delay).executeOnExecutor(getExecutor3());
    }

    /**
     * Reports whether an upload chain is active.
     */
    public static boolean isRunning() {
        return running.get();
    }

    public static void requestStop() {
        stopRequested = true;
        delaying = false;
    }

    public static void requestRestart() {
        restartRequested = true;
        delaying = false;
    }


    /* Access Helper(s) */
    private boolean checkPreconditions(boolean delay) {
        boolean result = true;

        // Do not upload shifts while an app reset is running
        if (ResetAppTask.isRunning()) {
            log3("App reset in progress, ignoring request");
            result = false;
        }
        // Only notify caller about upload already running when a delay is being requested
        else if (running.get() && delay) {
            log3("Already running, ignoring request");
            reportAlreadyRunning();
            result = false;
        }
        // Do not upload shifts if no Internet connectivity is present
        else if (!HttpClientUtils.isNetworkAvailable(app, false)) {
            log3("No connectivity, shutting down");
            reportNoConnectivity();
            AppEventBroadcasts.notifyConnectionStatus(false);
            result = false;
        }

        return result;
    }

    private void showAuthToast() {
        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(app, app.getString(R.string.toast_upload_token_auth_failure),
                            Toast.LENGTH_LONG).show();
                }
            });
        }
    }

    private boolean shouldRetry(BaseDto dto) {
        // Retry on no response or on a temporary server failure
        return dto == null || isAccepted(dto) ||
                isTransactionLocked(dto) || isProviderTimeout(dto)
                || isTooManyRequests(dto);
    }

    // A conflict reply carries the server's copy of the shift; it counts as a completed upload.
    private boolean isConflict(ShiftDto dto) {
        return dto != null && dto.getHttpStatusCode() == HttpStatusCode.Conflict && !isTransactionLocked(dto);
    }

    private boolean isSuccess(ShiftDto dto) {
        return isOk(dto) || isConflict(dto);
    }

    private String describeResponse(BaseDto dto) {
        if (dto == null)
            return "NULL RESPONSE";
        else
            return "HttpStatusCode: " + dto.getHttpStatusCode() +
                    " / ExceptionCode: " + dto.getExceptionCode() +
                    " / ExceptionTitle: " + dto.getExceptionTitle() +
                    " / Message: " + dto.getMessage();
    }

    /* Async Helper(s) */
    private class UploadTask extends AsyncTask<Void, Void, Void> {

        private boolean delayEnabled;
        private Cursor cursor;
        private int processedCount;
        private int totalCount;
        private Shift currentShift;
        private boolean failed;

        UploadTask(boolean delay) {
            delayEnabled = delay;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            stopRequested = false;
            restartRequested = false;
            delaying = false;
            log3("BEGIN TASK");
        }

        @Override
        protected Void doInBackground(Void... voids) {
            return uploadShifts(voids);
        }

        @Override
        protected void onPostExecute(Void result) {
            finishTask(result);
        }

        protected Void uploadShifts(Void... voids) {
            // Acquire a database cursor to receive all shifts needing a server update
            cursor = shiftStore.queryShiftsNeedingServerUpdate();
            // The cursor is closed on every path below. A restart that occurs while uploading
            // skips all final reporting.
            totalCount = cursor.getCount();

            // Early exit if no actionable shifts were found
            if (totalCount > 0) {
                // Early exit if we detect an invalid authtoken
                if (AuthSettings.isAuthTokenInvalid()) {
                    showAuthToast();
                    log("Authtoken update required, skipping shift upload");
                    reportAuthFailure();
                    cursor.close();
                }
                // Apply optional delay and check stop and restart requests
                else {
                    delayIfNeeded();

                    // Early exit if a restart or stop were requested during the delay
                    if (restartRequested)
                        cursor.close();
                    else if (stopRequested) {
                        cursor.close();
                        reportStopped();
                    }
                    // Otherwise, report current progress to host
                    else {
                        // The cursor is positioned only here; uploadPending assumes it already
                        // points at the first row.
                        cursor.moveToFirst();
                        reportProgress(
                                0,
                                totalCount);

                        // Process all actionable shifts
                        uploadPending();

                        // Release DB result
                        cursor.close();

                        // Abort reporting if restart requested
                        if (!restartRequested) {
                            // Report failure if one was detected
                            if (failed)
                                reportAuthFailure();
                                // Otherwise report upload stopped
                            else if (stopRequested)
                                reportStopped();
                                // Assume everything was uploaded successfully if we got this far
                            else
                                reportItemProgress(
                                        processedCount,
                                        totalCount);
                        }
                    }
                }
            } else {
                log3("No actionable shifts, shutting down");
                reportNoShifts();
                cursor.close();
            }

            return null;
        }

        protected void finishTask(Void result) {
            super.onPostExecute(result);
            if (restartRequested) {
                // A restart skips the prune request and reuses this instance with no delay.
                startUploadTask(false);
            } else {
                running.set(false);
                log3("END TASK");

                // Request a prune run by the Prune Scheduler
                PruneScheduler.requestPrune();
            }
        }

        /* Async Helper(s) */
        private void delayIfNeeded() {
            if (delayEnabled) {
                delaying = true;
                // Random delay between 1 and 60 seconds
                Random random = CryptoUtils.getSecureRandom();
                // nextInt(59000) yields 0 to 58999 ms, so the wait is 1.000 to 59.999 s. For
                // example, a result of 14000 waits 15 s.
                int delay = random.nextInt(59000) + 1000;
                long assumeDone = System.currentTimeMillis() + delay;
                log3("Delaying for " + (delay / 1000.0) + "s");
                // The wait is polled every 250 ms so that requestStop or requestRestart can end it
                // early.
                while (delaying && System.currentTimeMillis() < assumeDone)
                    try {
                        Thread.sleep(250);
                    } catch (InterruptedException ex) {
                        PosLogger.logException(ex);
                    }
                delaying = false;
            }
        }

        private void uploadPending() {
            // Iterate over all shifts which need a server update
            while (!stopRequested && !restartRequested && !failed) {
                // Update current item count
                ++processedCount;

                // Get a handle on the active shift record
                long shiftNumber = shiftStore.cursorToShift(cursor).getShiftNumber();
                // The shift is reloaded by number so that the upload sends the full, current row,
                // not the cursor projection.
                currentShift = shiftStore.getShift(shiftNumber);

                // Attempt to upload or delete the shift on the server
                submitCurrent();

                // Stop when no shifts remain
                if (!cursor.moveToNext())
                    break;
            }
        }

        private void submitCurrent() {
            // Assign common params for upload retries
            final String uuid = UUID.randomUUID().toString();
            final int initialTimeout = 30000;

            sendShift(0, uuid, initialTimeout);
        }

        private void sendShift(int attemptNumber, String uuid, int readTimeout) {
            boolean deleted = (currentShift.getRecordStatus() == ShiftRecordStatus.Deleted);
            final long shiftNumber = currentShift.getShiftNumber();

            // Delete shift if marked as deleted, otherwise, upload shift
            ShiftDto response;
            if (deleted) {
                log("Deleting shift " + shiftNumber);

                // Perform HTTP delete request
                response = ShiftWebService.deleteShift(AuthSettings.getAuthToken(),
                        uuid,
                        shiftNumber,
                        readTimeout,
                        true);
            } else {
                log("Uploading shift " + shiftNumber);

                // Upload shift to server and process response
                ShiftDto dto = new ShiftDto(currentShift);
                response = ShiftWebService.updateShift(AuthSettings.getAuthToken(),
                        uuid,
                        dto,
                        readTimeout,
                        true);
            }

            AppEventBroadcasts.notifyConnectionStatus(response != null);

            // If the server accepted the upload or delete
            if (isSuccess(response)) {
                // Check for shift conflict and treat as successful upload
                if (isConflict(response)) {
                    log("Local shift " + shiftNumber + " conflict detected with remote shift " +
                            response.getShiftNumber() + ", updating local with content from remote");

                    // Convert the response to a shift then save it to force a conflict
                    // resolution on the local side
                    try {
                        // Convert to Shift
                        Shift shift = new Shift(
                                response,
                                ShiftRecordStatus.Available,
                                true,
                                false);

                        // Save it to the database, using the local shift# to trigger an update
                        shiftStore.replaceShift(shift, currentShift.getShiftNumber());
                    } catch (Exception ex) {
                        log("Error updating local shift " + shiftNumber + " with remote shift " +
                                response.getShiftNumber() + " during conflicting upload: " + ex.toString());
                    }
                }
                // Assume server accepted the update/delete request if no conflict was returned
                else {
                    log("Shift " + shiftNumber + " " + (deleted ? "deleted" : "uploaded") +
                            " successfully");
                    shiftStore.setServerUpdateNeeded(shiftNumber, false);
                }

                // Notify user and listeners that the DB has been updated
                AppEventBroadcasts.notifyTimeclockDbUpdated();

                // Abort reporting if restart requested
                if (!restartRequested)
                    updateProgress(true);
            }
            // Otherwise handle the failure and optionally retry the upload
            else {
                // A null response always counts as retryable, so the getExceptionCode calls below
                // never see null.
                if (!shouldRetry(response)) {
                    // Handle authtoken invalidation
                    if (response.getExceptionCode() == ExceptionCode.AuthenticationFailed ||
                            response.getExceptionCode() == ExceptionCode.AuthenticationTokenFailed ||
                            response.getExceptionCode() == ExceptionCode.NotAuthorized) {
                        AuthSettings.setInvalidAuthToken(AuthSettings.getAuthToken());
                        showAuthToast();
                        log("Failed to " + (deleted ? "delete" : "upload") + " shift " +
                                shiftNumber + " due to authtoken issue: " + describeResponse(response));
                        stopRequested = true;
                    }
                    // Handle register issue such as unassigned or reset
                    else if (response.getExceptionCode() == ExceptionCode.RegisterUnassigned ||
                            response.getExceptionCode() == ExceptionCode.RegisterNotFound) {
                        AppEventBroadcasts.requestLogout(response.getExceptionTitle(), response.getMessage(), true);
                        stopRequested = true;
                    }
                    // Handle all other non-temporary failure conditions
                    else {
                        failed = true;
                        String msg = "Failed to " + (deleted ? "delete" : "upload") + " shift " +
                                shiftNumber + " for reason: " + describeResponse(response);
                        log(msg);
                        DtoAuditLogger.logDtoEvent(TAG, response);
                        updateProgress(false);
                    }
                }
                // Give up after too many attempts or when throttled
                else if ((attemptNumber >= 30) || (isTooManyRequests(response))) {
                    failed = true;
                    log("Failed to " + (deleted? "delete":"upload") + " shift " + shiftNumber + " due to temporary server issue");
                    updateProgress(false);
                }

                // Abort silently if restart or stop was requested
                else if (!stopRequested && !restartRequested) {
                    // Wait 30s for upload to be retried
                    sleep(30000L);

                    // Reattempt the request
                    sendShift(attemptNumber + 1,
                            uuid,
                            response == null ? readTimeout + 30000 : 30000);
                }
            }
        }

        private void updateProgress(boolean success) {
            if (success)
                // Notify host about current progress
                reportProgress(
                        processedCount,
                        totalCount);

            // Turning failed into stopRequested ends uploadPending's loop after the current shift.
            if (failed)
                stopRequested = true;
        }
    }

    /* Reporting */
    private void reportProgress(final int processedCount, final int totalCount) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Runs on the main looper, so the listener is read when the post runs, not when it
                // was queued.
                if (listener != null)
                    listener.onProgress(processedCount, totalCount);
            }
        });
    }

    private void reportItemProgress(final int itemCount, final int totalCount) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null)
                    listener.onItemProgress(itemCount, totalCount);
            }
        });
    }

    private void reportStopped() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null)
                    listener.onStopped();
            }
        });
    }

    private void reportAlreadyRunning() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null)
                    listener.onAlreadyRunning();
            }
        });
    }

    private void reportNoShifts() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null)
                    listener.onNoShifts();
            }
        });
    }

    private void reportNoConnectivity() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null)
                    listener.onNoConnectivity();
            }
        });
    }

    private void reportAuthFailure() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null)
                    listener.onAuthFailure();
            }
        });
    }

    /* Helper(s) */
    private void log3(String message) {
        PosLogger.logConfigWithTag(TAG, message);
    }

    private void log(String message) {
        AuditLogger.logDebug(TAG, AuditEvent.Generic, message);
    }

    private Executor getExecutor3() {
        if (executor2 == null)
            executor2 = ExecutorFactory.createExecutor(TAG);
        return executor2;
    }

    /* Interface */
    public interface UploadListener {
        void onAlreadyRunning();
        void onItemProgress(int itemsComplete, int totalItems);
        void onProgress(int itemsComplete, int totalItems);
        void onNoShifts();
        void onNoConnectivity();
        void onStopped();
        void onAuthFailure();
    }
}
