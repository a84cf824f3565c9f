/*
 * Holds one payment tender of a transaction as a local record: identifiers, status enums, amounts,
 * card-handling flags, gateway details and paired fee and discount lists. An instance is built in
 * one of three ways: empty, copied from another tender, or mapped from a TenderDto. The TenderDto
 * is validated first, and its JSON text fields are parsed with Gson. After a gateway reply,
 * updateWithGatewayValues can pull the amounts back to the approved figure and store the reply in
 * the additional info. That additional info is created the first time it is read, so every code
 * path can write into it without a null check. Fee and discount data live in parallel lists of
 * numbers and amounts whose indices must stay aligned.
 */
package com.selbetia.pos.library.domainobjects;

import android.text.TextUtils;

import com.selbetia.pos.library.constants.enums.CvmResult;
import com.selbetia.pos.library.constants.enums.TenderAction;
import com.selbetia.pos.library.constants.enums.TenderRecordStatus;
import com.selbetia.pos.library.webservices.enums.PaymentCardType;
import com.selbetia.pos.library.webservices.enums.PaymentType;
import com.selbetia.pos.library.webservices.enums.SignatureMethod;
import com.selbetia.pos.library.webservices.enums.TenderCreditStatusType;
import com.selbetia.pos.library.webservices.enums.TenderMethod;
import com.selbetia.pos.library.webservices.enums.TenderStatusType;
import com.selbetia.pos.library.webservices.enums.TenderType;
import com.selbetia.pos.library.webservices.enums.TipMethod;
import com.selbetia.pos.library.webservices.gson.GsonHelper;
import com.selbetia.pos.library.webservices.transferobjects.BaseDto;
import com.selbetia.pos.library.webservices.transferobjects.CustomTenderFieldsDto;
import com.selbetia.pos.library.webservices.transferobjects.GatewayDto;
import com.selbetia.pos.library.webservices.transferobjects.ReceiptMetaDataDto;
import com.selbetia.pos.library.webservices.transferobjects.TenderDto;
import com.selbetia.pos.library.webservices.transferobjects.TenderFeeDto;
import com.selbetia.pos.library.webservices.transferobjects.TenderPreauthCardDto;
import com.selbetia.pos.library.webservices.transferobjects.TransactionTenderDiscountDto;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Tenders are payment methods associated with a transaction.
 */
public class TxDbTender extends BaseDto
{
    /**
     * Must be greater than zero when built from a TenderDto, or that constructor throws.
     */
    private long mTenderNumber;
    /**
     * Stays 0 when the TenderDto carries no parent number.
     */
    private long mParentTenderNumber;
    private long mTransactionNumber;
    private long mBatchNumber;
    /**
     * The TenderDto constructor never sets this field or the queued action, process id, cart
     * metadata or store-and-forward flag, so those keep their defaults there.
     */
    private TenderRecordStatus mTenderRecordStatus;
    private TenderAction mQueuedTenderAction;
    private Date mCreationDateTime;
    private int mCreationUserId;
    private Date mRevisionDateTime;
    private int mRevisionUserId;
    private Date mCompletionDateTime;
    private String mProcessId;
    /**
     * Copied through its own copy constructor by the copy constructor, so two tenders never share
     * one instance that way.
     */
    private TenderMetaData mCartMetaData;
    private PaymentType mPaymentType;
    private PaymentCardType mPaymentCardType;
    private TenderType mTenderType;
    private TenderStatusType mTenderStatusType;
    private TenderCreditStatusType mTenderCreditStatusType;
    private TenderMethod mTenderMethod;
    private String mTenderName;
    private boolean mIsCreatedOffline;
    private boolean mIsCardNotPresent;
    private boolean mIsForceAuth;
    private boolean mIsTerminalCapture;
    private boolean mIsFullyIntegrated;
    private boolean mIsSignatureRequired;
    private boolean mIsStoreAndForward;
    private TipMethod mTipMethod;
    private SignatureMethod mSignatureMethod;
    /**
     * Amount fields may be null, except total fees, which the TenderDto constructor defaults to
     * zero; updateWithGatewayValues rewrites order, tip, total and received together.
     */
    private BigDecimal mOrderAmount;
    private BigDecimal mChangeAmount;
    private BigDecimal mTipAmount;
    private BigDecimal mTotalFees;
    private BigDecimal mTotalAmount;
    private BigDecimal mAmountReceived;
    /**
     * Left null when the TenderDto has no refunded amount.
     */
    private BigDecimal mRefundedAmount;
    private boolean mIsRefundFromFailure;
    private boolean mIsTipRefunded;
    private String mDescription;
    private int mGroupId;
    private String mRedactedInfo;
    private String mAuthCode;
    /**
     * Filled from the TenderDto's signature URL, not from signature data.
     */
    private String mSignature;
    /**
     * Read through getAdditionalInfo, which creates it on demand; the field itself can be null
     * only until that first read.
     */
    private TenderAdditionalInfo mAdditionalInfo;
    private ReceiptMetaDataDto mReceiptMetaData;
    private CustomTenderFieldsDto mCustomFields;
    private CvmResult mCvmResult;
    /**
     * Fee numbers and fee amounts are parallel: entry i of each describes the same fee, so both
     * lists must be grown and trimmed together.
     */
    private List<Long> mAssociatedFeeNumbers;
    private List<BigDecimal> mAssociatedFeeAmounts;
    /**
     * Discount numbers and discount amounts follow the same index pairing as the fee lists.
     */
    private List<Long> mAssociatedDiscountNumber;
    private List<BigDecimal> mAssociatedDiscountAmount;


