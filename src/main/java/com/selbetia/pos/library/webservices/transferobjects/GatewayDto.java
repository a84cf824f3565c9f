/*
 * Carries one payment-gateway tender record between the app and a web service as JSON, with Gson
 * binding each field to the key named in its SerializedName annotation. It holds order and tender
 * numbers, an amount breakdown, tender and card classification, the gateway's authorization
 * answer, EMV issuer data, nested keyed or swiped card details, and gift-card request and result
 * values. The Success key holds another GatewayDto, so a response can carry its result one level
 * down. The class has only plain accessors: whatever Gson reads is returned as is, and nothing
 * checks that amounts add up or that fields fit the tender type.
 */
package com.selbetia.pos.library.webservices.transferobjects;

import com.google.gson.annotations.SerializedName;
import com.selbetia.pos.library.webservices.enums.CardDataSourceType;
import com.selbetia.pos.library.webservices.enums.PaymentType;
import com.selbetia.pos.library.webservices.enums.TenderCreditStatusType;
import com.selbetia.pos.library.webservices.enums.TenderMethod;
import com.selbetia.pos.library.webservices.enums.TenderStatusType;
import com.selbetia.pos.library.webservices.enums.TenderType;

import java.math.BigDecimal;
import java.util.Date;

/**
 * BaseDto supplies fromJson(String), which IdentifierListResponseDto in this package overrides;
 * GatewayDto overrides nothing, so it is read through the inherited method.
 */
public class GatewayDto extends BaseDto {

    /**
     * The three numbers are primitive longs, so a key missing from the JSON leaves them at 0
     * rather than null, and that 0 cannot be told apart from a real zero sent by the service.
     */
    @SerializedName("TransactionNumber")
    private long mTransactionNumber;
    @SerializedName("TenderNumber")
    private long mTenderNumber;
    @SerializedName("BatchNumber")
    private long mBatchNumber;
    /**
     * Amounts are BigDecimal so decimal money values keep their exact digits and scale; an absent
     * key leaves the field null. Nothing here derives TotalAmount from the parts: with order
     * 10.00, tax 0.80 and tip 2.00, the total reads 12.80 only if the sender supplies it.
     */
    @SerializedName("OrderAmount")
    private BigDecimal mOrderAmount;
    @SerializedName("TaxAmount")
    private BigDecimal mTaxAmount;
    @SerializedName("TipAmount")
    private BigDecimal mTipAmount;
    @SerializedName("CashBackAmount")
    private BigDecimal mCashBackAmount;
    @SerializedName("TotalAmount")
    private BigDecimal mTotalAmount;
    /**
     * The four tender keys end in Id but bind to enum-typed fields, so how an incoming id turns
     * into an enum constant depends on how the Gson instance in use maps these enum types.
     */
    @SerializedName("TenderMethodId")
    private TenderMethod mTenderMethod;
    @SerializedName("TenderTypeId")
    private TenderType mTenderType;
    @SerializedName("TenderStatusTypeId")
    private TenderStatusType mTenderStatusType;
    @SerializedName("TenderCreditStatusTypeId")
    private TenderCreditStatusType mTenderCreditStatusType;

