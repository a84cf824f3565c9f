/*
 * Describes a loyalty program's configuration as Gson reads or writes it. It holds ids, name,
 * redemption threshold, point value, VIP minimums by transaction count and by spend, and receipt
 * and active flags. Fields follow the JSON keys in their SerializedName, and the class holds no
 * logic beyond getters and setters.
 */
package com.selbetia.pos.library.webservices.transferobjects;

import com.google.gson.annotations.SerializedName;

import java.math.BigDecimal;

public class LoyaltyProgramDto extends BaseDto
{
    /**
     * The ids, threshold and VIP transaction minimum are boxed Integers and the money values are
     * BigDecimal, so any of them can be null when the key is absent. Callers must check before
     * unboxing, or unboxing to int throws NullPointerException.
     */
    @SerializedName("LoyaltyProgramId")
    private Integer mLoyaltyProgramId;
    @SerializedName("AccountId")
    private Integer mAccountId;
    @SerializedName("ProgramName")
    private String mProgramName;
    @SerializedName("RedemptionThreshold")
    private Integer mRedemptionThreshold;
    @SerializedName("PointValue")
    private BigDecimal mPointValue;
    @SerializedName("VIPMinTransactions")
    private Integer mVipMinTransactions;
    @SerializedName("VIPMinSpent")
    private BigDecimal mVipMinSpent;
    /**
     * The JSON key is "PrintMsgOnReceipt", shorter than the field name, and both flags read as
     * false when missing.
     */
    @SerializedName("PrintMsgOnReceipt")
    private boolean mIsPrintMessageOnReceipt;
    @SerializedName("IsActive")
    private boolean mIsActive;

    public Integer getLoyaltyProgramId()
    {
        return mLoyaltyProgramId;
    }

    public void setLoyaltyProgramId(Integer loyaltyProgramId)
    {
        mLoyaltyProgramId = loyaltyProgramId;
    }

    public Integer getAccountId()
    {
        return mAccountId;
    }

    public void setAccountId(Integer accountId)
    {
        mAccountId = accountId;
    }

    public String getProgramName()
    {
        return mProgramName;
    }

    public void setProgramName(String programName)
    {
        mProgramName = programName;
    }

    public Integer getRedemptionThreshold()
    {
        return mRedemptionThreshold;
    }

    public void setRedemptionThreshold(Integer redemptionThreshold)
    {
        mRedemptionThreshold = redemptionThreshold;
    }

    public BigDecimal getPointValue()
    {
        return mPointValue;
    }

    public void setPointValue(BigDecimal pointValue)
    {
        mPointValue = pointValue;
    }

    public Integer getVipMinTransactions()
    {
        return mVipMinTransactions;
    }

    public void setVipMinTransactions(Integer vipMinTransactions)
    {
        mVipMinTransactions = vipMinTransactions;
    }

    /**
     * Returns the stored BigDecimal itself; being immutable, it cannot be changed through this
     * reference.
     */
    public BigDecimal getVipMinSpent()
    {
        return mVipMinSpent;
    }

    public void setVipMinSpent(BigDecimal vipMinSpent)
    {
        mVipMinSpent = vipMinSpent;
    }

    public boolean isPrintMessageOnReceipt()
    {
        return mIsPrintMessageOnReceipt;
    }

    public void setPrintMessageOnReceipt(boolean printMessageOnReceipt)
    {
        mIsPrintMessageOnReceipt = printMessageOnReceipt;
    }

    public boolean isActive()
    {
        return mIsActive;
    }

    public void setActive(boolean active)
    {
        mIsActive = active;
    }
}
