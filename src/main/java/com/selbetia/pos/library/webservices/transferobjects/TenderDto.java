/*
 * Holds one tender of a transaction as a Gson-mapped data object. Each field has an
 * @SerializedName key, so JSON is read into and written from these fields directly, and the
 * getters and setters only read or replace them. No method computes, validates or links values, so
 * amounts, statuses, gateway results and card data stay exactly as set. Nested objects (card data,
 * receipt metadata, fee and discount lists) are held by reference, so changing an object returned
 * by a getter changes this tender. Fields typed Long, Integer or Boolean may be null, while the
 * long and int fields read 0 when never set.
 */
package com.selbetia.pos.library.webservices.transferobjects;

import com.google.gson.annotations.SerializedName;
import com.selbetia.pos.library.constants.enums.CvmResult;
import com.selbetia.pos.library.webservices.enums.CardDataSourceType;
import com.selbetia.pos.library.webservices.enums.PaymentCardType;
import com.selbetia.pos.library.webservices.enums.PaymentType;
import com.selbetia.pos.library.webservices.enums.SignatureMethod;
import com.selbetia.pos.library.webservices.enums.SwiperType;
import com.selbetia.pos.library.webservices.enums.TenderCreditStatusType;
import com.selbetia.pos.library.webservices.enums.TenderMethod;
import com.selbetia.pos.library.webservices.enums.TenderStatusType;
import com.selbetia.pos.library.webservices.enums.TenderType;
import com.selbetia.pos.library.webservices.enums.TipMethod;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;

public class TenderDto extends BaseDto
{
	/**
	 * TenderNumber is a primitive long, so a tender read from JSON without this key reads 0, not
	 * null.
	 */
	@SerializedName("TenderNumber")
    private long mTenderNumber;
	/**
	 * Boxed, unlike the tender number, so an unset parent stays null rather than 0.
	 */
	@SerializedName("ParentTenderNumber")
    private Long mParentTenderNumber;
	
	/**
	 * Transaction and batch numbers are primitives too, so 0 is the only way they can show that no
	 * value was given.
	 */
	@SerializedName("TransactionNumber")
	private long mTransactionNumber;
	
	@SerializedName("BatchNumber")
	private long mBatchNumber;
	
	/**
	 * The creation, revision and completion times are separate Date fields, and none of them is
	 * filled in automatically here.
	 */
	@SerializedName("CreationDateTime")
	private Date mCreationDateTime;
	/**
	 * The JSON key is CreationAuthorId while the field and accessors say user id. The annotation
	 * string, not the field name, fixes the wire name, so the field can be renamed freely, but
	 * changing the string changes what is read and written.
	 */
	@SerializedName("CreationAuthorId")
	private int mCreationUserId;
	
	@SerializedName("RevisionDateTime")
	private Date mRevisionDateTime;
	/**
	 * Same key-versus-field naming as the creation author above.
	 */
	@SerializedName("RevisionAuthorId")
	private int mRevisionUserId;
	
	@SerializedName("CompletionDateTime")
	private Date mCompletionDateTime;
	
	/**
	 * Every enum field here may be null when its key is missing. Compare with == or check for null
	 * before calling methods on a value from these getters.
	 */
	@SerializedName("PaymentTypeId")
    private PaymentType mPaymentType;
	@SerializedName("PaymentCardTypeId")
    private PaymentCardType mPaymentCardType;
	@SerializedName("TenderTypeId")
    private TenderType mTenderType;
	@SerializedName("TenderStatusTypeId")
    private TenderStatusType mTenderStatusType;
	@SerializedName("TenderCreditStatusTypeId")
    private TenderCreditStatusType mTenderCreditStatusType;
	@SerializedName("TenderMethodId")
    private TenderMethod mTenderMethod;
	
	@SerializedName("TenderName")
	private String mTenderName;
	
	/**
	 * The flags from here on are Boolean objects, so each can be true, false or null. Unboxing a
	 * null one, as in if (dto.getForceAuth()), throws NullPointerException, so test with
	 * Boolean.TRUE.equals(...) instead.
	 */
	@SerializedName("CreatedOffline")
    private Boolean mIsCreatedOffline;
	
