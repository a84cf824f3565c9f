package com.selbetia.pos.timeclock.domainobjects;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Date;

public class ShiftSummaryHoursTest {

    private static final long HOUR = 3600000L;
    private static final long MIN = 60000L;

    /** A 10 h shift from t0 with a 10 min and a 30 min break. */
    private static Shift shift() {
        long t0 = 1700000000000L;
        Shift shift = new Shift();
        shift.setClockInDateTime(new Date(t0));
        shift.setClockOutDateTime(new Date(t0 + 10 * HOUR));
        shift.setShiftBreaks(Arrays.asList(brk(t0 + HOUR, 10 * MIN), brk(t0 + 4 * HOUR, 30 * MIN)));
        return shift;
    }

    private static ShiftBreak brk(long start, long length) {
        ShiftBreak b = new ShiftBreak();
        b.setOnBreakDateTime(new Date(start));
        b.setOffBreakDateTime(new Date(start + length));
        return b;
    }

    @Test
    public void unpaidBreaksAboveThresholdAndDailyOvertime() {
        // Breaks longer than 0.25 h are unpaid in full; paid time above 8 h is overtime.
        ShiftSummaryHours hours = new ShiftSummaryHours(shift(), false, new BigDecimal("0.25"), true, 8);
        assertEquals("10.00", hours.getFormattedTotalHours());
        assertEquals("0.67", hours.getFormattedTotalBreakHours());
        assertEquals("0.50", hours.getFormattedUnpaidHours());
        assertEquals("9.50", hours.getFormattedPaidHours());
        assertEquals("1.50", hours.getFormattedPaidDailyOvertimeHours());
        assertEquals("8.00", hours.getFormattedPaidRegularHours());
    }

    @Test
    public void paidBreaksAndNoDailyThreshold() {
        ShiftSummaryHours hours = new ShiftSummaryHours(shift(), true, new BigDecimal("0.25"), false, 8);
        assertEquals("10.00", hours.getFormattedPaidHours());
        assertEquals("0.00", hours.getFormattedTotalBreakHours());
        assertEquals("0.00", hours.getFormattedPaidDailyOvertimeHours());
        assertEquals("10.00", hours.getFormattedPaidRegularHours());
    }
}