    /**
     * Leaves numbers at 0, flags false and references null; the additional info still appears on
     * first access through its getter.
     */
    public TxDbTender()
    {
        //Empty Constructor
    }

    public TxDbTender(final TxDbTender tender)
    {
        // A null source gives the same result as the empty constructor instead of throwing.
        if (tender != null)
        {
            // Numbers, enums and Strings are copied or shared directly; enums and Strings are
            // immutable, so sharing them cannot leak changes between tenders.
            mTenderNumber = tender.getTenderNumber();
            mParentTenderNumber = tender.getParentTenderNumber();
            mTransactionNumber = tender.getTransactionNumber();
            mBatchNumber = tender.getBatchNumber();
            mTenderRecordStatus = tender.getTenderRecordStatus();
            mQueuedTenderAction = tender.getQueuedTenderAction();
            // Date is mutable, so each timestamp is rebuilt from its millisecond value; changing a
            // date on one tender then leaves the other unchanged.
            if (tender.getCreationDateTime() != null)
            {
                mCreationDateTime = new Date(tender.getCreationDateTime().getTime());
            }
            mCreationUserId = tender.getCreationUserId();
            if (tender.getRevisionDateTime() != null)
            {
                mRevisionDateTime = new Date(tender.getRevisionDateTime().getTime());
            }
            mRevisionUserId = tender.getRevisionUserId();
            if (tender.getCompletionDateTime() != null)
            {
                mCompletionDateTime = new Date(tender.getCompletionDateTime().getTime());
            }
            mProcessId = tender.getProcessId();
            if (tender.getCartMetaData() != null)
            {
                mCartMetaData = new TenderMetaData(tender.getCartMetaData());
            }
            mPaymentType = tender.getPaymentType();
            mPaymentCardType = tender.getPaymentCardType();
            mTenderType = tender.getTenderType();
            mTenderStatusType = tender.getTenderStatusType();
            mTenderCreditStatusType = tender.getTenderCreditStatusType();
            mTenderMethod = tender.getTenderMethod();
            mTenderName = tender.getTenderName();
            mIsCreatedOffline = tender.isCreatedOffline();
            mIsCardNotPresent = tender.isCardNotPresent();
            mIsForceAuth = tender.isForceAuth();
            mIsTerminalCapture = tender.isTerminalCapture();
            mIsFullyIntegrated = tender.isFullyIntegrated();
            mIsSignatureRequired = tender.isSignatureRequired();
            mIsStoreAndForward = tender.isStoreAndForward();
            mTipMethod = tender.getTipMethod();
            mSignatureMethod = tender.getSignatureMethod();
            // BigDecimal is immutable, so sharing the same amount objects between source and copy
            // is harmless.
            mOrderAmount = tender.getOrderAmount();
            mChangeAmount = tender.getChangeAmount();
            mTipAmount = tender.getTipAmount();
            mTotalFees = tender.getTotalFees();
            mTotalAmount = tender.getTotalAmount();
            mAmountReceived = tender.getAmountReceived();
            mRefundedAmount = tender.getRefundedAmount();
            mIsRefundFromFailure = tender.isRefundFromFailure();
            mIsTipRefunded = tender.isTipRefunded();
            mDescription = tender.getDescription();
            mGroupId = tender.getGroupId();
            mRedactedInfo = tender.getRedactedInfo();
            mAuthCode = tender.getAuthCode();
            mSignature = tender.getSignature();
            // getAdditionalInfo creates the object on demand, so this test always passes: the copy
            // always gets a TenderAdditionalInfo, and a source that had none gains an empty one.
            if (tender.getAdditionalInfo() != null)
            {
                mAdditionalInfo = new TenderAdditionalInfo(tender.getAdditionalInfo());
            }
            // Receipt metadata and custom fields are rebuilt with their own copy constructors
            // rather than shared.
            if (tender.getReceiptMetaData() != null)
            {
                mReceiptMetaData = new ReceiptMetaDataDto(tender.getReceiptMetaData());
            }
            if (tender.getCustomFields() != null)
            {
                mCustomFields = new CustomTenderFieldsDto(tender.getCustomFields());
            }
            mCvmResult = tender.getCvmResult();
            if (tender.getAssociatedFeeNumbers() != null)
            {
                // A new list is presized to the source's size and filled with addAll; adding to or
                // removing from the copy's list never changes the source's list, while the Long
                // and BigDecimal elements themselves are shared.
                mAssociatedFeeNumbers = new ArrayList<Long>(tender.getAssociatedFeeNumbers().size());
                mAssociatedFeeNumbers.addAll(tender.getAssociatedFeeNumbers());
            }
            if (tender.getAssociatedFeeAmounts() != null)
            {
                mAssociatedFeeAmounts = new ArrayList<BigDecimal>(tender.getAssociatedFeeAmounts().size());
                mAssociatedFeeAmounts.addAll(tender.getAssociatedFeeAmounts());
            }
            if (tender.getAssociatedDiscountNumber() != null)
            {
                mAssociatedDiscountNumber = new ArrayList<Long>(tender.getAssociatedDiscountNumber().size());
                mAssociatedDiscountNumber.addAll(tender.getAssociatedDiscountNumber());
            }
            if (tender.getAssociatedDiscountAmount() != null)
            {
                mAssociatedDiscountAmount = new ArrayList<BigDecimal>(tender.getAssociatedDiscountAmount().size());
                mAssociatedDiscountAmount.addAll(tender.getAssociatedDiscountAmount());
            }
        }
    }