	@SerializedName("CardDataSourceTypeId")
    private CardDataSourceType mCardDataSourceType;
	
	@SerializedName("IsCardNotPresent")
    private Boolean mIsCardNotPresent;
	@SerializedName("IsForceAuth")
    private Boolean mIsForceAuth;
	@SerializedName("IsTerminalCapture")
    private Boolean mIsTerminalCapture;
	@SerializedName("IsFullyIntegrated")
    private Boolean mIsFullyIntegrated;
	@SerializedName("IsSignatureRequired")
    private Boolean mIsSignatureRequired;
	
	@SerializedName("TipMethodId")
    private TipMethod mTipMethod;
	
	@SerializedName("SignatureMethodId")
    private SignatureMethod mSignatureMethod;
	@SerializedName("CvmResult")
	private CvmResult mCvmResult;
	
	/**
	 * Money is kept as BigDecimal, and nothing in this class relates the amounts to each other.
	 * For example, setting TipAmount to 2.00 leaves TotalAmount as it was, so a caller that
	 * changes one amount must update any dependent total itself.
	 */
	@SerializedName("OrderAmount")
    private BigDecimal mOrderAmount;
	@SerializedName("ChangeAmount")
    private BigDecimal mChangeAmount;
	@SerializedName("TipAmount")
    private BigDecimal mTipAmount;
	@SerializedName("TotalFees")
    private BigDecimal mTotalFees;
	@SerializedName("TotalAmount")
    private BigDecimal mTotalAmount;
	@SerializedName("AmountReceived")
    private BigDecimal mAmountReceived;
	@SerializedName("RefundedAmount")
    private BigDecimal mRefundedAmount;
	
	/**
	 * The tip-adjust, refund-from-failure and tip-refunded flags are plain stored values;
	 * RefundedAmount and IsTipRefunded are not kept in step by this class.
	 */
	@SerializedName("IsTipAdjust")
    private Boolean mIsTipAdjust;
	@SerializedName("IsRefundFromFailure")
    private Boolean mIsRefundFromFailure;
	@SerializedName("IsTipRefunded")
	private Boolean mIsTipRefunded;
	
	@SerializedName("Description")
    private String mDescription;
	/**
	 * An Integer, so a missing GroupId reads as null rather than 0.
	 */
	@SerializedName("GroupId")
    private Integer mGroupId;
	
	@SerializedName("RedactedInfo")
    private String mRedactedInfo;
	
	/**
	 * The swiped, keyed and preauth card objects are independent fields. Nothing here keeps only
	 * one of them set, so readers must null-check each one.
	 */
	@SerializedName("SwipedCard")
	private TenderSwipedCardDto mSwipedCard;
	
	@SerializedName("KeyedCard")
	private TenderKeyedCardDto mKeyedCard;
	
	@SerializedName("PreauthCard")
	private TenderPreauthCardDto mPreauthCard;
	
	/**
	 * The JSON key GatewayRequestId lands in a field named for gift cards, and the accessors use
	 * the field's name, not the key.
	 */
	@SerializedName("GatewayRequestId")
	private Integer mGiftCardGatewayRequestId;
	
	/**
	 * The JSON key TerminalType is stored as a SwiperType enum under a differently named field and
	 * accessor.
	 */
	@SerializedName("TerminalType")
    private SwiperType mSwiperType;
	
	/**
	 * The SAF auth code and the gateway results are kept as separate strings exactly as set. The
	 * class neither parses nor checks them, and both codes can be present at once.
	 */
	@SerializedName("SAFAuthCode")
	private String mSAFAuthCode;
	@SerializedName("GatewayAuthCode")
	private String mGatewayAuthCode;
	@SerializedName("GatewayIdentifier")
	private String mGatewayIdentifier;
	@SerializedName("GatewayGroupIdentifier")
	private String mGatewayGroupIdentifier;
	@SerializedName("GatewayAuthDateTime")
	private Date mGatewayAuthDateTime;
	@SerializedName("GatewayAuthResponse")
	private String mGatewayAuthResponse;
	@SerializedName("GatewayEMVIssuerIdentifier")
	private String mGatewayEMVIssuerIdentifier;
	@SerializedName("GatewayEMVIssuerAuthenticationData")
	private String mGatewayEMVIssuerAuthenticationData;
	@SerializedName("GatewayEMVIssuerScripts")
	private String mGatewayEMVIssuerScripts;
	@SerializedName("GatewayCardToken")
	private String mGatewayCardToken;

