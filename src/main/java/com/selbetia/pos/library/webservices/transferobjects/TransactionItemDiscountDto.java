package com.selbetia.pos.library.webservices.transferobjects;

import com.google.gson.annotations.SerializedName;
import com.selbetia.pos.library.webservices.enums.DiscountLevelType;
import com.selbetia.pos.library.webservices.enums.DiscountMethodType;
import com.selbetia.pos.library.webservices.enums.DiscountMode;
import com.selbetia.pos.library.webservices.enums.DiscountType;

import java.math.BigDecimal;

/**
 * One discount applied to one transaction item. ItemNumber links it to its item, and
 * ParentItemDiscountNumber links a discount added to another discount.
 */
public class TransactionItemDiscountDto extends BaseDto {

	/*
	 * Identifies the discount on a transaction item.
	 */
	@SerializedName("ItemDiscountNumber")
	private long mItemDiscountNumber;

	/*
	 * When adding a discount to a discount, this is the number of the discount this discount was added to.
	 */
	@SerializedName("ParentItemDiscountNumber")
	private Long mParentItemDiscountNumber;

	/*
	 * The number of the parent transaction item.
	 */
	@SerializedName("ItemNumber")
	private long mItemNumber;

	/*
	 * The SKU of the item this discount applies to.
	 */
	@SerializedName("SKU")
	private String mSku;

	/*
	 * The number of the discount this item discount is connected to.
	 */
	@SerializedName("DiscountNumber")
	private long mDiscountNumber;

	/*
	 * The amount that corresponds to this discount.
	 */
	@SerializedName("Amount")
	private BigDecimal mAmount;

	/*
	 * The code of the discount.
	 */
	@SerializedName("DiscountCode")
	private String mDiscountCode;

	/*
	 * The name of the discount.
	 */
	@SerializedName("DiscountName")
	private String mDiscountName;

	/*
	 * The description of the discount.
	 */
	@SerializedName("DiscountDescription")
	private String mDiscountDescription;

	/*
	 * The type of the discount.
	 */
	@SerializedName("DiscountTypeId")
	private DiscountType mDiscountType;

	/*
	 * The discount level type.
	 */
	@SerializedName("DiscountLevelTypeId")
	private DiscountLevelType mDiscountLevelType;

	/*
	 * The manner in which the discount was applied.
	 */
	@SerializedName("DiscountMethodTypeId")
	private DiscountMethodType mDiscountMethodType;

	/*
	 * The discount mode.
	 */
	@SerializedName("DiscountModeTypeId")
	private DiscountMode mDiscountMode;

	/*
	 * The fixed amount of the discount.
	 */
	@SerializedName("SetAmount")
	private BigDecimal mSetAmount;

	/*
	 * The percentage value of the discount.
	 */
	@SerializedName("SetPercentage")
	private BigDecimal mSetPercentage;

	/*
	 * True if it's a loyalty reward.
	 */
	@SerializedName("IsLoyaltyReward")
	private Boolean mIsLoyaltyReward;

	/*
	 * If this is set to true, this discount will be applied even to non-discountable items.
	 */
	@SerializedName("IgnoresDiscountablePolicy")
	private Boolean mIgnoresDiscountablePolicy;

	/*
	 * The ID of the discount.
	 */
	@SerializedName("DiscountId")
	private Integer mDiscountId;

	/*
	 * The ID of the sales promotion this discount applies from.
	 */
	@SerializedName("SalesPromotionId")
	private Integer mPromotionId;

	/*
	 * The mSortValue decides the order of application of discounts.
	 */
	@SerializedName("SortValue")
	private Integer mSortValue;

	/*
	 * The minimum number of qualifying items necessary to apply this promotion.
	 */
	@SerializedName("MinimumItems")
	private Integer mMinimumItems;

	/*
	 * If more than this number of items is added, the discount will no longer apply.
	 */
	@SerializedName("MaximumItems")
	private Integer mMaximumItems;

	/**
	 * Gson creates the object through this constructor. Primitive longs default to 0 and every
	 * boxed or reference field to null when its key is absent.
	 */
	public TransactionItemDiscountDto() {
	}

	/**
	 * Primitive long, so a missing ItemDiscountNumber reads as 0 rather than null.
	 */
	public long getItemDiscountNumber() {
		return mItemDiscountNumber;
	}

	public void setItemDiscountNumber(long pItemDiscountNumber) {
		this.mItemDiscountNumber = pItemDiscountNumber;
	}

	/**
	 * Boxed Long, so null means the discount sits directly on the item rather than on another
	 * discount.
	 */
	public Long getParentItemDiscountNumber() {
		return mParentItemDiscountNumber;
	}

	public void setParentItemDiscountNumber(Long pParentItemDiscountNumber) {
		this.mParentItemDiscountNumber = pParentItemDiscountNumber;
	}

	public long getItemNumber() {
		return mItemNumber;
	}

