/*
 * Drives the time clock through JobRun. timeClockFromPrompt, from ManagementScreens, opens the
 * main screen. editClockedShift makes a finished shift and opens its editor, tab finds the Hours
 * tab by its label, and setPicker puts whole hours on the editor's pickers. The result is then
 * read twice: the stored shift through ShiftDao, and the uploaded JSON through run.backend's kept
 * requests.
 */
package com.selbetia.pos.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.DialogFragment;
import android.support.v4.view.ViewPager;
import android.widget.TimePicker;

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
 * Edit shift: a shift clocked on the time clock is opened from My Shifts, its end set before its start (refused),
 * then ten hours after it (kept, two of them daily overtime); the edited shift reaches timeclock.db and
 * v3/shifts/shift.
 */
public class ShiftEditJobTest extends ManagementScreens {

    @Test
    public void aShiftEditedWithItsEndBeforeItsStartIsRefusedAndThenKept() throws Exception {
        TimeClockMainActivity main = timeClockFromPrompt("edit");
        editClockedShift(main);
        JobRun.screenshot(main, "edit-5-role");
        // The shift's times are edited from the Hours tab. tab() throws an AssertionError if no
        // tab carries exactly that label.
        JobRun.click(tab(main, "Hours"));
        JobRun.click(main.findViewById(R.id.btn_shift_edit));
        // A start of 9:00 and an end of 8:00 put the end one hour before the start. Saving must
        // refuse this with an alert that names the clock-out time.
        setPicker(main, R.id.shift_start_time_picker, 9);
        setPicker(main, R.id.shift_end_time_picker, 8);
        JobRun.screenshot(main, "edit-6-times");
        JobRun.click(main.findViewById(R.id.btn_shift_save));
        assertTrue("the end before the start is refused", JobRun.shown(main).contains("must be before the clock out 8:00 AM"));
        ((DialogFragment) main.getSupportFragmentManager().findFragmentByTag("general_alert")).dismiss();

        // The alert is dismissed first, so the editor, still holding the 9:00 start, takes the new
        // end. From 9:00 to 19:00 is ten hours.
        setPicker(main, R.id.shift_end_time_picker, 19);
        JobRun.click(main.findViewById(R.id.btn_shift_save));
        JobRun.screenshot(main, "edit-7-hours");
        JobRun.click(((com.selbetia.pos.ui.views.ContentHeader) main.findViewById(R.id.content_header)).getBtnDone());

        // getLatestShift reads the saved shift back from the database. compareTo is used instead
        // of equals because BigDecimal.equals also compares scale, so 10.0 would not equal 10.00.
        Shift saved = new ShiftDao(main).getLatestShift(UserHelper.getUserId());
        assertEquals(0, new BigDecimal("10.00").compareTo(saved.getTotalHours()));
        // Three uploads are awaited: the clock-in and clock-out punches from editClockedShift,
        // then the edit. That makes index 2 the edited shift.
        JobRun.await("the edited shift uploaded", () -> run.backend.getKept("v3/shifts/shift").size() == 3);
        JsonObject edited = run.backend.getKept("v3/shifts/shift").get(2).getAsJsonObject();
        // Only the time of day is matched with contains, so the date and any zone suffix in the
        // string do not matter.
        assertTrue(edited.get("ClockInDateTime").getAsString().contains("T09:00:00"));
        assertTrue(edited.get("ClockOutDateTime").getAsString().contains("T19:00:00"));
        // Daily overtime after 8 hours, as the location's time clock settings ask.
        assertEquals(8.0, edited.get("PaidRegularHours").getAsDouble(), 0.001);
        // Ten hours less the first eight leave 2 hours of daily overtime.
        assertEquals(2.0, edited.get("PaidDailyOvertimeHours").getAsDouble(), 0.001);
    }

    /** Clocks the user in and out (saving no cash tips) and opens that shift in My Shifts' editor. */
    static void editClockedShift(TimeClockMainActivity main) {
        // Clocking out shows the cash tips dialog, found by its TAG. Its save is pressed with the
        // amount left untouched, which completes the clock-out before the pager moves.
        JobRun.click(main.findViewById(R.id.btn_clock_in));
        JobRun.click(main.findViewById(R.id.btn_clock_out));
        DialogFragment tips = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag(CashTipsDialogFragment.TAG);
        JobRun.click(tips.getDialog().findViewById(R.id.btn_save));

        ((ViewPager) main.findViewById(R.id.view_pager)).setCurrentItem(1);
        // Page 1 of the pager holds the shift list. idle lets the page change settle, so the edit
        // button is laid out before it is clicked.
        JobRun.idle();
        JobRun.click(main.findViewById(R.id.btn_edit_shift));
    }

    /**
     * Walks the tab container's children and returns the first whose tab_label text equals label
     * exactly, with case and spaces counted.
     */
    static android.view.View tab(TimeClockMainActivity main, String label) {
        android.view.ViewGroup tabs = main.findViewById(R.id.tab_factory_container);
        for (int i = 0; i < tabs.getChildCount(); i++) {
            if (((android.widget.TextView) tabs.getChildAt(i).findViewById(R.id.tab_label)).getText().toString().equals(label)) {
                return tabs.getChildAt(i);
            }
        }
        throw new AssertionError("no tab " + label);
    }

    /**
     * setHour takes the 24-hour clock, so 19 is 7 PM. The minute is forced to 0, and idle lets the
     * editor's listeners react before the next step.
     */
    static void setPicker(TimeClockMainActivity main, int timeId, int hour) {
        ((TimePicker) main.findViewById(timeId)).setHour(hour);
        ((TimePicker) main.findViewById(timeId)).setMinute(0);
        JobRun.idle();
    }
}