	/**
	 * HasSignature is not derived from whether Signature or SignatureUrl holds a value. All three
	 * are set independently and can disagree.
	 */
	@SerializedName("HasSignature")
	private Boolean mHasSignature;
	@SerializedName("Signature")
	private String mSignature;
	@SerializedName("SignatureUrl")
	private String mSignatureUrl;
	
	@SerializedName("AdditionalInfo")
	private String mAdditionalInfo;
	@SerializedName("ReceiptMetaData")
	private ReceiptMetaDataDto mReceiptMetaData;
	
	/**
	 * Custom fields are kept as one string; any structure inside it is not parsed here.
	 */
	@SerializedName("CustomFields")
	private String mCustomFields;
	
	/**
	 * Each element is a TenderFeeDto. The list may be null when the key is absent, which callers
	 * must tell apart from an empty list.
	 */
	@SerializedName("Fees")
	private List<TenderFeeDto> mFees;
	
	@SerializedName("Discounts")
	private List<TransactionTenderDiscountDto> mDiscounts;

    /**
     * The accessors below follow one pattern: getters return the field as it is, and setters
     * overwrite it with no check. Passing null to a setter that takes an object clears that field.
     */
    public long getTenderNumber()
    {
        return mTenderNumber;
    }

    public void setTenderNumber(long tenderNumber)
    {
        this.mTenderNumber = tenderNumber;
    }

    /**
     * Returns the boxed value, which may be null; unlike TenderFeeDto.getParentFeeNumber, null is
     * not turned into 0 here.
     */
    public Long getParentTenderNumber()
    {
        return mParentTenderNumber;
    }
    public void setParentTenderNumber(Long parentTenderNumber)
    {
        this.mParentTenderNumber = parentTenderNumber;
    }
	
	public long getTransactionNumber()
	{
		return mTransactionNumber;
	}
	
	public void setTransactionNumber(long transactionNumber)
	{
		this.mTransactionNumber = transactionNumber;
	}
	
	public long getBatchNumber()
	{
		return mBatchNumber;
	}
	
	public void setBatchNumber(long batchNumber)
	{
		this.mBatchNumber = batchNumber;
	}
	
	/**
	 * Returns the stored Date object itself. Date is mutable, so calling setTime on the result
	 * changes this tender's timestamp, and the same holds for the other Date getters.
	 */
	public Date getCreationDateTime()
	{
		return mCreationDateTime;
	}

	public void setCreationDateTime(Date creationDateTime)
	{
		this.mCreationDateTime = creationDateTime;
	}

	public int getCreationUserId()
	{
		return mCreationUserId;
	}
	
	public void setCreationUserId(int creationUserId)
	{
		this.mCreationUserId = creationUserId;
	}
	
	public Date getRevisionDateTime()
	{
		return mRevisionDateTime;
	}
	
	public void setRevisionDateTime(Date revisionDateTime)
	{
		this.mRevisionDateTime = revisionDateTime;
	}
	
	public int getRevisionUserId()
	{
		return mRevisionUserId;
	}
	
	public void setRevisionUserId(int revisionUserId)
	{
		this.mRevisionUserId = revisionUserId;
	}
	
	public Date getCompletionDateTime()
	{
		return mCompletionDateTime;
	}
	
	public void setCompletionDateTime(Date completionDateTime)
	{
		this.mCompletionDateTime = completionDateTime;
	}

    /**
     * The enum getters return null when the field was never set or its key was missing.
     */
    public PaymentType getPaymentType()
    {
        return mPaymentType;
    }
    public void setPaymentType(PaymentType paymentType)
    {
        this.mPaymentType = paymentType;
    }

    public PaymentCardType getPaymentCardType()
    {
        return mPaymentCardType;
    }
    public void setPaymentCardType(PaymentCardType paymentCardType)
    {
        this.mPaymentCardType = paymentCardType;
    }

