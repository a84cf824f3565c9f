/*
 * Holds one location's settings as a web service returns them. Gson fills the object by matching
 * each JSON key in a @SerializedName annotation to its field through reflection, not through the
 * setters. Most members are flags, amounts, text and enum codes; others hold the owning account,
 * its brand, a time-clock configuration and lists of payment, receipt, device and template
 * entries. Each getter and setter only reads or writes one field, so no state is shared beyond the
 * object and calls need no order. A key missing from the JSON leaves booleans false, ints 0, and
 * every BigDecimal, String, enum, list and nested DTO null, so callers must check references
 * before using them.
 */
package com.selbetia.pos.library.webservices.transferobjects;

import com.google.gson.annotations.SerializedName;
import com.selbetia.pos.library.webservices.enums.AvsType;
import com.selbetia.pos.library.webservices.enums.DeviceType;
import com.selbetia.pos.library.webservices.enums.GiftCardProviderType;
import com.selbetia.pos.library.webservices.enums.LoyaltyProviderType;
import com.selbetia.pos.library.webservices.enums.PaymentCardType;
import com.selbetia.pos.library.webservices.enums.PaymentType;
import com.selbetia.pos.library.webservices.enums.ReceiptOption;
import com.selbetia.pos.library.webservices.enums.ReceiptType;
import com.selbetia.pos.library.webservices.enums.TenderProgramType;
import com.selbetia.pos.library.webservices.enums.TenderProgramValueType;
import com.selbetia.pos.library.webservices.enums.TimeZoneType;
import com.selbetia.pos.library.webservices.enums.TipMethod;

import java.math.BigDecimal;
import java.util.List;

/**
 * Instances carry no logic or validation, so any range or consistency rule on these settings is up
 * to whoever reads them.
 */
public class AccountLocationResponseDto extends BaseDto {

	/**
	 * The annotation string is the key on the wire and must match the server's JSON exactly, case
	 * included. Renaming the Java field changes nothing in parsing, but editing the annotation
	 * does.
	 */
	@SerializedName("Id")
	private int mId;
	@SerializedName("Name")
	private String mName;
	/**
	 * BigDecimal keeps the digits exactly as sent, so a rate of 0.0825 arrives as 0.0825 with none
	 * of the rounding a double can add. A missing key gives null here, not zero.
	 */
	@SerializedName("TaxRate")
	private BigDecimal mTaxRate;
	@SerializedName("ReceiptHeader")
	private String mReceiptHeader;
	@SerializedName("ReceiptFooter")
	private String mReceiptFooter;
	@SerializedName("ReceiptContactInfo")
	private String mReceiptContactInfo;
	/**
	 * As a primitive boolean this reads false when the key is absent, which cannot be told apart
	 * from an explicit false sent by the server.
	 */
	@SerializedName("AllowSignOnScreen")
	private boolean mAllowSignOnScreen;
	@SerializedName("ReceiptThreshold")
	private BigDecimal mReceiptThreshold;
	@SerializedName("AdUrl")
	private String mAdUrl;
	@SerializedName("SplashUrl")
	private String mSplashUrl;
	/**
	 * The JSON key is "LogoUrl" while the field and its accessors say receipt logo; only the
	 * annotation decides which value lands here.
	 */
	@SerializedName("LogoUrl")
	private String mReceiptLogoUrl;
	@SerializedName("StreetAddress1")
	private String mStreetAddress1;
	@SerializedName("StreetAddress2")
	private String mStreetAddress2;
	@SerializedName("City")
	private String mCity;
	@SerializedName("State")
	private String mState;
	@SerializedName("Zip")
	private String mZip;
	@SerializedName("Phone")
	private String mPhone;
	/**
	 * Enum fields are parsed by Gson's enum handling or by whatever adapters the Gson instance has
	 * registered. With Gson's default enum adapter, a value that matches no constant leaves the
	 * field null rather than failing the parse.
	 */
	@SerializedName("AVS")
	private AvsType mAvsType;
	@SerializedName("TrackInventory")
	private boolean mTrackInventory;
	@SerializedName("AllowSalesWithNoQoH")
	private boolean mAllowSalesWithNoQoH;
	@SerializedName("LowQuantityThreshold")
	private BigDecimal mLowQuantityThreshold;
	/**
	 * The key ends in "TypeId" but the field holds an enum, so how the server's value becomes a
	 * constant depends on the enum type or the Gson setup, not on this class.
	 */
	@SerializedName("LoyaltyProviderTypeId")
	private LoyaltyProviderType mLoyaltyProviderType;
	@SerializedName("GiftCardProviderTypeId")
	private GiftCardProviderType mGiftCardProviderType;
	@SerializedName("ExternalLoyaltyMerchantId")
	private String mExternalLoyaltyMerchantId;
	@SerializedName("IsGatewayEnabled")
	private boolean mIsGatewayEnabled;
	@SerializedName("AllowForcedAuth")
	private boolean mAllowForcedAuth;
	@SerializedName("TipMethodId")
	private TipMethod mTipMethod;
	@SerializedName("AllowManualCardEntry")
	private boolean mAllowManualCardEntry;
	@SerializedName("TimeZoneId")
	private TimeZoneType mTimeZone;
	@SerializedName("RequireCheckoutOrderInfo")
	private boolean mRequiresCheckoutOrderInfo;
	@SerializedName("ShowLoyaltyPrompt")
	private boolean mShowLoyaltyPromptOnCheckout;
	/**
	 * Plain int, so 0 stands for both "sent as 0" and "not sent".
	 */
	@SerializedName("Version")
	private int mVersion;
	@SerializedName("AccountId")
	private int mAccountId;
	@SerializedName("HelpUrl")
	private String mHelpUrl;
	@SerializedName("AllowScreenLockPIN")
	private boolean mAllowScreenLockPin;
	/**
	 * The nested account is an AccountResponseDto, whose own locations list holds objects of this
	 * class, so the two types can nest inside each other as deep as the JSON goes.
	 */
	@SerializedName("Account")
	private AccountResponseDto mAccount;
	@SerializedName("Brand")
	private BrandResponseDto mBrand;

