/*
 * Tests how TimeClockPayrollPeriods builds its labelled pay periods from the time-clock settings
 * in PrefHelper. Each test starts from cleared preferences, sets the pay period type (and, for
 * monthly, a start day) and builds the periods around a reference time. It then reads start and
 * end dates from the returned map. Expected times are Joda DateTime values in the default time
 * zone, so the ends of periods are checked to the last millisecond of a day.
 */
package com.selbetia.pos.domainobjects;

import static org.junit.Assert.assertEquals;

import com.selbetia.pos.domainobjects.TimeClockPayrollPeriods.PayPeriodLabel;
import com.selbetia.pos.domainobjects.TimeClockPayrollPeriods.PayrollPeriod;
import com.selbetia.pos.library.webservices.enums.DayOfMonthType;
import com.selbetia.pos.library.webservices.enums.PayPeriodType;
import com.selbetia.pos.receipt.PrefHelper;

import org.joda.time.DateTime;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

/** The pay periods that My Shifts and the payroll summary list, from the time clock settings. */
@RunWith(RobolectricTestRunner.class)
public class TimeClockPayrollPeriodsTest {

    @Before
    public void clearSettings() {
        // Cleared so that a start day set by one test cannot change the periods another test sees.
        PrefHelper.clear();
    }

    /**
     * The type is stored before the object is built, so the constructor sees it.
     */
    private static Map<PayPeriodLabel, PayrollPeriod> periods(PayPeriodType type, DateTime refDate) {
        PrefHelper.setInt("time_clock_paid_period_type", type.key);
        return new TimeClockPayrollPeriods(refDate.toDate()).getPayrollPeriods();
    }

    @Test
    public void semiMonthlyPreviousIsTheHalfBeforeCurrent() {
        // The reference day, the 30th, lies in the half that starts on the 15th; the previous half
        // starts on the 1st, and PeriodOne is the half before that, starting on the 15th of the
        // prior month.
        Map<PayPeriodLabel, PayrollPeriod> p = periods(PayPeriodType.SemiMonthly1stAnd15th, new DateTime(2026, 1, 30, 12, 0));
        assertEquals(new DateTime(2026, 1, 15, 0, 0).toDate(), p.get(PayPeriodLabel.Current).getStartDate());
        assertEquals(new DateTime(2026, 1, 1, 0, 0).toDate(), p.get(PayPeriodLabel.Previous).getStartDate());
        assertEquals(new DateTime(2025, 12, 15, 0, 0).toDate(), p.get(PayPeriodLabel.PeriodOne).getStartDate());
    }

    @Test
    public void monthlyPeriodRunsToTheDayBeforeTheNextStart() {
        // Start day 1: the period takes in all of its last day.
        Map<PayPeriodLabel, PayrollPeriod> p = periods(PayPeriodType.Monthly, new DateTime(2026, 1, 10, 12, 0));
        // With start day 1 the current period ends at 23:59:59.999 on the 31st, one millisecond
        // before the next period starts.
        assertEquals(new DateTime(2026, 1, 31, 23, 59, 59, 999).toDate(), p.get(PayPeriodLabel.Current).getEndDate());
        // Start day 31 falls on the 30th in April, and the 30th starts April's period.
        PrefHelper.setInt("time_clock_pay_period_day_of_month", DayOfMonthType.ThirtyFirst.key);
        // In a 30-day month, start day 31 falls on the 30th, so a reference time on the 30th is
        // already in that month's period.
        p = periods(PayPeriodType.Monthly, new DateTime(2026, 4, 30, 12, 0));
        assertEquals(new DateTime(2026, 4, 30, 0, 0).toDate(), p.get(PayPeriodLabel.Current).getStartDate());
        // The next month has a 31st, so its period starts that day and the current one ends at the
        // last millisecond of the 30th; the previous period likewise ends on the 29th.
        assertEquals(new DateTime(2026, 5, 30, 23, 59, 59, 999).toDate(), p.get(PayPeriodLabel.Current).getEndDate());
        assertEquals(new DateTime(2026, 4, 29, 23, 59, 59, 999).toDate(), p.get(PayPeriodLabel.Previous).getEndDate());
    }
}