    /**
     * Validates the DTO before mapping it, then maps it field by field, parsing the JSON strings
     * and flattening the discount and fee objects into parallel lists.
     */
    public TxDbTender(final TenderDto tenderDto) throws Exception
    {
        // Names of all missing fields are gathered first, so one exception reports every problem
        // at once.
        StringBuilder missingData = new StringBuilder();
        // A non-positive number counts as missing. For example, tender number 0 and batch number
        // -1 give the message "TenderDto missing required data: TenderNumber BatchNumber".
        if (tenderDto.getTenderNumber() <= 0)
        {
            missingData.append(" TenderNumber");
        }
        if (tenderDto.getTransactionNumber() <= 0)
        {
            missingData.append(" TransactionNumber");
        }
        if (tenderDto.getBatchNumber() <= 0)
        {
            missingData.append(" BatchNumber");
        }
        // Credit and debit card tenders that are not refunds must carry a credit status; refunds
        // and other payment types may leave it null.
        if ((tenderDto.getPaymentType() == PaymentType.CreditCard || tenderDto.getPaymentType() == PaymentType.DebitCard) &&
                tenderDto.getTenderType() != TenderType.Refund && tenderDto.getTenderCreditStatusType() == null)
        {
            missingData.append(" TenderCreditStatusType");
        }
        if (missingData.length() > 0)
        {
            // Thrown before any field is assigned; a null tenderDto fails even earlier, with a
            // NullPointerException at the first getter.
            throw new IllegalArgumentException("TenderDto missing required data:" + missingData.toString());
        }

        setTenderNumber(tenderDto.getTenderNumber());
        // The DTO uses a nullable wrapper here, and the primitive field keeps 0 when it is null.
        if (tenderDto.getParentTenderNumber() != null)
        {
            setParentTenderNumber(tenderDto.getParentTenderNumber());
        }
        setTransactionNumber(tenderDto.getTransactionNumber());
        setBatchNumber(tenderDto.getBatchNumber());
        // The setters store these Date references as they are, so this tender shares the DTO's
        // Date objects, unlike the copy constructor.
        setCreationDateTime(tenderDto.getCreationDateTime());
        setCreationUserId(tenderDto.getCreationUserId());
        setRevisionDateTime(tenderDto.getRevisionDateTime());
        setRevisionUserId(tenderDto.getRevisionUserId());
        setCompletionDateTime(tenderDto.getCompletionDateTime());
        setPaymentType(tenderDto.getPaymentType());
        setPaymentCardType(tenderDto.getPaymentCardType());
        setTenderType(tenderDto.getTenderType());
        setTenderStatusType(tenderDto.getTenderStatusType());
        setTenderCreditStatusType(tenderDto.getTenderCreditStatusType());
        setTenderMethod(tenderDto.getTenderMethod());
        setTenderName(tenderDto.getTenderName());
        // The DTO flags are nullable Booleans; checking for null avoids the NullPointerException
        // that unboxing null would throw, and a null flag leaves the field false.
        if (tenderDto.getCreatedOffline() != null)
        {
            setCreatedOffline(tenderDto.getCreatedOffline());
        }
        if (tenderDto.getCardNotPresent() != null)
        {
            setCardNotPresent(tenderDto.getCardNotPresent());
        }
        if (tenderDto.getForceAuth() != null)
        {
            setForceAuth(tenderDto.getForceAuth());
        }
        if (tenderDto.getTerminalCapture() != null)
        {
            setTerminalCapture(tenderDto.getTerminalCapture());
        }
        if (tenderDto.getFullyIntegrated() != null)
        {
            setFullyIntegrated(tenderDto.getFullyIntegrated());
        }
        if (tenderDto.getSignatureRequired() != null)
        {
            setSignatureRequired(tenderDto.getSignatureRequired());
        }
        setTipMethod(tenderDto.getTipMethod());
        setSignatureMethod(tenderDto.getSignatureMethod());
        setOrderAmount(tenderDto.getOrderAmount());
        setChangeAmount(tenderDto.getChangeAmount());
        setTipAmount(tenderDto.getTipAmount());
        // Total fees is the one amount forced to non-null, so later code can add it without a null
        // check.
        setTotalFees((tenderDto.getTotalFees() == null ? BigDecimal.ZERO : tenderDto.getTotalFees()));
        setTotalAmount(tenderDto.getTotalAmount());
        setAmountReceived(tenderDto.getAmountReceived());
        // The null check keeps the field null instead of passing null through; the same pattern
        // leaves the refund flags false and the group id 0.
        if (tenderDto.getRefundedAmount() != null)
        {
            setRefundedAmount(tenderDto.getRefundedAmount());
        }
        if (tenderDto.getRefundFromFailure() != null)
        {
            setRefundFromFailure(tenderDto.getRefundFromFailure());
        }
        if (tenderDto.getTipRefunded() != null)
        {
            setTipRefunded(tenderDto.getTipRefunded());
        }
        setDescription(tenderDto.getDescription());
        if (tenderDto.getGroupId() != null)
        {
            setGroupId(tenderDto.getGroupId());
        }
        setRedactedInfo(tenderDto.getRedactedInfo());
        // Provisional value: a preauth card, if present, replaces it at the later setAuthCode
        // call.
        setAuthCode(tenderDto.getGatewayAuthCode());
        // The signature field receives the DTO's signature URL.
        setSignature(tenderDto.getSignatureUrl());

        // Additional info arrives as JSON text and is parsed with Gson; TextUtils.isEmpty treats
        // both null and "" as empty, so either case skips parsing.
        if (!TextUtils.isEmpty(tenderDto.getAdditionalInfo()))
        {
            setAdditionalInfo(GsonHelper.createGson().fromJson(tenderDto.getAdditionalInfo(), TenderAdditionalInfo.class));
        }

        //Map the EMV information from the preauth card
        if (tenderDto.getPreauthCard() != null)
        {
            // Preauth card values are written after the JSON is parsed, so they overwrite any
            // matching values from it; getAdditionalInfo creates the target object when no JSON
            // was given.
            final TenderPreauthCardDto preauthCardDto = tenderDto.getPreauthCard();
            getAdditionalInfo().setGatewayIdentifier(preauthCardDto.getGatewayIdentifier());
            getAdditionalInfo().setGatewayGroupIdentifier(preauthCardDto.getGatewayGroupIdentifier());
            getAdditionalInfo().setGatewayAuthDateTime(preauthCardDto.getGatewayAuthDateTime());
            getAdditionalInfo().setGatewayAuthResponse(preauthCardDto.getGatewayAuthResponse());
            getAdditionalInfo().setGatewayCardToken(preauthCardDto.getGatewayCardToken());
            getAdditionalInfo().setSwiperType(preauthCardDto.getSwiperType());
            getAdditionalInfo().setGatewayEMVIssuerIdentifier(preauthCardDto.getGatewayEMVIssuerIdentifier());
            getAdditionalInfo().setGatewayEMVIssuerAuthenticationData(preauthCardDto.getGatewayEMVIssuerAuthenticationData());
            getAdditionalInfo().setGatewayEMVIssuerScripts(preauthCardDto.getGatewayEMVIssuerScripts());

            // The preauth card's auth code takes precedence over the DTO's gateway auth code.
            setAuthCode(preauthCardDto.getGatewayAuthCode());
        }

        // Stored by reference; only the copy constructor makes a separate ReceiptMetaDataDto.
        setReceiptMetaData(tenderDto.getReceiptMetaData());
        // Custom fields arrive as JSON text, like the additional info, and are skipped when empty.
        if (!TextUtils.isEmpty(tenderDto.getCustomFields()))
        {
            setCustomFields(GsonHelper.createGson().fromJson(tenderDto.getCustomFields(), CustomTenderFieldsDto.class));
        }
        setCvmResult(tenderDto.getCvmResult());
        // Fresh lists are built and filled pairwise in DTO order. For example, discounts (7, 2.50)
        // and (9, 1.00) give numbers [7, 9] and amounts [2.50, 1.00]. A null discount list leaves
        // both fields null.
        if (tenderDto.getDiscounts() != null)
        {
            mAssociatedDiscountNumber = new ArrayList<Long>();
            mAssociatedDiscountAmount = new ArrayList<BigDecimal>();
            for (TransactionTenderDiscountDto transactionTenderDiscountDto : tenderDto.getDiscounts())
            {
                mAssociatedDiscountNumber.add(Long.valueOf(transactionTenderDiscountDto.getDiscountNumber()));
                mAssociatedDiscountAmount.add(transactionTenderDiscountDto.getAmount());
            }
        }
        // Runs unconditionally, so after this constructor the additional info always exists, even
        // with no JSON and no preauth card.
        getAdditionalInfo().setGiftCardGatewayRequestId(tenderDto.getGiftCardGatewayRequestId());
        // Fee pairs are flattened the same way into local lists, then installed through the
        // setters.
        if (tenderDto.getFees() != null)
        {
            List<BigDecimal> feeAmounts = new ArrayList<BigDecimal>();
            List<Long> feeNumbers = new ArrayList<Long>();
            for (TenderFeeDto tenderFeeDto : tenderDto.getFees())
            {
                feeAmounts.add(tenderFeeDto.getAmount());
                feeNumbers.add(Long.valueOf(tenderFeeDto.getFeeNumber()));
            }
            setAssociatedFeeAmounts(feeAmounts);
            setAssociatedFeeNumbers(feeNumbers);
        }
    }

