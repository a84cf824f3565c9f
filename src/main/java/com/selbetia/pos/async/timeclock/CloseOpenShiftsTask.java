package com.selbetia.pos.async.timeclock;

import android.database.Cursor;
import android.support.v4.app.FragmentActivity;

import com.selbetia.pos.async.PosAsyncTask;
import com.selbetia.pos.async.tasks.SyncQueueHelper;
import com.selbetia.pos.audits.logging.AuditLogger;
import com.selbetia.pos.audits.constants.enums.AuditEvent;
import com.selbetia.pos.sync.model.SyncPayloadDto;
import com.selbetia.pos.library.utils.PosLogger;
import com.selbetia.pos.library.webservices.enums.ShiftStatusType;
import com.selbetia.pos.receipt.TimeClockHelper;
import com.selbetia.pos.sync.types.SyncEntityType;
import com.selbetia.pos.sync.types.SyncOperation;
import com.selbetia.pos.sync.types.SyncPriority;
import com.selbetia.pos.timeclock.constants.enums.ShiftSortType;
import com.selbetia.pos.timeclock.domainobjects.Shift;
import com.selbetia.pos.timeclock.domainobjects.ShiftBreak;
import com.selbetia.pos.timeclock.domainobjects.ShiftSummaryHours;
import com.selbetia.pos.timeclock.dto.ShiftDto;
import com.selbetia.pos.timeclock.query.ShiftQuery;
import com.selbetia.pos.timeclock.shift.ShiftDao;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Asynchronous task used to close any open Shifts (clocked in or on break)
 */
public class CloseOpenShiftsTask extends PosAsyncTask<Void, Void, Void>
{
    /*Member Variables*/
    private static final String TAG = CloseOpenShiftsTask.class.getName();
    /**
     * Static, so the guard covers every instance of this task in the process, not just one object;
     * a second execute while one is running only logs and returns.
     */
    private static final AtomicBoolean running = new AtomicBoolean(false);

    /**
     * {@link java.util.Date Date} when Shift was clocked out
     */
    private Date clockOutTime;

    /**
     * Constructor for Asynchronous Worker Task to retrieve all open clocked in {@link Shift}
     * records and clock them out at the given clock out time
     * <p><strong>Note:</strong>
     *     This constructor does not support typical parameterized execution, it sets all the necessary
     *     information in the constructor so that the task can be executed with no parameters.
     * </p>
     * @param activity - the activity the task runs for
     * @param clockOutTime {@link java.util.Date Date} - this is the date that all open shift
     *                     clocks will be clocked out
     */
    public CloseOpenShiftsTask(FragmentActivity activity, Date clockOutTime)
    {
        super(activity);
        // The same time is reused as clock-out, revision and break-end time, so every closed shift
        // and break ends at one consistent instant.
        this.clockOutTime = clockOutTime;
    }

    @Override
    protected Void doInBackground(Void... params)
    {
        // Use CAS to make sure that only one instance of this class can run at a time
        if (running.compareAndSet(false, true)) {
            PosLogger.logConfigWithTag(TAG, "BEGIN TASK");

            ShiftDao shiftDao = new ShiftDao(app);

            boolean allBreaksArePaid = TimeClockHelper.isAllBreaksPaid();
            BigDecimal thresholdForPaid = TimeClockHelper.getPaidBreaksThreshold();

            boolean dailyOvertimeForPaid = TimeClockHelper.isDailyOvertimeEnabled();
            int dailyThresholdForOvertime = TimeClockHelper.getDailyHoursBeforeOvertime();

            ShiftQuery shiftQuery = new ShiftQuery();
            List<ShiftStatusType> statusTypeList = new ArrayList<>();
            statusTypeList.add(ShiftStatusType.ClockedIn);
            statusTypeList.add(ShiftStatusType.OnBreak);
            shiftQuery.setStatusTypes(statusTypeList);
            shiftQuery.setSortType(ShiftSortType.ClockInAsc);

            // Query only shifts still clocked in or on break, oldest clock-in first, so each open
            // shift is closed once in that order.
            Cursor cursor = shiftDao.queryShifts(shiftQuery);
            try {
                if (cursor.moveToFirst())
                {
                    do
                    {
                        Shift shift = shiftDao.cursorToShift(cursor);
                        shift.setShiftStatusType(ShiftStatusType.ClockedOut);
                        shift.setClockOutDateTime(clockOutTime);
                        shift.setRevisionDateTime(clockOutTime);

                        if (shift.getShiftBreaks() != null) {
                            for (ShiftBreak shiftBreak : shift.getShiftBreaks()) {
                                // Only breaks that were never ended get the clock-out time;
                                // finished breaks keep their recorded end.
                                if (shiftBreak.getOffBreakDateTime() == null) {
                                    shiftBreak.setOffBreakDateTime(clockOutTime);
                                }
                            }
                        }

                        // Hours are computed after the status, clock-out and break ends are set,
                        // since the totals depend on those end times.
                        ShiftSummaryHours summaryHours = new ShiftSummaryHours(shift, allBreaksArePaid, thresholdForPaid, dailyOvertimeForPaid, dailyThresholdForOvertime);
                        // Totals come from the formatted strings, so stored values carry whatever
                        // rounding the formatting applies.
                        shift.setTotalPaidHours(new BigDecimal(summaryHours.getFormattedPaidHours()));
                        shift.setTotalUnpaidHours(new BigDecimal(summaryHours.getFormattedUnpaidHours()));
                        shift.setTotalHours(new BigDecimal(summaryHours.getFormattedTotalHours()));
                        shift.setTotalBreakHours(new BigDecimal(summaryHours.getFormattedTotalBreakHours()));
                        shift.setPaidRegularHours(new BigDecimal(summaryHours.getFormattedPaidRegularHours()));
                        shift.setPaidDailyOvertimeHours(new BigDecimal(summaryHours.getFormattedPaidDailyOvertimeHours()));

                        // Each shift is written and queued for sync before the next row; an
                        // exception stops the loop, so earlier shifts stay closed and later ones
                        // stay open.
                        shiftDao.insertShift(shift);
                        ShiftDto shiftDto = new ShiftDto(shift);
                        SyncQueueHelper.publishPayload(new SyncPayloadDto()
                                .setActionType(SyncOperation.ClientUpdate)
                                .setObjectType(SyncEntityType.TimeClockShift)
                                .setPriorityType(SyncPriority.High)
                                .setData(shiftDto.toJson()));
                    }
                    while(cursor.moveToNext());

                }
            }
            catch (Exception e) {
                // Errors are only logged, so the caller sees normal completion even when some
                // shifts were not closed.
                AuditLogger.logDebug(TAG, AuditEvent.Generic, "Error closing all open shifts: " + e.toString());
            }
            finally
            {
                // The cursor is closed on both success and failure.
                cursor.close();
            }

            waitForInit();
            // The flag is cleared only on this path; an exception thrown outside the try, such as
            // by the query, would leave it set and block later runs.
            running.set(false);
        }
        else
        {
            PosLogger.logConfigWithTag(TAG, "Already running");
        }
        PosLogger.logConfigWithTag(TAG, "END TASK");
        return null;
    }
}