    /**
     * Keys from here describe the card, how its data was captured, and the gateway's authorization
     * answer.
     */
    @SerializedName("RedactedInfo")
    private String mRedactedInfo;
    @SerializedName("PaymentTypeId")
    private PaymentType mPaymentType;
    /**
     * Boolean wrappers, unlike the longs above, stay null when the key is absent, giving three
     * states: true, false and unknown. Unboxing a null into a primitive boolean throws
     * NullPointerException.
     */
    @SerializedName("IsForcedAuth")
    private Boolean mIsForceAuth;
    @SerializedName("AuthCode")
    private String mAuthCode;
    @SerializedName("TerminalCapture")
    private Boolean mIsTerminalCapture;
    @SerializedName("CardDataSourceTypeId")
    private CardDataSourceType mCardDataSourceType;
    @SerializedName("CardNotPresent")
    private Boolean mIsCardNotPresent;
    /**
     * Holds whatever string the JSON sends under CardNumber; this class neither masks nor formats
     * it.
     */
    @SerializedName("CardNumber")
    private String mCardNumber;
    @SerializedName("GatewayAuthCode")
    private String mGatewayAuthCode;
    @SerializedName("GatewayIdentifier")
    private String mGatewayIdentifier;
    @SerializedName("GatewayGroupIdentifier")
    private String mGatewayGroupIdentifier;
    @SerializedName("GatewayCardToken")
    private String mGatewayCardToken;
    /**
     * Gson's date settings for the instance in use decide which text format this key must have to
     * be read into a Date.
     */
    @SerializedName("GatewayAuthDateTime")
    private Date mGatewayAuthDateTime;
    @SerializedName("GatewayAuthResponse")
    private String mGatewayAuthResponse;
    @SerializedName("InvoiceNumber")
    private String mInvoiceNumber;
    @SerializedName("IsApproved")
    private Boolean mIsApproved;
    @SerializedName("ApprovalCode")
    private String mApprovalCode;
    @SerializedName("ApprovedAmount")
    private BigDecimal mApprovedAmount;
    @SerializedName("ResponseText")
    private String mResponseText;
    /**
     * The JSON key is CvvResponseCode while the field and its accessors use Cvm, so a text search
     * for one name will not find the other.
     */
    @SerializedName("CvvResponseCode")
    private String mCvmResponseCode;
    @SerializedName("EMVIssuerId")
    private String mEMVIssuerId;
    @SerializedName("EMVIssuerAuthorizationCode")
    private String mEMVIssuerAuthorizationCode;
    @SerializedName("EMVIssuerAuthenticationData")
    private String mEMVIssuerAuthenticationData;
    @SerializedName("EMVIssuerScripts")
    private String mEMVIssuerScripts;
    /**
     * Both nested card objects can be set at once; this class does not require exactly one of
     * them, or either.
     */
    @SerializedName("KeyedCard")
    private TenderKeyedCardDto mKeyedCard;
    @SerializedName("SwipedCard")
    private TenderSwipedCardDto mSwipedCard;

    /**
     * These gift-card fields use generic JSON keys such as Amount and SecurityCode while the Java
     * names carry a GiftCard prefix. Any other field bound to the same key in this class would
     * clash during Gson binding, so new fields must avoid these keys.
     */
    @SerializedName("Amount")
    private BigDecimal mGiftCardRequestedAmount;
    @SerializedName("SecurityCode")
    private String mGiftCardSecurityCode;
    @SerializedName("RemainingBalance")
    private BigDecimal mGiftCardRemainingBalance;
    @SerializedName("NewCardNumber")
    private String mGiftCardReplaceNewCardNumber;
    /**
     * An Integer rather than an int, so an absent GatewayRequestId stays null instead of reading
     * as 0.
     */
    @SerializedName("GatewayRequestId")
    private Integer mGiftCardGatewayRequestId;

    /**
     * Self-typed field: the Success key holds a complete GatewayDto, which Gson builds recursively
     * and which may itself contain another Success object.
     */
    @SerializedName("Success")
    private GatewayDto mSuccess;

    public GatewayDto() {
        super();
    }

    public long getTransactionNumber() {
        return mTransactionNumber;
    }

    public void setTransactionNumber(long pTransactionNumber) {
        mTransactionNumber = pTransactionNumber;
    }

    public long getTenderNumber() {
        return mTenderNumber;
    }

    public void setTenderNumber(long pTenderNumber) {
        mTenderNumber = pTenderNumber;
    }

    public long getBatchNumber() {
        return mBatchNumber;
    }

    public void setBatchNumber(long pBatchNumber) {
        mBatchNumber = pBatchNumber;
    }

    public BigDecimal getOrderAmount() {
        return mOrderAmount;
    }

    public void setOrderAmount(BigDecimal pOrderAmount) {
        mOrderAmount = pOrderAmount;
    }

    public BigDecimal getTaxAmount() {
        return mTaxAmount;
    }

    public void setTaxAmount(BigDecimal pTaxAmount) {
        mTaxAmount = pTaxAmount;
    }

    public BigDecimal getTipAmount() {
        return mTipAmount;
    }

    public void setTipAmount(BigDecimal pTipAmount) {
        mTipAmount = pTipAmount;
    }

    public BigDecimal getCashBackAmount() {
        return mCashBackAmount;
    }

    public void setCashBackAmount(BigDecimal pCashBackAmount) {
        mCashBackAmount = pCashBackAmount;
    }

    public BigDecimal getTotalAmount() {
        return mTotalAmount;
    }

    public void setTotalAmount(BigDecimal pTotalAmount) {
        mTotalAmount = pTotalAmount;
    }

    public TenderMethod getTenderMethod() {
        return mTenderMethod;
    }