	/**
	 * Lists are parsed element by element into the declared type. An absent key leaves null, while
	 * an empty JSON array gives an empty list, so code that treats the two alike must test for
	 * both.
	 */
	@SerializedName("PaymentTypes")
	private List<PaymentType> mPaymentTypes;
	@SerializedName("PaymentCardTypes")
	private List<PaymentCardType> mPaymentCardTypes;
	@SerializedName("ReceiptTypes")
	private List<ReceiptType> mReceiptTypes;

	@SerializedName("TimeclockConfiguration")
	private TimeClockConfigurationResponseDto mTimeClockConfiguration;

	@SerializedName("EnableAdHocItemTaxFree")
	private boolean mIsManualTaxFreeItemEnabled;
	@SerializedName("EnableOrderTaxExempt")
	private boolean mIsEnableOrderTaxExempt;

	@SerializedName("EnablePINLogin")
	private boolean mIsEnablePinLogin;
	@SerializedName("TerminalProcessing")
	private boolean mIsTerminalGiftCardProcessing;
	@SerializedName("IsGiftEnabled")
	private boolean mIsGiftCardEnabled;
	@SerializedName("DismissReceipt")
	private boolean mIsDismissReceipt;
	@SerializedName("AllowSplitBalance")
	private boolean mAllowSplitBalance;
	@SerializedName("ReceiptShowUsername")
	private boolean mIsShowUserNameOnReceipt;
	/**
	 * Held as the raw string from the response; nothing here parses or checks it.
	 */
	@SerializedName("CloudAmqpConnection")
	private String mCloudAmqpConnection;
	/**
	 * A day count as sent; 0 if the key is missing.
	 */
	@SerializedName("InactivityThresholdDays")
	private int mInactivityThresholdDays;
	@SerializedName("DeviceTypes")
	private List<DeviceType> mAssociatedDeviceTypes;
	@SerializedName("SupportedHardwareIds")
	private List<Integer> mSupportedHardwareIds;
	@SerializedName("CurrentTosVersion")
	private int mCurrentTosVersion;


	@SerializedName("ReceiptOptionId")
	private ReceiptOption mReceiptOption;