    //==================================================================================
    // Getters/Setters
    //==================================================================================

    public TenderAdditionalInfo getAdditionalInfo()
    {
        // Creating the object on demand means this getter never returns null, and a plain read can
        // add state to the tender.
        if (mAdditionalInfo == null)
        {
            mAdditionalInfo = new TenderAdditionalInfo();
        }
        return mAdditionalInfo;
    }

    public long getTenderNumber()
    {
        return mTenderNumber;
    }

    public void setTenderNumber(long tenderNumber)
    {
        this.mTenderNumber = tenderNumber;
    }

    public long getParentTenderNumber()
    {
        return mParentTenderNumber;
    }

    public void setParentTenderNumber(long parentTenderNumber)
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

    public TenderRecordStatus getTenderRecordStatus()
    {
        return mTenderRecordStatus;
    }

    public void setTenderRecordStatus(TenderRecordStatus status)
    {
        this.mTenderRecordStatus = status;
    }

    public TenderAction getQueuedTenderAction()
    {
        return mQueuedTenderAction;
    }

    public void setQueuedTenderAction(TenderAction action)
    {
        this.mQueuedTenderAction = action;
    }

    public Date getCreationDateTime()
    {
        return mCreationDateTime;
    }

    /**
     * Stores the caller's Date without copying it, so later changes the caller makes to that Date
     * show up here.
     */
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

