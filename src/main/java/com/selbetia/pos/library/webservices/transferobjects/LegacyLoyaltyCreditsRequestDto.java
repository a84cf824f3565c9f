/*
 * Builds the body of a loyalty credits request that Gson writes out under the JSON keys named in
 * each SerializedName. It pairs an amount, points and punches with when and where the sale took
 * place, whether it was keyed in by hand, its line items and the rewards redeemed on it. Callers
 * fill it through setters before it is serialized.
 */
package com.selbetia.pos.library.webservices.transferobjects;

import com.google.gson.annotations.SerializedName;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;

public class LegacyLoyaltyCreditsRequestDto extends BaseDto
{
    @SerializedName("Amount")
    private BigDecimal mAmount;
    /**
     * Points, punches, altitude, the coordinates and the manual-entry flag are primitives, so they
     * are always written, as 0, 0.0 or false when never set. Unset reference fields stay null, and
     * default Gson leaves them out of the output.
     */
    @SerializedName("Points")
    private int mPoints;
    @SerializedName("Punches")
    private int mPunches;
    @SerializedName("TransactionDateTime")
    private Date mTransactionDateTime;
    @SerializedName("Comments")
    private String mComments;
    /**
     * Latitude and longitude are doubles but altitude is an int, so any fractional altitude must
     * be rounded by the caller before setAltitude.
     */
    @SerializedName("Latitude")
    private double mLatitude;
    @SerializedName("Longitude")
    private double mLongitude;
    @SerializedName("Altitude")
    private int mAltitude;
    @SerializedName("IsManualEntry")
    private boolean mIsManualEntry;
    @SerializedName("TransactionItems")
    private List<TransactionItemDto> mTransactionItems;
    @SerializedName("RedeemedRewardIds")
    private List<String> mRedeemedRewardIds;

    public BigDecimal getAmount()
    {
        return mAmount;
    }

    public void setAmount(BigDecimal amount)
    {
        mAmount = amount;
    }

    public int getPoints()
    {
        return mPoints;
    }

    public void setPoints(int points)
    {
        mPoints = points;
    }

    public int getPunches()
    {
        return mPunches;
    }

    public void setPunches(int punches)
    {
        mPunches = punches;
    }

    public Date getTransactionDateTime()
    {
        return mTransactionDateTime;
    }

    public void setTransactionDateTime(Date transactionDateTime)
    {
        mTransactionDateTime = transactionDateTime;
    }

    public String getComments()
    {
        return mComments;
    }

    public void setComments(String comments)
    {
        mComments = comments;
    }

    public double getLatitude()
    {
        return mLatitude;
    }

    public void setLatitude(double latitude)
    {
        mLatitude = latitude;
    }

    public double getLongitude()
    {
        return mLongitude;
    }

    public void setLongitude(double longitude)
    {
        mLongitude = longitude;
    }

    public int getAltitude()
    {
        return mAltitude;
    }

    public void setAltitude(int altitude)
    {
        mAltitude = altitude;
    }

    public boolean isManualEntry()
    {
        return mIsManualEntry;
    }

    public void setManualEntry(boolean manualEntry)
    {
        mIsManualEntry = manualEntry;
    }

    public List<TransactionItemDto> getTransactionItems()
    {
        return mTransactionItems;
    }

    /**
     * Both list setters keep the caller's list itself, so changes made after setting but before
     * serialization appear in the request.
     */
    public void setTransactionItems(List<TransactionItemDto> transactionItems)
    {
        mTransactionItems = transactionItems;
    }

    public List<String> getRedeemedRewardIds()
    {
        return mRedeemedRewardIds;
    }

    public void setRedeemedRewardIds(List<String> redeemedRewardIds)
    {
        mRedeemedRewardIds = redeemedRewardIds;
    }
}
