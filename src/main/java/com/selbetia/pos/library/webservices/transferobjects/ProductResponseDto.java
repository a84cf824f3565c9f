/*
 * Holds one product record decoded from JSON, with each field bound to a JSON key by its
 * SerializedName annotation, so a field can be renamed freely but changing an annotation string
 * breaks decoding. Values are reached only through plain getters and setters, which neither check
 * nor copy what they store. compareTo sorts products by name with case ignored, while the equals
 * overload matches on id, so the two give separate answers for the same pair of products.
 */
package com.selbetia.pos.library.webservices.transferobjects;

import com.google.gson.annotations.SerializedName;
import com.selbetia.pos.library.webservices.enums.UnitOfMeasurementType;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;

public class ProductResponseDto extends BaseDto implements Comparable<ProductResponseDto> {

    /**
     * Server-side id, and the only value the equals overload compares; 0 when the JSON has no Id
     * key.
     */
    @SerializedName("Id")
    private int mId;

    @SerializedName("ProductName")
    private String mProductName;

    /**
     * Prices use BigDecimal so decimal amounts stay exact; like every object field here, this is
     * null when its key is absent, so callers must check it before doing arithmetic.
     */
    @SerializedName("UnitPrice")
    private BigDecimal mUnitPrice;

    @SerializedName("IsTaxInherited")
    private boolean mIsTaxInherited;

    /**
     * Gson turns the CreationDateTime text into a Date using whatever date handling the decoding
     * Gson instance was built with.
     */
    @SerializedName("CreationDateTime")
    private Date mCreationDateTime;

    @SerializedName("RevisionDateTime")
    private Date mRevisionDateTime;

    @SerializedName("StationId")
    private int mStationId;

    @SerializedName("MasterPrice")
    private BigDecimal mMasterPrice;

    @SerializedName("OverridePrice")
    private BigDecimal mOverridePrice;

    /**
     * The JSON key is Available, without the Is prefix that the field and its getter carry.
     */
    @SerializedName("Available")
    private boolean mIsAvailable;

    @SerializedName("ProductCode")
    private String mProductCode;

    @SerializedName("Manufacturer")
    private String mManufacturer;

    @SerializedName("Model")
    private String mModel;

    @SerializedName("PartNumber")
    private String mPartNumber;

    @SerializedName("Description")
    private String mDescription;

    @SerializedName("IsDiscountable")
    private boolean mIsDiscountable;

    @SerializedName("IsGiftCard")
    private boolean mIsGiftCard;

    /**
     * Read from the key Active; false both when the server sends false and when the key is
     * missing, and the boolean cannot tell these apart.
     */
    @SerializedName("Active")
    private boolean mIsActive;

    @SerializedName("AllowPartial")
    private boolean mIsAllowPartial;

    /**
     * The key names a type id, but the field holds the UnitOfMeasurementType enum, so decoding
     * depends on how the Gson instance maps that value to the enum.
     */
    @SerializedName("UnitOfMeasurementTypeId")
    private UnitOfMeasurementType mUnitOfMeasurementType;

    @SerializedName("Tare")
    private BigDecimal mTare;

    /**
     * CategoryId, the cached category name and color, and the nested Category object each come
     * from their own key; nothing in this class keeps them in step.
     */
    @SerializedName("CategoryId")
    private int mCategoryId;

    @SerializedName("MessageId")
    private int mMessageId;

    @SerializedName("EnableAmountTimeOfUse")
    private boolean mEnableAmountTimeOfUse;

    @SerializedName("CachedCategoryColor")
    private int mCachedCategoryColor;

    @SerializedName("CachedCategoryName")
    private String mCachedCategoryName;

    /**
     * Like CategoryId, AccountId is held apart from the nested Account object and is never checked
     * against it.
     */
    @SerializedName("AccountId")
    private int mAccountId;

    @SerializedName("ImageUrl")
    private String mImageUrl;

    @SerializedName("IsTrackable")
    private boolean mIsTrackable;

    /**
     * Cost and OverrideCost are separate fields; this class does not choose between them or fall
     * back from one to the other.
     */
    @SerializedName("Cost")
    private BigDecimal mCost;

    @SerializedName("OverrideCost")
    private BigDecimal mOverrideCost;

    /**
     * BigDecimal lets fractional quantities such as 2.5 be held exactly; null if the key is not
     * sent.
     */
    @SerializedName("QuantityOnHand")
    private BigDecimal mQuantityOnHand;

    @SerializedName("CanOrderAhead")
    private boolean mCanOrderAhead;

    @SerializedName("Category")
    private CategoryResponseDto mCategory;

    @SerializedName("Account")
    private AccountResponseDto mAccount;

    /**
     * Modifiers arrive as a JSON array of ModifierResponseDto; the field is null, not an empty
     * list, when the key is missing.
     */
    @SerializedName("Modifiers")
    private List<ModifierResponseDto> mModifiers;

    public int getId() {
        return mId;
    }

    public void setId(int v) {
        mId = v;
    }

    public String getProductName() {
        return mProductName;
    }

    public void setProductName(String v) {
        mProductName = v;
    }

    public BigDecimal getUnitPrice() {
        return mUnitPrice;
    }

    public void setUnitPrice(BigDecimal v) {
        mUnitPrice = v;
    }

    public boolean isTaxInherited() {
        return mIsTaxInherited;
    }

    public void setIsTaxInherited(boolean v) {
        mIsTaxInherited = v;
    }

    public Date getCreationDateTime() {
        return mCreationDateTime;
    }

    public void setCreationDateTime(Date v) {
        mCreationDateTime = v;
    }

