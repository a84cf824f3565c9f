/*
 * Clocks a user through one whole shift on TimeClockMainActivity, reached through
 * timeClockFromPrompt, then checks the outcome in three places. These are the latest Shift from
 * ShiftDao, the last shift request kept by run.backend, and the cash tips label on screen. The
 * clicks follow the order the screen expects: pick a role, clock in, start and end a break, then
 * clock out and save the tips dialog.
 */
package com.selbetia.pos.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.DialogFragment;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.selbetia.pos.JobRun;
import com.selbetia.pos.receipt.UserHelper;
import com.selbetia.pos.timeclock.domainobjects.Shift;
import com.selbetia.pos.timeclock.shift.ShiftDao;
import com.selbetia.pos.ui.dialog.CashTipsDialogFragment;
import com.tmobile.pospro.R;

import org.junit.Test;

import java.math.BigDecimal;

/**
 * The time clock as a user with two roles meets it after sign-in: the prompt sends clock in to TimeClockMainActivity,
 * where the second role is picked, a break started and ended, and the shift clocked out with cash tips; each punch
 * reaches timeclock.db and v3/shifts/shift.
 */
public class TimeClockJobTest extends ManagementScreens {

    @Test
    public void aUserClocksInWithThePickedRoleTakesABreakAndClocksOutWithCashTips() throws Exception {
        TimeClockMainActivity main = timeClockFromPrompt("tc");
        JobRun.screenshot(main, "tc-6-main");
        ListView roles = main.findViewById(R.id.time_clock_roles);
        // Row 1 is the second role. The stored shift must then name it Cashier, and the upload
        // must carry role id 2.
        assertEquals("both roles offered", 2, roles.getAdapter().getCount());
        roles.performItemClick(roles.getChildAt(1), 1, 1);
        JobRun.click(main.findViewById(R.id.btn_clock_in));
        JobRun.screenshot(main, "tc-7-clockedin");
        JobRun.click(main.findViewById(R.id.btn_start_break));
        JobRun.click(main.findViewById(R.id.btn_end_break));
        JobRun.click(main.findViewById(R.id.btn_clock_out));
        DialogFragment tips = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag(CashTipsDialogFragment.TAG);
        ((EditText) tips.getDialog().findViewById(R.id.amount)).setText("$12.50");
        // The amount is typed with a currency sign, so the dialog must read formatted text. 12.50
        // is what both storage and the upload must hold.
        JobRun.click(tips.getDialog().findViewById(R.id.btn_save));
        JobRun.screenshot(main, "tc-8-clockedout");

        Shift shift = new ShiftDao(main).getLatestShift(UserHelper.getUserId());
        assertEquals("Cashier", shift.getRoleName());
        assertEquals(1, shift.getShiftBreaks().size());
        // compareTo is used so that a scale other than two places still passes.
        assertEquals(0, new BigDecimal("12.50").compareTo(shift.getCashTips()));
        // Four uploads are awaited: clock in, break start, break end and clock out. That makes
        // index 3 the clock-out.
        JobRun.await("the four punches uploaded", () -> run.backend.getKept("v3/shifts/shift").size() == 4);
        JsonArray kept = run.backend.getKept("v3/shifts/shift");
        JsonObject out = kept.get(3).getAsJsonObject();
        assertEquals(2, out.get("RoleId").getAsInt());
        // The status id is compared as the raw number the upload carries.
        assertEquals(100001, out.get("ShiftStatusTypeId").getAsInt());
        assertEquals(12.5, out.get("CashTips").getAsDouble(), 0.001);
        // The single break has an OffBreakDateTime, which shows that ending the break was recorded
        // in the clock-out upload.
        assertTrue(out.getAsJsonArray("Breaks").get(0).getAsJsonObject().has("OffBreakDateTime"));
        TextView cashTips = main.findViewById(R.id.time_clock_cash_tips);
        assertTrue(cashTips.getText().toString(), cashTips.getText().toString().contains("12.50"));
        // The next shift starts without the last one's tips.
        JobRun.click(main.findViewById(R.id.btn_clock_in));
        JobRun.screenshot(main, "tc-9-clockedin-again");
        // The same TextView reference is read again after the new clock-in. It must hold an empty
        // string, not a zero amount.
        assertEquals("", cashTips.getText().toString());
    }
}
