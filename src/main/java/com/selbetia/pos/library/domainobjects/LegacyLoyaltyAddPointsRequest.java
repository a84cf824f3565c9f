/*
 * Carries a request to add loyalty points or punches to an account: an amount, a transaction time,
 * comments, a latitude, longitude and altitude, manual-entry and override flags, optional punch
 * and point counts, and the ids of redeemed rewards. It implements Parcelable. writeToParcel
 * writes the fields one after another, and the Parcel constructor, reached through CREATOR, reads
 * them back in the same order. Both sequences must change together. Setters return this so a
 * request can be built in one chained expression.
 */
package com.selbetia.pos.library.domainobjects;

import android.os.Parcel;
import android.os.Parcelable;

import com.selbetia.toolkit.utils.iM3ParcelHelper;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;

/**
 * Final, so the parcel layout below cannot be extended by a subclass that adds its own fields.
 */
public final class LegacyLoyaltyAddPointsRequest implements Parcelable {
    private BigDecimal mAmount;
    private Date mTransactionDateTime;
    private String mComments;
    private double mLatitude;
    private double mLongitude;
    private int mAltitude;
    private boolean mIsManualEntry;
    private boolean mOverride;
    /**
     * Boxed so it can be null, unlike the primitive fields above. Punches and points therefore
     * travel through the helper's Integer-object read/write pair rather than readInt/writeInt.
     */
    private Integer mPunches;
    private Integer mPoints;
    private List<String> mRedeemedRewardIds;

    /**
     * Leaves every object field null, the doubles and the int at 0, and both flags false until
     * setters fill them.
     */
    public LegacyLoyaltyAddPointsRequest() { }

    /**
     * A Parcel carries no field names, only a sequence of values. Each read here must match the
     * write at the same position in writeToParcel. Inserting or reordering one field on only one
     * side shifts every later read onto the wrong bytes.
     */
    public LegacyLoyaltyAddPointsRequest(Parcel parcel) {
        mAmount = iM3ParcelHelper.readBigDecimal(parcel);
        mTransactionDateTime = iM3ParcelHelper.readDate(parcel);
        mComments = parcel.readString();
        mLatitude = parcel.readDouble();
        mLongitude = parcel.readDouble();
        mAltitude = parcel.readInt();
        mIsManualEntry = iM3ParcelHelper.readBoolean(parcel);
        mOverride = iM3ParcelHelper.readBoolean(parcel);
        mPunches = iM3ParcelHelper.readIntegerObject(parcel);
        mPoints = iM3ParcelHelper.readIntegerObject(parcel);
        // createStringArrayList is the counterpart of writeStringList and builds a new list from
        // the entries. A list written as null comes back as null.
        mRedeemedRewardIds = parcel.createStringArrayList();
    }

    /**{@inheritDoc}*/
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order defines the parcel layout and is mirrored exactly by the Parcel constructor
        // above.
        iM3ParcelHelper.writeBigDecimal(dest, mAmount);
        iM3ParcelHelper.writeDate(dest, mTransactionDateTime);
        dest.writeString(mComments);
        dest.writeDouble(mLatitude);
        dest.writeDouble(mLongitude);
        dest.writeInt(mAltitude);
        iM3ParcelHelper.writeBoolean(dest, mIsManualEntry);
        iM3ParcelHelper.writeBoolean(dest, mOverride);
        iM3ParcelHelper.writeIntegerObject(dest, mPunches);
        iM3ParcelHelper.writeIntegerObject(dest, mPoints);
        dest.writeStringList(mRedeemedRewardIds);
    }

    /**{@inheritDoc}*/
    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    /**
     * Android looks up this static field by name to rebuild instances from a Parcel.
     * createFromParcel simply delegates to the Parcel constructor.
     */
    public static final Creator<LegacyLoyaltyAddPointsRequest> CREATOR = new Creator<LegacyLoyaltyAddPointsRequest>() {
        @Override
        public LegacyLoyaltyAddPointsRequest createFromParcel(Parcel parcel) {
            return new LegacyLoyaltyAddPointsRequest(parcel);
        }

        @Override
        public LegacyLoyaltyAddPointsRequest[] newArray(int size) {
            // Returns an array whose slots are all null; the framework fills it.
            return new LegacyLoyaltyAddPointsRequest[size];
        }
    };

    public BigDecimal getAmount() {
        return mAmount;
    }

    /**
     * Returns this so calls chain, e.g. new
     * LegacyLoyaltyAddPointsRequest().setAmount(a).setPoints(5).
     */
    public LegacyLoyaltyAddPointsRequest setAmount(BigDecimal amount) {
        mAmount = amount;
        return this;
    }

    public Date getTransactionDateTime() {
        return mTransactionDateTime;
    }

    public LegacyLoyaltyAddPointsRequest setTransactionDateTime(Date transactionDateTime) {
        mTransactionDateTime = transactionDateTime;
        return this;
    }

    public String getComments() {
        return mComments;
    }

    public LegacyLoyaltyAddPointsRequest setComments(String comments) {
        mComments = comments;
        return this;
    }

    public double getLatitude() {
        return mLatitude;
    }

    public LegacyLoyaltyAddPointsRequest setLatitude(double latitude) {
        mLatitude = latitude;
        return this;
    }

    public double getLongitude() {
        return mLongitude;
    }

    public LegacyLoyaltyAddPointsRequest setLongitude(double longitude) {
        mLongitude = longitude;
        return this;
    }

    public int getAltitude() {
        return mAltitude;
    }

    public LegacyLoyaltyAddPointsRequest setAltitude(int altitude) {
        mAltitude = altitude;
        return this;
    }

    public boolean isManualEntry() {
        return mIsManualEntry;
    }

    public LegacyLoyaltyAddPointsRequest setManualEntry(boolean isManualEntry) {
        mIsManualEntry = isManualEntry;
        return this;
    }

    public boolean isOverride() {
        return mOverride;
    }

    public LegacyLoyaltyAddPointsRequest setOverride(boolean override) {
        mOverride = override;
        return this;
    }

    public Integer getPunches() {
        return mPunches;
    }

    public LegacyLoyaltyAddPointsRequest setPunches(Integer punches) {
        mPunches = punches;
        return this;
    }

    public Integer getPoints() {
        return mPoints;
    }

    public LegacyLoyaltyAddPointsRequest setPoints(Integer points) {
        mPoints = points;
        return this;
    }

    /**
     * Returns the stored list itself, so changes made through it change this request.
     */
    public List<String> getRedeemedRewardIds() {
        return mRedeemedRewardIds;
    }

    public LegacyLoyaltyAddPointsRequest setRedeemedRewardIds(List<String> redeemedRewardIds) {
        mRedeemedRewardIds = redeemedRewardIds;
        return this;
    }

}