    public Date getRevisionDateTime() {
        return mRevisionDateTime;
    }

    public void setRevisionDateTime(Date v) {
        mRevisionDateTime = v;
    }

    public int getStationId() {
        return mStationId;
    }

    public void setStationId(int v) {
        mStationId = v;
    }

    public BigDecimal getMasterPrice() {
        return mMasterPrice;
    }

    public void setMasterPrice(BigDecimal v) {
        mMasterPrice = v;
    }

    public BigDecimal getOverridePrice() {
        return mOverridePrice;
    }

    public void setOverridePrice(BigDecimal v) {
        mOverridePrice = v;
    }

    public boolean isAvailable() {
        return mIsAvailable;
    }

    public void setIsAvailable(boolean v) {
        mIsAvailable = v;
    }

    public String getProductCode() {
        return mProductCode;
    }

    public void setProductCode(String v) {
        mProductCode = v;
    }

    public String getManufacturer() {
        return mManufacturer;
    }

    public void setManufacturer(String v) {
        mManufacturer = v;
    }

    public String getModel() {
        return mModel;
    }

    public void setModel(String v) {
        mModel = v;
    }

    public String getPartNumber() {
        return mPartNumber;
    }

    public void setPartNumber(String v) {
        mPartNumber = v;
    }

    public String getDescription() {
        return mDescription;
    }

    public void setDescription(String v) {
        mDescription = v;
    }

    public boolean isDiscountable() {
        return mIsDiscountable;
    }

    public void setIsDiscountable(boolean v) {
        mIsDiscountable = v;
    }

    public boolean isGiftCard() {
        return mIsGiftCard;
    }

    public void setIsGiftCard(boolean v) {
        mIsGiftCard = v;
    }

    public boolean isActive() {
        return mIsActive;
    }

    public void setIsActive(boolean v) {
        mIsActive = v;
    }

    public boolean isAllowPartial() {
        return mIsAllowPartial;
    }

    public void setAllowPartial(boolean v) {
        mIsAllowPartial = v;
    }

    public UnitOfMeasurementType getUnitOfMeasurementType() {
        return mUnitOfMeasurementType;
    }

    public void setUnitOfMeasurementType(UnitOfMeasurementType v) {
        mUnitOfMeasurementType = v;
    }

    public BigDecimal getTare() {
        return mTare;
    }

    public void setTare(BigDecimal v) {
        mTare = v;
    }

    public int getCategoryId() {
        return mCategoryId;
    }

    public void setCategoryId(int v) {
        mCategoryId = v;
    }

    public int getMessageId() {
        return mMessageId;
    }

    public void setMessageId(int v) {
        mMessageId = v;
    }

    public boolean isEnableAmountTimeOfUse() {
        return mEnableAmountTimeOfUse;
    }

    public void setEnableAmountTimeOfUse(boolean v) {
        mEnableAmountTimeOfUse = v;
    }

    public int getCachedCategoryColor() {
        return mCachedCategoryColor;
    }

    public void setCachedCategoryColor(int v) {
        mCachedCategoryColor = v;
    }

    public String getCachedCategoryName() {
        return mCachedCategoryName;
    }

    public void setCachedCategoryName(String v) {
        mCachedCategoryName = v;
    }

    public int getAccountId() {
        return mAccountId;
    }

    public void setAccountId(int v) {
        mAccountId = v;
    }

    public String getImageUrl() {
        return mImageUrl;
    }

    public void setImageUrl(String v) {
        mImageUrl = v;
    }

    public boolean isTrackable() {
        return mIsTrackable;
    }

    public void setIsTrackable(boolean v) {
        mIsTrackable = v;
    }

    public BigDecimal getCost() {
        return mCost;
    }

    public void setCost(BigDecimal v) {
        mCost = v;
    }

    public BigDecimal getOverrideCost() {
        return mOverrideCost;
    }

    public void setOverrideCost(BigDecimal v) {
        mOverrideCost = v;
    }

    public BigDecimal getQuantityOnHand() {
        return mQuantityOnHand;
    }

    public void setQuantityOnHand(BigDecimal v) {
        mQuantityOnHand = v;
    }

    public boolean isCanOrderAhead() {
        return mCanOrderAhead;
    }

    public void setCanOrderAhead(boolean v) {
        mCanOrderAhead = v;
    }

    public CategoryResponseDto getCategory() {
        return mCategory;
    }

    public void setCategory(CategoryResponseDto v) {
        mCategory = v;
    }

    public AccountResponseDto getAccount() {
        return mAccount;
    }

    public void setAccount(AccountResponseDto v) {
        mAccount = v;
    }

    /**
     * Returns the stored list itself, so any change a caller makes to it shows up in this product.
     */
    public List<ModifierResponseDto> getModifiers() {
        return mModifiers;
    }

    public void setModifiers(List<ModifierResponseDto> v) {
        mModifiers = v;
    }

    /**
     * Orders by product name ignoring case: comparing "apple" with "Banana" sets 'a' against 'b'
     * and returns a negative number, so apple sorts first. Both names must be non-null. Ids play
     * no part, so "Milk" and "MILK" compare as 0 even with different ids.
     */
    @Override
    public int compareTo(ProductResponseDto cmp) {
        return mProductName.compareToIgnoreCase(cmp.mProductName);
    }

    /**
     * Matches on id alone, so two products with id 42 are equal whatever their names; a null
     * argument fails the instanceof test and gives false.
     */
    public boolean equals(ProductResponseDto that) {
        return ((that instanceof ProductResponseDto) && (mId == that.mId));
    }
}
