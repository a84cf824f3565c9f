/*
 * Carries one discount definition to and from JSON through Gson, with each field bound to a fixed
 * key by @SerializedName, so a Java field can be renamed freely but changing a key string breaks
 * the mapping. Getters and setters are the only access to state, and nothing is checked or
 * derived: absent keys leave ints at 0, booleans at false and object fields at null. Instances
 * order by name without regard to case, so lists of discounts can be sorted with Collections.sort
 * or kept in a sorted collection.
 */
package com.selbetia.pos.library.webservices.transferobjects;

import com.google.gson.annotations.SerializedName;
import com.selbetia.pos.library.webservices.enums.DiscountLevelType;
import com.selbetia.pos.library.webservices.enums.DiscountType;

import java.math.BigDecimal;
import java.util.Date;

public class DiscountDto extends BaseDto implements Comparable<DiscountDto> {

    //region Properties
    @SerializedName("DiscountId")
    private int mDiscountId;

    @SerializedName("RevisionDateTime")
    private Date mRevisionDateTime;

    @SerializedName("AccountId")
    private int mAccountId;

    @SerializedName("Name")
    private String mName;

    @SerializedName("Code")
    private String mCode;

    @SerializedName("Description")
    private String mDescription;

    @SerializedName("SKU")
    private String mSku;

    /**
     * The key names an id, but the field holds the DiscountType enum, so what a JSON value becomes
     * depends on how Gson converts that enum; keep the key and the enum in step when changing
     * either.
     */
    @SerializedName("DiscountTypeId")
    private DiscountType mDiscountType;

    @SerializedName("DiscountLevelTypeId")
    private DiscountLevelType mDiscountLevelType;

    /**
     * The minimum and maximum item counts are stored as given, with no check that the minimum
     * stays at or below the maximum, and a missing key reads as 0.
     */
    @SerializedName("MinimumItems")
    private int mMinimumItems;

    @SerializedName("MaximumItems")
    private int mMaximumItems;

    /**
     * SetAmount and SetPercentage are BigDecimal so money and rates avoid binary floating-point
     * rounding; either stays null when its key is missing from the JSON.
     */
    @SerializedName("SetAmount")
    private BigDecimal mSetAmount;

    @SerializedName("SetPercentage")
    private BigDecimal mSetPercentage;

    @SerializedName("EnableAmountTimeOfUse")
    private boolean mEnableAmountTimeOfUse;

    @SerializedName("IgnoresDiscountablePolicy")
    private boolean mIgnoresDiscountablePolicy;
    //endregion

    //region Getter/Setter Methods
    public int getDiscountId() {
        return mDiscountId;
    }

    public void setDiscountId(int discountId) {
        mDiscountId = discountId;
    }

    public Date getRevisionDateTime() {
        return mRevisionDateTime;
    }

    public void setRevisionDateTime(Date revisionDateTime) {
        mRevisionDateTime = revisionDateTime;
    }

    public int getAccountId() {
        return mAccountId;
    }

    public void setAccountId(int accountId) {
        mAccountId = accountId;
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        mName = name;
    }

    public String getCode() {
        return mCode;
    }

    public void setCode(String code) {
        mCode = code;
    }

    public String getDescription() {
        return mDescription;
    }

    public void setDescription(String description) {
        mDescription = description;
    }

    public String getSku() {
        return mSku;
    }

    public void setSku(String sku) {
        mSku = sku;
    }

    public DiscountType getDiscountType() {
        return mDiscountType;
    }

    public void setDiscountType(DiscountType discountType) {
        mDiscountType = discountType;
    }

    public DiscountLevelType getDiscountLevelType() {
        return mDiscountLevelType;
    }

    public void setDiscountLevelType(DiscountLevelType discountLevelType) {
        mDiscountLevelType = discountLevelType;
    }

    public int getMinimumItems() {
        return mMinimumItems;
    }

    public void setMinimumItems(int minimumItems) {
        mMinimumItems = minimumItems;
    }

    public int getMaximumItems() {
        return mMaximumItems;
    }

    public void setMaximumItems(int maximumItems) {
        mMaximumItems = maximumItems;
    }

    public BigDecimal getSetAmount() {
        return mSetAmount;
    }

    public void setSetAmount(BigDecimal setAmount) {
        mSetAmount = setAmount;
    }

    public BigDecimal getSetPercentage() {
        return mSetPercentage;
    }

    public void setSetPercentage(BigDecimal setPercentage) {
        mSetPercentage = setPercentage;
    }

    public boolean isEnableAmountTimeOfUse() {
        return mEnableAmountTimeOfUse;
    }

    public void setEnableAmountTimeOfUse(boolean enableAmountTimeOfUse) {
        mEnableAmountTimeOfUse = enableAmountTimeOfUse;
    }

    public boolean getIgnoresDiscountablePolicy() {
        return mIgnoresDiscountablePolicy;
    }

    public void setIgnoresDiscountablePolicy(boolean ignoresDiscountablePolicy) {
        mIgnoresDiscountablePolicy = ignoresDiscountablePolicy;
    }
    //endregion

    //region System Methods
    @Override
    public int compareTo(DiscountDto discountDto) {
        // Orders by name alone and ignores case: "apple" against "Banana" gives a negative result,
        // and "ABC" against "abc" gives 0, so two discounts whose names differ only in case
        // compare as equal. Both names must be non-null, or compareToIgnoreCase throws
        // NullPointerException.
        return mName.compareToIgnoreCase(discountDto.mName);
    }
    //endregion

}
