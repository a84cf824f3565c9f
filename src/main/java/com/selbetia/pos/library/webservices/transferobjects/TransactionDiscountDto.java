/*
 * Holds one discount applied to a transaction as an object Gson maps to and from JSON. Each
 * field's @SerializedName gives the JSON key it is read from and written to, so a Java field name
 * and its wire key can differ. The accessors only read and replace fields, with no checks or
 * conversions between them. Primitive fields default to zero when a key is absent, while boxed
 * Integer, Long and Boolean fields stay null, so callers must check those before unboxing.
 */
package com.selbetia.pos.library.webservices.transferobjects;

import com.google.gson.annotations.SerializedName;
import com.selbetia.pos.library.webservices.enums.DiscountLevelType;
import com.selbetia.pos.library.webservices.enums.DiscountMethodType;
import com.selbetia.pos.library.webservices.enums.DiscountMode;
import com.selbetia.pos.library.webservices.enums.DiscountType;

import java.math.BigDecimal;

public class TransactionDiscountDto extends BaseDto {

    /**
     * Primitive long, so a missing "DiscountNumber" key leaves it at 0 rather than null, and a
     * real number of 0 cannot be told apart from an absent one.
     */
    @SerializedName("DiscountNumber")
    private long mDiscountNumber;

    /**
     * Boxed so it can be null, which is how a discount with no parent is held; it is a plain
     * number, and nothing here checks that a discount with that number exists.
     */
    @SerializedName("ParentDiscountNumber")
    private Long mParentDiscountNumber;

    /**
     * Uses the same "TransactionNumber" key as TransactionDto, which links this discount to a
     * transaction only by value; nothing in this class keeps the two in step.
     */
    @SerializedName("TransactionNumber")
    private long mTransactionNumber;

    /**
     * BigDecimal keeps exact decimal digits such as 0.10, but equals also compares scale, so 1.0
     * and 1.00 are unequal under equals and equal under compareTo.
     */
    @SerializedName("Amount")
    private BigDecimal mAmount;

    @SerializedName("DiscountCode")
    private String mDiscountCode;

    @SerializedName("DiscountName")
    private String mDiscountName;

    @SerializedName("DiscountDescription")
    private String mDiscountDescription;

    /**
     * The JSON key ends in "Id" but the field is an enum, so the wire value is converted by Gson's
     * enum handling or any adapter on the Gson instance; with the default handling, a value that
     * matches no constant reads back as null.
     */
    @SerializedName("DiscountTypeId")
    private DiscountType mDiscountType;

    @SerializedName("DiscountLevelTypeId")
    private DiscountLevelType mDiscountLevelType;

    @SerializedName("DiscountMethodTypeId")
    private DiscountMethodType mDiscountMethodType;

    @SerializedName("DiscountModeTypeId")
    private DiscountMode mDiscountMode;

    /**
     * SetAmount and SetPercentage are separate nullable fields, and this class does not choose
     * between them, so the code that reads the discount decides which one applies.
     */
    @SerializedName("SetAmount")
    private BigDecimal mSetAmount;

    @SerializedName("SetPercentage")
    private BigDecimal mSetPercentage;

    @SerializedName("IsLoyaltyReward")
    private Boolean mIsLoyaltyReward;

    @SerializedName("IgnoresDiscountablePolicy")
    private Boolean mIgnoresDiscountablePolicy;

    @SerializedName("SKU")
    private String mSku;

    @SerializedName("DiscountId")
    private Integer mDiscountId;

    /**
     * The key is "SalesPromotionId" while the field and accessors say promotion; renaming the
     * field leaves the wire format alone, but editing the annotation string changes it.
     */
    @SerializedName("SalesPromotionId")
    private Integer mPromotionId;

    @SerializedName("SortValue")
    private Integer mSortValue;

    /**
     * Minimum and maximum item counts are independent nullable Integers, and nothing here requires
     * the minimum to be at most the maximum.
     */
    @SerializedName("MinimumItems")
    private Integer mMinimumItems;

    @SerializedName("MaximumItems")
    private Integer mMaximumItems;

    @SerializedName("AdditionalInfo")
    private String mAdditionalInfo;

    public long getDiscountNumber() {
        return mDiscountNumber;
    }

    public void setDiscountNumber(long discountNumber) {
        mDiscountNumber = discountNumber;
    }

    public Long getParentDiscountNumber() {
        return mParentDiscountNumber;
    }

    public void setParentDiscountNumber(Long parentDiscountNumber) {
        mParentDiscountNumber = parentDiscountNumber;
    }

    public long getTransactionNumber() {
        return mTransactionNumber;
    }

    public void setTransactionNumber(long transactionNumber) {
        mTransactionNumber = transactionNumber;
    }

    public BigDecimal getAmount() {
        return mAmount;
    }

    public void setAmount(BigDecimal amount) {
        mAmount = amount;
    }

    public String getDiscountCode() {
        return mDiscountCode;
    }

    public void setDiscountCode(String discountCode) {
        mDiscountCode = discountCode;
    }

    public String getDiscountName() {
        return mDiscountName;
    }

    public void setDiscountName(String discountName) {
        mDiscountName = discountName;
    }

    public String getDiscountDescription() {
        return mDiscountDescription;
    }

    public void setDiscountDescription(String discountDescription) {
        mDiscountDescription = discountDescription;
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

    public DiscountMethodType getDiscountMethodType() {
        return mDiscountMethodType;
    }

    public void setDiscountMethodType(DiscountMethodType discountMethodType) {
        mDiscountMethodType = discountMethodType;
    }

    public DiscountMode getDiscountMode() {
        return mDiscountMode;
    }

    public void setDiscountMode(DiscountMode discountMode) {
        mDiscountMode = discountMode;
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

    /**
     * Returns the boxed value as stored, so an absent "IsLoyaltyReward" key gives null, and using
     * the result directly in an if statement throws NullPointerException on unboxing.
     */
    public Boolean getLoyaltyReward() {
        return mIsLoyaltyReward;
    }

    public void setLoyaltyReward(Boolean LoyaltyReward) {
        mIsLoyaltyReward = LoyaltyReward;
    }

    public Boolean getIgnoresDiscountablePolicy() {
        return mIgnoresDiscountablePolicy;
    }

    public void setIgnoresDiscountablePolicy(Boolean ignoresDiscountablePolicy) {
        mIgnoresDiscountablePolicy = ignoresDiscountablePolicy;
    }

    public String getSku() {
        return mSku;
    }

    public void setSku(String sku) {
        mSku = sku;
    }

    public Integer getDiscountId() {
        return mDiscountId;
    }

    public void setDiscountId(Integer discountId) {
        mDiscountId = discountId;
    }

    public Integer getPromotionId() {
        return mPromotionId;
    }

    public void setPromotionId(Integer promotionId) {
        mPromotionId = promotionId;
    }

    public Integer getSortValue() {
        return mSortValue;
    }

    public void setSortValue(Integer sortValue) {
        mSortValue = sortValue;
    }

    public Integer getMinimumItems() {
        return mMinimumItems;
    }

    public void setMinimumItems(Integer minimumItems) {
        mMinimumItems = minimumItems;
    }

    public Integer getMaximumItems() {
        return mMaximumItems;
    }

    public void setMaximumItems(Integer maximumItems) {
        mMaximumItems = maximumItems;
    }

    public String getAdditionalInfo() {
        return mAdditionalInfo;
    }

    public void setAdditionalInfo(String additionalInfo) {
        mAdditionalInfo = additionalInfo;
    }
}
