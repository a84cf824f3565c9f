/*
 * Signs in to the time clock as editbreak and edits a clocked shift to 9 to 5 through the Hours
 * tab. It adds a 9 to 10 break on the Breaks tab, then moves the shift's end to 6 PM. It checks
 * that this save is not refused and that the uploaded shift carries the new times. The editing
 * steps come from ShiftEditJobTest's static helpers, so this test follows that class's tab and
 * picker handling.
 */
package com.selbetia.pos.ui.activity;

import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;
import com.selbetia.pos.JobRun;
import com.tmobile.pospro.R;

import org.junit.Test;

/**
 * Edit shift with a break: a break that starts at the shift's clock-in, as the break editor offers it, does not
 * refuse a later edit of the shift's end; the edited shift reaches v3/shifts/shift. It has a class of its own, so it
 * runs in a fresh app: run after ShiftEditJobTest's job in one JVM, its shifts did not reach the stand-in.
 */
public class ShiftBreakEditJobTest extends ManagementScreens {

    @Test
    public void aShiftWhoseBreakStartsAtItsClockInCanBeEditedAgain() throws Exception {
        TimeClockMainActivity main = timeClockFromPrompt("editbreak");
        ShiftEditJobTest.editClockedShift(main);
        JobRun.click(ShiftEditJobTest.tab(main, "Hours"));
        JobRun.click(main.findViewById(R.id.btn_shift_edit));
        // The pickers take hours: 9 and 17 set the shift to 9:00 AM to 5:00 PM.
        ShiftEditJobTest.setPicker(main, R.id.shift_start_time_picker, 9);
        ShiftEditJobTest.setPicker(main, R.id.shift_end_time_picker, 17);
        JobRun.click(main.findViewById(R.id.btn_shift_save));

        // A new break starts at the clock-in, as the break editor offers it: 9:00 AM to 10:00 AM.
        JobRun.click(ShiftEditJobTest.tab(main, "Breaks"));
        // Only the end is set, so the new break keeps the start it is offered, the shift's
        // clock-in.
        JobRun.click(main.findViewById(R.id.btn_breaks_add));
        ShiftEditJobTest.setPicker(main, R.id.break_end_time_picker, 10);
        JobRun.click(main.findViewById(R.id.btn_break_save));

        // The shift's end moved to 6:00 PM; its clock-in still meets the break's start.
        JobRun.click(ShiftEditJobTest.tab(main, "Hours"));
        JobRun.click(main.findViewById(R.id.btn_shift_edit));
        ShiftEditJobTest.setPicker(main, R.id.shift_end_time_picker, 18);
        JobRun.click(main.findViewById(R.id.btn_shift_save));
        JobRun.screenshot(main, "editbreak-7-hours");
        // The break-order message must not appear after the save.
        assertTrue("the edit is kept", !JobRun.shown(main).contains("must be before the break"));
        JobRun.click(((com.selbetia.pos.ui.views.ContentHeader) main.findViewById(R.id.content_header)).getBtnDone());

        // Waits for three shift uploads and reads the last one, at index 2, as the edited shift.
        JobRun.await("the edited shift uploaded", () -> run.backend.getKept("v3/shifts/shift").size() == 3);
        JsonObject edited = run.backend.getKept("v3/shifts/shift").get(2).getAsJsonObject();
        // Times are matched as substrings, so the date part and anything after the time are
        // ignored.
        assertTrue(edited.get("ClockInDateTime").getAsString().contains("T09:00:00"));
        assertTrue(edited.get("ClockOutDateTime").getAsString().contains("T18:00:00"));
    }
}
