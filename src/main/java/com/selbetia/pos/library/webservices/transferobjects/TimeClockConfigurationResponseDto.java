/*
 * Describes time-clock settings: the pay period layout, break pay rules, daily and weekly overtime
 * hour limits and rates with their own enable flags, an active flag and a period start date. Gson
 * fills the fields by their SerializedName keys and callers read them through the getters, with no
 * cross-field checks. A field's Java type decides what a missing key turns into: Integer and
 * BigDecimal fields come back null, and primitive booleans come back false.
 */
package com.selbetia.pos.library.webservices.transferobjects;

import com.google.gson.annotations.SerializedName;
import com.selbetia.pos.library.webservices.enums.DayOfMonthType;
import com.selbetia.pos.library.webservices.enums.DayOfWeekType;
import com.selbetia.pos.library.webservices.enums.PayPeriodType;

import java.math.BigDecimal;
import java.util.Date;

public class TimeClockConfigurationResponseDto extends BaseDto
{
    /**
     * The JSON keys end in Id while the fields are enums, so turning each wire value into a
     * constant depends on how Gson is set up for these enum types, not on this class.
     */
    @SerializedName("PayPeriodTypeId")
    private PayPeriodType mPayPeriodType;

    @SerializedName("StartDayOfWeekTypeId")
    private DayOfWeekType mStartDayOfWeekType;

    @SerializedName("DayOfMonthTypeId")
    private DayOfMonthType mDayOfMonthType;

    @SerializedName("PromptForCashTips")
    private boolean mPromptForCashTips;

    @SerializedName("AllBreaksPaid")
    private boolean mAllBreaksPaid;

    /**
     * BigDecimal keeps the threshold's decimal digits exactly as sent, and the value is null when
     * the key is absent.
     */
    @SerializedName("PaidBreakThreshold")
    private BigDecimal mPaidBreakThreshold;

    /**
     * The hour limit is boxed, so a missing or null value stays null instead of becoming 0.
     * Callers that unbox it, for example to compare it with worked hours, must check for null
     * first or they get a NullPointerException.
     */
    @SerializedName("DailyHoursBeforeOT")
    private Integer mDailyHoursBeforeOT;

    @SerializedName("WeeklyHoursBeforeOT")
    private Integer mWeeklyHoursBeforeOT;

    /**
     * Rates are BigDecimal so arithmetic stays exact: multiplying a rate of 1.5 by 8.50 gives
     * 12.750 with no floating-point drift.
     */
    @SerializedName("DailyOTRate")
    private BigDecimal mDailyOTRate;

    @SerializedName("WeeklyOTRate")
    private BigDecimal mWeeklyOTRate;

    /**
     * The field is named mIsActive but is exposed as isActive and setActive. This matters to any
     * tool that finds properties by accessor name, while Gson itself uses only the field and its
     * key.
     */
    @SerializedName("IsActive")
    private boolean mIsActive;

    @SerializedName("PayPeriodStartDate")
    private Date mPayPeriodStartDate;

    /**
     * The two enable flags are separate from the hour limits. A limit can be present while its
     * flag is false, and nothing here reconciles the two.
     */
    @SerializedName("EnableDailyOvertime")
    private boolean mEnableDailyOvertime;

    @SerializedName("EnableWeeklyOvertime")
    private boolean mEnableWeeklyOvertime;

    public PayPeriodType getPayPeriodType()
    {
        return mPayPeriodType;
    }

    public void setPayPeriodType(PayPeriodType payPeriodType)
    {
        this.mPayPeriodType = payPeriodType;
    }

    public DayOfWeekType getStartDayOfWeekType()
    {
        return mStartDayOfWeekType;
    }

    public void setStartDayOfWeekType(DayOfWeekType startDayOfWeekType)
    {
        this.mStartDayOfWeekType = startDayOfWeekType;
    }

    public DayOfMonthType getDayOfMonthType()
    {
        return mDayOfMonthType;
    }

    public void setDayOfMonthType(DayOfMonthType dayOfMonthType)
    {
        this.mDayOfMonthType = dayOfMonthType;
    }

    public boolean isPromptForCashTips()
    {
        return mPromptForCashTips;
    }

    public void setPromptForCashTips(boolean promptForCashTips)
    {
        this.mPromptForCashTips = promptForCashTips;
    }

    public boolean isAllBreaksPaid()
    {
        return mAllBreaksPaid;
    }

    public void setAllBreaksPaid(boolean allBreaksPaid)
    {
        this.mAllBreaksPaid = allBreaksPaid;
    }

    public BigDecimal getPaidBreakThreshold()
    {
        return mPaidBreakThreshold;
    }

    public void setPaidBreakThreshold(BigDecimal paidBreakThreshold)
    {
        this.mPaidBreakThreshold = paidBreakThreshold;
    }

    public Integer getDailyHoursBeforeOT()
    {
        return mDailyHoursBeforeOT;
    }

    public void setDailyHoursBeforeOT(Integer dailyHoursBeforeOT)
    {
        this.mDailyHoursBeforeOT = dailyHoursBeforeOT;
    }

    public Integer getWeeklyHoursBeforeOT()
    {
        return mWeeklyHoursBeforeOT;
    }

    public void setWeeklyHoursBeforeOT(Integer weeklyHoursBeforeOT)
    {
        this.mWeeklyHoursBeforeOT = weeklyHoursBeforeOT;
    }

    public BigDecimal getDailyOTRate()
    {
        return mDailyOTRate;
    }

    public void setDailyOTRate(BigDecimal dailyOTRate)
    {
        this.mDailyOTRate = dailyOTRate;
    }

    public BigDecimal getWeeklyOTRate()
    {
        return mWeeklyOTRate;
    }

    public void setWeeklyOTRate(BigDecimal weeklyOTRate)
    {
        this.mWeeklyOTRate = weeklyOTRate;
    }

    public boolean isActive()
    {
        return mIsActive;
    }

    public void setActive(boolean active)
    {
        this.mIsActive = active;
    }

    public Date getPayPeriodStartDate()
    {
        // Returns the stored Date object itself, so mutating it changes this DTO too.
        return mPayPeriodStartDate;
    }

    public void setPayPeriodStartDate(Date payPeriodStartDate)
    {
        this.mPayPeriodStartDate = payPeriodStartDate;
    }

    public boolean isEnableDailyOvertime()
    {
        return mEnableDailyOvertime;
    }

    public void setEnableDailyOvertime(boolean enableDailyOvertime)
    {
        this.mEnableDailyOvertime = enableDailyOvertime;
    }

    public boolean isEnableWeeklyOvertime()
    {
        return mEnableWeeklyOvertime;
    }

    public void setEnableWeeklyOvertime(boolean enableWeeklyOvertime)
    {
        this.mEnableWeeklyOvertime = enableWeeklyOvertime;
    }
}
