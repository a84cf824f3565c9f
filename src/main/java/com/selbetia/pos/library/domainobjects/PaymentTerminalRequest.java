/*
 * Carries every input a payment terminal action may need in one mutable object: the action,
 * credentials, amounts, tender and batch numbers, tip and signature options, cart, gateway
 * results, keyed card details and display data. The constructor fixes only the action. Each other
 * field starts at its Java default until a fluent setter, which returns this, assigns it. No
 * setter validates, parses or copies its argument, so the object holds exactly what callers put
 * in, and objects passed by reference stay shared with the caller.
 */
package com.selbetia.pos.library.domainobjects;

import com.selbetia.pos.library.constants.enums.PaymentTerminalAction;
import com.selbetia.pos.library.constants.enums.TaxCategory;
import com.selbetia.pos.library.webservices.enums.AvsType;
import com.selbetia.pos.library.webservices.enums.PaymentType;
import com.selbetia.pos.library.webservices.enums.SignatureMethod;
import com.selbetia.pos.library.webservices.enums.TenderMethod;
import com.selbetia.pos.library.webservices.enums.TipMethod;

import java.math.BigDecimal;
import java.util.List;

/**
 * Which fields matter depends on the action and on the caller; nothing here enforces that a given
 * field is set for a given action.
 */
public class PaymentTerminalRequest {
    /**
     * Set by the constructor but replaceable through setAction, so it is not fixed for the
     * object's lifetime.
     */
    private PaymentTerminalAction mAction;
    /**
     * The primitive boolean fields default to false and can never be null, so an unset flag cannot
     * be told apart from an explicit false.
     */
    private boolean mIsCheckForUpdateOnAppLaunch;
    private String mProviderTransactionKey;
    private String mProviderUserName;
    private String mProviderPassword;
    /**
     * Defaults to 0 when never set; 0 is therefore also the unset value.
     */
    private int mRegisterId;
    /**
     * Stored by reference, so later changes the caller makes to this list show through
     * getCustomData.
     */
    private List<String> mCustomData;
    private String mAuthToken;
    private String mUserId;
    private String mPrePopulatedEmail;
    private PaymentType mPaymentType;
    private String mProcessId;
    /**
     * The amount fields are Strings with no parsing or format check here; for example, "10.00",
     * "10" and "abc" are all stored as given, and callers must agree on the format.
     */
    private String mAmount;
    private String mTaxAmount;
    private String mTipAmount;
    private String mCashBackAmount;
    private String mSurchargeAmount;
    private String mTerminalTenderId;
    private String mTerminalTenderSafId;
    /**
     * The long counters default to 0, so a real 0 and an unset number read the same.
     */
    private long mTenderNumber;
    private long mTransactionNumber;
    private long mBatchNumber;
    private TenderMethod mTenderMethod;
    private TipMethod mTipMethod;
    private SignatureMethod mSignatureMethod;
    /**
     * Cart and CartObject are held separately; nothing keeps them consistent with each other or
     * with the amount strings.
     */
    private Cart mCart;
    private CartObject mCartObject;
    /**
     * BigDecimal while the amounts are Strings, so comparing an amount against this threshold
     * needs a conversion by the caller. The value is null until set.
     */
    private BigDecimal mSignatureThreshold;
    private boolean mIsAllowSignOnScreen;
    private AvsType mAvsType;
    private String mForceAuthGatewayCode;
    private boolean mIsCustomerCopy;
    /**
     * Three percentage and amount pairs stored independently; nothing derives an amount from its
     * percentage or checks that they agree.
     */
    private String mTipPercentage1;
    private String mTipAmount1;
    private String mTipPercentage2;
    private String mTipAmount2;
    private String mTipPercentage3;
    private String mTipAmount3;
    private String mSignatureDisclaimer;
    private TenderAdditionalInfo mTenderAdditionalInfo;
    private String mGatewayIdentifier;
    private String mGatewayGroupIdentifier;
    private String mGatewayAuthCode;
    private String mGatewayAuthResponse;
    private boolean mIsRepeatRequest;
    /**
     * Month and year are free Strings; a value such as "13" is accepted, since no range is
     * checked.
     */
    private String mCardExpMonth;
    private String mCardExpYear;
    /**
     * The keyed card fields are plain Strings kept exactly as passed.
     */
    private String mKeyedCardNumber;
    private String mKeyedCvv;
    private String mKeyedPostalCode;
    private String mKeyedAddress;
    private boolean mIsCardPresent;
    private TaxCategory mTaxCategory;
    private TerminalDisplayData mDisplayData;