    public String getProcessId()
    {
        return mProcessId;
    }

    public void setProcessId(String processId)
    {
        this.mProcessId = processId;
    }

    public TenderMetaData getCartMetaData()
    {
        return mCartMetaData;
    }

    public void setCartMetaData(TenderMetaData cartMetaData)
    {
        this.mCartMetaData = cartMetaData;
    }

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

    public boolean isCreatedOffline()
    {
        return mIsCreatedOffline;
    }

    /**
     * Setters in this section only assign; none of them validates its value or updates related
     * fields.
     */
    public void setCreatedOffline(boolean createdOffline)
    {
        this.mIsCreatedOffline = createdOffline;
    }

    public boolean isCardNotPresent()
    {
        return mIsCardNotPresent;
    }

    public void setCardNotPresent(boolean cardNotPresent)
    {
        this.mIsCardNotPresent = cardNotPresent;
    }

    public boolean isForceAuth()
    {
        return mIsForceAuth;
    }

    public void setForceAuth(boolean forceAuth)
    {
        this.mIsForceAuth = forceAuth;
    }

    public boolean isTerminalCapture()
    {
        return mIsTerminalCapture;
    }

    public void setTerminalCapture(boolean terminalCapture)
    {
        this.mIsTerminalCapture = terminalCapture;
    }

