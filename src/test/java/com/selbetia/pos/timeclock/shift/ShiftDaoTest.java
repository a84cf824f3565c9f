/*
 * Checks ShiftDao against Robolectric's SQLite database. getShiftsForDay must pick the shifts of
 * one user whose clock-in or clock-out falls inside the local day of the given time, newest
 * clock-in first, and a failing replaceShifts must keep the rows stored before it.
 */
package com.selbetia.pos.timeclock.shift;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;

import com.selbetia.pos.library.webservices.enums.ShiftStatusType;
import com.selbetia.pos.timeclock.constants.enums.ShiftRecordStatus;
import com.selbetia.pos.timeclock.domainobjects.Shift;

import org.joda.time.DateTime;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Collections;
import java.util.Date;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ShiftDaoTest {

    /**
     * A null out gives an open, clocked-in shift with no clock-out time; every shift belongs to
     * user 5, the id passed to getShiftsForDay.
     */
    private static Shift shift(long number, DateTime in, DateTime out) {
        Shift shift = new Shift();
        shift.setShiftNumber(number);
        shift.setRecordStatus(ShiftRecordStatus.Available);
        shift.setCreationDateTime(in.toDate());
        shift.setRevisionDateTime(in.toDate());
        shift.setShiftStatusType(out == null ? ShiftStatusType.ClockedIn : ShiftStatusType.ClockedOut);
        shift.setUserId(5);
        shift.setUserName("clerk");
        shift.setRoleName("Server");
        shift.setClockInDateTime(in.toDate());
        shift.setClockOutDateTime(out == null ? null : out.toDate());
        return shift;
    }

    @Test
    public void shiftsForDayMatchClockInOrOutWithinTheLocalDay() throws Exception {
        // Local midnight in the default time zone, so the bounds below are those of the local day.
        DateTime day = new DateTime(2026, 3, 10, 0, 0);
        ShiftDao dao = new ShiftDao(RuntimeEnvironment.getApplication());
        dao.insertShift(shift(1, day.minusHours(2), day.plusHours(1)));                  // ends this day
        dao.insertShift(shift(2, day.plusHours(10), day.plusHours(12)));                 // inside
        dao.insertShift(shift(3, day.plusDays(1).minusMillis(1), null));                 // open, last ms
        // Shift 4 ends 1 ms before midnight and shift 5 starts exactly at the next midnight, so
        // the day is taken from midnight inclusive to the next midnight exclusive.
        dao.insertShift(shift(4, day.minusHours(9), day.minusMillis(1)));                // day before
        dao.insertShift(shift(5, day.plusDays(1), day.plusDays(1).plusHours(3)));        // day after

        // A time of 15:00 inside the day is passed, so the lookup must work out the day's start by
        // itself.
        List<Shift> shifts = dao.getShiftsForDay(new Date(day.plusHours(15).getMillis()), 5, false);

        assertEquals(3, shifts.size());
        // Clock-ins run 23:59:59.999 for shift 3, 10:00 for shift 2 and 22:00 the evening before
        // for shift 1.
        assertEquals(3, shifts.get(0).getShiftNumber());   // newest clock-in first
        assertEquals(2, shifts.get(1).getShiftNumber());
        assertEquals(1, shifts.get(2).getShiftNumber());
    }

    @Test
    public void failedReplaceKeepsTheStoredShifts() throws Exception {
        DateTime day = new DateTime(2026, 3, 10, 0, 0);
        ShiftDao dao = new ShiftDao(RuntimeEnvironment.getApplication());
        dao.insertShift(shift(1, day.plusHours(8), day.plusHours(12)));
        Shift noUserName = shift(2, day.plusHours(9), null);
        noUserName.setUserName(null);                                                   // USERNAME is not null

        // Any exception is accepted; the test only checks that shift 1 survives.
        try {
            dao.replaceShifts(Collections.singletonList(noUserName), true);
            fail("insert of a shift without a user name should fail");
        } catch (Exception expected) {
        }

        assertNotNull(dao.getShift(1));
    }
}