	/**
	 * The NCACD keys fill the five tender-program fields below; the annotations, not the field
	 * names, must track any change on the server side.
	 */
	@SerializedName("NCACDName")
	private String mTenderProgramName;
	@SerializedName("NCACDTypeId")
	private TenderProgramType mTenderProgramType;
	@SerializedName("NCACDValueTypeId")
	private TenderProgramValueType mTenderProgramValueType;
	/**
	 * Like the other BigDecimal fields, scale is kept as sent, so BigDecimal.equals treats 5.0 and
	 * 5.00 as different while compareTo treats them as equal.
	 */
	@SerializedName("NCACDValue")
	private BigDecimal mTenderProgramValue;
	@SerializedName("IsNCACDRefundable")
	private boolean mTenderProgramRefundable;

	@SerializedName("EnableTrainingMode")
	private boolean mEnableTrainingMode;
	@SerializedName("EnableCashRefund")
	private boolean mIsEnableCashRefund;
	@SerializedName("EnableOpenRefund")
	private boolean mIsEnableOpenRefund;
	@SerializedName("EnableQuickSaleMode")
	private boolean mIsEnableQuickSaleMode;

	@SerializedName("AgencyRegisterTemplates")
	private List<AgencyRegisterTemplateDto> mAgencyRegisterTemplates;

	public int getId() {
		return mId;
	}

	public void setId(int id) {
		mId = id;
	}

	public String getName() {
		return mName;
	}

	public void setName(String name) {
		mName = name;
	}

	public BigDecimal getTaxRate() {
		return mTaxRate;
	}

	/**
	 * Stores the value as given, with no scale change or null check; compare rates with compareTo,
	 * since 0.08 and 0.080 are not equal under equals.
	 */
	public void setTaxRate(BigDecimal taxRate) {
		mTaxRate = taxRate;
	}

	public String getReceiptHeader() {
		return mReceiptHeader;
	}

	public void setReceiptHeader(String receiptHeader) {
		mReceiptHeader = receiptHeader;
	}

	public String getReceiptFooter() {
		return mReceiptFooter;
	}

	public void setReceiptFooter(String receiptFooter) {
		mReceiptFooter = receiptFooter;
	}

	public String getReceiptContactInfo() {
		return mReceiptContactInfo;
	}

	public void setReceiptContactInfo(String receiptContactInfo) {
		mReceiptContactInfo = receiptContactInfo;
	}

	public boolean isAllowSignOnScreen() {
		return mAllowSignOnScreen;
	}

	public void setAllowSignOnScreen(boolean allowSignOnScreen) {
		mAllowSignOnScreen = allowSignOnScreen;
	}

	/**
	 * Returns the stored reference, which is null when the response left the key out.
	 */
	public BigDecimal getReceiptThreshold() {
		return mReceiptThreshold;
	}

	public void setReceiptThreshold(BigDecimal receiptThreshold) {
		mReceiptThreshold = receiptThreshold;
	}

	public String getAdUrl() {
		return mAdUrl;
	}

	public void setAdUrl(String adUrl) {
		mAdUrl = adUrl;
	}

	public String getSplashUrl() {
		return mSplashUrl;
	}

	public void setSplashUrl(String splashUrl) {
		mSplashUrl = splashUrl;
	}

	public String getReceiptLogoUrl() {
		return mReceiptLogoUrl;
	}

	public void setReceiptLogoUrl(String receiptLogoUrl) {
		mReceiptLogoUrl = receiptLogoUrl;
	}

	public String getStreetAddress1() {
		return mStreetAddress1;
	}

	public void setStreetAddress1(String streetAddress1) {
		mStreetAddress1 = streetAddress1;
	}

	public String getStreetAddress2() {
		return mStreetAddress2;
	}

	public void setStreetAddress2(String streetAddress2) {
		mStreetAddress2 = streetAddress2;
	}

	public String getCity() {
		return mCity;
	}

	public void setCity(String city) {
		mCity = city;
	}

	public String getState() {
		return mState;
	}

	public void setState(String state) {
		mState = state;
	}

	public String getZip() {
		return mZip;
	}

	public void setZip(String zip) {
		mZip = zip;
	}

