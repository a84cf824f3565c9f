/*
 * Parcelable response describing a customer's standing in a loyalty program. It holds program
 * details, the customer's contact fields, transaction counts and thresholds, and a list of
 * LegacyLoyaltyReward. It implements the base response interface. The success flag is stored, but
 * getError always returns null, so isSuccessful is the only outcome signal. The Parcel constructor
 * reads fields in the order writeToParcel writes them, and the nested rewards are written and
 * rebuilt through LegacyLoyaltyReward's own parcel code and CREATOR. Most setters return this for
 * chaining; setRewardMonetaryValue returns void.
 */
package com.selbetia.pos.library.domainobjects;

import android.os.Parcel;
import android.os.Parcelable;

import com.selbetia.pos.library.constants.enums.LoyaltyProgramType;
import com.selbetia.toolkit.utils.iM3ParcelHelper;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class LegacyLoyaltyConsumerStatusResponse implements Parcelable, LegacyLoyaltyBaseWebServicesResponse {
    /**
     * Kept separate from the payload fields. It is the first value written to and read from the
     * parcel.
     */
    private boolean mSuccessful;

    private String mId;
    private String mDescription;
    private String mRewardDescription;
    private String mImageUrl;
    /**
     * Parcel has no enum method, so the helper writes it, and the class is passed in on read so
     * the constant can be rebuilt.
     */
    private LoyaltyProgramType mProgramType;
    private String mCustomerId;
    private String mCustomerEmailAddress;
    private String mCustomerPrimaryPhone;
    private String mCustomerName;
    /**
     * The BigDecimal amounts and counts go through the helper because Parcel has no BigDecimal
     * method.
     */
    private BigDecimal mMaxTransactionAllowed;
    private BigDecimal mRewardThreshold;
    private BigDecimal mTransactionCount;
    private BigDecimal mCurrentTransactionCount;
    private BigDecimal mRewardMonetaryValue;
    private List<LegacyLoyaltyReward> mRewards;

    /**
     * Leaves every field null and the success flag false until setters fill them.
     */
    public LegacyLoyaltyConsumerStatusResponse() { }

    /**
     * Reads in exactly the write order of writeToParcel; any mismatch shifts all later fields.
     */
    public LegacyLoyaltyConsumerStatusResponse(Parcel parcel) {
        mSuccessful = iM3ParcelHelper.readBoolean(parcel);
        mId = parcel.readString();
        mDescription = parcel.readString();
        mRewardDescription = parcel.readString();
        mImageUrl = parcel.readString();
        mProgramType = iM3ParcelHelper.readEnum(parcel, LoyaltyProgramType.class);
        mCustomerId = parcel.readString();
        mCustomerEmailAddress = parcel.readString();
        mCustomerPrimaryPhone = parcel.readString();
        mCustomerName = parcel.readString();
        mMaxTransactionAllowed = iM3ParcelHelper.readBigDecimal(parcel);
        mRewardThreshold = iM3ParcelHelper.readBigDecimal(parcel);
        mTransactionCount = iM3ParcelHelper.readBigDecimal(parcel);
        mCurrentTransactionCount = iM3ParcelHelper.readBigDecimal(parcel);
        mRewardMonetaryValue = iM3ParcelHelper.readBigDecimal(parcel);
        // readTypedList fills a list it is given rather than returning one, so a fresh ArrayList
        // must exist first. Each entry is built by LegacyLoyaltyReward.CREATOR.
        mRewards = new ArrayList<>();
        parcel.readTypedList(mRewards, LegacyLoyaltyReward.CREATOR);
    }

    /**{@inheritDoc}*/
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order is the parcel layout and must stay mirrored in the Parcel constructor.
        iM3ParcelHelper.writeBoolean(dest, mSuccessful);
        dest.writeString(mId);
        dest.writeString(mDescription);
        dest.writeString(mRewardDescription);
        dest.writeString(mImageUrl);
        iM3ParcelHelper.writeEnum(dest, mProgramType);
        dest.writeString(mCustomerId);
        dest.writeString(mCustomerEmailAddress);
        dest.writeString(mCustomerPrimaryPhone);
        dest.writeString(mCustomerName);
        iM3ParcelHelper.writeBigDecimal(dest, mMaxTransactionAllowed);
        iM3ParcelHelper.writeBigDecimal(dest, mRewardThreshold);
        iM3ParcelHelper.writeBigDecimal(dest, mTransactionCount);
        iM3ParcelHelper.writeBigDecimal(dest, mCurrentTransactionCount);
        iM3ParcelHelper.writeBigDecimal(dest, mRewardMonetaryValue);
        // Each reward is written by its own writeToParcel, so a change to LegacyLoyaltyReward's
        // layout changes this parcel too.
        dest.writeTypedList(mRewards);
    }

    /**{@inheritDoc}*/
    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    /**
     * Android finds this static field by name when unparceling; it delegates to the Parcel
     * constructor.
     */
    public static final Creator<LegacyLoyaltyConsumerStatusResponse> CREATOR = new Creator<LegacyLoyaltyConsumerStatusResponse>() {
        @Override
        public LegacyLoyaltyConsumerStatusResponse createFromParcel(Parcel parcel) {
            return new LegacyLoyaltyConsumerStatusResponse(parcel);
        }

        @Override
        public LegacyLoyaltyConsumerStatusResponse[] newArray(int size) {
            return new LegacyLoyaltyConsumerStatusResponse[size];
        }
    };

    @Override
    public boolean isSuccessful() {
        // Returns whatever was set or unparceled; a new instance reports false.
        return mSuccessful;
    }

    public LegacyLoyaltyConsumerStatusResponse setSuccessful(boolean successful) {
        mSuccessful = successful;
        return this;
    }

    @Override
    public LegacyLoyaltyError getError() {
        // Always null whatever the success flag, so no error detail can be read from this type.
        return null;
    }

    public String getId() {
        return mId;
    }

    public LegacyLoyaltyConsumerStatusResponse setId(String id) {
        mId = id;
        return this;
    }

    public String getDescription() {
        return mDescription;
    }

    public LegacyLoyaltyConsumerStatusResponse setDescription(String description) {
        mDescription = description;
        return this;
    }

    public String getRewardDescription() {
        return mRewardDescription;
    }

    public LegacyLoyaltyConsumerStatusResponse setRewardDescription(String rewardDescription) {
        mRewardDescription = rewardDescription;
        return this;
    }

    public String getImageUrl() {
        return mImageUrl;
    }

    public LegacyLoyaltyConsumerStatusResponse setImageUrl(String imageUrl) {
        mImageUrl = imageUrl;
        return this;
    }

    public LoyaltyProgramType getProgramType() {
        return mProgramType;
    }

    public LegacyLoyaltyConsumerStatusResponse setProgramType(LoyaltyProgramType programType) {
        mProgramType = programType;
        return this;
    }

    public String getCustomerId() {
        return mCustomerId;
    }

    public LegacyLoyaltyConsumerStatusResponse setCustomerId(String customerId) {
        mCustomerId = customerId;
        return this;
    }

    public String getCustomerEmailAddress() {
        return mCustomerEmailAddress;
    }

    public LegacyLoyaltyConsumerStatusResponse setCustomerEmailAddress(String customerEmailAddress) {
        mCustomerEmailAddress = customerEmailAddress;
        return this;
    }

    public String getCustomerPrimaryPhone() {
        return mCustomerPrimaryPhone;
    }

    public LegacyLoyaltyConsumerStatusResponse setCustomerPrimaryPhone(String customerPrimaryPhone) {
        mCustomerPrimaryPhone = customerPrimaryPhone;
        return this;
    }

    public String getCustomerName() {
        return mCustomerName;
    }

    public LegacyLoyaltyConsumerStatusResponse setCustomerName(String customerName) {
        mCustomerName = customerName;
        return this;
    }

    public BigDecimal getMaxTransactionAllowed() {
        return mMaxTransactionAllowed;
    }

    public LegacyLoyaltyConsumerStatusResponse setMaxTransactionAllowed(BigDecimal maxTransactionAllowed) {
        mMaxTransactionAllowed = maxTransactionAllowed;
        return this;
    }

    public BigDecimal getRewardThreshold() {
        return mRewardThreshold;
    }

    public LegacyLoyaltyConsumerStatusResponse setRewardThreshold(BigDecimal rewardThreshold) {
        mRewardThreshold = rewardThreshold;
        return this;
    }

    public BigDecimal getTransactionCount() {
        return mTransactionCount;
    }

    public LegacyLoyaltyConsumerStatusResponse setTransactionCount(BigDecimal transactionCount) {
        mTransactionCount = transactionCount;
        return this;
    }

    public BigDecimal getCurrentTransactionCount() {
        return mCurrentTransactionCount;
    }

    public LegacyLoyaltyConsumerStatusResponse setCurrentTransactionCount(BigDecimal currentTransactionCount) {
        mCurrentTransactionCount = currentTransactionCount;
        return this;
    }

    public BigDecimal getRewardMonetaryValue() {
        return mRewardMonetaryValue;
    }

    /**
     * Returns void, so unlike the other setters it cannot appear inside a call chain.
     */
    public void setRewardMonetaryValue(BigDecimal rewardMonetaryValue) {
        mRewardMonetaryValue = rewardMonetaryValue;
    }

    /**
     * Returns the stored list itself, not a copy; edits through it change this response.
     */
    public List<LegacyLoyaltyReward> getRewards() {
        return mRewards;
    }

    /**
     * Stores the given list reference as is, including null.
     */
    public LegacyLoyaltyConsumerStatusResponse setRewards(List<LegacyLoyaltyReward> rewards) {
        mRewards = rewards;
        return this;
    }
}