    public TenderType getTenderType()
    {
        return mTenderType;
    }
    public void setTenderType(TenderType tenderType)
    {
        this.mTenderType = tenderType;
    }

    public TenderStatusType getTenderStatusType()
    {
        return mTenderStatusType;
    }
    public void setTenderStatusType(TenderStatusType tenderStatusType)
    {
        this.mTenderStatusType = tenderStatusType;
    }
	
    public TenderCreditStatusType getTenderCreditStatusType()
    {
        return mTenderCreditStatusType;
    }
    public void setTenderCreditStatusType(TenderCreditStatusType tenderCreditStatusType)
    {
        this.mTenderCreditStatusType = tenderCreditStatusType;
    }
	
    public TenderMethod getTenderMethod()
    {
        return mTenderMethod;
    }
    public void setTenderMethod(TenderMethod tenderMethod)
    {
        this.mTenderMethod = tenderMethod;
    }
    
    public String getTenderName()
    {
        return mTenderName;
    }
    public void setTenderName(String tenderName)
    {
        this.mTenderName = tenderName;
    }
    
    /**
     * Returns the boxed Boolean, not a primitive, so callers must handle null. The same applies to
     * every Boolean getter in this class.
     */
    public Boolean getCreatedOffline()
    {
        return mIsCreatedOffline;
    }
    public void setCreatedOffline(Boolean isCreatedOffline)
    {
        this.mIsCreatedOffline = isCreatedOffline;
    }
    
    public CardDataSourceType getCardDataSourceType()
    {
        return mCardDataSourceType;
    }
    public void setCardDataSourceType(CardDataSourceType cardDataSourceType)
    {
        this.mCardDataSourceType = cardDataSourceType;
    }
    
    public Boolean getCardNotPresent()
    {
        return mIsCardNotPresent;
    }
    public void setCardNotPresent(Boolean isCardNotPresent)
    {
        this.mIsCardNotPresent = isCardNotPresent;
    }
    
    public Boolean getForceAuth()
    {
        return mIsForceAuth;
    }
    public void setForceAuth(Boolean isForceAuth)
    {
        this.mIsForceAuth = isForceAuth;
    }
    
    public Boolean getTerminalCapture()
    {
        return mIsTerminalCapture;
    }
    public void setTerminalCapture(Boolean isTerminalCapture)
    {
        this.mIsTerminalCapture = isTerminalCapture;
    }
    
    public Boolean getFullyIntegrated()
    {
        return mIsFullyIntegrated;
    }
    public void setFullyIntegrated(Boolean isFullyIntegrated)
    {
        this.mIsFullyIntegrated = isFullyIntegrated;
    }
    
    public Boolean getSignatureRequired()
    {
        return mIsSignatureRequired;
    }
    public void setSignatureRequired(Boolean isSignatureRequired)
    {
        this.mIsSignatureRequired = isSignatureRequired;
    }
    
	public TipMethod getTipMethod()
	{
		return mTipMethod;
	}
	
	public void setTipMethod(TipMethod tipMethod)
	{
		this.mTipMethod = tipMethod;
	}

    public SignatureMethod getSignatureMethod()
    {
        return mSignatureMethod;
    }

    public void setSignatureMethod(SignatureMethod signatureMethod)
    {
        this.mSignatureMethod = signatureMethod;
    }

    public BigDecimal getOrderAmount()
    {
        return mOrderAmount;
    }
    public void setOrderAmount(BigDecimal orderAmount)
    {
        this.mOrderAmount = orderAmount;
    }

    public BigDecimal getChangeAmount()
    {
        return mChangeAmount;
    }
    public void setChangeAmount(BigDecimal changeAmount)
    {
        this.mChangeAmount = changeAmount;
    }

    public BigDecimal getTipAmount()
    {
        return mTipAmount;
    }
    public void setTipAmount(BigDecimal tipAmount)
    {
        this.mTipAmount = tipAmount;
    }

    public BigDecimal getTotalFees()
    {
        return mTotalFees;
    }
    public void setTotalFees(BigDecimal totalFees)
    {
        this.mTotalFees = totalFees;
    }

