/*
 * Parcelable description of one loyalty reward: id, description, image URL, monetary value,
 * discount type and level, points required, and minimum and maximum item counts. writeToParcel and
 * the Parcel constructor must keep the same field order. The same layout is embedded in
 * LegacyLoyaltyConsumerStatusResponse, which writes its rewards with writeTypedList and rebuilds
 * them through this CREATOR. The copy constructor is used by LegacyLoyaltyCustomer to copy its
 * reward set.
 */
package com.selbetia.pos.library.domainobjects;

import android.os.Parcel;
import android.os.Parcelable;

import com.selbetia.pos.library.webservices.enums.DiscountLevelType;
import com.selbetia.pos.library.webservices.enums.DiscountType;
import com.selbetia.toolkit.utils.iM3ParcelHelper;

import java.math.BigDecimal;

public class LegacyLoyaltyReward implements Parcelable {
    private String mId;
    private String mDescription;
    private String mImageUrl;
    private BigDecimal mMonetaryValue;
    private DiscountType mDiscountType;
    private DiscountLevelType mDiscountLevelType;
    /**
     * Boxed so each count can be null; all three go through the helper's Integer-object read/write
     * pair.
     */
    private Integer mPointsRequired;
    private Integer mMinItemCount;
    private Integer mMaxItemCount;

    /**
     * Leaves every field null until setters fill them.
     */
    public LegacyLoyaltyReward() { }

    /**
     * A null source leaves every field null. The copied values are strings, BigDecimal, enums and
     * Integer, all immutable, so setting a field on the copy later never changes the source.
     */
    public LegacyLoyaltyReward(LegacyLoyaltyReward source) {
        if (source != null) {
            mId = source.getId();
            mDescription = source.getDescription();
            mImageUrl = source.getImageUrl();
            mMonetaryValue = source.getMonetaryValue();
            mDiscountType = source.getDiscountType();
            mDiscountLevelType = source.getDiscountLevelType();
            mPointsRequired = source.getPointsRequired();
            mMinItemCount = source.getMinItemCount();
            mMaxItemCount = source.getMaxItemCount();
        }
    }

    /**
     * Reads in exactly the write order of writeToParcel; a mismatch shifts every later field.
     */
    public LegacyLoyaltyReward(Parcel parcel) {
        mId = parcel.readString();
        mDescription = parcel.readString();
        mImageUrl = parcel.readString();
        mMonetaryValue = iM3ParcelHelper.readBigDecimal(parcel);
        // The enum class is passed so the helper can turn the parcelled value back into a
        // constant.
        mDiscountType = iM3ParcelHelper.readEnum(parcel, DiscountType.class);
        mDiscountLevelType = iM3ParcelHelper.readEnum(parcel, DiscountLevelType.class);
        mPointsRequired = iM3ParcelHelper.readIntegerObject(parcel);
        mMinItemCount = iM3ParcelHelper.readIntegerObject(parcel);
        mMaxItemCount = iM3ParcelHelper.readIntegerObject(parcel);
    }

    /**{@inheritDoc}*/
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order is the layout that LegacyLoyaltyConsumerStatusResponse nests for each reward.
        // Changing it here changes that parcel as well.
        dest.writeString(mId);
        dest.writeString(mDescription);
        dest.writeString(mImageUrl);
        iM3ParcelHelper.writeBigDecimal(dest, mMonetaryValue);
        iM3ParcelHelper.writeEnum(dest, mDiscountType);
        iM3ParcelHelper.writeEnum(dest, mDiscountLevelType);
        iM3ParcelHelper.writeIntegerObject(dest, mPointsRequired);
        iM3ParcelHelper.writeIntegerObject(dest, mMinItemCount);
        iM3ParcelHelper.writeIntegerObject(dest, mMaxItemCount);
    }

    /**{@inheritDoc}*/
    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    /**
     * Used by Android when unparceling, and passed to readTypedList by
     * LegacyLoyaltyConsumerStatusResponse; it delegates to the Parcel constructor.
     */
    public static final Creator<LegacyLoyaltyReward> CREATOR = new Creator<LegacyLoyaltyReward>() {
        @Override
        public LegacyLoyaltyReward createFromParcel(Parcel parcel) {
            return new LegacyLoyaltyReward(parcel);
        }

        @Override
        public LegacyLoyaltyReward[] newArray(int size) {
            // Returns an array whose slots are all null for the framework to fill.
            return new LegacyLoyaltyReward[size];
        }
    };

    public String getId() {
        return mId;
    }

    /**
     * Returns this so reward fields can be set in one chained expression.
     */
    public LegacyLoyaltyReward setId(String id) {
        mId = id;
        return this;
    }

    public String getDescription() {
        return mDescription;
    }

    public LegacyLoyaltyReward setDescription(String description) {
        mDescription = description;
        return this;
    }

    public String getImageUrl() {
        return mImageUrl;
    }

    public LegacyLoyaltyReward setImageUrl(String imageUrl) {
        mImageUrl = imageUrl;
        return this;
    }

    public BigDecimal getMonetaryValue() {
        return mMonetaryValue;
    }

    public LegacyLoyaltyReward setMonetaryValue(BigDecimal monetaryValue) {
        mMonetaryValue = monetaryValue;
        return this;
    }

    public DiscountType getDiscountType() {
        return mDiscountType;
    }

    public LegacyLoyaltyReward setDiscountType(DiscountType discountType) {
        mDiscountType = discountType;
        return this;
    }

    public DiscountLevelType getDiscountLevelType() {
        return mDiscountLevelType;
    }

    public LegacyLoyaltyReward setDiscountLevelType(DiscountLevelType discountLevelType) {
        mDiscountLevelType = discountLevelType;
        return this;
    }

    public Integer getPointsRequired() {
        return mPointsRequired;
    }

    public LegacyLoyaltyReward setPointsRequired(Integer pointsRequired) {
        mPointsRequired = pointsRequired;
        return this;
    }

    public Integer getMinItemCount() {
        return mMinItemCount;
    }

    public LegacyLoyaltyReward setMinItemCount(Integer minItemCount) {
        mMinItemCount = minItemCount;
        return this;
    }

    public Integer getMaxItemCount() {
        return mMaxItemCount;
    }

    public LegacyLoyaltyReward setMaxItemCount(Integer maxItemCount) {
        mMaxItemCount = maxItemCount;
        return this;
    }
}