    public void setTenderMethod(TenderMethod pTenderMethod) {
        mTenderMethod = pTenderMethod;
    }

    public TenderType getTenderType() {
        return mTenderType;
    }

    public void setTenderType(TenderType pTenderType) {
        mTenderType = pTenderType;
    }

    public TenderStatusType getTenderStatusType() {
        return mTenderStatusType;
    }

    public void setTenderStatusType(TenderStatusType pTenderStatusType) {
        mTenderStatusType = pTenderStatusType;
    }

    public TenderCreditStatusType getTenderCreditStatusType() {
        return mTenderCreditStatusType;
    }

    public void setTenderCreditStatusType(TenderCreditStatusType pTenderCreditStatusType) {
        mTenderCreditStatusType = pTenderCreditStatusType;
    }

    public String getRedactedInfo() {
        return mRedactedInfo;
    }

    public void setRedactedInfo(String pRedactedInfo) {
        mRedactedInfo = pRedactedInfo;
    }

    public PaymentType getPaymentType() {
        return mPaymentType;
    }

    public void setPaymentType(PaymentType pPaymentType) {
        mPaymentType = pPaymentType;
    }

    /**
     * Reads the IsForcedAuth key; the accessor name drops the "ed", so search by the JSON key when
     * tracing where this value comes from.
     */
    public Boolean getForceAuth() {
        return mIsForceAuth;
    }

    public void setForceAuth(Boolean pForceAuth) {
        mIsForceAuth = pForceAuth;
    }

    public String getAuthCode() {
        return mAuthCode;
    }

    public void setAuthCode(String pAuthCode) {
        mAuthCode = pAuthCode;
    }

    /**
     * Returns null when TerminalCapture was absent, not false.
     */
    public Boolean getTerminalCapture() {
        return mIsTerminalCapture;
    }

    public void setTerminalCapture(Boolean pTerminalCapture) {
        mIsTerminalCapture = pTerminalCapture;
    }

    public CardDataSourceType getCardDataSourceType() {
        return mCardDataSourceType;
    }

    public void setCardDataSourceType(CardDataSourceType pCardDataSourceType) {
        mCardDataSourceType = pCardDataSourceType;
    }

    /**
     * Returns null when CardNotPresent was absent; check for null before unboxing.
     */
    public Boolean getCardNotPresent() {
        return mIsCardNotPresent;
    }

    public void setCardNotPresent(Boolean pCardNotPresent) {
        mIsCardNotPresent = pCardNotPresent;
    }

    public String getCardNumber() {
        return mCardNumber;
    }

    public void setCardNumber(String pCardNumber) {
        mCardNumber = pCardNumber;
    }

    public String getGatewayAuthCode() {
        return mGatewayAuthCode;
    }

    public void setGatewayAuthCode(String pGatewayAuthCode) {
        mGatewayAuthCode = pGatewayAuthCode;
    }

    public String getGatewayIdentifier() {
        return mGatewayIdentifier;
    }

    public void setGatewayIdentifier(String pGatewayIdentifier) {
        mGatewayIdentifier = pGatewayIdentifier;
    }

    public String getGatewayGroupIdentifier() {
        return mGatewayGroupIdentifier;
    }

    public void setGatewayGroupIdentifier(String pGatewayGroupIdentifier) {
        mGatewayGroupIdentifier = pGatewayGroupIdentifier;
    }

    public String getGatewayCardToken() {
        return mGatewayCardToken;
    }

    public void setGatewayCardToken(String pGatewayCardToken) {
        mGatewayCardToken = pGatewayCardToken;
    }

    public Date getGatewayAuthDateTime() {
        return mGatewayAuthDateTime;
    }

    public void setGatewayAuthDateTime(Date pGatewayAuthDateTime) {
        mGatewayAuthDateTime = pGatewayAuthDateTime;
    }

    public String getGatewayAuthResponse() {
        return mGatewayAuthResponse;
    }

    public void setGatewayAuthResponse(String pGatewayAuthResponse) {
        mGatewayAuthResponse = pGatewayAuthResponse;
    }

    public String getInvoiceNumber() {
        return mInvoiceNumber;
    }

    public void setInvoiceNumber(String pInvoiceNumber) {
        mInvoiceNumber = pInvoiceNumber;
    }

