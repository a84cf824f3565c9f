/*
 * Models one discount applied to a point-of-sale cart and builds it from four sources: a catalog
 * discount definition, a loyalty reward, a saved transaction-level discount, or a saved item-level
 * discount. Each source constructor fills a different subset of fields, so the number, inventory
 * id, amount and link lists may stay at their defaults depending on the source. Links to the items
 * or tenders that receive a share of the discount sit in groups of lists. The constructors here
 * fill each item group one entry at a time, in step. The copy constructor duplicates those lists
 * so the copy can change without touching the source. The object also crosses Android component
 * boundaries as a Parcelable, with writeToParcel and the Parcel constructor reading and writing
 * fields in one fixed order.
 */
package com.selbetia.pos.library.domainobjects;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.selbetia.pos.library.utils.UniqueNumberGenerator;
import com.selbetia.pos.library.webservices.enums.DiscountLevelType;
import com.selbetia.pos.library.webservices.enums.DiscountMethodType;
import com.selbetia.pos.library.webservices.enums.DiscountMode;
import com.selbetia.pos.library.webservices.enums.DiscountType;
import com.selbetia.pos.library.webservices.enums.TransactionType;
import com.selbetia.pos.library.webservices.transferobjects.DiscountDto;
import com.selbetia.pos.library.webservices.transferobjects.RewardDto;
import com.selbetia.pos.library.webservices.transferobjects.TransactionDiscountDto;
import com.selbetia.pos.library.webservices.transferobjects.TransactionItemDiscountDto;
import com.selbetia.toolkit.utils.iM3ParcelHelper;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class CartDiscount implements Parcelable {

	/**
	 * Identifies this discount within a transaction. It stays 0 for discounts built from a catalog
	 * definition or a reward, and the transaction-level constructor rejects values of 0 or less.
	 */
	private long    	 			mDiscountNumber;
	/**
	 * Stays 0 unless a parent is set explicitly or comes from a non-null value on a transaction
	 * discount.
	 */
	private long     				mParentDiscountNumber;
	/**
	 * Defaults to -1. The reward constructor never sets it, and the transaction-level constructor
	 * leaves it at -1 when the saved discount id is null.
	 */
	private int      				mInventoryId      		  			= -1;
	private String          		mName;
	private String   				mCode;
	private String   				mDescription;
	private String   				mSku;
	private DiscountType     		mType;
	private DiscountLevelType 		mLevelType;
	private DiscountMethodType		mMethodType;
	private DiscountMode    		mMode;
	/**
	 * Boxed so that null can mean no limit was given; only the catalog and item-level constructors
	 * set these.
	 */
	private Integer					mMinItems;
	private Integer					mMaxItems;
	/**
	 * The sign depends on the source: negative for sales and positive for refunds when built from
	 * a transaction discount, always positive when built from an item discount, and null from the
	 * catalog and reward constructors.
	 */
	private BigDecimal   			mAmount;
	private BigDecimal 				mSetAmount;
	private BigDecimal 				mSetPercentage;
	private boolean 	 	 		mIsLoyaltyReward;
	private boolean 	 	 		mIgnoresDiscountablePolicy;
	/**
	 * May be null in the field itself, but getAdditionalInfo replaces null with an empty instance.
	 */
	private CartDiscountAdditionalInfo mAdditionalInfo;

	//Parent->child item discounts
	private List<Long>   			mParentItemDiscountNumbers;
	/**
	 * Item discount numbers, item numbers and amounts are appended together by the reward and
	 * item-level constructors, so entry i in each list refers to the same item share.
	 */
	private List<Long>   			mAssociatedItemDiscountNumbers;
	private List<Long>   			mAssociatedItemNumbers;
	private List<BigDecimal>        mAssociatedItemDiscountAmounts;
	//Parent->child tender discounts
	private List<Long>   			mParentTenderDiscountNumbers;
	/**
	 * No constructor in this class fills the tender lists. They only arrive through the add and
	 * set methods, the copy constructor, or a Parcel.
	 */
	private List<Long>   			mAssociatedTenderDiscountNumbers;
	private List<Long>   			mAssociatedTenderNumbers;
	private List<BigDecimal>        mAssociatedTenderDiscountAmounts;


	public CartDiscount() {

	}

	/**
	 * A null argument gives the same state as the no-arg constructor. Scalars, strings, enums and
	 * BigDecimals are shared, which is harmless because those types are immutable. Each list gets
	 * a fresh ArrayList so that later adds on either object stay separate.
	 */
	public CartDiscount(CartDiscount cartDiscount)
	{
		if (cartDiscount != null)
		{
		    mDiscountNumber = cartDiscount.getDiscountNumber();
		    mParentDiscountNumber = cartDiscount.getParentDiscountNumber();
			mInventoryId = cartDiscount.getInventoryId();
			mName = cartDiscount.getName();
			mCode = cartDiscount.getCode();
			mDescription = cartDiscount.getDescription();
			mSku = cartDiscount.getSku();
			mType = cartDiscount.getType();
			mLevelType = cartDiscount.getLevelType();
			mMethodType = cartDiscount.getMethodType();
			mMode = cartDiscount.getMode();
			mMinItems = cartDiscount.getMinItems();
			mMaxItems = cartDiscount.getMaxItems();
			mAmount = cartDiscount.getAmount();
			mSetAmount = cartDiscount.getSetAmount();
			mSetPercentage = cartDiscount.getSetPercentage();
			mIsLoyaltyReward = cartDiscount.isLoyaltyReward();
			mIgnoresDiscountablePolicy = cartDiscount.ignoresDiscountablePolicy();

			// getAdditionalInfo creates an empty info on the source when it has none, so this test
			// always passes and the copy always receives its own info copy.
			if (cartDiscount.getAdditionalInfo() != null)
				mAdditionalInfo = new CartDiscountAdditionalInfo(cartDiscount.getAdditionalInfo());

			if (cartDiscount.getParentItemDiscountNumbers() != null)
			{
				mParentItemDiscountNumbers = new ArrayList<>(cartDiscount.getParentItemDiscountNumbers().size());
				mParentItemDiscountNumbers.addAll(cartDiscount.getParentItemDiscountNumbers());
			}

			if (cartDiscount.getAssociatedItemDiscountNumbers() != null)
			{
				mAssociatedItemDiscountNumbers = new ArrayList<>(cartDiscount.getAssociatedItemDiscountNumbers().size());
				mAssociatedItemDiscountNumbers.addAll(cartDiscount.getAssociatedItemDiscountNumbers());
			}

			if (cartDiscount.getAssociatedItemNumbers() != null)
			{
				mAssociatedItemNumbers = new ArrayList<>(cartDiscount.getAssociatedItemNumbers().size());
				mAssociatedItemNumbers.addAll(cartDiscount.getAssociatedItemNumbers());
			}

			if (cartDiscount.getAssociatedItemDiscountAmounts() != null)
			{
				mAssociatedItemDiscountAmounts = new ArrayList<>(cartDiscount.getAssociatedItemDiscountAmounts().size());
				mAssociatedItemDiscountAmounts.addAll(cartDiscount.getAssociatedItemDiscountAmounts());
			}

			if (cartDiscount.getParentTenderDiscountNumbers() != null)
			{
				mParentTenderDiscountNumbers = new ArrayList<>(cartDiscount.getParentTenderDiscountNumbers().size());
				mParentTenderDiscountNumbers.addAll(cartDiscount.getParentTenderDiscountNumbers());
			}

			if (cartDiscount.getAssociatedTenderDiscountNumbers() != null)
			{
				mAssociatedTenderDiscountNumbers = new ArrayList<>(cartDiscount.getAssociatedTenderDiscountNumbers().size());
				mAssociatedTenderDiscountNumbers.addAll(cartDiscount.getAssociatedTenderDiscountNumbers());
			}

			if (cartDiscount.getAssociatedTenderNumbers() != null)
			{
				mAssociatedTenderNumbers = new ArrayList<>(cartDiscount.getAssociatedTenderNumbers().size());
				mAssociatedTenderNumbers.addAll(cartDiscount.getAssociatedTenderNumbers());
			}

			if (cartDiscount.getAssociatedTenderDiscountAmounts() != null)
			{
				mAssociatedTenderDiscountAmounts = new ArrayList<>(cartDiscount.getAssociatedTenderDiscountAmounts().size());
				mAssociatedTenderDiscountAmounts.addAll(cartDiscount.getAssociatedTenderDiscountAmounts());
			}
		}
	}

	// Custom Cart Discount
	public CartDiscount(DiscountDto discountDto) {
    	// Builds an unsaved discount from a catalog definition. The discount number stays 0, the
    	// amount stays null and the method type is not set, so a caller must fill them before the
    	// discount is stored.
    	setInventoryId(discountDto.getDiscountId());
    	setName(discountDto.getName());
    	setDescription(discountDto.getDescription());
    	setCode(discountDto.getCode());
    	setSku(discountDto.getSku());
    	setType(discountDto.getDiscountType());
    	setLevelType(discountDto.getDiscountLevelType());
		setMinItems(discountDto.getMinimumItems());
		setMaxItems(discountDto.getMaximumItems());
		setLoyaltyReward(false);
    	// Catalog discounts are always built in Discount mode, whatever the definition holds.
    	setMode(DiscountMode.Discount);
    	setSetAmount(discountDto.getSetAmount());
    	setSetPercentage(discountDto.getSetPercentage());
    	CartDiscountAdditionalInfo additionalInfo = new CartDiscountAdditionalInfo();
    	// The open-amount flag comes from whether the amount is entered at time of use.
    	additionalInfo.setOpenAmount(discountDto.isEnableAmountTimeOfUse());
    	setAdditionalInfo(additionalInfo);
    	setIgnoresDiscountablePolicy(discountDto.getIgnoresDiscountablePolicy());
    }

    // Reward Cart Discount
	public CartDiscount(RewardDto rewardDto) {
		// The name falls back in three steps. For example, an empty name with the description
		// "Free coffee" gives "Free coffee", and empty values for both give "Loyalty Reward". The
		// chosen text is also used as the description.
		String discountName = "Loyalty Reward";
		if (!TextUtils.isEmpty(rewardDto.getName())) {
			discountName = rewardDto.getName();
		} else if (!TextUtils.isEmpty(rewardDto.getDescription())) {
			discountName = rewardDto.getDescription();
		}

		// An empty reward id leaves the code null rather than empty.
		if (!TextUtils.isEmpty(rewardDto.getId())) {
			setCode(rewardDto.getId());
		}
		setName(discountName);
		setDescription(discountName);
		setType(rewardDto.getDiscountType());
		setLevelType(rewardDto.getDiscountLevelType());
		setLoyaltyReward(true);
		setMode(rewardDto.getDiscountMode());
		// The reward value becomes the set amount, and the percentage is cleared so that only the
		// fixed amount applies.
		setSetAmount(rewardDto.getValue());
		setSetPercentage(null);

		setMethodType(rewardDto.getDiscountMethodType());

		// Only a positive item number links the reward to an item. It then creates one-element
		// lists holding the item, a new item discount number and a zero starting amount.
		if (rewardDto.getAssociatedItemNumber() > 0) {
			List<Long> associatedItemNumbers = new ArrayList<>();
			associatedItemNumbers.add(rewardDto.getAssociatedItemNumber());
			setAssociatedItemNumbers(associatedItemNumbers);

			// Item-level discount number freshly generated for the associated item
			List<Long> associatedItemDiscountNumbers = new ArrayList<>();
			associatedItemDiscountNumbers.add(UniqueNumberGenerator.next());
			setAssociatedItemDiscountNumbers(associatedItemDiscountNumbers);

			List<BigDecimal> associatedItemDiscountAmounts = new ArrayList<>();
			associatedItemDiscountAmounts.add(BigDecimal.ZERO);
			setAssociatedItemDiscountAmounts(associatedItemDiscountAmounts);
		}
	}

    /**
     * Both checks run before throwing so that the message names every missing field. For example,
     * a discount number of 0 and a transaction number of -3 give "TransactionDiscountDto missing
     * required data: DiscountNumber TransactionNumber". The transaction number is checked but not
     * stored.
     */
    public CartDiscount(TransactionDiscountDto tranDiscountDto, TransactionType transactionType) throws Exception {
		StringBuilder missingData = new StringBuilder();
		if (tranDiscountDto.getDiscountNumber() <= 0) missingData.append(" DiscountNumber");
		if (tranDiscountDto.getTransactionNumber() <= 0) missingData.append(" TransactionNumber");
		if (missingData.length() > 0) throw new IllegalArgumentException("TransactionDiscountDto missing required data:" + missingData.toString());

		setDiscountNumber(tranDiscountDto.getDiscountNumber());
		// Null parent and discount ids are skipped, which keeps the defaults of 0 and -1.
		if (tranDiscountDto.getParentDiscountNumber() != null) setParentDiscountNumber(tranDiscountDto.getParentDiscountNumber());
		if (tranDiscountDto.getDiscountId() != null) setInventoryId(tranDiscountDto.getDiscountId());
    	setName(tranDiscountDto.getDiscountName());
    	setDescription(tranDiscountDto.getDiscountDescription());
    	setCode(tranDiscountDto.getDiscountCode());
    	setSku(tranDiscountDto.getSku());
    	setType(tranDiscountDto.getDiscountType());
    	setLevelType(tranDiscountDto.getDiscountLevelType());
    	setMethodType(tranDiscountDto.getDiscountMethodType());
    	setMode(tranDiscountDto.getDiscountMode());
		// Stored negative for sales, positive for refunds
		BigDecimal amount = tranDiscountDto.getAmount() == null ? BigDecimal.ZERO : tranDiscountDto.getAmount().abs();
		setAmount(transactionType.equals(TransactionType.Refund) ? amount : amount.negate());
    	// Set amount and percentage are kept positive whatever the saved sign, and null stays
    	// null.
    	setSetAmount(tranDiscountDto.getSetAmount() != null ? tranDiscountDto.getSetAmount().abs() : null);
    	setSetPercentage(tranDiscountDto.getSetPercentage() != null ? tranDiscountDto.getSetPercentage().abs() : null);
    	setLoyaltyReward(tranDiscountDto.getLoyaltyReward());
		// A missing flag counts as false.
		setIgnoresDiscountablePolicy(tranDiscountDto.getIgnoresDiscountablePolicy() != null ? tranDiscountDto.getIgnoresDiscountablePolicy() : false);
    	// Additional info is parsed from JSON only when text is present. Otherwise it is left
    	// null, and getAdditionalInfo creates an empty one on first access.
    	if (!TextUtils.isEmpty(tranDiscountDto.getAdditionalInfo()))
    		setAdditionalInfo((CartDiscountAdditionalInfo) new CartDiscountAdditionalInfo().fromJson(tranDiscountDto.getAdditionalInfo()));
    }

    /**
     * Rebuilds one item's share of a discount. Each link list is empty at this point, so each ends
     * up with exactly one entry, while the parent list stays null when no parent number is saved.
     * The parent discount number is not set here.
     */
    public CartDiscount(TransactionItemDiscountDto tranItemDiscountDto) {
    	if (tranItemDiscountDto.getParentItemDiscountNumber() != null)
    		addParentItemDiscountNumber(tranItemDiscountDto.getParentItemDiscountNumber());
		addAssociatedItemDiscountNumber(tranItemDiscountDto.getItemDiscountNumber());
		addAssociatedItemNumber(tranItemDiscountDto.getItemNumber());
		// The list keeps the item amount with its saved sign, while the amount field below is made
		// positive. For example, a saved -2.50 leaves -2.50 in the list and 2.50 in the amount
		// field.
		addAssociatedItemDiscountAmount(tranItemDiscountDto.getAmount());

    	setDiscountNumber(tranItemDiscountDto.getDiscountNumber());
    	setInventoryId(tranItemDiscountDto.getDiscountId());
    	setName(tranItemDiscountDto.getDiscountName());
    	setDescription(tranItemDiscountDto.getDiscountDescription());
    	setCode(tranItemDiscountDto.getDiscountCode());
    	setSku(tranItemDiscountDto.getSku());
    	setType(tranItemDiscountDto.getDiscountType());
    	setLevelType(tranItemDiscountDto.getDiscountLevelType());
    	setMethodType(tranItemDiscountDto.getDiscountMethodType());
    	setMode(tranItemDiscountDto.getDiscountMode());
    	// Unlike the transaction-level constructor, this one does not flip the sign for sales or
    	// refunds.
    	setAmount(tranItemDiscountDto.getAmount().abs());
		setMinItems(tranItemDiscountDto.getMinimumItems());
		setMaxItems(tranItemDiscountDto.getMaximumItems());
		setSetAmount(tranItemDiscountDto.getSetAmount() != null ? tranItemDiscountDto.getSetAmount().abs() : null);
    	setSetPercentage(tranItemDiscountDto.getSetPercentage() != null ? tranItemDiscountDto.getSetPercentage().abs() : null);
    	setLoyaltyReward(tranItemDiscountDto.getLoyaltyReward());
		setIgnoresDiscountablePolicy(tranItemDiscountDto.getIgnoresDiscountablePolicy() != null ? tranItemDiscountDto.getIgnoresDiscountablePolicy() : false);
    }

    /**
     * No file descriptors are written, so there are no special content flags.
     */
    public int describeContents() {
        return 0;
    }

    /**
     * The write order must match the read order in the Parcel constructor exactly, so any new
     * field has to be added at the same position in both places.
     */
    public void writeToParcel(Parcel dest, int flags) {
    	dest.writeLong(mDiscountNumber);
    	dest.writeLong(mParentDiscountNumber);
    	dest.writeInt(mInventoryId);
        dest.writeString(mName);
        dest.writeString(mCode);
        dest.writeString(mDescription);
        dest.writeString(mSku);
        iM3ParcelHelper.writeEnum(dest, mType);
        iM3ParcelHelper.writeEnum(dest, mLevelType);
        iM3ParcelHelper.writeEnum(dest, mMethodType);
        iM3ParcelHelper.writeEnum(dest, mMode);
        iM3ParcelHelper.writeIntegerObject(dest, mMinItems);
        iM3ParcelHelper.writeIntegerObject(dest, mMaxItems);
        iM3ParcelHelper.writeBigDecimal(dest, mAmount);
        iM3ParcelHelper.writeBigDecimal(dest, mSetAmount);
        iM3ParcelHelper.writeBigDecimal(dest, mSetPercentage);
        iM3ParcelHelper.writeBoolean(dest, mIsLoyaltyReward);
        iM3ParcelHelper.writeBoolean(dest, mIgnoresDiscountablePolicy);
        // The additional info is written as a nested Parcelable and may be null.
        dest.writeParcelable(mAdditionalInfo, flags);
        // A null list is written as a null marker. Because the reader always starts with a new
        // empty list, null lists come back empty rather than null.
        dest.writeList(mParentItemDiscountNumbers);
        dest.writeList(mAssociatedItemDiscountNumbers);
        dest.writeList(mAssociatedItemNumbers);
        dest.writeList(mAssociatedItemDiscountAmounts);
        dest.writeList(mParentTenderDiscountNumbers);
        dest.writeList(mAssociatedTenderDiscountNumbers);
        dest.writeList(mAssociatedTenderNumbers);
        dest.writeList(mAssociatedTenderDiscountAmounts);
    }

	/**
	 * Android uses this creator to rebuild instances, and it delegates to the Parcel constructor.
	 */
	public static final Parcelable.Creator<CartDiscount> CREATOR = new Parcelable.Creator<CartDiscount>() {
        public CartDiscount createFromParcel(Parcel in) {
            return new CartDiscount(in);
        }

        public CartDiscount[] newArray(int size) {
            return new CartDiscount[size];
        }
    };

    /**
     * Reads fields back in the same order writeToParcel wrote them. After reading, every link list
     * is non-null.
     */
    public CartDiscount(Parcel in)
    {

    	mDiscountNumber = in.readLong();
    	mParentDiscountNumber = in.readLong();
    	mInventoryId = in.readInt();
        mName = in.readString();
        mCode = in.readString();
        mDescription = in.readString();
        mSku = in.readString();
        mType = iM3ParcelHelper.readEnum(in, DiscountType.class);
        mLevelType = iM3ParcelHelper.readEnum(in, DiscountLevelType.class);
        mMethodType = iM3ParcelHelper.readEnum(in, DiscountMethodType.class);
        mMode = iM3ParcelHelper.readEnum(in, DiscountMode.class);
        mMinItems = iM3ParcelHelper.readIntegerObject(in);
        mMaxItems = iM3ParcelHelper.readIntegerObject(in);
        mAmount = iM3ParcelHelper.readBigDecimal(in);
        mSetAmount = iM3ParcelHelper.readBigDecimal(in);
        mSetPercentage = iM3ParcelHelper.readBigDecimal(in);

        mIsLoyaltyReward = iM3ParcelHelper.readBoolean(in);
		mIgnoresDiscountablePolicy = iM3ParcelHelper.readBoolean(in);

        // The info class's own loader is passed so that the nested Parcelable can be instantiated.
        mAdditionalInfo = in.readParcelable(CartDiscountAdditionalInfo.class.getClassLoader());

        mParentItemDiscountNumbers = new ArrayList<>();
        in.readList(mParentItemDiscountNumbers, null);
		mAssociatedItemDiscountNumbers = new ArrayList<>();
        in.readList(mAssociatedItemDiscountNumbers, null);
		mAssociatedItemNumbers = new ArrayList<>();
        in.readList(mAssociatedItemNumbers, null);
		mAssociatedItemDiscountAmounts = new ArrayList<>();
		in.readList(mAssociatedItemDiscountAmounts, null);
        mParentTenderDiscountNumbers = new ArrayList<>();
        in.readList(mParentTenderDiscountNumbers, null);
		mAssociatedTenderDiscountNumbers = new ArrayList<>();
        in.readList(mAssociatedTenderDiscountNumbers, null);
		mAssociatedTenderNumbers = new ArrayList<>();
        in.readList(mAssociatedTenderNumbers, null);
		mAssociatedTenderDiscountAmounts = new ArrayList<>();
        in.readList(mAssociatedTenderDiscountAmounts, null);
    }

	/**
	 * Never returns null: on first access it creates and keeps an empty info. A later
	 * writeToParcel or copy therefore carries that empty info instead of null.
	 */
	public CartDiscountAdditionalInfo getAdditionalInfo() {
		if (mAdditionalInfo == null) {
			mAdditionalInfo = new CartDiscountAdditionalInfo();
		}
		return mAdditionalInfo;
	}

	// Discount Number
	public long getDiscountNumber() {
		return mDiscountNumber;
	}

	public void setDiscountNumber(long discountNumber) {
		mDiscountNumber = discountNumber;
	}

	// Parent Discount Number
	public long getParentDiscountNumber() {
		return mParentDiscountNumber;
	}

	public void setParentDiscountNumber(long parentDiscountNumber) {
		mParentDiscountNumber = parentDiscountNumber;
	}

    // Inventory Id
	public int getInventoryId() {
		return mInventoryId;
	}

	public void setInventoryId(int inventoryId) {
		mInventoryId = inventoryId;
	}

    // Name
	public String getName() {
		return mName;
	}

	public void setName(String value) {
		mName = value;
	}

    // Code
	public String getCode() {
		return mCode;
	}

	public void setCode(String value) {
		mCode = value;
	}

    // Description
	public String getDescription() {
		return mDescription;
	}

	public void setDescription(String value) {
		mDescription = value;
	}

    // Sku
	public String getSku() {
		return mSku;
	}

	public void setSku(String value) {
		mSku = value;
	}

    // Type
	public DiscountType getType() {
		return mType;
	}

	public void setType(DiscountType value) {
		mType = value;
	}

	// Level Type
	public DiscountLevelType getLevelType() {
		return mLevelType;
	}

	public void setLevelType(DiscountLevelType value) {
		mLevelType = value;
	}

	// Method Type
	public DiscountMethodType getMethodType() {
		return mMethodType;
	}

	public void setMethodType(DiscountMethodType value) {
		mMethodType = value;
	}

    // Mode
	public DiscountMode getMode() {
		return mMode;
	}

	public void setMode(DiscountMode value) {
		mMode = value;
	}

	public Integer getMinItems() {
		return mMinItems;
	}

	public void setMinItems(Integer minItems) {
		mMinItems = minItems;
	}

	public Integer getMaxItems() {
		return mMaxItems;
	}

	public void setMaxItems(Integer maxItems) {
		mMaxItems = maxItems;
	}

    // Amount
	public BigDecimal getAmount() {
		return mAmount;
	}

	/**
	 * No sign normalisation happens here. The caller decides whether the amount is negative or
	 * positive.
	 */
	public void setAmount(BigDecimal value) {
		mAmount = value;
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

	public boolean isLoyaltyReward() {
		return mIsLoyaltyReward;
	}

	public void setLoyaltyReward(boolean loyaltyReward) {
		mIsLoyaltyReward = loyaltyReward;
	}

	public boolean ignoresDiscountablePolicy() {
		return mIgnoresDiscountablePolicy;
	}

	public void setIgnoresDiscountablePolicy(boolean ignoresDiscountablePolicy) {
		mIgnoresDiscountablePolicy = ignoresDiscountablePolicy;
	}

	public void setAdditionalInfo(CartDiscountAdditionalInfo additionalInfo) {
		mAdditionalInfo = additionalInfo;
	}

	/**
	 * Returns the stored list itself, which may be null, so changes made by the caller change this
	 * discount.
	 */
	public List<Long> getParentItemDiscountNumbers() {
		return mParentItemDiscountNumbers;
	}

	public void setParentItemDiscountNumbers(List<Long> parentItemDiscountNumbers) {
		mParentItemDiscountNumbers = parentItemDiscountNumbers;
	}

	/**
	 * Creates the list on first use and appends without checking for duplicates. Used alone, it
	 * does not keep the other item lists in step.
	 */
	public void addParentItemDiscountNumber(long parentItemDiscountNumber) {
		if (mParentItemDiscountNumbers == null) {
			mParentItemDiscountNumbers = new ArrayList<>();
		}
		mParentItemDiscountNumbers.add(parentItemDiscountNumber);
	}

	public List<Long> getAssociatedItemDiscountNumbers() {
		return mAssociatedItemDiscountNumbers;
	}

	public void setAssociatedItemDiscountNumbers(List<Long> associatedItemDiscountNumbers) {
		mAssociatedItemDiscountNumbers = associatedItemDiscountNumbers;
	}

	/**
	 * Like the other add methods, this one appends to its own list only, so the caller must also
	 * add the matching item number and amount to keep the entries aligned.
	 */
	public void addAssociatedItemDiscountNumber(long associatedItemDiscountNumber) {
		if (mAssociatedItemDiscountNumbers == null) {
			mAssociatedItemDiscountNumbers = new ArrayList<>();
		}
		mAssociatedItemDiscountNumbers.add(associatedItemDiscountNumber);
	}

	public List<Long> getAssociatedItemNumbers() {
		return mAssociatedItemNumbers;
	}

	public void setAssociatedItemNumbers(List<Long> associatedItemNumbers) {
		mAssociatedItemNumbers = associatedItemNumbers;
	}

	public void addAssociatedItemNumber(long associatedItemNumber) {
		if (mAssociatedItemNumbers == null) {
			mAssociatedItemNumbers = new ArrayList<>();
		}
		mAssociatedItemNumbers.add(associatedItemNumber);
	}

	public List<BigDecimal> getAssociatedItemDiscountAmounts() {
		return mAssociatedItemDiscountAmounts;
	}

	public void setAssociatedItemDiscountAmounts(List<BigDecimal> associatedItemDiscountAmounts) {
		mAssociatedItemDiscountAmounts = associatedItemDiscountAmounts;
	}

	/**
	 * Null amounts are accepted and stored as they are.
	 */
	public void addAssociatedItemDiscountAmount(BigDecimal associatedItemDiscountAmount) {
		if (mAssociatedItemDiscountAmounts == null) mAssociatedItemDiscountAmounts = new ArrayList<>();
		mAssociatedItemDiscountAmounts.add(associatedItemDiscountAmount);
	}

	/**
	 * Does a linear scan that returns false when the list is null or empty. For example, with
	 * links [12, 40], asking about 40 returns true and asking about 7 returns false.
	 */
	public boolean isAssociatedWithItemNumber(long itemNumber) {
		if (mAssociatedItemNumbers != null) {
			for (long number : mAssociatedItemNumbers) {
				if (number == itemNumber) return true;
			}
		}
		return false;
	}

	/**
	 * Uses the same scan over item discount numbers, so a reward with a generated item discount
	 * number matches only that number.
	 */
	public boolean isAssociatedWithItemDiscountNumber(long itemDiscountNumber) {
		if (mAssociatedItemDiscountNumbers != null) {
			for (long number : mAssociatedItemDiscountNumbers) {
				if (number == itemDiscountNumber) return true;
			}
		}
		return false;
	}

	/**
	 * The tender lists mirror the item lists and also return the stored list, which may be null.
	 */
	public List<Long> getParentTenderDiscountNumbers() {
		return mParentTenderDiscountNumbers;
	}

	public void setParentTenderDiscountNumbers(List<Long> parentTenderDiscountNumbers) {
		mParentTenderDiscountNumbers = parentTenderDiscountNumbers;
	}

	public void addParentTenderDiscountNumber(long parentTenderDiscountNumber) {
		if (mParentTenderDiscountNumbers == null) {
			mParentTenderDiscountNumbers = new ArrayList<>();
		}
		mParentTenderDiscountNumbers.add(parentTenderDiscountNumber);
	}

	public List<Long> getAssociatedTenderDiscountNumbers() {
		return mAssociatedTenderDiscountNumbers;
	}

	public void setAssociatedTenderDiscountNumbers(List<Long> associatedTenderDiscountNumbers) {
		mAssociatedTenderDiscountNumbers = associatedTenderDiscountNumbers;
	}

	public void addAssociatedTenderDiscountNumber(long associatedTenderDiscountNumber) {
		if (mAssociatedTenderDiscountNumbers == null) {
			mAssociatedTenderDiscountNumbers = new ArrayList<>();
		}
		mAssociatedTenderDiscountNumbers.add(associatedTenderDiscountNumber);
	}

	public List<Long> getAssociatedTenderNumbers() {
		return mAssociatedTenderNumbers;
	}

	public void setAssociatedTenderNumbers(List<Long> associatedTenderNumbers) {
		mAssociatedTenderNumbers = associatedTenderNumbers;
	}

	/**
	 * Despite the plural name, this appends one tender number and creates the list first when it
	 * is null.
	 */
	public void addAssociatedTenderNumbers(long associatedTenderNumber) {
		if (mAssociatedTenderNumbers == null) {
			mAssociatedTenderNumbers = new ArrayList<>();
		}
		mAssociatedTenderNumbers.add(associatedTenderNumber);
	}

	public List<BigDecimal> getAssociatedTenderDiscountAmounts() {
		return mAssociatedTenderDiscountAmounts;
	}

	public void setAssociatedTenderDiscountAmounts(List<BigDecimal> associatedTenderDiscountAmounts) {
		mAssociatedTenderDiscountAmounts = associatedTenderDiscountAmounts;
	}

	/**
	 * Creates the amount list on first use and appends without keeping it aligned with the tender
	 * number lists.
	 */
	public void addAssociatedTenderDiscountAmount(BigDecimal associatedTenderDiscountAmount) {
		if (mAssociatedTenderDiscountAmounts == null) mAssociatedTenderDiscountAmounts = new ArrayList<>();
		mAssociatedTenderDiscountAmounts.add(associatedTenderDiscountAmount);
	}
}
