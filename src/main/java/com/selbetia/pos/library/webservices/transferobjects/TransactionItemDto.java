/*
 * Holds one line item of a transaction as a plain data carrier that Gson fills from JSON and
 * writes back to JSON, using each field's SerializedName as the key. It links to its transaction
 * through TransactionNumber and to another item through ParentItemNumber. It nests lists of
 * modifiers, item discounts and taxes; each TransactionItemDiscountDto carries an ItemNumber
 * naming the item it belongs to. No method computes anything: every getter returns the stored
 * field and every setter overwrites it. So totals such as Amount, DiscountAmount and
 * SalesTaxAmount hold whatever the sender or caller put there, and nothing keeps them in step with
 * the nested lists.
 */
package com.selbetia.pos.library.webservices.transferobjects;

import com.google.gson.annotations.SerializedName;
import com.selbetia.pos.library.webservices.enums.DiscountLevelType;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;

/**
 * This dto class represents the TransactionItemDto entity of the service.
 */
public class TransactionItemDto extends BaseDto {
	/**
	 * A primitive long, so JSON without ItemNumber leaves it at 0 rather than null. The same holds
	 * for TransactionNumber, and the three boolean flags default to false.
	 */
	@SerializedName("ItemNumber")
	private long mItemNumber;

	@SerializedName("TransactionNumber")
	private long mTransactionNumber;

	/**
	 * A Long rather than a long, so an absent parent stays null. This differs from
	 * TransactionFeeDto, whose getParentFeeNumber turns a null parent into 0L.
	 */
	@SerializedName("ParentItemNumber")
	private Long mParentItemNumber;

	@SerializedName("ProductId")
	private Integer mProductId;

	@SerializedName("ProductCode")
	private String mProductCode;

	@SerializedName("PartNumber")
	private String mPartNumber;

	@SerializedName("Description")
	private String mDescription;

	@SerializedName("CategoryName")
	private String mCategoryName;

	@SerializedName("SubCategoryName")
	private String mSubCategoryName;

	@SerializedName("GroupName")
	private String mGroupName;

	@SerializedName("Cost")
	private BigDecimal mCost;

	/**
	 * Quantities and money are BigDecimal, so a fractional value such as 1.5 comes through the
	 * JSON exactly rather than as a binary approximation.
	 */
	@SerializedName("OrderQuantity")
	private BigDecimal mOrderQuantity;

	/**
	 * The JSON key IsPartialQuantity does not match the field or accessor names. Renaming the
	 * field is harmless, but changing this key breaks the mapping in both directions.
	 */
	@SerializedName("IsPartialQuantity")
	private boolean mIsAllowPartial;

	@SerializedName("RefundedQuantity")
	private BigDecimal mRefundedQuantity;

	@SerializedName("QuantityOnHand")
	private BigDecimal mQuantityOnHand;

	@SerializedName("UnitPrice")
	private BigDecimal mUnitPrice;

	@SerializedName("ModifierAmount")
	private BigDecimal mModifierAmount;

	@SerializedName("SalesTaxAmount")
	private BigDecimal mSalesTaxAmount;

	@SerializedName("DiscountAmount")
	private BigDecimal mDiscountAmount;

	@SerializedName("Amount")
	private BigDecimal mAmount;

	/**
	 * Gson turns the DiscountLevelTypeId value into a DiscountLevelType constant by that enum's
	 * own name mapping. A value that matches no constant is read as null, not as an error.
	 */
	@SerializedName("DiscountLevelTypeId")
	private DiscountLevelType mDiscountLevelType;

	@SerializedName("Comments")
	private String mComments;

	@SerializedName("OriginalAmount")
	private BigDecimal mOriginalAmount;

	@SerializedName("PrintDateTime")
	private Date mPrintDateTime;

	@SerializedName("StationId")
	private Integer mStationId;

	@SerializedName("IsDiscountable")
	private boolean mIsDiscountable;