	public void setItemNumber(long pItemNumber) {
		this.mItemNumber = pItemNumber;
	}

	/**
	 * Primitive long, so 0 is what an absent DiscountNumber turns into.
	 */
	public long getDiscountNumber() {
		return mDiscountNumber;
	}

	public void setDiscountNumber(long pDiscountNumber) {
		this.mDiscountNumber = pDiscountNumber;
	}

	public BigDecimal getAmount() {
		return mAmount;
	}

	public void setAmount(BigDecimal pAmount) {
		this.mAmount = pAmount;
	}

	public String getDiscountCode() {
		return mDiscountCode;
	}

	public void setDiscountCode(String pDiscountCode) {
		this.mDiscountCode = pDiscountCode;
	}

	public String getDiscountName() {
		return mDiscountName;
	}

	public void setDiscountName(String pDiscountName) {
		this.mDiscountName = pDiscountName;
	}

	public String getDiscountDescription() {
		return mDiscountDescription;
	}

	public void setDiscountDescription(String pDiscountDescription) {
		this.mDiscountDescription = pDiscountDescription;
	}

	public DiscountType getDiscountType() {
		return mDiscountType;
	}

	public void setDiscountType(DiscountType pDiscountType) {
		this.mDiscountType = pDiscountType;
	}

	public DiscountLevelType getDiscountLevelType() {
		return mDiscountLevelType;
	}

	public void setDiscountLevelType(DiscountLevelType pDiscountLevelType) {
		this.mDiscountLevelType = pDiscountLevelType;
	}

	public DiscountMethodType getDiscountMethodType() {
		return mDiscountMethodType;
	}

	public void setDiscountMethodType(DiscountMethodType pDiscountMethodType) {
		this.mDiscountMethodType = pDiscountMethodType;
	}

	public DiscountMode getDiscountMode() {
		return mDiscountMode;
	}

	public void setDiscountMode(DiscountMode pDiscountMode) {
		this.mDiscountMode = pDiscountMode;
	}

	/**
	 * The fixed amount of the discount. Whether this or the percentage drives the calculation
	 * depends on the discount's type and mode.
	 */
	public BigDecimal getSetAmount() {
		return mSetAmount;
	}

	public void setSetAmount(BigDecimal pSetAmount) {
		this.mSetAmount = pSetAmount;
	}

	public BigDecimal getSetPercentage() {
		return mSetPercentage;
	}

	public void setSetPercentage(BigDecimal pSetPercentage) {
		this.mSetPercentage = pSetPercentage;
	}

	/**
	 * Boxed Boolean, so it is null when the flag is absent. Assigning it to a boolean or using it
	 * in a condition unboxes it and throws NullPointerException.
	 */
	public Boolean getLoyaltyReward() {
		return mIsLoyaltyReward;
	}

	public void setLoyaltyReward(Boolean pIsLoyaltyReward) {
		this.mIsLoyaltyReward = pIsLoyaltyReward;
	}

	/**
	 * Null when the key is absent. Compare it with Boolean.TRUE.equals rather than unboxing.
	 */
	public Boolean getIgnoresDiscountablePolicy() {
		return mIgnoresDiscountablePolicy;
	}

	public void setIgnoresDiscountablePolicy(Boolean pIgnoresDiscountablePolicy) {
		this.mIgnoresDiscountablePolicy = pIgnoresDiscountablePolicy;
	}

	/**
	 * @return the SKU
	 */
	public String getSku() {
		return mSku;
	}

	/**
	 * @param pSKU the SKU to set
	 */
	public void setSku(String pSKU) {
		mSku = pSKU;
	}

	public Integer getDiscountId() {
		return mDiscountId;
	}

	public void setDiscountId(Integer pDiscountId) {
		mDiscountId = pDiscountId;
	}

	/**
	 * The field is named mPromotionId but maps to the JSON key SalesPromotionId. Keep the key when
	 * renaming either one.
	 */
	public Integer getPromotionId() {
		return mPromotionId;
	}

	public void setPromotionId(Integer pPromotionId) {
		mPromotionId = pPromotionId;
	}

	/**
	 * Discounts are applied in the order of this value. It may be null, so any comparator over it
	 * needs an explicit rule for nulls.
	 */
	public Integer getSortValue() {
		return mSortValue;
	}

	public void setSortValue(Integer pSortValue) {
		mSortValue = pSortValue;
	}

	/**
	 * Null means no minimum item count was sent. It does not mean zero.
	 */
	public Integer getMinimumItems() {
		return mMinimumItems;
	}

	public void setMinimumItems(Integer pMinimumItems) {
		mMinimumItems = pMinimumItems;
	}

	/**
	 * Once the count of qualifying items exceeds this value, the discount no longer applies. Null
	 * means no maximum was sent.
	 */
	public Integer getMaximumItems() {
		return mMaximumItems;
	}

	public void setMaximumItems(Integer pMaximumItems) {
		mMaximumItems = pMaximumItems;
	}
}
