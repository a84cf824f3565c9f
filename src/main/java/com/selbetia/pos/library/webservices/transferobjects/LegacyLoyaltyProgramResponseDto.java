/*
 * Holds the settings of a loyalty program as read by Gson from a response. These are the program
 * type, three feature switches, and amount and expiration pairs for join, threshold, birthday and
 * anniversary rewards, with the threshold reward also carrying its threshold. Each field is bound
 * to the JSON key in its SerializedName, and the getters and setters only read and write those
 * fields.
 */
package com.selbetia.pos.library.webservices.transferobjects;

import com.google.gson.annotations.SerializedName;
import com.selbetia.pos.library.constants.enums.LoyaltyProgramType;

import java.math.BigDecimal;

public class LegacyLoyaltyProgramResponseDto extends BaseDto
{
    /**
     * Gson matches the enum by constant name or by the constant's own SerializedName. A value that
     * matches no constant leaves this null.
     */
    @SerializedName("ProgramType")
    private LoyaltyProgramType mProgramType;
    /**
     * The JSON keys drop the "Is" prefix of the field names, so "OrderingEnabled", "MenuEnabled"
     * and "OpenHoursEnabled" must stay as written for the flags to be filled. A missing key reads
     * as false.
     */
    @SerializedName("OrderingEnabled")
    private boolean mIsOrderingEnabled;
    @SerializedName("MenuEnabled")
    private boolean mIsMenuEnabled;
    @SerializedName("OpenHoursEnabled")
    private boolean mIsOpenHoursEnabled;

    /**
     * Reward amounts are BigDecimal, which keeps the decimal text from the response without binary
     * rounding, and they are null when their key is absent. The int expirations and threshold fall
     * back to 0 instead, so a caller cannot tell an absent expiration from one sent as 0.
     */
    @SerializedName("JoinRewardAmount")
    private BigDecimal mJoinRewardAmount;
    @SerializedName("JoinRewardExpiration")
    private int mJoinRewardExpiration;
    @SerializedName("ThresholdRewardAmount")
    private BigDecimal mThresholdRewardAmount;
    /**
     * The threshold is an int, so a fractional value such as 2.5 in the response fails to parse
     * rather than being rounded.
     */
    @SerializedName("ThresholdRewardThreshold")
    private int mThresholdRewardThreshold;
    @SerializedName("ThresholdRewardExpiration")
    private int mThresholdRewardExpiration;
    @SerializedName("BirthdayRewardAmount")
    private BigDecimal mBirthdayRewardAmount;
    @SerializedName("BirthdayRewardExpiration")
    private int mBirthdayRewardExpiration;
    @SerializedName("AnniversaryRewardAmount")
    private BigDecimal mAnniversaryRewardAmount;
    @SerializedName("AnniversaryRewardExpiration")
    private int mAnniversaryRewardExpiration;

    public LoyaltyProgramType getProgramType()
    {
        return mProgramType;
    }

    public void setProgramType(LoyaltyProgramType programType)
    {
        mProgramType = programType;
    }

    /**
     * Each is-getter returns only what the response sent; nothing here combines the flags with the
     * program type.
     */
    public boolean isOrderingEnabled()
    {
        return mIsOrderingEnabled;
    }

    public void setOrderingEnabled(boolean orderingEnabled)
    {
        mIsOrderingEnabled = orderingEnabled;
    }

    public boolean isMenuEnabled()
    {
        return mIsMenuEnabled;
    }

    public void setMenuEnabled(boolean menuEnabled)
    {
        mIsMenuEnabled = menuEnabled;
    }

    public boolean isOpenHoursEnabled()
    {
        return mIsOpenHoursEnabled;
    }

    public void setOpenHoursEnabled(boolean openHoursEnabled)
    {
        mIsOpenHoursEnabled = openHoursEnabled;
    }

    public BigDecimal getJoinRewardAmount()
    {
        return mJoinRewardAmount;
    }

    public void setJoinRewardAmount(BigDecimal joinRewardAmount)
    {
        mJoinRewardAmount = joinRewardAmount;
    }

    public int getJoinRewardExpiration()
    {
        return mJoinRewardExpiration;
    }

    public void setJoinRewardExpiration(int joinRewardExpiration)
    {
        mJoinRewardExpiration = joinRewardExpiration;
    }

    public BigDecimal getThresholdRewardAmount()
    {
        return mThresholdRewardAmount;
    }

    public void setThresholdRewardAmount(BigDecimal thresholdRewardAmount)
    {
        mThresholdRewardAmount = thresholdRewardAmount;
    }

    public int getThresholdRewardThreshold()
    {
        return mThresholdRewardThreshold;
    }

    public void setThresholdRewardThreshold(int thresholdRewardThreshold)
    {
        mThresholdRewardThreshold = thresholdRewardThreshold;
    }

    public int getThresholdRewardExpiration()
    {
        return mThresholdRewardExpiration;
    }

    public void setThresholdRewardExpiration(int thresholdRewardExpiration)
    {
        mThresholdRewardExpiration = thresholdRewardExpiration;
    }

    public BigDecimal getBirthdayRewardAmount()
    {
        return mBirthdayRewardAmount;
    }

    public void setBirthdayRewardAmount(BigDecimal birthdayRewardAmount)
    {
        mBirthdayRewardAmount = birthdayRewardAmount;
    }

    public int getBirthdayRewardExpiration()
    {
        return mBirthdayRewardExpiration;
    }

    public void setBirthdayRewardExpiration(int birthdayRewardExpiration)
    {
        mBirthdayRewardExpiration = birthdayRewardExpiration;
    }

    public BigDecimal getAnniversaryRewardAmount()
    {
        return mAnniversaryRewardAmount;
    }

    public void setAnniversaryRewardAmount(BigDecimal anniversaryRewardAmount)
    {
        mAnniversaryRewardAmount = anniversaryRewardAmount;
    }

    public int getAnniversaryRewardExpiration()
    {
        return mAnniversaryRewardExpiration;
    }

    public void setAnniversaryRewardExpiration(int anniversaryRewardExpiration)
    {
        mAnniversaryRewardExpiration = anniversaryRewardExpiration;
    }
}
