/*
 * Holds one sales promotion decoded from JSON: its identity and text fields, an active flag, three
 * discount enums, item and offer limits, a set amount or percentage, and minimum-order rules. Each
 * field is bound to a JSON key by SerializedName and reached through getters and setters that
 * store values as given. compareTo orders promotions by name with case ignored.
 */
package com.selbetia.pos.library.webservices.transferobjects;

import com.google.gson.annotations.SerializedName;
import com.selbetia.pos.library.webservices.enums.DiscountLevelType;
import com.selbetia.pos.library.webservices.enums.DiscountMethodType;
import com.selbetia.pos.library.webservices.enums.DiscountType;

import java.math.BigDecimal;
import java.util.Date;

public class PromotionDto extends BaseDto implements Comparable<PromotionDto> {

    /**
     * Read from the SalesPromotionId key, which is also the key PromotionProductAssnDto uses to
     * tie products to a promotion.
     */
    @SerializedName("SalesPromotionId")
    private int mPromotionId;

    @SerializedName("RevisionDateTime")
    private Date mRevisionDateTime;

    @SerializedName("Name")
    private String mName;

    @SerializedName("Code")
    private String mCode;

    @SerializedName("Description")
    private String mDescription;

    @SerializedName("IsActive")
    private boolean mIsActive;

    /**
     * SKU is kept as text, separate from both the numeric id and the Code.
     */
    @SerializedName("SKU")
    private String mSku;

    /**
     * The three discount keys carry type ids that are decoded into the DiscountType,
     * DiscountLevelType and DiscountMethodType enums.
     */
    @SerializedName("DiscountTypeId")
    private DiscountType mDiscountType;

    @SerializedName("DiscountLevelTypeId")
    private DiscountLevelType mDiscountLevelType;

    @SerializedName("DiscountMethodTypeId")
    private DiscountMethodType mDiscountMethodType;

    /**
     * The minimum and maximum item counts are plain ints, each 0 when absent; the class does not
     * check that the minimum is at most the maximum.
     */
    @SerializedName("MinimumItems")
    private int mMinimumItems;

    @SerializedName("MaximumItems")
    private int mMaximumItems;

    /**
     * SetAmount and SetPercentage are both stored as given; nothing here decides which one
     * applies.
     */
    @SerializedName("SetAmount")
    private BigDecimal mSetAmount;

    @SerializedName("SetPercentage")
    private BigDecimal mSetPercentage;

    @SerializedName("CanBeCombined")
    private boolean mCanBeCombined;

    /**
     * 0 when MaxOffersPerOrder is missing, which reads the same as a sent value of 0.
     */
    @SerializedName("MaxOffersPerOrder")
    private int mMaxOffersPerOrder;

    /**
     * The flag and MinimumOrderAmount are independent fields: the amount may be set while the flag
     * is false, and the class does not relate them.
     */
    @SerializedName("RequireMinimumPurchase")
    private boolean mRequireMinimumPurchase;

    @SerializedName("MinimumOrderAmount")
    private BigDecimal mMinimumOrderAmount;

    /**
     * Decimal kept exact as BigDecimal; null when the key is absent.
     */
    @SerializedName("VaryingAdditionalOrderAmount")
    private BigDecimal mVaryingAdditionalOrderAmount;

    @SerializedName("DiscountSetId")
    private int mDiscountSetId;

    public int getPromotionId() {
        return mPromotionId;
    }

    public void setPromotionId(int v) {
        mPromotionId = v;
    }

    public Date getRevisionDateTime() {
        return mRevisionDateTime;
    }

    public void setRevisionDateTime(Date v) {
        mRevisionDateTime = v;
    }

    public String getName() {
        return mName;
    }

    public void setName(String v) {
        mName = v;
    }

    public String getCode() {
        return mCode;
    }

    public void setCode(String v) {
        mCode = v;
    }

    public String getDescription() {
        return mDescription;
    }

    public void setDescription(String v) {
        mDescription = v;
    }

    public boolean isActive() {
        return mIsActive;
    }

    public void setActive(boolean v) {
        mIsActive = v;
    }

    public String getSku() {
        return mSku;
    }

    public void setSku(String v) {
        mSku = v;
    }

    public DiscountType getDiscountType() {
        return mDiscountType;
    }

    public void setDiscountType(DiscountType v) {
        mDiscountType = v;
    }

    public DiscountLevelType getDiscountLevelType() {
        return mDiscountLevelType;
    }

    public void setDiscountLevelType(DiscountLevelType v) {
        mDiscountLevelType = v;
    }

    public DiscountMethodType getDiscountMethodType() {
        return mDiscountMethodType;
    }

    public void setDiscountMethodType(DiscountMethodType v) {
        mDiscountMethodType = v;
    }

    public int getMinimumItems() {
        return mMinimumItems;
    }

    public void setMinimumItems(int v) {
        mMinimumItems = v;
    }

    public int getMaximumItems() {
        return mMaximumItems;
    }

    public void setMaximumItems(int v) {
        mMaximumItems = v;
    }

    public BigDecimal getSetAmount() {
        return mSetAmount;
    }

    public void setSetAmount(BigDecimal v) {
        mSetAmount = v;
    }

    public BigDecimal getSetPercentage() {
        return mSetPercentage;
    }

    public void setSetPercentage(BigDecimal v) {
        mSetPercentage = v;
    }

    public boolean isCanBeCombined() {
        return mCanBeCombined;
    }

    public void setCanBeCombined(boolean v) {
        mCanBeCombined = v;
    }

    public int getMaxOffersPerOrder() {
        return mMaxOffersPerOrder;
    }

    public void setMaxOffersPerOrder(int v) {
        mMaxOffersPerOrder = v;
    }

    public boolean isRequireMinimumPurchase() {
        return mRequireMinimumPurchase;
    }

    public void setRequireMinimumPurchase(boolean v) {
        mRequireMinimumPurchase = v;
    }

    public BigDecimal getMinimumOrderAmount() {
        return mMinimumOrderAmount;
    }

    public void setMinimumOrderAmount(BigDecimal v) {
        mMinimumOrderAmount = v;
    }

    public BigDecimal getVaryingAdditionalOrderAmount() {
        return mVaryingAdditionalOrderAmount;
    }

    public void setVaryingAdditionalOrderAmount(BigDecimal v) {
        mVaryingAdditionalOrderAmount = v;
    }

    public int getDiscountSetId() {
        return mDiscountSetId;
    }

    public void setDiscountSetId(int v) {
        mDiscountSetId = v;
    }

    /**
     * Orders by name ignoring case: "Summer" against "spring" matches 's' with 's', then 'u' (117)
     * against 'p' (112) gives a positive result, so spring sorts first. Both names must be
     * non-null.
     */
    @Override
    public int compareTo(PromotionDto cmp) {
        return mName.compareToIgnoreCase(cmp.mName);
    }
}
