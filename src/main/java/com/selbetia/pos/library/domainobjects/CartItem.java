package com.selbetia.pos.library.domainobjects;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.SparseBooleanArray;

import com.selbetia.pos.library.utils.CurrencyFormatter;
import com.selbetia.pos.library.webservices.transferobjects.TransactionItemDto;
import com.selbetia.pos.library.webservices.transferobjects.TransactionItemModifierDto;
import com.selbetia.pos.library.webservices.transferobjects.TransactionItemTaxDto;
import com.selbetia.toolkit.utils.iM3ParcelHelper;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class CartItem implements Parcelable
{

	/* +++++++ MEMBER VARIABLES ++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++ */

	private long                        mItemNumber;
	private long                        mParentItemNumber;
	private BigDecimal                  mQuantity;
	private boolean                     mIsAllowPartial;
	private BigDecimal                  mRefundedQuantity;
	/**
	 * The value -1 marks an item with no inventory product. The DTO constructor keeps it when the
	 * product id is null.
	 */
	private int                         mInventoryId = -1;
	private int                         mCategoryId;
	private String                      mProductCode;
	private String                      mPartNumber;
	private String                      mTitle;
	private BigDecimal                  mUnitPrice;
	private boolean                     mIsDiscountable;
	private boolean                     mIsGiftCard;
	private CartItemAdditionalInfo      mAdditionalInfo;
	private int                         mPrintStationId;
	private Date                        mPrintDateTime;
	private String                      mComments;
	private CartItemMetaData            mMetaData;
	private BigDecimal                  mCost;
	private boolean                     mIsTrackable;
	private List<CartItemModifier>      mModifiers;
	private List<Long>                  mParentItemTaxNumbers;
	private List<Long>                  mAssociatedItemTaxNumbers;
	private List<BigDecimal>            mAssociatedItemTaxAmounts;
	private List<Long>                  mAssociatedDiscountNumbers;
	private List<BigDecimal>            mAssociatedDiscountAmounts;


	/* +++++++ CONSTRUCTORS +++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++ */

	public CartItem(Parcel inputParcel)
	{
		// The read order here must match writeToParcel field for field, because a Parcel carries
		// no field names. Adding, removing or reordering a field on one side without the other
		// shifts every later value.
		mItemNumber = inputParcel.readLong();
		mParentItemNumber = inputParcel.readLong();
		mQuantity = iM3ParcelHelper.readBigDecimal(inputParcel);
		mIsAllowPartial = iM3ParcelHelper.readBoolean(inputParcel);
		mRefundedQuantity = iM3ParcelHelper.readBigDecimal(inputParcel);
		mInventoryId = inputParcel.readInt();
		mCategoryId = inputParcel.readInt();
		mProductCode = inputParcel.readString();
		mPartNumber = inputParcel.readString();
		mTitle = inputParcel.readString();
		mUnitPrice = iM3ParcelHelper.readBigDecimal(inputParcel);
		mIsDiscountable = iM3ParcelHelper.readBoolean(inputParcel);
		mIsGiftCard = iM3ParcelHelper.readBoolean(inputParcel);
		mAdditionalInfo = inputParcel.readParcelable(CartItemAdditionalInfo.class.getClassLoader());
		mPrintStationId = inputParcel.readInt();
		mPrintDateTime = iM3ParcelHelper.readDate(inputParcel);
		mComments = inputParcel.readString();
		mMetaData = inputParcel.readParcelable(CartItemMetaData.class.getClassLoader());
		mCost = iM3ParcelHelper.readBigDecimal(inputParcel);
		mIsTrackable = iM3ParcelHelper.readBoolean(inputParcel);

		// After unparcelling, the modifier list is never null, even when the sender's list was
		// null.
		mModifiers = new ArrayList<>();
		inputParcel.readTypedList(mModifiers, CartItemModifier.CREATOR);

		mParentItemTaxNumbers = new ArrayList<>();
		inputParcel.readList(mParentItemTaxNumbers, null);

		mAssociatedItemTaxNumbers = new ArrayList<>();
		inputParcel.readList(mAssociatedItemTaxNumbers, null);

		// Tax amounts travel as strings, so the BigDecimal value and its scale survive the round
		// trip. For example, "1.50" comes back as 1.50, not 1.5.
		List<String> strings = new ArrayList<>();
		inputParcel.readStringList(strings);
		// After unparcelling, this list and the discount amount list below are never null, even
		// when the sender held null lists.
		mAssociatedItemTaxAmounts = amountsFromString(strings);

		mAssociatedDiscountNumbers =  new ArrayList<>();
		inputParcel.readList(mAssociatedDiscountNumbers, null);

		strings = new ArrayList<>();
		inputParcel.readStringList(strings);
		mAssociatedDiscountAmounts = amountsFromString(strings);
	}

	/**
	 * Default constructor
	 */
	public CartItem()
	{
		super();
	}

	/**
	 * This copy constructor deep-copies the additional info, metadata, date and modifiers, so
	 * edits to the copy do not reach the source. BigDecimal values are immutable and are shared.
	 * The number and amount lists get new ArrayList instances holding the same elements. A null
	 * source leaves every field at its default, with an inventory id of -1.
	 */
	public CartItem(CartItem item)
	{
		if (item != null) {
			mItemNumber = item.getItemNumber();
			mParentItemNumber = item.getParentItemNumber();
			mQuantity = item.getQuantity();
			mIsAllowPartial = item.isAllowPartial();
			mRefundedQuantity = item.getRefundedQuantity();
			mInventoryId = item.getInventoryId();
			mCategoryId = item.getCategoryId();
			mProductCode = item.getProductCode();
			mPartNumber = item.getPartNumber();
			mTitle = item.getTitle();
			mUnitPrice = item.getUnitPrice();
			mIsDiscountable = item.isDiscountable();
			mIsGiftCard = item.isGiftCard();
			// getAdditionalInfo and getMetaData never return null, because they create the object
			// on demand. The copy therefore always gets its own instance, and the source gains one
			// if it had none.
			if (item.getAdditionalInfo() != null) {
				mAdditionalInfo = new CartItemAdditionalInfo(item.getAdditionalInfo());
			}
			mPrintStationId = item.getPrintStationId();
			if (item.getPrintDateTime() != null) {
				mPrintDateTime = new Date(item.getPrintDateTime().getTime());
			}
			mComments = item.getComments();
			if (item.getMetaData() != null) {
				mMetaData = new CartItemMetaData(item.getMetaData());
			}
			mCost = item.getCost();
			mIsTrackable = item.isTrackable();
			if (item.getModifiers() != null) {
				mModifiers = new ArrayList<>(item.getModifiers().size());
				for (CartItemModifier mod : item.getModifiers()) {
					mModifiers.add(new CartItemModifier(mod));
				}
			}
			if (item.getParentItemTaxNumbers() != null) {
				mParentItemTaxNumbers = new ArrayList<>(item.getParentItemTaxNumbers().size());
				mParentItemTaxNumbers.addAll(item.getParentItemTaxNumbers());
			}
			if (item.getAssociatedItemTaxNumbers() != null) {
				mAssociatedItemTaxNumbers = new ArrayList<>(item.getAssociatedItemTaxNumbers().size());
				mAssociatedItemTaxNumbers.addAll(item.getAssociatedItemTaxNumbers());
			}
			if (item.getAssociatedItemTaxAmounts() != null) {
				mAssociatedItemTaxAmounts = new ArrayList<>(item.getAssociatedItemTaxAmounts().size());
				mAssociatedItemTaxAmounts.addAll(item.getAssociatedItemTaxAmounts());
			}
			if (item.getAssociatedDiscountNumbers() != null) {
				mAssociatedDiscountNumbers = new ArrayList<>(item.getAssociatedDiscountNumbers().size());
				mAssociatedDiscountNumbers.addAll(item.getAssociatedDiscountNumbers());
			}
			if (item.getAssociatedDiscountAmounts() != null) {
				mAssociatedDiscountAmounts = new ArrayList<>(item.getAssociatedDiscountAmounts().size());
				mAssociatedDiscountAmounts.addAll(item.getAssociatedDiscountAmounts());
			}
		}
	}

	/**
	 * Builds an item from a transaction DTO. An item or transaction number of zero or less is
	 * rejected before any field is set. A tax entry with a non-positive tax number is rejected
	 * partway through, after earlier taxes have already been added.
	 */
	public CartItem(TransactionItemDto item) throws Exception
	{
		super();

		StringBuilder missingFields = new StringBuilder();

		// Every failing field is collected first, so the message names all missing values at once
		// rather than only the first one.
		if (item.getItemNumber() <= 0) {
			missingFields.append(" ItemNumber");
		}
		if (item.getTransactionNumber() <= 0) {
			missingFields.append(" TransactionNumber");
		}

		if (missingFields.length() > 0) {
			throw new IllegalArgumentException("TransactionItemDto missing required data:" + missingFields.toString());
		}

		setItemNumber(item.getItemNumber());

		if (item.getParentItemNumber() != null) {
			setParentItemNumber(item.getParentItemNumber());
		}

		setQuantity(item.getOrderQuantity());
		setAllowPartial(item.isAllowPartial());
		setRefundedQuantity(item.getRefundedQuantity());

		if (item.getProductId() != null) {
			setInventoryId(item.getProductId());
		}

		setProductCode(item.getProductCode());
		setPartNumber(item.getPartNumber());
		setTitle(item.getDescription());
		setUnitPrice(item.getUnitPrice());

		if (item.getStationId() != null) {
			setPrintStationId(item.getStationId());
		}

		setPrintDateTime(item.getPrintDateTime());
		setComments(item.getComments());
		setDiscountable(item.isDiscountable());
		setGiftCard(item.isGiftCard());
		// Empty or null JSON leaves the metadata unset. The getter then supplies an empty instance
		// on demand.
		if (!TextUtils.isEmpty(item.getMetaData())) {
			CartItemMetaData metaData = (CartItemMetaData) new CartItemMetaData().fromJson(item.getMetaData());
			setMetaData(metaData);
		}
		setTrackable(item.isTrackable());
		setCost(item.getCost());

		// The category id comes only from the additional info JSON. Without that JSON, it stays 0.
		if (!TextUtils.isEmpty(item.getAdditionalInfo())) {
			CartItemAdditionalInfo additionalInfo = (CartItemAdditionalInfo) new CartItemAdditionalInfo().fromJson(item.getAdditionalInfo());
			setAdditionalInfo(additionalInfo);
			if (additionalInfo != null) {
				setCategoryId(additionalInfo.getCategoryId());
			}
		}

		if (item.getModifiers() != null) {
			for (TransactionItemModifierDto m : item.getModifiers()) {
				addModifier(new CartItemModifier(m));
			}
		}

		// The tax numbers and tax amounts are appended together, one pair per tax. This keeps the
		// two lists index-aligned. Parent tax numbers are added only when present, so that list
		// need not line up with the other two.
		if (item.getTaxes() != null) {
			for (TransactionItemTaxDto tax : item.getTaxes()) {
				// missingFields is empty here, because an earlier failure would already have
				// thrown. Any text appended now belongs to this tax alone.
				if (tax.getItemTaxNumber() <= 0) {
					missingFields.append(" ItemTaxNumber");
				}
				if (tax.getItemNumber() <= 0) {
					missingFields.append(" ItemNumber");
				}
				if (tax.getTaxNumber() <= 0) {
					missingFields.append(" TaxNumber");
				}
				if (missingFields.length() > 0) {
					throw new IllegalArgumentException("TransactionItemTaxDto missing required data:" + missingFields.toString());
				}

				addAssociatedItemTaxNumber(tax.getItemTaxNumber());

				if (tax.getParentItemTaxNumber() != null) {
					addParentItemTaxNumber(tax.getParentItemTaxNumber());
				}

				addAssociatedItemTaxAmount(tax.getAmount());
			}
		}
	}

	/* +++++++ ANDROID SPECIFIC METHODS +++++++++++++++++++++++++++++++++++++++++++++++++++++ */

	public static final Parcelable.Creator<CartItem> CREATOR = new Parcelable.Creator<CartItem>() {
		public CartItem createFromParcel(Parcel inputParcel) {
			return new CartItem(inputParcel);
		}

		public CartItem[] newArray(int size) {
			return new CartItem[size];
		}
	};

	public int describeContents() {
		return 0;
	}

	/**
	 * Keep this write order identical to the Parcel constructor's read order. Every field must be
	 * written, including nulls, so the reader stays aligned.
	 */
	public void writeToParcel(Parcel outputParcel, int flags) {
		outputParcel.writeLong(mItemNumber);
		outputParcel.writeLong(mParentItemNumber);
		iM3ParcelHelper.writeBigDecimal(outputParcel, mQuantity);
		iM3ParcelHelper.writeBoolean(outputParcel, mIsAllowPartial);
		iM3ParcelHelper.writeBigDecimal(outputParcel, mRefundedQuantity);
		outputParcel.writeInt(mInventoryId);
		outputParcel.writeInt(mCategoryId);
		outputParcel.writeString(mProductCode);
		outputParcel.writeString(mPartNumber);
		outputParcel.writeString(mTitle);
		iM3ParcelHelper.writeBigDecimal(outputParcel, mUnitPrice);
		iM3ParcelHelper.writeBoolean(outputParcel, mIsDiscountable);
		iM3ParcelHelper.writeBoolean(outputParcel, mIsGiftCard);
		outputParcel.writeParcelable(mAdditionalInfo, flags);
		outputParcel.writeInt(mPrintStationId);
		iM3ParcelHelper.writeDate(outputParcel, mPrintDateTime);
		outputParcel.writeString(mComments);
		outputParcel.writeParcelable(mMetaData, flags);
		iM3ParcelHelper.writeBigDecimal(outputParcel, mCost);
		iM3ParcelHelper.writeBoolean(outputParcel, mIsTrackable);
		outputParcel.writeTypedList(mModifiers);
		outputParcel.writeList(mParentItemTaxNumbers);
		outputParcel.writeList(mAssociatedItemTaxNumbers);
		// The BigDecimal amounts are converted to strings to match amountsFromString on the
		// reading side.
		outputParcel.writeStringList(amountsToString(mAssociatedItemTaxAmounts));
		outputParcel.writeList(mAssociatedDiscountNumbers);
		outputParcel.writeStringList(amountsToString(mAssociatedDiscountAmounts));
	}


	/* +++++++ PUBLIC METHODS ++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++ */

	/**
	 * Get the CartItemAdditionalInfo obj with lazy instantiation
	 *
	 * @return The CartItemAdditionalInfo
	 */
	public CartItemAdditionalInfo getAdditionalInfo() {
		if (mAdditionalInfo == null) {
			mAdditionalInfo = new CartItemAdditionalInfo();
		}
		return mAdditionalInfo;
	}

	/**
	 * Get the value of itemNumber
	 *
	 * @return The value of itemNumber
	 */
	public long getItemNumber()
	{
		return mItemNumber;
	}

	/**
	 * Set the value of itemNumber
	 *
	 * @param itemNumber The new value for itemNumber
	 */
	public void setItemNumber(long itemNumber)
	{
		mItemNumber = itemNumber;
	}

	/**
	 * Get the value of parentItemNumber
	 *
	 * @return The value of parentItemNumber
	 */
	public long getParentItemNumber()
	{
		return mParentItemNumber;
	}

	/**
	 * Set the value of parentItemNumber
	 *
	 * @param parentItemNumber The new value for parentItemNumber
	 */
	public void setParentItemNumber(long parentItemNumber)
	{
		mParentItemNumber = parentItemNumber;
	}

	/**
	 * Get the value of quantity
	 *
	 * @return The value of quantity
	 */
	public BigDecimal getQuantity()
	{
		return mQuantity;
	}

	/**
	 * Set the value of quantity
	 *
	 * @param quantity The new value for quantity
	 */
	public void setQuantity(BigDecimal quantity)
	{
		mQuantity = quantity;
	}

	/**
	 * Get the value of isAllowPartial
	 *
	 * @return The value of isAllowPartial
	 */
	public boolean isAllowPartial()
	{
		return mIsAllowPartial;
	}

	/**
	 * Set the value of isAllowPartial
	 *
	 * @param isAllowPartial The new value for isAllowPartial
	 */
	public void setAllowPartial(boolean isAllowPartial)
	{
		mIsAllowPartial = isAllowPartial;
	}

	/**
	 * Get the value of refundedQuantity
	 *
	 * @return The value of refundedQuantity
	 */
	public BigDecimal getRefundedQuantity()
	{
		return mRefundedQuantity;
	}

	/**
	 * Set the value of refundedQuantity
	 *
	 * @param refundedQuantity The new value for refundedQuantity
	 */
	public void setRefundedQuantity(BigDecimal refundedQuantity)
	{
		mRefundedQuantity = refundedQuantity;
	}

	/**
	 * Get the value of inventoryId
	 *
	 * @return The value of inventoryId
	 */
	public int getInventoryId()
	{
		return mInventoryId;
	}

	/**
	 * Set the value of inventoryId
	 *
	 * @param inventoryId The new value for inventoryId
	 */
	public void setInventoryId(int inventoryId)
	{
		mInventoryId = inventoryId;
	}

	/**
	 * Get the value of categoryId
	 *
	 * @return The value of categoryId
	 */
	public int getCategoryId()
	{
		return mCategoryId;
	}

	/**
	 * Set the value of categoryId
	 *
	 * @param categoryId The new value for categoryId
	 */
	public void setCategoryId(int categoryId)
	{
		mCategoryId = categoryId;
	}

	/**
	 * Get the value of productCode
	 *
	 * @return The value of productCode
	 */
	public String getProductCode()
	{
		return mProductCode;
	}

	/**
	 * Set the value of productCode
	 *
	 * @param productCode The new value for productCode
	 */
	public void setProductCode(String productCode)
	{
		mProductCode = productCode;
	}

	/**
	 * Get the value of partNumber
	 *
	 * @return The value of partNumber
	 */
	public String getPartNumber()
	{
		return mPartNumber;
	}

	/**
	 * Set the value of partNumber
	 *
	 * @param partNumber The new value for partNumber
	 */
	public void setPartNumber(String partNumber)
	{
		mPartNumber = partNumber;
	}

	/**
	 * Get the value of title
	 *
	 * @return The value of title
	 */
	public String getTitle()
	{
		return mTitle;
	}

	/**
	 * Set the value of title
	 *
	 * @param title The new value for title
	 */
	public void setTitle(String title)
	{
		mTitle = title;
	}

	/**
	 * Get the value of unitPrice
	 *
	 * @return The value of unitPrice
	 */
	public BigDecimal getUnitPrice()
	{
		return mUnitPrice;
	}

	/**
	 * Set the value of unitPrice
	 *
	 * @param unitPrice The new value for unitPrice
	 */
	public void setUnitPrice(BigDecimal unitPrice)
	{
		mUnitPrice = unitPrice;
	}

	/**
	 * Get the value of isDiscountable
	 *
	 * @return The value of isDiscountable
	 */
	public boolean isDiscountable()
	{
		return mIsDiscountable;
	}

	/**
	 * Set the value of isDiscountable
	 *
	 * @param isDiscountable The new value for isDiscountable
	 */
	public void setDiscountable(boolean isDiscountable)
	{
		mIsDiscountable = isDiscountable;
	}

	/**
	 * Get the value of isGiftCard
	 *
	 * @return The value of isGiftCard
	 */
	public boolean isGiftCard() {
		return mIsGiftCard;
	}

	/**
	 * Set the value of isGiftCard
	 *
	 * @param isGiftCard The new value for isGiftCard
	 */
	public void setGiftCard(boolean isGiftCard) {
		mIsGiftCard = isGiftCard;
	}

	/**
	 * Set the value of additionalInfo
	 *
	 * @param additionalInfo The new value for additionalInfo
	 */
	public void setAdditionalInfo(CartItemAdditionalInfo additionalInfo) {
		mAdditionalInfo = additionalInfo;
	}

	/**
	 * Get the value of printStationId
	 *
	 * @return The value of printStationId
	 */
	public int getPrintStationId()
	{
		return mPrintStationId;
	}

	/**
	 * Set the value of printStationId
	 *
	 * @param printStation The new value for printStationId
	 */
	public void setPrintStationId(int printStation)
	{
		mPrintStationId = printStation;
	}

	/**
	 * Get the value of printDateTime
	 *
	 * @return The value of printDateTime
	 */
	public Date getPrintDateTime()
	{
		return mPrintDateTime;
	}

	/**
	 * Set the value of printDateTime
	 *
	 * @param printDateTime The new value for printDateTime
	 */
	public void setPrintDateTime(Date printDateTime)
	{
		mPrintDateTime = printDateTime;
	}

	/**
	 * Get the value of comments
	 *
	 * @return The value of comments
	 */
	public String getComments()
	{
		return mComments;
	}

	/**
	 * Set the value of comments
	 *
	 * @param comments The new value for comments
	 */
	public void setComments(String comments)
	{
		mComments = comments;
	}

	/**
	 * Get the value of metaData
	 *
	 * @return The value of metaData
	 */
	public CartItemMetaData getMetaData() {
		// Like getAdditionalInfo, this getter never returns null and stores the instance it
		// creates.
		if (mMetaData == null) {
			mMetaData = new CartItemMetaData();
		}
		return mMetaData;
	}

	/**
	 * Set the value of metaData
	 *
	 * @param metaData The new value for metaData
	 */
	public void setMetaData(CartItemMetaData metaData) {
		mMetaData = metaData;
	}

	/**
	 * Whether or not the product is a trackable product.
	 */
	public boolean isTrackable() {
		return mIsTrackable;
	}

	/**
	 * Set whether or not this is a trackable product.
	 */
	public void setTrackable(boolean trackable) {
		mIsTrackable = trackable;
	}

	/**
	 * Get the value of cost
	 *
	 * @return The value of cost
	 */
	public BigDecimal getCost()
	{
		return mCost;
	}

	/**
	 * Set the value of cost
	 *
	 * @param cost The new value for cost
	 */
	public void setCost(BigDecimal cost)
	{
		mCost = cost;
	}

	/**
	 * Get the value of modifiers
	 *
	 * @return The value of modifiers
	 */
	public List<CartItemModifier> getModifiers()
	{
		return mModifiers;
	}

	/**
	 * Set the value of modifiers
	 *
	 * @param modifiers The new value for modifiers
	 */
	public void setModifiers(List<CartItemModifier> modifiers)
	{
		mModifiers = modifiers;
	}

	/**
	 * Get the value of parentItemTaxNumbers
	 *
	 * @return The value of parentItemTaxNumbers
	 */
	public List<Long> getParentItemTaxNumbers()
	{
		return mParentItemTaxNumbers;
	}

	/**
	 * Set the value of parentItemTaxNumbers
	 *
	 * @param parentItemTaxNumbers The new value for parentItemTaxNumbers
	 */
	public void setParentItemTaxNumbers(List<Long> parentItemTaxNumbers)
	{
		mParentItemTaxNumbers = parentItemTaxNumbers;
	}

	/**
	 * Add a value to parentItemTaxNumbers
	 *
	 * @param parentItemTaxNumbers The new value to add to parentItemTaxNumbers
	 */
	public void addParentItemTaxNumber(long parentItemTaxNumbers)
	{
		// The list is created on first use. Duplicate values are kept as they are.
		if (mParentItemTaxNumbers == null) {
			mParentItemTaxNumbers = new ArrayList<>();
		}
		mParentItemTaxNumbers.add(parentItemTaxNumbers);
	}

	/**
	 * Get the value of associatedItemTaxNumbers
	 *
	 * @return The value of associatedItemTaxNumbers
	 */
	public List<Long> getAssociatedItemTaxNumbers()
	{
		return mAssociatedItemTaxNumbers;
	}

	/**
	 * Set the value of associatedItemTaxNumbers
	 *
	 * @param associatedItemTaxNumbers The new value for associatedItemTaxNumbers
	 */
	public void setAssociatedItemTaxNumbers(List<Long> associatedItemTaxNumbers)
	{
		mAssociatedItemTaxNumbers = associatedItemTaxNumbers;
	}

	/**
	 * Add a value to associatedItemTaxNumbers
	 *
	 * @param associatedItemTaxNumber The value to add to associatedItemTaxNumbers
	 */
	public void addAssociatedItemTaxNumber(long associatedItemTaxNumber) {
		if (mAssociatedItemTaxNumbers == null) {
			mAssociatedItemTaxNumbers = new ArrayList<>();
		}
		mAssociatedItemTaxNumbers.add(associatedItemTaxNumber);
	}

	/**
	 * Get the value of associatedItemTaxAmounts
	 *
	 * @return The value of associatedItemTaxAmounts
	 */
	public List<BigDecimal> getAssociatedItemTaxAmounts()
	{
		return mAssociatedItemTaxAmounts;
	}

	/**
	 * Set the value of associatedItemTaxAmounts
	 *
	 * @param associatedItemTaxAmounts The new value for associatedItemTaxAmounts
	 */
	public void setAssociatedItemTaxAmounts(List<BigDecimal> associatedItemTaxAmounts)
	{
		mAssociatedItemTaxAmounts = associatedItemTaxAmounts;
	}

	/**
	 * Add a value to associatedItemTaxAmounts
	 *
	 * @param associatedItemTaxAmount The value to add to associatedItemTaxAmounts
	 */
	public void addAssociatedItemTaxAmount(BigDecimal associatedItemTaxAmount) {
		if (mAssociatedItemTaxAmounts == null) {
			mAssociatedItemTaxAmounts = new ArrayList<>();
		}
		mAssociatedItemTaxAmounts.add(associatedItemTaxAmount);
	}

	/**
	 * Get the value of associatedDiscountNumbers
	 *
	 * @return The value of associatedDiscountNumbers
	 */
	public List<Long> getAssociatedDiscountNumbers()
	{
		return mAssociatedDiscountNumbers;
	}

	/**
	 * Set the value of associatedDiscountNumbers
	 *
	 * @param associatedDiscountNumbers The new value for associatedDiscountNumbers
	 */
	public void setAssociatedDiscountNumbers(List<Long> associatedDiscountNumbers)
	{
		mAssociatedDiscountNumbers = associatedDiscountNumbers;
	}

	/**
	 * Add a value to associatedDiscountNumbers
	 *
	 * @param associatedDiscountNumbers The new value to add to associatedDiscountNumbers
	 */
	public void addAssociatedDiscountNumber(long associatedDiscountNumbers)
	{
		if (mAssociatedDiscountNumbers == null) {
			mAssociatedDiscountNumbers = new ArrayList<>();
		}
		mAssociatedDiscountNumbers.add(associatedDiscountNumbers);
	}

	/**
	 * Get the value of associatedDiscountAmounts
	 *
	 * @return The value of associatedDiscountAmounts
	 */
	public List<BigDecimal> getAssociatedDiscountAmounts()
	{
		return mAssociatedDiscountAmounts;
	}

	/**
	 * Set the value of associatedDiscountAmounts
	 *
	 * @param associatedDiscountAmounts The new value for associatedDiscountAmounts
	 */
	public void setAssociatedDiscountAmounts(List<BigDecimal> associatedDiscountAmounts)
	{
		mAssociatedDiscountAmounts = associatedDiscountAmounts;
	}

	/**
	 * Add a value to associatedDiscountAmounts
	 *
	 * @param associatedDiscountAmount The value to add to associatedDiscountAmounts
	 */
	public void addAssociatedDiscountAmount(BigDecimal associatedDiscountAmount)
	{
		if (mAssociatedDiscountAmounts == null) {
			mAssociatedDiscountAmounts = new ArrayList<>();
		}
		mAssociatedDiscountAmounts.add(associatedDiscountAmount);
	}

	/**
	 * This returns null for a null list, so a missing list is written as null rather than as an
	 * empty list. Each amount must be non-null, because toString is called on it.
	 */
	private List<String> amountsToString(List<BigDecimal> amounts) {
		List<String> amountsToString = null;
		if (amounts != null) {
			amountsToString = new ArrayList<>();
			for (BigDecimal amount : amounts) {
				amountsToString.add(amount.toString());
			}
		}
		return amountsToString;
	}

	/**
	 * This is the inverse of amountsToString. Every string must be a valid BigDecimal literal, or
	 * the constructor throws NumberFormatException.
	 */
	private List<BigDecimal> amountsFromString(List<String> amounts) {
		List<BigDecimal> amountsFromString = new ArrayList<>();
		for (String amount : amounts) {
			amountsFromString.add(new BigDecimal(amount));
		}
		return amountsFromString;
	}

	/**
	 * Two modifier lists match when they hold the same inventory ids with the same multiplicity,
	 * in any order, and each id in the given list has the same default flag on both sides. For
	 * example, ids [5, 7] and [7, 5] match. Ids [5, 5] and [5] do not match, because the sorted
	 * lists differ in length. A null list counts as empty, so null and an empty list match.
	 */
	public boolean modifiersMatch(List<CartItemModifier> obj) {
		List<Integer> objModsLi = new ArrayList<>();
		List<Integer> thisModsLi = new ArrayList<>();
		SparseBooleanArray objModsSb = new SparseBooleanArray();
		SparseBooleanArray thisModsSb = new SparseBooleanArray();

		if (obj != null) {
			for (CartItemModifier cim : obj) {
				int inventoryId = cim.getInventoryId();
				objModsLi.add(inventoryId);
				objModsSb.put(inventoryId, cim.isDefault());
			}
		}

		if (mModifiers !=  null) {
			for (CartItemModifier itemMod : mModifiers) {
				int inventoryId = itemMod.getInventoryId();
				thisModsLi.add(inventoryId);
				thisModsSb.put(inventoryId, itemMod.isDefault());
			}
		}

		// The flags are checked before the sort, so a flag mismatch returns false early. An id
		// missing on this side reads as false from the SparseBooleanArray. Such a miss is then
		// caught by the list comparison.
		for (int modId: objModsLi) {
			if (objModsSb.get(modId) != thisModsSb.get(modId)) {
				return false;
			}
		}

		// Sorting makes the comparison ignore order while still counting duplicates.
		Collections.sort(objModsLi);
		Collections.sort(thisModsLi);

		return objModsLi.equals(thisModsLi);
	}

	/**
	 * Add a value to modifiers
	 *
	 * @param modifier The new value to add to modifiers
	 */
	public void addModifier(CartItemModifier modifier)
	{
		// The list is created on first use, so callers may add modifiers without initialising it
		// first.
		if (mModifiers == null) {
			mModifiers = new ArrayList<>();
		}
		mModifiers.add(modifier);
	}

	/**
	 * Get the total of the price modifiers
	 *
	 * @return The total of the price modifiers
	 */
	public BigDecimal getModifiersTotal()
	{
		// Modifiers with a null price are skipped. A null or empty list gives zero.
		BigDecimal rtn = BigDecimal.ZERO;
		if (mModifiers != null && mModifiers.size() > 0)
		{
			for (CartItemModifier modifier : mModifiers)
			{
				if (modifier.getUnitPrice() != null) {
					rtn = rtn.add(modifier.getUnitPrice());
				}
			}
		}
		return rtn;
	}

	/**
	 * Get the total of the associated discounts
	 *
	 * @return The total of the associated discounts
	 */
	public BigDecimal getDiscountTotal()
	{
		// The discount amounts are summed as stored, signs included. A null or empty list gives
		// zero, and a null element throws.
		BigDecimal rtn = BigDecimal.ZERO;
		if (mAssociatedDiscountAmounts != null && mAssociatedDiscountAmounts.size() > 0)
		{
			for (BigDecimal discount : mAssociatedDiscountAmounts)
			{
				rtn = rtn.add(discount);
			}
		}
		return rtn;
	}

	/**
	 * Get the total of the associated taxes
	 *
	 * @return The total of the associated taxes
	 */
	public BigDecimal getTaxTotal()
	{
		// A null or empty tax list gives zero, and a null element throws.
		BigDecimal rtn = BigDecimal.ZERO;
		if (mAssociatedItemTaxAmounts != null && mAssociatedItemTaxAmounts.size() > 0)
		{
			for (BigDecimal tax : mAssociatedItemTaxAmounts)
			{
				rtn = rtn.add(tax);
			}
		}
		return rtn;
	}

	/**
	 * Get the price + modifiers
	 *
	 * @return The price + modifiers
	 */
	public BigDecimal getAdjustedPrice() {
		return mUnitPrice.add(getModifiersTotal());
	}

	/**
	 * Get the total of (price + modifiers) * qty
	 *
	 * @return The total of (price + modifiers) * qty
	 */
	public BigDecimal getAdjustedTotalWithModifiers()
	{
		BigDecimal price = getAdjustedPrice();
		if (price != null) {
			price = CurrencyFormatter.normalize(CurrencyFormatter.roundMoney(price.multiply(mQuantity)));
		} else {
			price = BigDecimal.ZERO;
		}
		return price;
	}

	/**
	 * Get the total of (price + modifiers) * qty + discounts
	 *
	 * @return The total of (price + modifiers) * qty + discounts
	 */
	public BigDecimal getAdjustedTotalWithModifiersAndDiscounts()
	{
		BigDecimal price = getAdjustedTotalWithModifiers();
		if (price != null) {
			BigDecimal discount = BigDecimal.ZERO;
			if (mAssociatedDiscountAmounts != null) {
				for (BigDecimal disc : mAssociatedDiscountAmounts) {
					discount = discount.add(disc);
				}
			}
			price = price.add(discount);
			price = CurrencyFormatter.normalize(price);
		} else {
			price = BigDecimal.ZERO;
		}
		return price;
	}

	/**
	 * Get the total (Unit price * quantity)
	 *
	 * @return the total (Unit price * quantity)
	 */
	public BigDecimal getAdjustedTotal()
	{
		return CurrencyFormatter.roundMoney(mUnitPrice.multiply(mQuantity));
	}
}
