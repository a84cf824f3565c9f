/*
 * Checks that DatePickerFragment replaces only the calendar day of the date it was given.
 * onDateSet is called directly, as the platform picker would call it, and the listener must
 * receive one Date with the new year, month and day and the old hour and minute.
 */
package com.selbetia.pos.ui.dialog;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class DatePickerFragmentTest {

    @Test
    public void pickedDayKeepsTheTimeOfTheGivenDate() {
        Calendar start = Calendar.getInstance();
        // set leaves the milliseconds of the current time in place. Only fields down to the minute
        // are checked, so that leftover does not matter.
        start.set(2023, Calendar.MARCH, 5, 14, 30, 0);
        final List<Date> picked = new ArrayList<>();

        DatePickerFragment picker = DatePickerFragment.newInstance();
        picker.setDate(start.getTime());
        picker.setDateSelectListener(new DatePickerFragment.DateSelectListener() {
            @Override
            public void onDateSelected(Date date) {
                picked.add(date);
            }
        });
        // The view argument is null, so this passes only if onDateSet never touches its picker.
        // The day exists only in a leap year, so year, month and day must all be applied together.
        picker.onDateSet(null, 2024, Calendar.FEBRUARY, 29);

        Calendar result = Calendar.getInstance();
        result.setTime(picked.get(0));
        // Exactly one callback is expected; a second would mean the listener fired more than once
        // per pick.
        assertEquals(1, picked.size());
        assertEquals(2024, result.get(Calendar.YEAR));
        assertEquals(Calendar.FEBRUARY, result.get(Calendar.MONTH));
        assertEquals(29, result.get(Calendar.DAY_OF_MONTH));
        assertEquals(14, result.get(Calendar.HOUR_OF_DAY));
        assertEquals(30, result.get(Calendar.MINUTE));
    }
}