	public String getPhone() {
		return mPhone;
	}

	public void setPhone(String phone) {
		mPhone = phone;
	}

	public AvsType getAvsType() {
		return mAvsType;
	}

	public void setAvsType(AvsType avsType) {
		mAvsType = avsType;
	}

	public boolean isTrackInventory() {
		return mTrackInventory;
	}

	public void setTrackInventory(boolean trackInventory) {
		mTrackInventory = trackInventory;
	}

	public boolean isAllowSalesWithNoQoH() {
		return mAllowSalesWithNoQoH;
	}

	public void setAllowSalesWithNoQoH(boolean allowSalesWithNoQoH) {
		mAllowSalesWithNoQoH = allowSalesWithNoQoH;
	}

	public BigDecimal getLowQuantityThreshold() {
		return mLowQuantityThreshold;
	}

	public void setLowQuantityThreshold(BigDecimal lowQuantityThreshold) {
		mLowQuantityThreshold = lowQuantityThreshold;
	}

	public LoyaltyProviderType getLoyaltyProviderType() {
		return mLoyaltyProviderType;
	}

	public void setLoyaltyProviderType(LoyaltyProviderType loyaltyProviderType) {
		mLoyaltyProviderType = loyaltyProviderType;
	}

	public GiftCardProviderType getGiftCardProviderType() {
		return mGiftCardProviderType;
	}

	public void setGiftCardProviderType(GiftCardProviderType giftCardProviderType) {
		mGiftCardProviderType = giftCardProviderType;
	}

	public String getExternalLoyaltyMerchantId() {
		return mExternalLoyaltyMerchantId;
	}

	public void setExternalLoyaltyMerchantId(String externalLoyaltyMerchantId) {
		mExternalLoyaltyMerchantId = externalLoyaltyMerchantId;
	}

	/**
	 * The getter is isGatewayEnabled while its setter is setIsGatewayEnabled, so code that pairs
	 * accessors by name must use these exact names.
	 */
	public boolean isGatewayEnabled() {
		return mIsGatewayEnabled;
	}

	public void setIsGatewayEnabled(boolean isGatewayEnabled) {
		mIsGatewayEnabled = isGatewayEnabled;
	}

	public boolean isAllowForcedAuth() {
		return mAllowForcedAuth;
	}

	public void setAllowForcedAuth(boolean allowForcedAuth) {
		mAllowForcedAuth = allowForcedAuth;
	}

	public TipMethod getTipMethod() {
		return mTipMethod;
	}

	public void setTipMethod(TipMethod tipMethod) {
		mTipMethod = tipMethod;
	}

	public boolean isAllowManualCardEntry() {
		return mAllowManualCardEntry;
	}

	public void setAllowManualCardEntry(boolean allowManualCardEntry) {
		mAllowManualCardEntry = allowManualCardEntry;
	}

	public TimeZoneType getTimeZone() {
		return mTimeZone;
	}

	public void setTimeZone(TimeZoneType timeZone) {
		mTimeZone = timeZone;
	}

	public boolean isRequiresCheckoutOrderInfo() {
		return mRequiresCheckoutOrderInfo;
	}

	public void setRequiresCheckoutOrderInfo(boolean requiresCheckoutOrderInfo) {
		mRequiresCheckoutOrderInfo = requiresCheckoutOrderInfo;
	}

	public boolean isShowLoyaltyPromptOnCheckout() {
		return mShowLoyaltyPromptOnCheckout;
	}

	public void setShowLoyaltyPromptOnCheckout(boolean showLoyaltyPromptOnCheckout) {
		mShowLoyaltyPromptOnCheckout = showLoyaltyPromptOnCheckout;
	}

	public int getVersion() {
		return mVersion;
	}

	public void setVersion(int version) {
		mVersion = version;
	}

	public int getAccountId() {
		return mAccountId;
	}

	public void setAccountId(int accountId) {
		mAccountId = accountId;
	}

	public String getHelpUrl() {
		return mHelpUrl;
	}

	public void setHelpUrl(String helpUrl) {
		mHelpUrl = helpUrl;
	}

	public boolean isAllowScreenLockPin() {
		return mAllowScreenLockPin;
	}