    /**
     * Returns only the stored value; it is not summed from the order, tip and fee amounts.
     */
    public BigDecimal getTotalAmount()
    {
        return mTotalAmount;
    }
    public void setTotalAmount(BigDecimal totalAmount)
    {
        this.mTotalAmount = totalAmount;
    }

    /**
     * AmountReceived and ChangeAmount are stored apart. Setting one does not recompute the other.
     */
    public BigDecimal getAmountReceived()
    {
        return mAmountReceived;
    }
    public void setAmountReceived(BigDecimal amountReceived)
    {
        this.mAmountReceived = amountReceived;
    }

    public BigDecimal getRefundedAmount()
    {
        return mRefundedAmount;
    }

    public void setRefundedAmount(BigDecimal refundedAmount)
    {
        this.mRefundedAmount = refundedAmount;
    }

    public Boolean getTipAdjust()
    {
        return mIsTipAdjust;
    }
    public void setTipAdjust(Boolean isTipAdjust)
    {
        this.mIsTipAdjust = isTipAdjust;
    }

    public Boolean getRefundFromFailure()
    {
        return mIsRefundFromFailure;
    }
    public void setRefundFromFailure(Boolean isRefundFromFailure)
    {
        this.mIsRefundFromFailure = isRefundFromFailure;
    }

    public Boolean getTipRefunded()
    {
        return mIsTipRefunded;
    }
    public void setTipRefunded(Boolean isTipRefunded)
    {
        this.mIsTipRefunded = isTipRefunded;
    }
    
    public String getDescription()
    {
        return mDescription;
    }

    public void setDescription(String description)
    {
        this.mDescription = description;
    }

    public Integer getGroupId()
    {
        return mGroupId;
    }

    public void setGroupId(Integer groupId)
    {
        this.mGroupId = groupId;
    }

	/**
	 * Returns the redacted text exactly as stored, with no masking applied by this class.
	 */
	public String getRedactedInfo()
	{
		return mRedactedInfo;
	}

	public void setRedactedInfo(String redactedInfo)
	{
		this.mRedactedInfo = redactedInfo;
	}
	
	public SwiperType getSwiperType()
	{
		return mSwiperType;
	}
	
	public void setSwiperType(SwiperType swiperType)
	{
		this.mSwiperType = swiperType;
	}
	
	public String getSAFAuthCode()
	{
		return mSAFAuthCode;
	}

	public void setSAFAuthCode(String safAuthCode)
	{
		this.mSAFAuthCode = safAuthCode;
	}
	
	public String getGatewayAuthCode()
	{
		return mGatewayAuthCode;
	}

	public void setGatewayAuthCode(String gatewayAuthCode)
	{
		this.mGatewayAuthCode = gatewayAuthCode;
	}
	
	public String getGatewayIdentifier()
	{
		return mGatewayIdentifier;
	}

	public void setGatewayIdentifier(String gatewayIdentifier)
	{
		this.mGatewayIdentifier = gatewayIdentifier;
	}
	
	public String getGatewayGroupIdentifier()
	{
		return mGatewayGroupIdentifier;
	}

	public void setGatewayGroupIdentifier(String gatewayGroupIdentifier)
	{
		this.mGatewayGroupIdentifier = gatewayGroupIdentifier;
	}
	
	public Date getGatewayAuthDateTime()
	{
		return mGatewayAuthDateTime;
	}

	public void setGatewayAuthDateTime(Date gatewayAuthDateTime)
	{
		this.mGatewayAuthDateTime = gatewayAuthDateTime;
	}
	
	public String getGatewayAuthResponse()
	{
		return mGatewayAuthResponse;
	}

	public void setGatewayAuthResponse(String gatewayAuthResponse)
	{
		this.mGatewayAuthResponse = gatewayAuthResponse;
	}
	
	public String getGatewayEMVIssuerIdentifier()
	{
		return mGatewayEMVIssuerIdentifier;
	}
	
	public void setGatewayEMVIssuerIdentifier(String gatewayEMVIssuerIdentifier)
	{
		this.mGatewayEMVIssuerIdentifier = gatewayEMVIssuerIdentifier;
	}
	
	public String getGatewayEMVIssuerAuthenticationData()
	{
		return mGatewayEMVIssuerAuthenticationData;
	}

