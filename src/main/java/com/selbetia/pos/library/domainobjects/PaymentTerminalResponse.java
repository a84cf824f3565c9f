/*
 * Carries the outcome of one payment terminal action back to the caller as a mutable holder. The
 * constructor records which action produced it, and every other value is filled in afterwards
 * through setters that each return the same instance, so calls can be chained. Fields are grouped
 * by concern: log file, device identity, tender and gateway results, the event raised, signature
 * and verification data, gift card balances, the Saf flags, and receipt extras. No setter
 * validates or copies its argument, so readers get back exactly what the filling code passed in,
 * including null.
 */
package com.selbetia.pos.library.domainobjects;

import com.selbetia.pos.library.constants.enums.CvmResult;
import com.selbetia.pos.library.constants.enums.PaymentTerminalAction;
import com.selbetia.pos.library.webservices.enums.PaymentCardType;
import com.selbetia.pos.library.webservices.enums.PaymentType;
import com.selbetia.pos.library.webservices.enums.SwiperType;
import com.selbetia.pos.library.webservices.enums.TenderMethod;
import com.selbetia.pos.library.webservices.transferobjects.ReceiptMetaDataDto;

import java.io.File;
import java.math.BigDecimal;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class PaymentTerminalResponse {

    // Action
    private PaymentTerminalAction mAction;

    // Log File
    private File mLogFile;

    // Device Info
    private String mTerminalSerialNumber;
    /**
     * Held by reference: setDeviceInfoMap stores the caller's map itself, so later changes to that
     * map show through getDeviceInfoMap, and the field stays null until the setter runs.
     */
    private Map<String, String> mDeviceInfoMap;

    // Tender
    private long mTenderNumber;
    /**
     * Written by setTransactionNumber, whose parameter is named terminalTransactionNumber; the
     * getter and setter still address this one field.
     */
    private long mTransactionNumber;
    private String mTerminalTenderId;
    private String mTerminalTenderSafId;
    private String mTerminalBatchId;
    /**
     * Null until set; a java.util.Date is mutable and is stored as passed, so changing the
     * original Date object later also changes what the getter returns, and the same holds for
     * mGatewayAuthDateTime.
     */
    private Date mTerminalBatchSettlementDate;
    /**
     * Defaults to false, so a response that never calls setTerminalBatchEmpty reports a non-empty
     * batch.
     */
    private boolean mIsTerminalBatchEmpty;
    /**
     * Amounts are kept as strings exactly as supplied, with no parsing, rounding or currency
     * handling here, so consumers must convert them and must handle null when no value was set.
     */
    private String mApprovedAmount;
    private String mSurchargeAmount;
    private String mTipAmount;
    private String mCashBackAmount;
    private String mGatewayIdentifier;
    private String mGatewayGroupIdentifier;
    private Date mGatewayAuthDateTime;
    private String mGatewayAuthCode;
    private String mGatewayAuthResponse;
    private String mGatewayAvsResponse;
    private String mGatewayCardToken;
    private PaymentType mPaymentType;
    private TenderMethod mTenderMethod;
    private PaymentCardType mPaymentCardType;
    /**
     * Expiry month and year are separate strings with no format check, and nothing here requires
     * both to be set together.
     */
    private String mCardExpMonth;
    private String mCardExpYear;
    private String mLoyaltyCode;

    // Event
    private PaymentTerminalEvent mEvent;
    /**
     * Reachable only through the deprecated getMessage and setMessage pair; it is not derived from
     * mEvent or any other field.
     */
    private String mMessage;
    private String mRedactedInfo;
    private SwiperType mSwiperType;
    /**
     * Every boolean flag from here down defaults to false. A freshly constructed response
     * therefore reports an undeclined tender, no signature required, no terminal capture and so
     * on, until a setter changes it.
     */
    private boolean mIsTenderDeclined;
    private boolean mIsFullyIntegrated;
    private boolean mIsTerminalCapture;
    private boolean mIsMtmUpdated;
    private boolean mIsSignatureRequired;
    /**
     * Signature image as a Base64 string; mSignatureMimeType is stored separately, and nothing
     * here requires one to be set when the other is.
     */
    private String mBase64Signature;
    private String mSignatureMimeType;
    private CvmResult mCvmResult;
    /**
     * Gift card amounts use BigDecimal, unlike the String tender amounts above, so arithmetic on
     * them needs no parsing; both stay null until set.
     */
    private BigDecimal mGiftCardAvailableAmount;
    private String mGiftCardStatus;
    private String mGiftCardPan;
    private BigDecimal mGiftCardCloseOutBalance;

    /**
     * The three Saf flags are independent booleans, and nothing stops more than one from being
     * true at once, so readers must decide how to treat a combination such as uploaded and
     * declined together.
     */
    private boolean mIsSafTenderUploaded;
    private boolean mIsSafTenderDeclined;
    private boolean mIsSafTenderNotFound;
    private String mTerminalTenderData;

    private ReceiptMetaDataDto mReceiptMetaData;
    /**
     * Map and list fields are stored by reference, like mDeviceInfoMap. Null means the value was
     * never supplied, which is distinct from an empty collection.
     */
    private Map<String, String> mLastResultMap;
    private List<String> mBase64ReceiptAds;

    private String mTipButtonNumber;
    private String mEmail;
    /**
     * Boxed Long, unlike the primitive number fields, so null can mean no level was supplied;
     * unboxing it into a long without a null check throws NullPointerException.
     */
    private Long mBatteryPercentage;

    /**
     * Takes only the action, and a null action is accepted as is; every other field keeps its Java
     * default until a setter runs.
     */
    public PaymentTerminalResponse(PaymentTerminalAction action) {
        mAction = action;
    }


    public PaymentTerminalAction getAction() {
        return mAction;
    }

    /**
     * Returns this, as every setter here does, which lets a caller build a response in one chained
     * expression such as new
     * PaymentTerminalResponse(action).setTenderDeclined(true).setEmail(email).
     */
    public PaymentTerminalResponse setAction(PaymentTerminalAction action) {
        this.mAction = action;
        return this;
    }

    public File getLogFile() {
        return mLogFile;
    }

    /**
     * The parameter shares the field's name, so the this qualifier is what makes the assignment
     * reach the field rather than the parameter. The same pattern appears in the device info, gift
     * card amount, loyalty code and battery setters.
     */
    public PaymentTerminalResponse setLogFile(File mLogFile) {
        this.mLogFile = mLogFile;
        return this;
    }

    public String getTerminalSerialNumber() {
        return mTerminalSerialNumber;
    }

    public PaymentTerminalResponse setTerminalSerialNumber(String mTerminalSerialNumber) {
        this.mTerminalSerialNumber = mTerminalSerialNumber;
        return this;
    }

    public Map<String, String> getDeviceInfoMap() {
        return mDeviceInfoMap;
    }

    public PaymentTerminalResponse setDeviceInfoMap(Map<String, String> mDeviceInfoMap) {
        this.mDeviceInfoMap = mDeviceInfoMap;
        return this;
    }

    public long getTenderNumber() {
        return mTenderNumber;
    }

    public PaymentTerminalResponse setTenderNumber(long tenderNumber) {
        this.mTenderNumber = tenderNumber;
        return this;
    }

    public long getTransactionNumber() {
        return mTransactionNumber;
    }

    public PaymentTerminalResponse setTransactionNumber(long terminalTransactionNumber) {
        this.mTransactionNumber = terminalTransactionNumber;
        return this;
    }

    public String getTerminalTenderId() {
        return mTerminalTenderId;
    }

    public PaymentTerminalResponse setTerminalTenderId(String terminalTenderId) {
        this.mTerminalTenderId = terminalTenderId;
        return this;
    }

    public String getTerminalTenderSafId() {
        return mTerminalTenderSafId;
    }

    public PaymentTerminalResponse setTerminalTenderSafId(String terminalTenderSafId) {
        this.mTerminalTenderSafId = terminalTenderSafId;
        return this;
    }

    public String getTerminalBatchId() {
        return mTerminalBatchId;
    }

    public PaymentTerminalResponse setTerminalBatchId(String terminalBatchId) {
        this.mTerminalBatchId = terminalBatchId;
        return this;
    }

    public Date getTerminalBatchSettlementDate() {
        return mTerminalBatchSettlementDate;
    }

    public PaymentTerminalResponse setTerminalBatchSettlementDate(Date terminalBatchSettlementDate) {
        this.mTerminalBatchSettlementDate = terminalBatchSettlementDate;
        return this;
    }

    public boolean isTerminalBatchEmpty() {
        return mIsTerminalBatchEmpty;
    }

    public PaymentTerminalResponse setTerminalBatchEmpty(boolean terminalBatchEmpty) {
        this.mIsTerminalBatchEmpty = terminalBatchEmpty;
        return this;
    }

    public String getApprovedAmount() {
        return mApprovedAmount;
    }

    public PaymentTerminalResponse setApprovedAmount(String approvedAmount) {
        this.mApprovedAmount = approvedAmount;
        return this;
    }

    public String getSurchargeAmount() {
        return mSurchargeAmount;
    }

    public PaymentTerminalResponse setSurchargeAmount(String surchargeAmount) {
        this.mSurchargeAmount = surchargeAmount;
        return this;
    }

    public String getTipAmount() {
        return mTipAmount;
    }

    public PaymentTerminalResponse setTipAmount(String tipAmount) {
        this.mTipAmount = tipAmount;
        return this;
    }

    public String getCashBackAmount() {
        return mCashBackAmount;
    }

    public PaymentTerminalResponse setCashBackAmount(String cashBackAmount) {
        this.mCashBackAmount = cashBackAmount;
        return this;
    }

    public String getGatewayIdentifier() {
        return mGatewayIdentifier;
    }

    public PaymentTerminalResponse setGatewayIdentifier(String gatewayIdentifier) {
        this.mGatewayIdentifier = gatewayIdentifier;
        return this;
    }

    public String getGatewayGroupIdentifier() {
        return mGatewayGroupIdentifier;
    }

    public PaymentTerminalResponse setGatewayGroupIdentifier(String gatewayGroupIdentifier) {
        this.mGatewayGroupIdentifier = gatewayGroupIdentifier;
        return this;
    }

    public Date getGatewayAuthDateTime() {
        return mGatewayAuthDateTime;
    }

    public PaymentTerminalResponse setGatewayAuthDateTime(Date gatewayAuthDateTime) {
        this.mGatewayAuthDateTime = gatewayAuthDateTime;
        return this;
    }

    public String getGatewayAuthCode() {
        return mGatewayAuthCode;
    }

    public PaymentTerminalResponse setGatewayAuthCode(String gatewayAuthCode) {
        this.mGatewayAuthCode = gatewayAuthCode;
        return this;
    }

    public String getGatewayAuthResponse() {
        return mGatewayAuthResponse;
    }

    public PaymentTerminalResponse setGatewayAuthResponse(String gatewayAuthResponse) {
        this.mGatewayAuthResponse = gatewayAuthResponse;
        return this;
    }

    public String getGatewayAvsResponse() {
        return mGatewayAvsResponse;
    }

    public PaymentTerminalResponse setGatewayAvsResponse(String gatewayAvsResponse) {
        this.mGatewayAvsResponse = gatewayAvsResponse;
        return this;
    }

    public String getGatewayCardToken() {
        return mGatewayCardToken;
    }

    public PaymentTerminalResponse setGatewayCardToken(String gatewayCardToken) {
        this.mGatewayCardToken = gatewayCardToken;
        return this;
    }

    public PaymentType getPaymentType() {
        return mPaymentType;
    }

    public PaymentTerminalResponse setPaymentType(PaymentType paymentType) {
        this.mPaymentType = paymentType;
        return this;
    }

    public TenderMethod getTenderMethod() {
        return mTenderMethod;
    }

    public PaymentTerminalResponse setTenderMethod(TenderMethod tenderMethod) {
        this.mTenderMethod = tenderMethod;
        return this;
    }

    public PaymentCardType getPaymentCardType() {
        return mPaymentCardType;
    }

    public PaymentTerminalResponse setPaymentCardType(PaymentCardType cardType) {
        this.mPaymentCardType = cardType;
        return this;
    }

    public String getCardExpMonth() {
        return mCardExpMonth;
    }

    public PaymentTerminalResponse setCardExpMonth(String cardExpMonth) {
        this.mCardExpMonth = cardExpMonth;
        return this;
    }

    public String getCardExpYear() {
        return mCardExpYear;
    }

    public PaymentTerminalResponse setCardExpYear(String cardExpYear) {
        this.mCardExpYear = cardExpYear;
        return this;
    }

    /**
     * Deprecated together with setMessage; it returns whatever setMessage last stored, or null if
     * it was never called.
     */
    @Deprecated
    public String getMessage() {
        return mMessage;
    }

    @Deprecated
    public PaymentTerminalResponse setMessage(String message) {
        this.mMessage = message;
        return this;
    }

    public PaymentTerminalEvent getEvent() {
        return mEvent;
    }

    public PaymentTerminalResponse setEvent(PaymentTerminalEvent event) {
        this.mEvent = event;
        return this;
    }

    public String getRedactedInfo() {
        return mRedactedInfo;
    }

    public PaymentTerminalResponse setRedactedInfo(String redactedInfo) {
        this.mRedactedInfo = redactedInfo;
        return this;
    }

    public SwiperType getSwiperType() {
        return mSwiperType;
    }

    public PaymentTerminalResponse setSwiperType(SwiperType swiperType) {
        this.mSwiperType = swiperType;
        return this;
    }

    public boolean isTenderDeclined() {
        return mIsTenderDeclined;
    }

    public PaymentTerminalResponse setTenderDeclined(boolean tenderDeclined) {
        this.mIsTenderDeclined = tenderDeclined;
        return this;
    }

    public boolean isFullyIntegrated() {
        return mIsFullyIntegrated;
    }

    public PaymentTerminalResponse setFullyIntegrated(boolean fullyIntegrated) {
        this.mIsFullyIntegrated = fullyIntegrated;
        return this;
    }

    public boolean isTerminalCapture() {
        return mIsTerminalCapture;
    }

    public PaymentTerminalResponse setTerminalCapture(boolean terminalCapture) {
        this.mIsTerminalCapture = terminalCapture;
        return this;
    }

    public boolean isMtmUpdated() {
        return mIsMtmUpdated;
    }

    public PaymentTerminalResponse setMtmUpdated(boolean mtmUpdated) {
        this.mIsMtmUpdated = mtmUpdated;
        return this;
    }

    public boolean isSignatureRequired() {
        return mIsSignatureRequired;
    }

    public PaymentTerminalResponse setSignatureRequired(boolean signatureRequired) {
        this.mIsSignatureRequired = signatureRequired;
        return this;
    }

    public String getBase64Signature() {
        return mBase64Signature;
    }

    public PaymentTerminalResponse setBase64Signature(String base64Signature) {
        this.mBase64Signature = base64Signature;
        return this;
    }

    public String getSignatureMimeType() {
        return mSignatureMimeType;
    }

    public PaymentTerminalResponse setSignatureMimeType(String signatureMimeType) {
        this.mSignatureMimeType = signatureMimeType;
        return this;
    }

    public CvmResult getCvmResult() {
        return mCvmResult;
    }

    public PaymentTerminalResponse setCvmResult(CvmResult cvmResult) {
        this.mCvmResult = cvmResult;
        return this;
    }

    public ReceiptMetaDataDto getReceiptMetaData() {
        return mReceiptMetaData;
    }

    public PaymentTerminalResponse setReceiptMetaData(ReceiptMetaDataDto receiptMetaData) {
        this.mReceiptMetaData = receiptMetaData;
        return this;
    }

    public Map<String, String> getLastResultMap() {
        return mLastResultMap;
    }

    public PaymentTerminalResponse setLastResultMap(Map<String, String> lastResultMap) {
        this.mLastResultMap = lastResultMap;
        return this;
    }

    /**
     * Returns the stored list itself, so a caller that modifies it also changes this response's
     * contents.
     */
    public List<String> getBase64ReceiptAds() {
        return mBase64ReceiptAds;
    }

    public PaymentTerminalResponse setBase64ReceiptAds(List<String> base64ReceiptAds) {
        this.mBase64ReceiptAds = base64ReceiptAds;
        return this;
    }

    public BigDecimal getGiftCardAvailableAmount() {
        return mGiftCardAvailableAmount;
    }

    public PaymentTerminalResponse setGiftCardAvailableAmount(BigDecimal mGiftCardAvailableAmount) {
        this.mGiftCardAvailableAmount = mGiftCardAvailableAmount;
        return this;
    }

    public String getGiftCardStatus() {
        return mGiftCardStatus;
    }

    public PaymentTerminalResponse setGiftCardStatus(String giftCardStatus) {
        this.mGiftCardStatus = giftCardStatus;
        return this;
    }

    public String getGiftCardPan() {
        return mGiftCardPan;
    }

    public PaymentTerminalResponse setGiftCardPan(String giftCardPan) {
        this.mGiftCardPan = giftCardPan;
        return this;
    }

    public BigDecimal getGiftCardCloseOutBalance() {
        return mGiftCardCloseOutBalance;
    }

    public PaymentTerminalResponse setGiftCardCloseOutBalance(BigDecimal mGiftCardCloseOutBalance) {
        this.mGiftCardCloseOutBalance = mGiftCardCloseOutBalance;
        return this;
    }

    public boolean isSafTenderUploaded() {
        return mIsSafTenderUploaded;
    }

    public PaymentTerminalResponse setSafTenderUploaded(boolean safTenderUploaded) {
        this.mIsSafTenderUploaded = safTenderUploaded;
        return this;
    }

    public boolean isSafTenderDeclined() {
        return mIsSafTenderDeclined;
    }

    public PaymentTerminalResponse setSafTenderDeclined(boolean safTenderDeclined) {
        this.mIsSafTenderDeclined = safTenderDeclined;
        return this;
    }

    public boolean isSafTenderNotFound() {
        return mIsSafTenderNotFound;
    }

    public PaymentTerminalResponse setSafTenderNotFound(boolean safTenderNotFound) {
        this.mIsSafTenderNotFound = safTenderNotFound;
        return this;
    }

    public String getTerminalTenderData() {
        return mTerminalTenderData;
    }

    public PaymentTerminalResponse setTerminalTenderData(String terminalTenderData) {
        this.mTerminalTenderData = terminalTenderData;
        return this;
    }

    public String getLoyaltyCode() {
        return mLoyaltyCode;
    }

    public PaymentTerminalResponse setLoyaltyCode(String mLoyaltyCode) {
        this.mLoyaltyCode = mLoyaltyCode;
        return this;
    }

    public String getTipButtonNumber() {
        return mTipButtonNumber;
    }

    public PaymentTerminalResponse setTipButtonNumber(String tipButtonNumber) {
        this.mTipButtonNumber = tipButtonNumber;
        return this;
    }

    public String getEmail() {
        return mEmail;
    }

    public PaymentTerminalResponse setEmail(String email) {
        this.mEmail = email;
        return this;
    }

    /**
     * May return null when no level was set; see the note on mBatteryPercentage before unboxing.
     */
    public Long getBatteryPercentage() {
        return mBatteryPercentage;
    }

    public PaymentTerminalResponse setBatteryPercentage(Long mBatteryPercentage) {
        this.mBatteryPercentage = mBatteryPercentage;
        return this;
    }
}
