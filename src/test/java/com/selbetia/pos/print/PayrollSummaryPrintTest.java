package com.selbetia.pos.print;

import com.selbetia.pos.JobRun;
import com.selbetia.pos.domainobjects.TimeClockPayrollPeriodSummary;
import com.selbetia.pos.domainobjects.TimeClockPayrollPeriods;
import com.selbetia.pos.receipt.TimeClockHelper;
import com.selbetia.pos.receipt.UserHelper;
import com.selbetia.pos.timeclock.constants.enums.ShiftSortType;
import com.selbetia.pos.timeclock.domainobjects.ShiftListSummary;
import com.selbetia.pos.timeclock.query.ShiftQuery;
import com.selbetia.pos.timeclock.shift.ShiftDao;
import com.selbetia.pos.ui.dialog.TimeClockPayrollPeriodSummaryDialogFragment;
import com.tmobile.pospro.R;

import org.junit.Test;

import java.math.BigDecimal;
import java.util.Date;

/**
 * The payroll period summary's Print. Its host, TimeClockMainActivity's My Shifts (issue 23), does not start yet, so
 * the summary dialog is shown as MyShiftsFragment shows it, over the home screen, for a shift clocked in and out
 * through TimeClockHelper as the time clock prompt does.
 */
public class PayrollSummaryPrintTest extends PrintJobs {

    @Test
    public void payrollSummaryPrintsTheShiftAndItsHours() throws Exception {
        int user = UserHelper.getUserId();
        TimeClockHelper.clockIn(user, 2);
        TimeClockHelper.clockOutAt(user, new BigDecimal("12.00"), new Date(System.currentTimeMillis() + 150 * 60_000L));
        // MyShiftsFragment: the current pay period's shifts of the signed-in user, oldest first.
        TimeClockPayrollPeriods.PayrollPeriod period = new TimeClockPayrollPeriods().getPayrollPeriods()
                .get(TimeClockPayrollPeriods.PayPeriodLabel.Current);
        ShiftQuery query = new ShiftQuery();
        query.setSortType(ShiftSortType.ClockInAsc);
        query.setUserId(user);
        query.setStartDateTime(period.getStartDate());
        query.setEndDateTime(period.getEndDate());
        ShiftListSummary shifts = new ShiftDao(run.app).getShiftSummary(query);
        TimeClockPayrollPeriodSummaryDialogFragment dialog = TimeClockPayrollPeriodSummaryDialogFragment.newInstance();
        dialog.setPayrollPeriodSummary(new TimeClockPayrollPeriodSummary(UserHelper.getUserDisplayName(user, false),
                shifts.getRoles(), period, shifts.getTotalShifts(), shifts.getPaidHours(), shifts.getShifts()));
        dialog.show(home.getSupportFragmentManager(), TimeClockPayrollPeriodSummaryDialogFragment.TAG);
        JobRun.idle();
        JobRun.click(dialog.getView().findViewById(R.id.btn_print));
        String printed = awaitPrinted(register);
        assertPrinted(printed, "Payroll Period Summary", "Morgan Lee", "Cashier, 2.50", "Cash Tips - $12.00",
                "Paid Hours 2.50", "Unpaid Hours 0.00", "Total Hours 2.50");
        JobRun.await("the progress closes", () -> !JobRun.shown(home).contains("Printing"));
    }
}