    /**
     * The only constructor, so every request starts with an action, though that action may still
     * be null if null is passed.
     */
    public PaymentTerminalRequest(PaymentTerminalAction action) {
        mAction = action;
    }

    public PaymentTerminalAction getAction() {
        return mAction;
    }

    /**
     * Replaces the action after construction and returns this, like every setter here.
     */
    public PaymentTerminalRequest setAction(PaymentTerminalAction action) {
        mAction = action;
        return this;
    }

    public boolean isCheckForUpdateOnAppLaunch() {
        return mIsCheckForUpdateOnAppLaunch;
    }

    /**
     * Boolean properties use an is-prefixed getter and a set-prefixed setter without the prefix,
     * e.g. isCheckForUpdateOnAppLaunch and setCheckForUpdateOnAppLaunch.
     */
    public PaymentTerminalRequest setCheckForUpdateOnAppLaunch(boolean checkForUpdateOnAppLaunch) {
        mIsCheckForUpdateOnAppLaunch = checkForUpdateOnAppLaunch;
        return this;
    }

    public String getProviderTransactionKey() {
        return mProviderTransactionKey;
    }

    public PaymentTerminalRequest setProviderTransactionKey(String providerTransactionKey) {
        mProviderTransactionKey = providerTransactionKey;
        return this;
    }

    public String getProviderUserName() {
        return mProviderUserName;
    }

    public PaymentTerminalRequest setProviderUserName(String providerUserName) {
        mProviderUserName = providerUserName;
        return this;
    }

    public String getProviderPassword() {
        return mProviderPassword;
    }

    public PaymentTerminalRequest setProviderPassword(String providerPassword) {
        mProviderPassword = providerPassword;
        return this;
    }

    public int getRegisterId() {
        return mRegisterId;
    }

    public PaymentTerminalRequest setRegisterId(int registerId) {
        mRegisterId = registerId;
        return this;
    }

    public List<String> getCustomData() {
        return mCustomData;
    }

    /**
     * Keeps the caller's list itself; passing null clears the field.
     */
    public PaymentTerminalRequest setCustomData(List<String> customData) {
        mCustomData = customData;
        return this;
    }

    public String getAuthToken() {
        return mAuthToken;
    }

    public PaymentTerminalRequest setAuthToken(String authToken) {
        mAuthToken = authToken;
        return this;
    }

    public String getUserId() {
        return mUserId;
    }

    public PaymentTerminalRequest setUserId(String userId) {
        mUserId = userId;
        return this;
    }

    public String getProcessId() {
        return mProcessId;
    }

    public PaymentTerminalRequest setProcessId(String processId) {
        mProcessId = processId;
        return this;
    }

    public String getAmount() {
        return mAmount;
    }

    /**
     * Stores the string unchanged; setAmount("5").setTaxAmount("0.40") leaves both values exactly
     * as typed.
     */
    public PaymentTerminalRequest setAmount(String amount) {
        mAmount = amount;
        return this;
    }

    public String getTaxAmount() {
        return mTaxAmount;
    }

    public PaymentTerminalRequest setTaxAmount(String taxAmount) {
        mTaxAmount = taxAmount;
        return this;
    }

    public String getTipAmount() {
        return mTipAmount;
    }

    public PaymentTerminalRequest setTipAmount(String tipAmount) {
        mTipAmount = tipAmount;
        return this;
    }

    public String getCashBackAmount() {
        return mCashBackAmount;
    }

    public PaymentTerminalRequest setCashBackAmount(String cashBackAmount) {
        mCashBackAmount = cashBackAmount;
        return this;
    }

    public String getSurchargeAmount() {
        return mSurchargeAmount;
    }

    public PaymentTerminalRequest setSurchargeAmount(String surchargeAmount) {
        mSurchargeAmount = surchargeAmount;
        return this;
    }

    public String getTerminalTenderId() {
        return mTerminalTenderId;
    }

    public PaymentTerminalRequest setTerminalTenderId(String terminalTenderId) {
        mTerminalTenderId = terminalTenderId;
        return this;
    }

    public String getTerminalTenderSafId() {
        return mTerminalTenderSafId;
    }

    public PaymentTerminalRequest setTerminalTenderSafId(String terminalTenderSafId) {
        mTerminalTenderSafId = terminalTenderSafId;
        return this;
    }

    public long getTenderNumber() {
        return mTenderNumber;
    }

    /**
     * Any long is accepted, including negatives, since there is no range check.
     */
    public PaymentTerminalRequest setTenderNumber(long tenderNumber) {
        mTenderNumber = tenderNumber;
        return this;
    }