    public boolean isFullyIntegrated()
    {
        return mIsFullyIntegrated;
    }

    public void setFullyIntegrated(boolean fullyIntegrated)
    {
        this.mIsFullyIntegrated = fullyIntegrated;
    }

    public boolean isSignatureRequired()
    {
        return mIsSignatureRequired;
    }

    public void setSignatureRequired(boolean signatureRequired)
    {
        this.mIsSignatureRequired = signatureRequired;
    }

    public boolean isStoreAndForward()
    {
        return mIsStoreAndForward;
    }

    public void setStoreAndForward(boolean storeAndForward)
    {
        this.mIsStoreAndForward = storeAndForward;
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

    public BigDecimal getTotalAmount()
    {
        return mTotalAmount;
    }

    public void setTotalAmount(BigDecimal totalAmount)
    {
        this.mTotalAmount = totalAmount;
    }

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

    public boolean isRefundFromFailure()
    {
        return mIsRefundFromFailure;
    }

    public void setRefundFromFailure(boolean refundFromFailure)
    {
        this.mIsRefundFromFailure = refundFromFailure;
    }

    public boolean isTipRefunded()
    {
        return mIsTipRefunded;
    }

    public void setTipRefunded(boolean tipRefunded)
    {
        this.mIsTipRefunded = tipRefunded;
    }

    public String getDescription()
    {
        return mDescription;
    }

    public void setDescription(String description)
    {
        this.mDescription = description;
    }

    public int getGroupId()
    {
        return mGroupId;
    }

    public void setGroupId(int groupId)
    {
        this.mGroupId = groupId;
    }

    public String getRedactedInfo()
    {
        return mRedactedInfo;
    }

    public void setRedactedInfo(String redactedInfo)
    {
        this.mRedactedInfo = redactedInfo;
    }

    public String getAuthCode()
    {
        return mAuthCode;
    }

    public void setAuthCode(String authCode)
    {
        this.mAuthCode = authCode;
    }

    public String getSignature()
    {
        return mSignature;
    }

    public void setSignature(String signature)
    {
        this.mSignature = signature;
    }

    /**
     * Passing null is allowed; the next getAdditionalInfo call then replaces it with a new empty
     * object.
     */
    public void setAdditionalInfo(TenderAdditionalInfo additionalInfo)
    {
        this.mAdditionalInfo = additionalInfo;
    }

    public ReceiptMetaDataDto getReceiptMetaData()
    {
        return mReceiptMetaData;
    }

    public void setReceiptMetaData(ReceiptMetaDataDto receiptMetaData)
    {
        this.mReceiptMetaData = receiptMetaData;
    }

    public CustomTenderFieldsDto getCustomFields()
    {
        return mCustomFields;
    }

    public void setCustomFields(CustomTenderFieldsDto customFields)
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

    public List<Long> getAssociatedDiscountNumber()
    {
        return mAssociatedDiscountNumber;
    }

    /**
     * Stores the caller's list itself, so later add calls also change that caller's list.
     */
    public void setAssociatedDiscountNumber(List<Long> associatedDiscountNumber)
    {
        this.mAssociatedDiscountNumber = associatedDiscountNumber;
    }

    /**
     * Creates the list on first use; call addAssociatedDiscountAmount alongside it to keep the
     * number and amount indices paired.
     */
    public void addAssociatedDiscountNumber(Long associatedDiscountNumber)
    {
        if (mAssociatedDiscountNumber == null)
        {
            mAssociatedDiscountNumber = new ArrayList<Long>();
        }
        mAssociatedDiscountNumber.add(associatedDiscountNumber);
    }

    public List<BigDecimal> getAssociatedDiscountAmount()
    {
        return mAssociatedDiscountAmount;
    }

    public void setAssociatedDiscountAmount(List<BigDecimal> associatedDiscountAmount)
    {
        this.mAssociatedDiscountAmount = associatedDiscountAmount;
    }

    public void addAssociatedDiscountAmount(BigDecimal associatedDiscountAmount)
    {
        if (mAssociatedDiscountAmount == null)
        {
            mAssociatedDiscountAmount = new ArrayList<BigDecimal>();
        }
        mAssociatedDiscountAmount.add(associatedDiscountAmount);
    }

    public List<Long> getAssociatedFeeNumbers()
    {
        return mAssociatedFeeNumbers;
    }

    /**
     * The constructors always replace the number and amount lists as a pair; replacing only one
     * can misalign the pairing.
     */
    public void setAssociatedFeeNumbers(List<Long> associatedFeeNumbers)
    {
        this.mAssociatedFeeNumbers = associatedFeeNumbers;
    }

    /**
     * The primitive argument is autoboxed to Long when it is added.
     */
    public void addAssociatedFeeNumber(long associatedFeeNumber)
    {
        if (mAssociatedFeeNumbers == null)
        {
            mAssociatedFeeNumbers = new ArrayList<Long>();
        }
        mAssociatedFeeNumbers.add(associatedFeeNumber);
    }

    public List<BigDecimal> getAssociatedFeeAmounts()
    {
        return mAssociatedFeeAmounts;
    }

    public void setAssociatedFeeAmounts(List<BigDecimal> associatedFeeAmounts)
    {
        this.mAssociatedFeeAmounts = associatedFeeAmounts;
    }

    /**
     * Pair each call with addAssociatedFeeNumber so that index i of both lists refers to the same
     * fee.
     */
    public void addAssociatedFeeAmount(BigDecimal associatedFeeAmount)
    {
        if (mAssociatedFeeAmounts == null)
        {
            mAssociatedFeeAmounts = new ArrayList<BigDecimal>();
        }
        mAssociatedFeeAmounts.add(associatedFeeAmount);
    }

    //==================================================================================
    // Public Methods
    //==================================================================================
    public void updateWithGatewayValues(GatewayDto gatewayDto, TenderAction action)
    {
        // Without a gateway reply or its success part, nothing changes at all, not even the stored
        // gateway values.
        if (gatewayDto != null && gatewayDto.getSuccess() != null)
        {
            // Only Auth and Sale replies change the auth code and the amounts; other actions only
            // record the gateway values below.
            if (action == TenderAction.Auth || action == TenderAction.Sale)
            {
                // The approval code replaces the auth code even when the reply's code is null.
                setAuthCode(gatewayDto.getSuccess().getApprovalCode());

                // compareTo ignores scale, so 30.0 and 30.00 count as equal and skip the
                // adjustment; the total amount must be non-null here, because
                // BigDecimal.compareTo(null) throws NullPointerException.
                if (gatewayDto.getSuccess().getApprovedAmount() != null && (gatewayDto.getSuccess().getApprovedAmount().compareTo(getTotalAmount()) != 0))
                {
                    BigDecimal approvedTotalAmount = gatewayDto.getSuccess().getApprovedAmount();
                    // An approval with a zero approved amount is treated as approval of the full
                    // total. For example, with a total of 50.00 and a 5.00 tip, the total stays
                    // 50.00 and the order amount is reset to 45.00.
                    if (gatewayDto.getSuccess().getApproved() != null && gatewayDto.getSuccess().getApproved() && gatewayDto.getSuccess().getApprovedAmount().compareTo(BigDecimal.ZERO) == 0)
                    {
                        approvedTotalAmount = getTotalAmount();
                    }

                    // The tip is kept as it was, so the whole difference is taken from the order
                    // amount.
                    BigDecimal approvedTipAmount = getTipAmount();
                    BigDecimal approvedOrderAmount = approvedTotalAmount;
                    // With no tip, the order amount equals the approved total.
                    if (getTipAmount() != null)
                    {
                        approvedOrderAmount = approvedTotalAmount.subtract(approvedTipAmount);
                    }

                    // Total and received amounts are set to the approved figure, and the order
                    // amount is that figure less the tip. For example, a 50.00 tender with a 5.00
                    // tip approved for 30.00 ends with total and received at 30.00 and order at 25.00.
                    setOrderAmount(approvedOrderAmount);
                    setTipAmount(approvedTipAmount);
                    setTotalAmount(approvedTotalAmount);
                    setAmountReceived(approvedTotalAmount);
                }
            }
            // Recorded for every action that has a success part, including actions other than Auth
            // and Sale.
            getAdditionalInfo().setGatewayValues(gatewayDto);
        }
    }

}
