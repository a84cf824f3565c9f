/*
 * Holds loyalty balance figures and a promotion message that Gson maps from JSON, plus a copy
 * constructor that duplicates every field. The balances come as strings, so the code does no
 * arithmetic on them. The opening, earned, redeemed, added, deducted and closing values are stored
 * side by side without any check that they add up.
 */
package com.selbetia.pos.library.webservices.transferobjects;

import com.google.gson.annotations.SerializedName;

import java.math.BigDecimal;

public class LoyaltyMetaDataDto extends BaseDto
{
    /**
     * JSON keys are case-sensitive. All keys here are lower camel case except "PointValue", and
     * "loyaltyPromotionMessage", "pointsAdded" and "pointsDeducted" differ from the field names,
     * so each must match the response exactly.
     */
    @SerializedName("loyaltyPromotionMessage")
    private String mPromoMessage;

    @SerializedName("openingBalance")
    private String mOpeningBalance;
    @SerializedName("earned")
    private String mEarned;
    @SerializedName("redeemed")
    private String mRedeemed;
    @SerializedName("pointsAdded")
    private String mAdded;
    @SerializedName("pointsDeducted")
    private String mDeducted;
    @SerializedName("closingBalance")
    private String mClosingBalance;
    /**
     * A missing isVIP key reads as false.
     */
    @SerializedName("isVIP")
    private boolean mIsVip;
    @SerializedName("PointValue")
    private BigDecimal mPointValue;

    public LoyaltyMetaDataDto()
    {

    }

    /**
     * Copies all nine fields one by one. Strings and BigDecimal are immutable, so the copy shares
     * no state that either side can change. A null source leaves every field null and the VIP flag
     * false.
     */
    public LoyaltyMetaDataDto(LoyaltyMetaDataDto metaData)
    {
        if (metaData != null)
        {
            mPromoMessage = metaData.getPromoMessage();

            mOpeningBalance = metaData.getOpeningBalance();

            mEarned = metaData.getEarned();
            mRedeemed = metaData.getRedeemed();
            mAdded = metaData.getAdded();
            mDeducted = metaData.getDeducted();
            mClosingBalance = metaData.getClosingBalance();
            mIsVip = metaData.isVip();
            mPointValue = metaData.getPointValue();
        }
    }

    public String getPromoMessage()
    {
        return mPromoMessage;
    }

    public void setPromoMessage(String promoMessage)
    {
        mPromoMessage = promoMessage;
    }

    public String getOpeningBalance()
    {
        return mOpeningBalance;
    }

    public void setOpeningBalance(String openingBalance)
    {
        mOpeningBalance = openingBalance;
    }

    public String getEarned()
    {
        return mEarned;
    }

    public void setEarned(String earned)
    {
        mEarned = earned;
    }

    public String getRedeemed()
    {
        return mRedeemed;
    }

    public void setRedeemed(String redeemed)
    {
        mRedeemed = redeemed;
    }

    public String getAdded()
    {
        return mAdded;
    }

    public void setAdded(String added)
    {
        mAdded = added;
    }

    public String getDeducted()
    {
        return mDeducted;
    }

    public void setDeducted(String deducted)
    {
        mDeducted = deducted;
    }

    public String getClosingBalance()
    {
        return mClosingBalance;
    }

    public void setClosingBalance(String closingBalance)
    {
        mClosingBalance = closingBalance;
    }

    public boolean isVip()
    {
        return mIsVip;
    }

    public void setVip(boolean vip)
    {
        mIsVip = vip;
    }

    public BigDecimal getPointValue()
    {
        return mPointValue;
    }

    public void setPointValue(BigDecimal pointValue)
    {
        mPointValue = pointValue;
    }
}