    public long getTransactionNumber() {
        return mTransactionNumber;
    }

    public PaymentTerminalRequest setTransactionNumber(long transactionNumber) {
        mTransactionNumber = transactionNumber;
        return this;
    }

    public long getBatchNumber() {
        return mBatchNumber;
    }

    public PaymentTerminalRequest setBatchNumber(long batchNumber) {
        mBatchNumber = batchNumber;
        return this;
    }

    public PaymentType getPaymentType() {
        return mPaymentType;
    }

    public PaymentTerminalRequest setPaymentType(PaymentType paymentType) {
        mPaymentType = paymentType;
        return this;
    }

    public TenderMethod getTenderMethod() {
        return mTenderMethod;
    }

    public PaymentTerminalRequest setTenderMethod(TenderMethod tenderMethod) {
        mTenderMethod = tenderMethod;
        return this;
    }

    public TipMethod getTipMethod() {
        return mTipMethod;
    }

    public PaymentTerminalRequest setTipMethod(TipMethod tipMethod) {
        mTipMethod = tipMethod;
        return this;
    }

    public SignatureMethod getSignatureMethod() {
        return mSignatureMethod;
    }

    public PaymentTerminalRequest setSignatureMethod(SignatureMethod signatureMethod) {
        mSignatureMethod = signatureMethod;
        return this;
    }

    public Cart getCart() {
        return mCart;
    }

    /**
     * Holds the cart by reference, so edits to it after this call are visible to readers of the
     * request.
     */
    public PaymentTerminalRequest setCart(Cart cart) {
        mCart = cart;
        return this;
    }

    public CartObject getCartObject() {
        return mCartObject;
    }

    public PaymentTerminalRequest setCartObject(CartObject cartObject) {
        mCartObject = cartObject;
        return this;
    }

    public BigDecimal getSignatureThreshold() {
        return mSignatureThreshold;
    }

    /**
     * Passing null clears the threshold; the field is otherwise unconstrained.
     */
    public PaymentTerminalRequest setSignatureThreshold(BigDecimal signatureThreshold) {
        mSignatureThreshold = signatureThreshold;
        return this;
    }

    public boolean isAllowSignOnScreen() {
        return mIsAllowSignOnScreen;
    }

    public PaymentTerminalRequest setAllowSignOnScreen(boolean allowSignOnScreen) {
        mIsAllowSignOnScreen = allowSignOnScreen;
        return this;
    }

    public AvsType getAvsType() {
        return mAvsType;
    }

    public PaymentTerminalRequest setAvsType(AvsType avsType) {
        mAvsType = avsType;
        return this;
    }

    public String getForceAuthGatewayCode() {
        return mForceAuthGatewayCode;
    }

    public PaymentTerminalRequest setForceAuthGatewayCode(String forceAuthGatewayCode) {
        mForceAuthGatewayCode = forceAuthGatewayCode;
        return this;
    }

    public boolean isCustomerCopy() {
        return mIsCustomerCopy;
    }

    public PaymentTerminalRequest setCustomerCopy(boolean customerCopy) {
        mIsCustomerCopy = customerCopy;
        return this;
    }

    public String getTipPercentage1() {
        return mTipPercentage1;
    }

    /**
     * Each tip setter writes only its own field, so setting percentage 1 leaves amount 1
     * untouched.
     */
    public PaymentTerminalRequest setTipPercentage1(String tipPercentage1) {
        mTipPercentage1 = tipPercentage1;
        return this;
    }

    public String getTipAmount1() {
        return mTipAmount1;
    }

    public PaymentTerminalRequest setTipAmount1(String tipAmount1) {
        mTipAmount1 = tipAmount1;
        return this;
    }

    public String getTipPercentage2() {
        return mTipPercentage2;
    }

    public PaymentTerminalRequest setTipPercentage2(String tipPercentage2) {
        mTipPercentage2 = tipPercentage2;
        return this;
    }

    public String getTipAmount2() {
        return mTipAmount2;
    }

    public PaymentTerminalRequest setTipAmount2(String tipAmount2) {
        mTipAmount2 = tipAmount2;
        return this;
    }

    public String getTipPercentage3() {
        return mTipPercentage3;
    }

    public PaymentTerminalRequest setTipPercentage3(String tipPercentage3) {
        mTipPercentage3 = tipPercentage3;
        return this;
    }

    public String getTipAmount3() {
        return mTipAmount3;
    }

    public PaymentTerminalRequest setTipAmount3(String tipAmount3) {
        mTipAmount3 = tipAmount3;
        return this;
    }