	public void setGatewayEMVIssuerAuthenticationData(String gatewayEMVIssuerAuthenticationData)
	{
		this.mGatewayEMVIssuerAuthenticationData = gatewayEMVIssuerAuthenticationData;
	}
	
	public String getGatewayEMVIssuerScripts()
	{
		return mGatewayEMVIssuerScripts;
	}

	public void setGatewayEMVIssuerScripts(String gatewayEMVIssuerScripts)
	{
		this.mGatewayEMVIssuerScripts = gatewayEMVIssuerScripts;
	}
	
	public String getGatewayCardToken()
	{
		return mGatewayCardToken;
	}

	public void setGatewayCardToken(String gatewayCardToken)
	{
		this.mGatewayCardToken = gatewayCardToken;
	}
	
	/**
	 * Boxed like the other flags, so a tender with no HasSignature key returns null here, not
	 * false.
	 */
	public Boolean getHasSignature()
	{
		return mHasSignature;
	}
	
	public void setHasSignature(Boolean hasSignature)
	{
		this.mHasSignature = hasSignature;
	}
	
	public String getSignature()
	{
		return mSignature;
	}

	public void setSignature(String signature)
	{
		this.mSignature = signature;
	}
	
	public String getSignatureUrl()
	{
		return mSignatureUrl;
	}

	public void setSignatureUrl(String signatureUrl)
	{
		this.mSignatureUrl = signatureUrl;
	}
	
	public String getAdditionalInfo()
	{
		return mAdditionalInfo;
	}

	public void setAdditionalInfo(String additionalInfo)
	{
		this.mAdditionalInfo = additionalInfo;
	}

	/**
	 * Returns the nested receipt object by reference, so changes made through it are seen by every
	 * holder of this tender.
	 */
	public ReceiptMetaDataDto getReceiptMetaData()
	{
		return mReceiptMetaData;
	}

	public void setReceiptMetaData(ReceiptMetaDataDto receiptMetaData)
	{
		this.mReceiptMetaData = receiptMetaData;
	}
	
	public String getCustomFields()
    {
        return mCustomFields;
    }

    public void setCustomFields(String customFields)
    {
        this.mCustomFields = customFields;
    }
	
	public CvmResult getCvmResult()
	{
		return mCvmResult;
	}

	public void setCvmResult(CvmResult cvmResult)
	{
		this.mCvmResult = cvmResult;
	}

    /**
     * The card setters store the caller's object itself, so later changes the caller makes to that
     * card show up in this tender.
     */
    public TenderKeyedCardDto getKeyedCard()
    {
        return mKeyedCard;
    }

    public void setKeyedCard(TenderKeyedCardDto card)
    {
        this.mKeyedCard = card;
    }

    public TenderSwipedCardDto getSwipedCard()
    {
        return mSwipedCard;
    }

    public void setSwipedCard(TenderSwipedCardDto card)
    {
        this.mSwipedCard = card;
    }

    public TenderPreauthCardDto getPreauthCard()
    {
        return mPreauthCard;
    }

    public void setPreauthCard(TenderPreauthCardDto card)
    {
        this.mPreauthCard = card;
    }

    public Integer getGiftCardGatewayRequestId()
    {
        return mGiftCardGatewayRequestId;
    }

    public void setGiftCardGatewayRequestId(Integer giftCardGatewayRequestId)
    {
        this.mGiftCardGatewayRequestId = giftCardGatewayRequestId;
    }

    /**
     * Returns the live list, so adding or removing fees through the result changes this tender.
     * setFees keeps the caller's list as given, without copying it.
     */
    public List<TenderFeeDto> getFees()
    {
        return mFees;
    }

    public void setFees(List<TenderFeeDto> fee)
    {
        this.mFees = fee;
    }

    /**
     * Same live-reference behaviour as the fee list: the discount list is neither copied on set
     * nor wrapped on get.
     */
    public List<TransactionTenderDiscountDto> getDiscounts()
    {
        return mDiscounts;
    }

    public void setDiscounts(List<TransactionTenderDiscountDto> discount)
	{
		this.mDiscounts = discount;
	}
}
