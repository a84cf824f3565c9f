/*
 * Clocks a shift in and out from the time-clock prompt that sign-in leaves started, records cash
 * tips, then prints the current payroll period summary from My Shifts. Clock-in and clock-out
 * happen back to back in test time, so every hour figure prints as 0.00 while the tips line
 * carries the $12.00 that was entered. Each screen is taken from the intent the one before it
 * started, so the steps must run in this order.
 */
package com.selbetia.pos.print;

import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.DialogFragment;
import android.support.v4.view.ViewPager;
import android.widget.EditText;

import com.selbetia.pos.JobRun;
import com.selbetia.pos.ui.activity.TimeClockMainActivity;
import com.selbetia.pos.ui.activity.TimeClockPromptActivity;
import com.selbetia.pos.ui.dialog.CashTipsDialogFragment;
import com.selbetia.pos.ui.dialog.TimeClockPayrollPeriodSummaryDialogFragment;
import com.tmobile.pospro.R;

import org.junit.Test;

/**
 * The payroll period summary: the time clock the prompt after sign-in opens, a shift clocked in and out with cash
 * tips, then My Shifts → the current period's summary → Print.
 */
public class PayrollSummaryPrintTest extends PrintJobs {

    @Test
    public void payrollSummaryPrintsTheShiftAndItsHours() throws Exception {
        // The prompt is the activity that sign-in started from home, taken from home's next
        // started intent.
        TimeClockPromptActivity prompt = JobRun.open(TimeClockPromptActivity.class, shadowOf(home).getNextStartedActivity());
        // The clock-in button is used only after the loader's progress container is hidden.
        JobRun.await("the prompt's cards", () -> !prompt.findViewById(R.id.timeclock_prompt_loader_progress_container).isShown());
        JobRun.click(prompt.findViewById(R.id.btn_clock_in));
        TimeClockMainActivity main = JobRun.open(TimeClockMainActivity.class, shadowOf(prompt).getNextStartedActivity());
        JobRun.click(main.findViewById(R.id.btn_clock_in));
        JobRun.click(main.findViewById(R.id.btn_clock_out));
        // Clocking out opens the cash tips dialog, which is looked up by its tag.
        DialogFragment tips = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag(CashTipsDialogFragment.TAG);
        ((EditText) tips.getDialog().findViewById(R.id.amount)).setText("$12.00");
        JobRun.click(tips.getDialog().findViewById(R.id.btn_save));
        ((ViewPager) main.findViewById(R.id.view_pager)).setCurrentItem(1, false); // My Shifts
        // Lets the pager settle and the page's views attach before its button is clicked.
        JobRun.idle();
        JobRun.click(main.findViewById(R.id.btn_view_summary));
        DialogFragment summary = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag(TimeClockPayrollPeriodSummaryDialogFragment.TAG);
        JobRun.screenshot(main, "print-my-shifts");
        // The Print button belongs to the summary dialog's own view, not to the activity.
        JobRun.click(summary.getView().findViewById(R.id.btn_print));
        String printed = awaitPrinted(register);
        assertPrinted(printed, "Payroll Period Summary", "Morgan Lee", "Manager, 0.00", "Cash Tips - $12.00",
                "Paid Hours 0.00", "Unpaid Hours 0.00", "Total Hours 0.00");
        JobRun.await("the progress closes", () -> !JobRun.shown(main).contains("Printing"));
    }
}