    /**
     * Returns null when IsApproved was absent, so a test such as
     * Boolean.TRUE.equals(getApproved()) treats unknown as not approved instead of throwing on
     * unboxing.
     */
    public Boolean getApproved() {
        return mIsApproved;
    }

    public void setApproved(Boolean pApproved) {
        mIsApproved = pApproved;
    }

    public String getApprovalCode() {
        return mApprovalCode;
    }

    public void setApprovalCode(String pApprovalCode) {
        mApprovalCode = pApprovalCode;
    }

    /**
     * May differ from the total amounts above; nothing here ties the approved amount to any
     * requested amount.
     */
    public BigDecimal getApprovedAmount() {
        return mApprovedAmount;
    }

    public void setApprovedAmount(BigDecimal pApprovedAmount) {
        mApprovedAmount = pApprovedAmount;
    }

    public String getResponseText() {
        return mResponseText;
    }

    public void setResponseText(String pResponseText) {
        mResponseText = pResponseText;
    }

    public String getCvmResponseCode() {
        return mCvmResponseCode;
    }

    public void setCvmResponseCode(String pCvmResponseCode) {
        mCvmResponseCode = pCvmResponseCode;
    }

    public String getEMVIssuerId() {
        return mEMVIssuerId;
    }

    public void setEMVIssuerId(String pEMVIssuerId) {
        mEMVIssuerId = pEMVIssuerId;
    }

    public String getEMVIssuerAuthorizationCode() {
        return mEMVIssuerAuthorizationCode;
    }

    public void setEMVIssuerAuthorizationCode(String pEMVIssuerAuthorizationCode) {
        mEMVIssuerAuthorizationCode = pEMVIssuerAuthorizationCode;
    }

    public String getEMVIssuerAuthenticationData() {
        return mEMVIssuerAuthenticationData;
    }

    public void setEMVIssuerAuthenticationData(String pEMVIssuerAuthenticationData) {
        mEMVIssuerAuthenticationData = pEMVIssuerAuthenticationData;
    }

    public String getEMVIssuerScripts() {
        return mEMVIssuerScripts;
    }

    public void setEMVIssuerScripts(String pEMVIssuerScripts) {
        mEMVIssuerScripts = pEMVIssuerScripts;
    }

    /**
     * Null unless the KeyedCard object was present in the JSON or set by a caller.
     */
    public TenderKeyedCardDto getKeyedCard() {
        return mKeyedCard;
    }

    public void setKeyedCard(TenderKeyedCardDto pKeyedCard) {
        mKeyedCard = pKeyedCard;
    }

    public TenderSwipedCardDto getSwipedCard() {
        return mSwipedCard;
    }

    public void setSwipedCard(TenderSwipedCardDto pSwipedCard) {
        mSwipedCard = pSwipedCard;
    }

    public BigDecimal getGiftCardRequestedAmount() {
        return mGiftCardRequestedAmount;
    }

    public void setGiftCardRequestedAmount(BigDecimal pGiftCardRequestedAmount) {
        mGiftCardRequestedAmount = pGiftCardRequestedAmount;
    }

    public String getGiftCardSecurityCode() {
        return mGiftCardSecurityCode;
    }

    public void setGiftCardSecurityCode(String pGiftCardSecurityCode) {
        mGiftCardSecurityCode = pGiftCardSecurityCode;
    }

    public BigDecimal getGiftCardRemainingBalance() {
        return mGiftCardRemainingBalance;
    }

    public void setGiftCardRemainingBalance(BigDecimal pGiftCardRemainingBalance) {
        mGiftCardRemainingBalance = pGiftCardRemainingBalance;
    }

    public String getGiftCardReplaceNewCardNumber() {
        return mGiftCardReplaceNewCardNumber;
    }

    public void setGiftCardReplaceNewCardNumber(String pGiftCardReplaceNewCardNumber) {
        mGiftCardReplaceNewCardNumber = pGiftCardReplaceNewCardNumber;
    }

    public Integer getGiftCardGatewayRequestId() {
        return mGiftCardGatewayRequestId;
    }

    public void setGiftCardGatewayRequestId(Integer pGiftCardGatewayRequestId) {
        mGiftCardGatewayRequestId = pGiftCardGatewayRequestId;
    }

    /**
     * Null when the response had no Success key; otherwise the nested record, whose own getSuccess
     * may be non-null in turn.
     */
    public GatewayDto getSuccess() {
        return mSuccess;
    }

    public void setSuccess(GatewayDto pSuccess) {
        mSuccess = pSuccess;
    }

}