	public void setAllowScreenLockPin(boolean allowScreenLockPin) {
		mAllowScreenLockPin = allowScreenLockPin;
	}

	/**
	 * Returns the nested account as parsed; it is null unless the response carried an "Account"
	 * object.
	 */
	public AccountResponseDto getAccount() {
		return mAccount;
	}

	public void setAccount(AccountResponseDto account) {
		mAccount = account;
	}

	public BrandResponseDto getBrand() {
		return mBrand;
	}

	public void setBrand(BrandResponseDto brand) {
		mBrand = brand;
	}

	/**
	 * Returns the stored List instance itself, not a copy, so a caller that adds or removes
	 * entries changes this object's state.
	 */
	public List<PaymentType> getPaymentTypes() {
		return mPaymentTypes;
	}

	/**
	 * Keeps the caller's list instance; later edits to that list show through getPaymentTypes.
	 */
	public void setPaymentTypes(List<PaymentType> paymentTypes) {
		mPaymentTypes = paymentTypes;
	}

	public List<PaymentCardType> getPaymentCardTypes() {
		return mPaymentCardTypes;
	}

	public void setPaymentCardTypes(List<PaymentCardType> paymentCardTypes) {
		mPaymentCardTypes = paymentCardTypes;
	}

	public List<ReceiptType> getReceiptTypes() {
		return mReceiptTypes;
	}

	public void setReceiptTypes(List<ReceiptType> receiptTypes) {
		mReceiptTypes = receiptTypes;
	}

	public TimeClockConfigurationResponseDto getTimeClockConfiguration() {
		return mTimeClockConfiguration;
	}

	public void setTimeClockConfiguration(TimeClockConfigurationResponseDto timeClockConfiguration) {
		mTimeClockConfiguration = timeClockConfiguration;
	}

	public boolean isManualTaxFreeItemEnabled() {
		return mIsManualTaxFreeItemEnabled;
	}

	public void setManualTaxFreeItemEnabled(boolean isManualTaxFreeItemEnabled) {
		mIsManualTaxFreeItemEnabled = isManualTaxFreeItemEnabled;
	}

	public boolean isEnableOrderTaxExempt() {
		return mIsEnableOrderTaxExempt;
	}

	public void setEnableOrderTaxExempt(boolean isEnableOrderTaxExempt) {
		mIsEnableOrderTaxExempt = isEnableOrderTaxExempt;
	}

	public boolean isEnablePinLogin() {
		return mIsEnablePinLogin;
	}

	public void setEnablePinLogin(boolean isEnablePinLogin) {
		mIsEnablePinLogin = isEnablePinLogin;
	}

	public boolean isTerminalGiftCardProcessing() {
		return mIsTerminalGiftCardProcessing;
	}

	public void setTerminalGiftCardProcessing(boolean isTerminalGiftCardProcessing) {
		mIsTerminalGiftCardProcessing = isTerminalGiftCardProcessing;
	}

	public boolean isGiftCardEnabled() {
		return mIsGiftCardEnabled;
	}

	public void setGiftCardEnabled(boolean isGiftCardEnabled) {
		mIsGiftCardEnabled = isGiftCardEnabled;
	}

	public boolean isDismissReceipt() {
		return mIsDismissReceipt;
	}

	public void setDismissReceipt(boolean isDismissReceipt) {
		mIsDismissReceipt = isDismissReceipt;
	}

	public boolean isAllowSplitBalance() {
		return mAllowSplitBalance;
	}

	public void setAllowSplitBalance(boolean allowSplitBalance) {
		mAllowSplitBalance = allowSplitBalance;
	}

	public boolean isShowUserNameOnReceipt() {
		return mIsShowUserNameOnReceipt;
	}

	public void setShowUserNameOnReceipt(boolean isShowUserNameOnReceipt) {
		mIsShowUserNameOnReceipt = isShowUserNameOnReceipt;
	}

	public String getCloudAmqpConnection() {
		return mCloudAmqpConnection;
	}

	public void setCloudAmqpConnection(String cloudAmqpConnection) {
		mCloudAmqpConnection = cloudAmqpConnection;
	}

	public int getCurrentTosVersion() {
		return mCurrentTosVersion;
	}