    public String getSignatureDisclaimer() {
        return mSignatureDisclaimer;
    }

    public PaymentTerminalRequest setSignatureDisclaimer(String signatureDisclaimer) {
        mSignatureDisclaimer = signatureDisclaimer;
        return this;
    }

    public String getPrePopulatedEmail() {
        return mPrePopulatedEmail;
    }

    public PaymentTerminalRequest setPrePopulatedEmail(String prePopulatedEmail) {
        mPrePopulatedEmail = prePopulatedEmail;
        return this;
    }

    public TenderAdditionalInfo getTenderAdditionalInfo() {
        return mTenderAdditionalInfo;
    }

    public PaymentTerminalRequest setTenderAdditionalInfo(TenderAdditionalInfo tenderAdditionalInfo) {
        mTenderAdditionalInfo = tenderAdditionalInfo;
        return this;
    }

    public String getGatewayIdentifier() {
        return mGatewayIdentifier;
    }

    public PaymentTerminalRequest setGatewayIdentifier(String gatewayIdentifier) {
        mGatewayIdentifier = gatewayIdentifier;
        return this;
    }

    public String getGatewayGroupIdentifier() {
        return mGatewayGroupIdentifier;
    }

    public PaymentTerminalRequest setGatewayGroupIdentifier(String gatewayGroupIdentifier) {
        mGatewayGroupIdentifier = gatewayGroupIdentifier;
        return this;
    }

    public String getGatewayAuthCode() {
        return mGatewayAuthCode;
    }

    public PaymentTerminalRequest setGatewayAuthCode(String gatewayAuthCode) {
        mGatewayAuthCode = gatewayAuthCode;
        return this;
    }

    public String getGatewayAuthResponse() {
        return mGatewayAuthResponse;
    }

    public PaymentTerminalRequest setGatewayAuthResponse(String gatewayAuthResponse) {
        mGatewayAuthResponse = gatewayAuthResponse;
        return this;
    }

    public boolean isRepeatRequest() {
        return mIsRepeatRequest;
    }

    public PaymentTerminalRequest setRepeatRequest(boolean repeatRequest) {
        mIsRepeatRequest = repeatRequest;
        return this;
    }

    public String getCardExpMonth() {
        return mCardExpMonth;
    }

    /**
     * No trimming, padding or range handling; "1" and "01" are stored as distinct values.
     */
    public PaymentTerminalRequest setCardExpMonth(String cardExpMonth) {
        mCardExpMonth = cardExpMonth;
        return this;
    }

    public String getCardExpYear() {
        return mCardExpYear;
    }

    public PaymentTerminalRequest setCardExpYear(String cardExpYear) {
        mCardExpYear = cardExpYear;
        return this;
    }

    public String getKeyedCardNumber() {
        return mKeyedCardNumber;
    }

    public PaymentTerminalRequest setKeyedCardNumber(String keyedCardNumber) {
        mKeyedCardNumber = keyedCardNumber;
        return this;
    }

    public String getKeyedCvv() {
        return mKeyedCvv;
    }

    public PaymentTerminalRequest setKeyedCvv(String keyedCvv) {
        mKeyedCvv = keyedCvv;
        return this;
    }

    public String getKeyedPostalCode() {
        return mKeyedPostalCode;
    }

    public PaymentTerminalRequest setKeyedPostalCode(String keyedPostalCode) {
        mKeyedPostalCode = keyedPostalCode;
        return this;
    }

    public String getKeyedAddress() {
        return mKeyedAddress;
    }

    public PaymentTerminalRequest setKeyedAddress(String keyedAddress) {
        mKeyedAddress = keyedAddress;
        return this;
    }

    public boolean isCardPresent() {
        return mIsCardPresent;
    }

    /**
     * Sets only the flag; no keyed field is cleared or required when it changes.
     */
    public PaymentTerminalRequest setCardPresent(boolean cardPresent) {
        mIsCardPresent = cardPresent;
        return this;
    }

    public TaxCategory getTaxCategory() {
        return mTaxCategory;
    }

    public PaymentTerminalRequest setTaxCategory(TaxCategory taxCategory) {
        mTaxCategory = taxCategory;
        return this;
    }

    public TerminalDisplayData getDisplayData() {
        return mDisplayData;
    }

    /**
     * Stores the display data by reference and returns this, ending any chain with the same
     * request instance.
     */
    public PaymentTerminalRequest setDisplayData(TerminalDisplayData displayData) {
        mDisplayData = displayData;
        return this;
    }
}
