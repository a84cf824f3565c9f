/*
 * Computes a shift's elapsed, break, paid, unpaid, regular and overtime time in milliseconds once,
 * in the constructor. Each getter then formats one of these totals as decimal hours. Missing
 * clock-out and off-break times are taken as the moment of construction, so figures for an open
 * shift are a snapshot that does not advance.
 */
package com.selbetia.pos.timeclock.domainobjects;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.Date;

import org.joda.time.DateTime;
import org.joda.time.Duration;
import org.joda.time.Hours;

public class ShiftSummaryHours
{
    /**
     * When the shift is null, every total stays zero and this flag stays false.
     */
    private boolean mHasCompletedShift = false;
    private long mTotalInMillis = 0l;
    /**
     * Accumulates only when breaks are unpaid, so it reads 0.00 when breaks are paid.
     */
    private long mTotalBreaksInMillis = 0l;
    private long mPaidInMillis = 0l;
    private long mUnpaidInMillis = 0l;
    private long mPaidRegularInMillis = 0l;
    private long mPaidDailyOvertimeInMillis = 0l;

    public ShiftSummaryHours(Shift shift, boolean areBreaksPaid, BigDecimal unpaidBreakThresholdHours,
                             boolean enableDailyOvertimeThreshold, int weeksFirstDayPreference)
    {
        generateHoursTotals(shift, areBreaksPaid, unpaidBreakThresholdHours, enableDailyOvertimeThreshold, weeksFirstDayPreference);
    }

    public boolean hasCompletedShift()
    {
        return mHasCompletedShift;
    }

    // CLOCK DIFF IN HOURS //

    public String getFormattedTotalHours()
    {
        return getFormattedHours(mTotalInMillis);
    }

    public String getFormattedTotalBreakHours()
    {
        return getFormattedHours(mTotalBreaksInMillis);
    }

    public String getFormattedPaidHours()
    {
        return getFormattedHours(mPaidInMillis);
    }

    public String getFormattedUnpaidHours()
    {
        return getFormattedHours(mUnpaidInMillis);
    }

    public String getFormattedPaidRegularHours()
    {
        return getFormattedHours(mPaidRegularInMillis);
    }

    public String getFormattedPaidDailyOvertimeHours()
    {
        return getFormattedHours(mPaidDailyOvertimeInMillis);
    }

    // CLOCK DIFF //

    private void generateHoursTotals(Shift shift, boolean areBreaksPaid, BigDecimal unpaidBreakThresholdHours,
                                     boolean enableDailyOvertimeThreshold, int weeksFirstDayPreference)
    {
        if (shift != null)
        {
            //a missing clock-out time is taken as the current time
            Date nowDateTime = new Date();
            Date shiftInDate = shift.getClockInDateTime();
            Date shiftOutDate = shift.getClockOutDateTime();
            if (shiftOutDate != null)
            {
                mHasCompletedShift = true;
            }
            else
            {
                shiftOutDate = nowDateTime;
            }

            DateTime punchTime = new DateTime(shiftInDate);
            Duration interval = new Duration(punchTime.getMillis(), new DateTime(shiftOutDate).getMillis());
            // The whole shift span including breaks, e.g. 9:00 to 17:30 gives 30,600,000 ms.
            mTotalInMillis = interval.getMillis();

            if (!areBreaksPaid)
            {
                Long unpaidBreakThresholdInMillis = null;
                if (unpaidBreakThresholdHours != null)
                {
                    // Converts hours to whole minutes, then to milliseconds. longValue drops the
                    // fraction, so 0.25 h gives 15 min, which is 900,000 ms, while 0.01 h gives 0
                    // ms and every break of nonzero length counts as unpaid.
                    BigDecimal unpaidBreakThresholdMinutes = unpaidBreakThresholdHours.multiply(new BigDecimal("60"));
                    unpaidBreakThresholdInMillis = unpaidBreakThresholdMinutes.longValue() * 60L * 1000L;
                }

                if (shift.getShiftBreaks() != null)
                {
                    for (ShiftBreak sb : shift.getShiftBreaks())
                    {
                        //a missing off-break time is taken as the current time
                        Date breakInDate = sb.getOnBreakDateTime();
                        Date breakOutDate = sb.getOffBreakDateTime();

                        long shiftEndTime;
                        if (sb.getOffBreakDateTime() != null)
                        {
                            shiftEndTime = new DateTime(breakOutDate).getMillis();
                        }
                        else
                        {
                            shiftEndTime = new DateTime(nowDateTime).getMillis();
                        }
                        interval = new Duration(new DateTime(breakInDate).getMillis(), shiftEndTime);
                        long breakTotalInMillis = interval.getMillis();

                        //with a threshold, only breaks longer than it count as unpaid
                        if (unpaidBreakThresholdInMillis != null)
                        {
                            // The comparison is strictly greater, so a break exactly at the
                            // threshold stays paid but still counts in the break total.
                            if (breakTotalInMillis > unpaidBreakThresholdInMillis)
                            {
                                mUnpaidInMillis += breakTotalInMillis;
                            }
                        }
                        else
                        {
                            mUnpaidInMillis += breakTotalInMillis;
                        }
                        mTotalBreaksInMillis += breakTotalInMillis;
                    }
                }
            }

            mPaidInMillis = mTotalInMillis - mUnpaidInMillis; //mUnpaidInMillis already factors in if breaks are unpaid

            //overtime is only counted when the daily threshold is enabled
            long millisInTimeFrame = Hours.hours(weeksFirstDayPreference).toStandardDuration().getMillis();
            // When enabled, overtime is the paid time beyond the hour count passed as
            // weeksFirstDayPreference. With 8 and 10 h paid, this gives 2 h overtime and 8 h
            // regular, and 6 h paid gives 0 overtime. When disabled, the subtraction is paid minus
            // paid, so all paid time is regular.
            mPaidDailyOvertimeInMillis = Math.max(mPaidInMillis - (!enableDailyOvertimeThreshold ? mPaidInMillis : millisInTimeFrame), 0L);
            mPaidRegularInMillis = mPaidInMillis - mPaidDailyOvertimeInMillis;
        }
    }

    /**
     * Integer division first truncates to whole seconds, then converts to hours shown with two
     * decimals, e.g. 5,400,000 ms gives "1.50"; negative spans print "0.00".
     */
    private static String getFormattedHours(long inMillis)
    {
        double inSeconds = inMillis / 1000L;
        double inMinutes = inSeconds / 60.0;
        double inHours = inMinutes / 60.0;
        if (inHours < 0)
        {
            inHours = 0.0;
        }
        return new DecimalFormat("0.00").format(inHours);
    }
}
