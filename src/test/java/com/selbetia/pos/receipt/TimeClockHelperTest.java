package com.selbetia.pos.receipt;

import static org.junit.Assert.assertEquals;

import com.selbetia.pos.MainApplication;
import com.selbetia.pos.library.webservices.enums.DayOfWeekType;
import com.selbetia.pos.library.webservices.enums.PayPeriodType;
import com.selbetia.pos.library.webservices.enums.ShiftStatusType;
import com.selbetia.pos.timeclock.constants.enums.ShiftRecordStatus;
import com.selbetia.pos.timeclock.domainobjects.Shift;
import com.selbetia.pos.timeclock.dto.ShiftDto;
import com.selbetia.pos.timeclock.shift.ShiftDao;

import org.joda.time.DateTime;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.math.BigDecimal;
import java.util.Map;

/** Weekly overtime as the payroll summary and the shift summary e-mails take it from TimeClockHelper. */
@RunWith(RobolectricTestRunner.class)
public class TimeClockHelperTest {

    private static Shift shift(long number, DateTime in, double hours) throws Exception {
        Shift shift = new Shift();
        shift.setShiftNumber(number);
        shift.setRecordStatus(ShiftRecordStatus.Available);
        shift.setShiftStatusType(ShiftStatusType.ClockedOut);
        shift.setUserId(5);
        shift.setUserName("clerk");
        shift.setRoleName("Server");
        shift.setClockInDateTime(in.toDate());
        shift.setClockOutDateTime(in.plusMinutes((int) (hours * 60)).toDate());
        shift.setCreationDateTime(in.toDate());
        shift.setRevisionDateTime(in.toDate());
        shift.setTotalHours(BigDecimal.valueOf(hours));
        shift.setPaidRegularHours(BigDecimal.valueOf(hours));
        shift.setPaidDailyOvertimeHours(BigDecimal.ZERO);
        new ShiftDao(MainApplication.getInstance()).insertShift(shift);
        return shift;
    }

    @Test
    public void weeklyOvertimeStaysInTheWeekItWasWorkedAndNoShiftGoesBelowZero() throws Exception {
        // Weeks run Sunday to Saturday; over 40 hours a week is overtime.
        PrefHelper.setBoolean("time_clock_enable_weekly_overtime", true);
        PrefHelper.setInt("time_clock_weekly_hours_before_ot", 40);
        PrefHelper.setInt("time_clock_paid_period_type", PayPeriodType.Monthly.key);
        PrefHelper.setInt("time_clock_pay_period_start_day_of_week", DayOfWeekType.Sunday.key);

        // 45 hours from Monday to Friday, the last shift 3 hours long; 16 hours the next week.
        DateTime monday = new DateTime(2026, 12, 7, 8, 0);
        Shift first = shift(1, monday, 10.5);
        shift(2, monday.plusDays(1), 10.5);
        shift(3, monday.plusDays(2), 10.5);
        shift(4, monday.plusDays(3), 10.5);
        shift(5, monday.plusDays(4), 3);
        shift(6, monday.plusDays(6), 8);
        shift(7, monday.plusDays(12), 8);

        Map<Long, ShiftDto> overtime = TimeClockHelper.calculateWeeklyOvertime(first);

        // The 5 hours fall on Friday's 3 hours and then on 2 of Thursday's.
        assertEquals(2, overtime.size());
        assertEquals(0, new BigDecimal("3").compareTo(overtime.get(5L).getPaidWeeklyOvertimeHours()));
        assertEquals(0, BigDecimal.ZERO.compareTo(overtime.get(5L).getPaidRegularHours()));
        assertEquals(0, new BigDecimal("2").compareTo(overtime.get(4L).getPaidWeeklyOvertimeHours()));
        assertEquals(0, new BigDecimal("8.5").compareTo(overtime.get(4L).getPaidRegularHours()));
    }
}