	public void setCurrentTosVersion(int currentTosVersion) {
		mCurrentTosVersion = currentTosVersion;
	}

	/**
	 * No range check is applied, so a negative or zero value passes straight through to callers.
	 */
	public int getInactivityThresholdDays() {
		return mInactivityThresholdDays;
	}

	public void setInactivityThresholdDays(int inactivityThresholdDays) {
		mInactivityThresholdDays = inactivityThresholdDays;
	}

	public List<DeviceType> getAssociatedDeviceTypes() {
		return mAssociatedDeviceTypes;
	}

	/**
	 * Stores the given reference without copying, the same as the other list setters.
	 */
	public void setAssociatedDeviceTypes(List<DeviceType> associatedDeviceTypes) {
		mAssociatedDeviceTypes = associatedDeviceTypes;
	}

	/**
	 * Entries are boxed Integer, so comparing them with == instead of equals can fail for values
	 * outside the small cached range.
	 */
	public List<Integer> getSupportedHardwareIds() {
		return mSupportedHardwareIds;
	}

	public void setSupportedHardwareIds(List<Integer> supportedHardwareIds) {
		mSupportedHardwareIds = supportedHardwareIds;
	}

	public ReceiptOption getReceiptOption() {
		return mReceiptOption;
	}

	public void setReceiptOption(ReceiptOption receiptOption) {
		mReceiptOption = receiptOption;
	}

	public boolean isEnableTrainingMode() {
		return mEnableTrainingMode;
	}

	public void setEnableTrainingMode(boolean enableTrainingMode) {
		mEnableTrainingMode = enableTrainingMode;
	}

	/**
	 * Only the getter is deprecated; the setter below and Gson still write the field, so reading
	 * it produces a compiler warning while writing it does not.
	 */
	@Deprecated
	public TenderProgramType getTenderProgramType() {
		return mTenderProgramType;
	}

	public void setTenderProgramType(TenderProgramType value) {
		mTenderProgramType = value;
	}

	@Deprecated
	public String getTenderProgramName() {
		return mTenderProgramName;
	}

	public void setTenderProgramName(String value) {
		mTenderProgramName = value;
	}

	@Deprecated
	public TenderProgramValueType getTenderProgramValueType() {
		return mTenderProgramValueType;
	}

	public void setTenderProgramValueType(TenderProgramValueType value) {
		mTenderProgramValueType = value;
	}

	/**
	 * Returns the amount as parsed, scale included, or null if the key was missing.
	 */
	@Deprecated
	public BigDecimal getTenderProgramValue() {
		return mTenderProgramValue;
	}

	public void setTenderProgramValue(BigDecimal value) {
		mTenderProgramValue = value;
	}

	public boolean isEnableCashRefund() {
		return mIsEnableCashRefund;
	}

	public void setEnableCashRefund(boolean isEnableCashRefund) {
		mIsEnableCashRefund = isEnableCashRefund;
	}

	/**
	 * As with the other tender-program getters, only reading is deprecated; an absent key makes
	 * this false.
	 */
	@Deprecated
	public boolean isTenderProgramRefundable() {
		return mTenderProgramRefundable;
	}

	public void setTenderProgramRefundable(boolean value) {
		mTenderProgramRefundable = value;
	}

	public boolean isEnableOpenRefund() {
		return mIsEnableOpenRefund;
	}

	public void setEnableOpenRefund(boolean isEnableOpenRefund) {
		mIsEnableOpenRefund = isEnableOpenRefund;
	}

	public boolean isEnableQuickSaleMode() {
		return mIsEnableQuickSaleMode;
	}

	public void setEnableQuickSaleMode(boolean value) {
		mIsEnableQuickSaleMode = value;
	}

	/**
	 * Returns the parsed template list by reference, or null if the response had no such key.
	 */
	public List<AgencyRegisterTemplateDto> getAgencyRegisterTemplates() {
		return mAgencyRegisterTemplates;
	}

	public void setAgencyRegisterTemplates(List<AgencyRegisterTemplateDto> agencyRegisterTemplates) {
		mAgencyRegisterTemplates = agencyRegisterTemplates;
	}
}