	@SerializedName("IsGiftCard")
	private boolean mIsGiftCard;

	@SerializedName("IsTrackable")
	private boolean mIsTrackable;

	@SerializedName("AdditionalInfo")
	private String mAdditionalInfo;

	/**
	 * Any of the three nested lists is null when the JSON omits it, so callers must check before
	 * iterating. Gson builds each element as its own DTO.
	 */
	@SerializedName("Modifiers")
	private List<TransactionItemModifierDto> mModifiers;

	@SerializedName("Discounts")
	private List<TransactionItemDiscountDto> mDiscounts;

	@SerializedName("Taxes")
	private List<TransactionItemTaxDto> mTaxes;

	@SerializedName("ImageBlobName")
	private String mImageBlobName;

	/**
	 * Kept as one raw String, unlike the BatchMetaData map on TransactionGroupDto, so any
	 * structure inside it is left to the caller to parse.
	 */
	@SerializedName("MetaData")
	private String mMetaData;


	public long getItemNumber() {
		return mItemNumber;
	}

	public void setItemNumber(long itemNumber) {
		this.mItemNumber = itemNumber;
	}

	public String getCategoryName() {
		return mCategoryName;
	}

	public void setCategoryName(String categoryName) {
		this.mCategoryName = categoryName;
	}

	public String getSubCategoryName() {
		return mSubCategoryName;
	}

	public void setSubCategoryName(String subCategoryName) {
		this.mSubCategoryName = subCategoryName;
	}

	public String getGroupName() {
		return mGroupName;
	}

	public void setGroupName(String groupName) {
		this.mGroupName = groupName;
	}

	public String getDescription() {
		return mDescription;
	}

	public void setDescription(String description) {
		this.mDescription = description;
	}

	public BigDecimal getOrderQuantity() {
		return mOrderQuantity;
	}

	public void setOrderQuantity(BigDecimal orderQuantity) {
		this.mOrderQuantity = orderQuantity;
	}

	/**
	 * Returns the value that travels under the IsPartialQuantity key.
	 */
	public boolean isAllowPartial() {
		return mIsAllowPartial;
	}

	public void setAllowPartial(boolean allowPartial) {
		this.mIsAllowPartial = allowPartial;
	}

	public BigDecimal getRefundedQuantity() {
		return mRefundedQuantity;
	}

	public void setRefundedQuantity(BigDecimal refundedQuantity) {
		this.mRefundedQuantity = refundedQuantity;
	}

	public BigDecimal getUnitPrice() {
		return mUnitPrice;
	}

	public void setUnitPrice(BigDecimal unitPrice) {
		this.mUnitPrice = unitPrice;
	}

	public BigDecimal getModifierAmount() {
		return mModifierAmount;
	}

	public void setModifierAmount(BigDecimal modifierAmount) {
		this.mModifierAmount = modifierAmount;
	}

	public BigDecimal getSalesTaxAmount() {
		return mSalesTaxAmount;
	}

	public void setSalesTaxAmount(BigDecimal salesTaxAmount) {
		this.mSalesTaxAmount = salesTaxAmount;
	}

	public BigDecimal getDiscountAmount() {
		return mDiscountAmount;
	}

	public void setDiscountAmount(BigDecimal discountAmount) {
		this.mDiscountAmount = discountAmount;
	}

	public BigDecimal getAmount() {
		return mAmount;
	}

	public void setAmount(BigDecimal amount) {
		this.mAmount = amount;
	}

	public String getImageBlobName() {
		return mImageBlobName;
	}

	public void setImageBlobName(String imageBlobName) {
		this.mImageBlobName = imageBlobName;
	}

	public String getComments() {
		return mComments;
	}

	public void setComments(String comments) {
		this.mComments = comments;
	}

	public BigDecimal getOriginalAmount() {
		return mOriginalAmount;
	}

	public void setOriginalAmount(BigDecimal originalAmount) {
		this.mOriginalAmount = originalAmount;
	}

