package com.selbetia.pos.async.tasks;

import android.os.AsyncTask;

import com.selbetia.pos.audits.logging.AuditLogger;
import com.selbetia.pos.audits.constants.enums.AuditEvent;
import com.selbetia.pos.library.domainobjects.Response;
import com.selbetia.pos.library.utils.ExecutorFactory;
import com.selbetia.pos.library.utils.PosLogger;
import com.selbetia.pos.library.webservices.enums.ExceptionCode;
import com.selbetia.pos.receipt.AppEventBroadcasts;
import com.selbetia.pos.receipt.AppSettings;
import com.selbetia.pos.receipt.AuthSettings;
import com.selbetia.pos.receipt.DtoAuditLogger;
import com.selbetia.pos.timeclock.constants.enums.ShiftRecordStatus;
import com.selbetia.pos.timeclock.constants.enums.ShiftSortType;
import com.selbetia.pos.timeclock.domainobjects.Shift;
import com.selbetia.pos.timeclock.dto.ShiftDto;
import com.selbetia.pos.timeclock.dto.ShiftPageDto;
import com.selbetia.pos.timeclock.query.ShiftQuery;
import com.selbetia.pos.timeclock.shift.ShiftDao;
import com.selbetia.pos.timeclock.webservice.ShiftWebService;
import com.tmobile.pospro.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Downloads shifts page by page from the server and merges them into the local timeclock database.
 */
public class ShiftDownloader extends BaseWebServiceTask {

    /* Static Variables */
    private static final String TAG = ShiftDownloader.class.getName();
    /**
     * Set only by the constructor's compareAndSet and cleared in handleResult, so at most one
     * download chain runs at a time across all instances.
     */
    private static final AtomicBoolean running = new AtomicBoolean(false);

    private static Executor executor;

    /**
     * Static and replaced by each accepted request, so a constructor call during a run swaps the
     * filter the next page uses.
     */
    private static ShiftQuery shiftFilter;

    /**
     * Plain statics written from other threads without synchronization; the loop reads them
     * between shifts, so a request takes effect only at the next check.
     */
    private static boolean stopRequested;
    private static boolean restartRequested;

    /* Constructor */
    public ShiftDownloader(ShiftQuery shiftFilter) {

        // Do not download shifts while an app reset is running
        if (ResetAppTask.isRunning())
            log2("App reset in progress, ignoring request");
        // Do not download shifts if timeclock not enabled
        else if (!AppSettings.isTimeClockEnabled())
            log2("Timeclock not enabled for this account, ignoring request");
        else if (shiftFilter == null)
            log2("ShiftFilter not provided, ignoring request");
        else {
            this.shiftFilter = shiftFilter;

            // A page size of zero or less is replaced with 25 before the first fetch.
            if (this.shiftFilter.getPageSize() <= 0)
                this.shiftFilter.setPageSize(25);

            // When a chain is already running, the request only sets restartRequested, and the
            // running chain fetches again with the filter just stored.
            if (running.compareAndSet(false, true))
                startTask();
            else
                requestRestart();
        }
    }

    private void startTask() {
        // Every page runs on the same executor, one task per page, with the next task started from
        // onPostExecute.
        new DownloadTask().executeOnExecutor(getExecutor2());
    }

    /**
     * Only reports whether a download chain is active; it changes nothing.
     */
    public static boolean isRunning() {
        return running.get();
    }

    public static void requestStop() {
        stopRequested = true;
    }

    /**
     * Sets the restart flag, which ends the current page early and makes handleResult start a
     * new task.
     */
    public static void requestRestart() {
        restartRequested = true;
    }

    /* Helpers */
    private void log2(String message) {
        PosLogger.logConfigWithTag(TAG, message);
    }

    private void log(String message) {
        AuditLogger.logDebug(TAG, AuditEvent.Generic, message);
    }

    private Executor getExecutor2() {
        if (executor == null)
            executor = ExecutorFactory.createExecutor(TAG);
        return executor;
    }

    /* Async Helper */
    private class DownloadTask extends AsyncTask<Void, Void, Boolean> {

