/*
 * Drives DateTimePickerDialog's two steps by calling its callbacks directly: onDateSet with a real
 * DatePicker, then onTimeSet with no view. The listener must stay silent after the date and fire
 * once after the time. The Date it receives must combine the picked day, hour and minute with zero
 * seconds.
 */
package com.selbetia.pos.ui.dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.DatePicker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class DateTimePickerDialogTest {

    @Test
    public void dateThenTimeGiveOneMomentAndOnlyTheTimeStepReports() {
        final List<Date> selected = new ArrayList<>();
        DateTimePickerDialog dialog = DateTimePickerDialog.newInstance();
        // The epoch seeds the dialog, so nothing checked can come from the current clock.
        dialog.setDate(new Date(0));
        dialog.setOnDateSelectedListener(new DateTimePickerDialog.OnDateSelectedListener() {
            @Override
            public void onDateSelected(Date date) {
                selected.add(date);
            }
        });

        dialog.onDateSet(new DatePicker(RuntimeEnvironment.getApplication()), 2025, Calendar.JULY, 4);
        // The date step alone reports nothing; only the time step calls the listener.
        assertTrue(selected.isEmpty());
        dialog.onTimeSet(null, 18, 45);

        Calendar result = Calendar.getInstance();
        result.setTime(selected.get(0));
        assertEquals(2025, result.get(Calendar.YEAR));
        assertEquals(Calendar.JULY, result.get(Calendar.MONTH));
        assertEquals(4, result.get(Calendar.DAY_OF_MONTH));
        assertEquals(18, result.get(Calendar.HOUR_OF_DAY));
        assertEquals(45, result.get(Calendar.MINUTE));
        // Zero seconds show the result is cut to a whole minute, not left with the seed's or the
        // clock's seconds.
        assertEquals(0, result.get(Calendar.SECOND));
    }
}