	public Date getPrintDateTime() {
		return mPrintDateTime;
	}

	public void setPrintDateTime(Date printDateTime) {
		this.mPrintDateTime = printDateTime;
	}

	public Integer getStationId() {
		return mStationId;
	}

	public void setStationId(Integer stationId) {
		this.mStationId = stationId;
	}

	public boolean isDiscountable() {
		return mIsDiscountable;
	}

	public void setDiscountable(boolean isDiscountable) {
		this.mIsDiscountable = isDiscountable;
	}

	public boolean isGiftCard() {
		return mIsGiftCard;
	}

	public void setGiftCard(boolean isGiftCard) {
		this.mIsGiftCard = isGiftCard;
	}

	public String getMetaData() {
		return mMetaData;
	}

	public void setMetaData(String metaData) {
		this.mMetaData = metaData;
	}

	public long getTransactionNumber() {
		return mTransactionNumber;
	}

	public void setTransactionNumber(long transactionNumber) {
		this.mTransactionNumber = transactionNumber;
	}

	/**
	 * Returns null when the item has no parent, so assigning the result straight to a long throws
	 * NullPointerException on unboxing.
	 */
	public Long getParentItemNumber() {
		return mParentItemNumber;
	}

	public void setParentItemNumber(Long parentItemNumber) {
		this.mParentItemNumber = parentItemNumber;
	}

	public Integer getProductId() {
		return mProductId;
	}

	public void setProductId(Integer productId) {
		this.mProductId = productId;
	}

	public String getProductCode() {
		return mProductCode;
	}

	public void setProductCode(String productCode) {
		this.mProductCode = productCode;
	}

	public String getPartNumber() {
		return mPartNumber;
	}

	public void setPartNumber(String partNumber) {
		this.mPartNumber = partNumber;
	}

	public BigDecimal getCost() {
		return mCost;
	}

	public void setCost(BigDecimal cost) {
		this.mCost = cost;
	}

	public boolean isTrackable() {
		return mIsTrackable;
	}

	public void setTrackable(boolean isTrackable) {
		this.mIsTrackable = isTrackable;
	}

	public BigDecimal getQuantityOnHand() {
		return mQuantityOnHand;
	}

	public void setQuantityOnHand(BigDecimal quantityOnHand) {
		this.mQuantityOnHand = quantityOnHand;
	}

	public String getAdditionalInfo() {
		return mAdditionalInfo;
	}

	public void setAdditionalInfo(String additionalInfo) {
		this.mAdditionalInfo = additionalInfo;
	}

	public DiscountLevelType getDiscountLevelType() {
		return mDiscountLevelType;
	}

	public void setDiscountLevelType(DiscountLevelType discountLevelType) {
		this.mDiscountLevelType = discountLevelType;
	}

	/**
	 * Returns the stored list itself, not a copy, so adding or removing entries through it changes
	 * this item's discounts. The same holds for getModifiers and getTaxes.
	 */
	public List<TransactionItemDiscountDto> getDiscounts() {
		return mDiscounts;
	}

	/**
	 * Stores the caller's list reference, so later changes the caller makes to that list show up
	 * here too. The same holds for setModifiers and setTaxes.
	 */
	public void setDiscounts(List<TransactionItemDiscountDto> discounts) {
		this.mDiscounts = discounts;
	}

	public List<TransactionItemModifierDto> getModifiers() {
		return mModifiers;
	}


	public void setModifiers(List<TransactionItemModifierDto> modifiers) {
		this.mModifiers = modifiers;
	}
	/**
	 * Null if the JSON carried no Taxes array, even when SalesTaxAmount is set, because nothing
	 * derives one from the other.
	 */
	public List<TransactionItemTaxDto> getTaxes() {
		return mTaxes;
	}

	public void setTaxes(List<TransactionItemTaxDto> taxes) {
		this.mTaxes = taxes;
	}
 
}