        private ShiftDao localShifts;

        /* Overrides */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Cleared on the main thread before each page, so a stop or restart requested between
            // pages is dropped once the next page begins.
            stopRequested = false;
            restartRequested = false;
            log2("BEGIN TASK");
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            return syncShifts(voids);
        }

        @Override
        protected void onPostExecute(Boolean result) {
            handleResult(result);
        }

        /* Protected Methods */
        protected Boolean syncShifts(Void... voids) {

            // Make the HTTP call to the server to get a list of shifts
            Response<ShiftPageDto> response = new Response<>(ShiftWebService.getShifts(AuthSettings.getAuthToken(), shiftFilter, true));
            // Reports connectivity as up whenever any DTO came back, even when the response is an
            // error.
            AppEventBroadcasts.notifyConnectionStatus(!response.isDtoNull());

            // Process the shifts upon successfully being downloaded
            if (response.isSuccessful()) {

                // Store a reference to the DB handler so we can batch our database operations
                localShifts = new ShiftDao(app);

                // The shifts to insert into the database
                List<ShiftDto> dtoList = response.getDto().getData();
                List<ShiftDto> insertList = null;

                // Examine each shift and insert it into the database if certain conditions are met
                for (ShiftDto dto : dtoList) {

                    // Skip if there is no valid shift number
                    long shiftNumber = dto.getShiftNumber();
                    // Shift numbers of zero or less are skipped without being counted against the
                    // page.
                    if (shiftNumber <= 0) continue;

                    // Skip if there is no revisionDateTime present, since it's a required field
                    Date remoteRevisionDateTime = dto.getRevisionDateTime();
                    if (remoteRevisionDateTime == null) continue;

                    // Stop once a clocked-out shift is older than our 200-day threshold
                    org.joda.time.DateTime thresholdDays = new org.joda.time.DateTime().minusDays(200) ;
                    // The 200-day cutoff only ends the run for clocked-out shifts; open shifts of
                    // any age keep being processed.
                    if (remoteRevisionDateTime.before(thresholdDays.toDate())&&dto.getClockOutDateTime() != null) {
                        log2("Shift " + shiftNumber + " revisionDateTime (" + remoteRevisionDateTime.toString() + ") older than " +
                                "200 day threshold (" + thresholdDays.toDate().toString() + "), stopping");
                        // Setting stopRequested here also stops paging and lets handleResult end
                        // the chain.
                        stopRequested = true;
                        break;
                    } else {
                        // Skip shift if locally marked as deleted
                        ShiftRecordStatus status = localShifts.getRecordStatus(shiftNumber);
                        // Locally deleted shifts are skipped so that an upload of the delete that
                        // has not finished yet is not undone.
                        if (status != null && status == ShiftRecordStatus.Deleted) {
                            log2("Shift " + shiftNumber + " deleted locally but server hasn't received the message yet, skipping");
                            continue;
                        }
                        else {
                            // Skip shift if present in local DB and revisionDateTime is older or the same
                            Date localRevisionDateTime = localShifts.getRevisionDateTime(shiftNumber);
                            if (localRevisionDateTime != null) {
                                // Equal revision times count as already synced, so only strictly
                                // newer remote revisions overwrite local rows.
                                if (remoteRevisionDateTime.equals(localRevisionDateTime) || remoteRevisionDateTime.before(localRevisionDateTime)) {
                                    log2("Shift " + shiftNumber + " revisionDateTime (" + remoteRevisionDateTime.toString() + ") same or older than local (" +
                                            localRevisionDateTime.toString() + "), skipping");
                                    continue;
                                } else {
                                    log2("Shift " + shiftNumber + " revisionDateTime (" + remoteRevisionDateTime.toString() + ") more recent than local (" +
                                            localRevisionDateTime.toString() + "), updating");
                                }
                            } else {
                                log2("Shift " + shiftNumber + " not present in local DB, saving");
                            }
                        }
                    }

                    // Initialize the insert list
                    if (insertList == null) insertList = new ArrayList<>();

                    // Queue up shift for insertion (will be stored in batch)
                    insertList.add(dto);

                    // Stop examining shifts if a stop or restart was requested
                    if (stopRequested || restartRequested) break;
                }

                // Batch insert all the shifts
                if (insertList != null && insertList.size() > 0) {
                    try {
                        List<Shift> shifts = new ArrayList<>();
                        // Convert to Shift objects
                        for (ShiftDto dto : insertList) {
                            try {
                                // A shift that fails conversion is logged and left out, and the
                                // rest of the batch is still saved.
                                shifts.add(new Shift(dto, ShiftRecordStatus.Available, true, false));
                            } catch (Exception ex) {
                                log("Shift " + dto.getShiftNumber() + " save failed: " + ex.toString());
                            }
                        }

                        // Save shifts
                        localShifts.replaceShifts(shifts, false);

                        // Let UI and listeners know TC DB updated
                        AppEventBroadcasts.notifyTimeclockDbUpdated();
                    } catch (Exception ex) {
                        // A failed batch save is only logged; paging continues as if it had
                        // succeeded.
                        log("Error saving shifts: " + ex.toString());
                    }
                }

                // Reconcile local shifts within the fetched date range
                if (dtoList.size() > 1) {
                    Date startDate = dtoList.get(0).getClockInDateTime();
                    Date endDate = dtoList.get(dtoList.size() - 1).getClockInDateTime();

                    // Determine actual date direction
                    if (!startDate.before(endDate)) {
                        Date tmpDate = startDate;
                        startDate = endDate;
                        endDate = tmpDate;
                    }

                    // Build query covering the fetched date range
                    ShiftQuery shiftQuery = new ShiftQuery();
                    shiftQuery.setStartDateTime(startDate);
                    shiftQuery.setEndDateTime(endDate);
                    shiftQuery.setStatusTypes(shiftFilter.getStatusTypes());
                    shiftQuery.setSortType(ShiftSortType.RevisionDesc);
                    shiftQuery.setUserId(shiftFilter.getUserId());

                    // Let UI know that shifts changed
                    if (localShifts.deleteShiftsMissingFrom(dtoList, shiftQuery, false, false) > 0)
                        AppEventBroadcasts.notifyTimeclockDbUpdated();
                }

                // Fetch the next page if any remain and the request wasn't stopped
                if (!stopRequested && !restartRequested && response.getDto().getNextCursor() != 0) {
                    shiftFilter.setCursor(response.getDto().getNextCursor());
                    // true means fetch another page; handleResult then starts a new task using the
                    // advanced cursor.
                    return true;
                }

                return false;
            } else {
                // Invalidate local auth token and logout if auth token rejected
                if (response.getExceptionCode() == ExceptionCode.AuthenticationTokenFailed) {
                    AuditLogger.logDebug(
                            TAG, AuditEvent.Generic, "ExceptionCode " + response.getExceptionCode() +
                                    " received, forcing logout");
                    AuthSettings.clearAuthToken();
                    AppEventBroadcasts.logoutWithMessage(app.getResources().getString(R.string.dialog_sessionexpired_message));
                }
                // Stop and report error to user
                else if (response.getExceptionCode() == ExceptionCode.RegisterUnassigned ||
                        response.getExceptionCode() == ExceptionCode.RegisterNotFound) {
                    AppEventBroadcasts.requestLogout(response.getExceptionTitle(), response.getMessage(), true);
                }
                // Stop due to throttling
                else if (response.isTooManyRequests())
                    log2("Server being throttled, cancelling request");
                else
                    DtoAuditLogger.logDtoEvent(TAG, response.getDto());

                // Force task completion
                stopRequested = true;
            }

            // Every failure path returns null here.
            return null;
        }

        protected void handleResult(Boolean result) {
            super.onPostExecute(result);
            // result is null after a failure, but stopRequested is always true on that path, so
            // the short-circuit keeps the null from being unboxed.
            if (stopRequested || (!result && !restartRequested)) {
                // Clearing this flag is the only way the chain ends; any other outcome starts the
                // next task.
                running.set(false);
                log2("END TASK");
            } else
                startTask();
        }
    }
}
