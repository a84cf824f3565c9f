/*
 * Holds one point-of-sale transaction record: identifiers, batch and register data, lifecycle
 * timestamps, status enums, order flags, money totals, receipt details, notes and metadata. There
 * are three ways to build one: empty, as a copy of another record, or from a TransactionDto. The
 * DTO constructor first checks seven required ids and throws an IllegalArgumentException naming
 * each bad one. Only then does it fill fields through the setters, working out the receipt
 * identifier, signed discount, discountable subtotal, total paid, fees and change when the DTO
 * leaves them empty. Every other member is a plain getter or setter that stores what it is given.
 */
package com.selbetia.pos.library.domainobjects;

import android.text.TextUtils;

import com.selbetia.pos.library.constants.enums.TransactionRecordStatus;
import com.selbetia.pos.library.utils.UniqueNumberGenerator;
import com.selbetia.pos.library.webservices.enums.NotificationType;
import com.selbetia.pos.library.webservices.enums.TenderStatusType;
import com.selbetia.pos.library.webservices.enums.TransactionSourceType;
import com.selbetia.pos.library.webservices.enums.TransactionStatusType;
import com.selbetia.pos.library.webservices.enums.TransactionType;
import com.selbetia.pos.library.webservices.transferobjects.BaseDto;
import com.selbetia.pos.library.webservices.transferobjects.TenderDto;
import com.selbetia.pos.library.webservices.transferobjects.TransactionCustomFieldDto;
import com.selbetia.pos.library.webservices.transferobjects.TransactionDto;
import com.selbetia.pos.library.webservices.transferobjects.TransactionItemDto;
import com.selbetia.pos.library.webservices.transferobjects.TransactionMetaDataDto;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Mutable record. Setters and getters pass object references straight through, so a Date, list or
 * metadata object set here is shared with the caller. Only the copy constructor makes separate
 * instances, and only for some fields.
 */
public class TxDbTransaction extends BaseDto
{
    /**
     * Must be greater than zero when built from a TransactionDto. It also seeds the receipt
     * identifier when the DTO has none.
     */
    private long mTransactionNumber;
    /**
     * Stays 0 when the DTO leaves the parent number null.
     */
    private long mParentTransactionNumber;
    /**
     * Must be greater than zero when built from a TransactionDto.
     */
    private long mBatchNumber;
    /**
     * Must be greater than zero when built from a TransactionDto.
     */
    private int mBatchOrderNumber;
    private String mOfflineOrderNumber;
    /**
     * The DTO constructor never sets this field, so it is null there until setCartMetaData is
     * called.
     */
    private CartMetaData mCartMetaData;
    /**
     * Not filled from a TransactionDto; it is set only by the setter or copied by the copy
     * constructor.
     */
    private TransactionRecordStatus mRecordStatus;
    /**
     * Not filled from a TransactionDto; the copy constructor gives the copy its own Date instance.
     */
    private Date mRecordCreationDateTime;
    /**
     * Not filled from a TransactionDto.
     */
    private String mProcessId;
    private int mRegisterId;
    private String mRegisterName;
    /**
     * Stays false when the DTO value is null, because the boxed Boolean is only unboxed after a
     * null check.
     */
    private boolean mIsTransactionOnServer;
    /**
     * Stays 0 when the DTO value is null.
     */
    private long mServerTransactionId;

    private Date mCreationDateTime;
    /**
     * Must be greater than zero when built from a TransactionDto; the error message calls it
     * CreationAuthorId.
     */
    private int mCreationUserId;
    private Date mRevisionDateTime;
    /**
     * Must be greater than zero when built from a TransactionDto; the error message calls it
     * RevisionAuthorId.
     */
    private int mRevisionUserId;
    private Date mCompletionDateTime;
    private Date mClaimDateTime;
    private Date mAcknowledgmentDateTime;
    private Date mReadyDateTime;
    private Date mPickupDateTime;

    private TransactionType mTransactionType;
    private TransactionStatusType mTransactionStatusType;
    private TransactionSourceType mTransactionSourceType;

    private String mOrderType;
    private String mOrderName;
    private String mIdentifierName;
    private boolean mIsOrderAhead;
    private boolean mIsPrePaid;
    private int mItemsNotPrinted;
    /**
     * Not filled from a TransactionDto, so it starts false there; only the setter or the copy
     * constructor changes it.
     */
    private boolean mIsServerUpdateNeeded;

    /**
     * Must be greater than zero when built from a TransactionDto; the error message calls it
     * ServerUserId.
     */
    private int mUserId;
    private String mUsername;

    private String mCustomerLoyaltyId;
    private String mCustomerId;
    private String mTaxExemptNumber;

    /**
     * Sign follows the transaction type when built from a DTO: negative for every type except
     * Refund, positive for Refund.
     */
    private BigDecimal mDiscountAmount;
    /**
     * Taken from the DTO, or summed from its discountable items when the DTO value is null.
     */
    private BigDecimal mDiscountableSubtotal;
    private BigDecimal mSubtotal;
    private BigDecimal mTotalTax;

    private BigDecimal mTotalDue;
    /**
     * Taken from the DTO, or summed from its completed tenders when the DTO value is null.
     */
    private BigDecimal mTotalPaid;
    private BigDecimal mTotalTips;
    /**
     * Never null after the DTO constructor, which stores zero in place of a null value.
     */
    private BigDecimal mTotalFees;
    /**
     * Never null after the DTO constructor, which stores zero in place of a null value.
     */
    private BigDecimal mTotalChange;
    private BigDecimal mGrandTotal;

    /**
     * Taken from the DTO when non-empty. Otherwise it is derived from the transaction number by
     * UniqueNumberGenerator.toHashedString.
     */
    private String mReceiptIdentifier;
    private String mReceiptEmail;
    private boolean mIsSendReceiptEmail;
    private Date mReceiptEmailSentDateTime;
    private String mComments;
    private NotificationType mNotificationType;

    /**
     * Not filled from a TransactionDto, so it stays null there. The copy constructor copies each
     * note.
     */
    private List<TxDbNote> mNotes;
    private TransactionMetaDataDto mMetaData;
    /**
     * Not filled from a TransactionDto; set only by the setter or the copy constructor.
     */
    private String mErrorMessage;

    /**
     * Shared by reference in both the copy constructor and the DTO constructor, so edits to the
     * list show in every holder.
     */
    private List<TransactionCustomFieldDto> mTransactionCustomFields;

    /**
     * Leaves every field at its default: null objects, 0 numbers and false flags. No
     * required-field check runs.
     */
    public TxDbTransaction() {}

    /**
     * Copies every field of another record. Date, CartMetaData, note and TransactionMetaDataDto
     * values get new instances, so changing them on one record leaves the other alone. Strings,
     * BigDecimals and enums are immutable, so sharing them is harmless.
     */
    public TxDbTransaction(TxDbTransaction other)
    {
        this.mTransactionNumber = other.getTransactionNumber();
        this.mParentTransactionNumber = other.getParentTransactionNumber();
        this.mBatchNumber = other.getBatchNumber();
        this.mBatchOrderNumber = other.getBatchOrderNumber();
        this.mOfflineOrderNumber = other.getOfflineOrderNumber();

        // A null source value stays null here rather than becoming an empty object.
        if (other.getCartMetaData() != null)
            this.mCartMetaData = new CartMetaData(other.getCartMetaData());//new object

        this.mRecordStatus = other.getRecordStatus();
        // Date is mutable, so each non-null timestamp is rebuilt from its millisecond value
        // instead of sharing the instance.
        if (other.getRecordCreationDateTime() != null)
            this.mRecordCreationDateTime = new Date(other.getRecordCreationDateTime().getTime());//new object
        this.mProcessId = other.getProcessId();
        this.mRegisterId = other.getRegisterId();
        this.mRegisterName = other.getRegisterName();
        this.mIsTransactionOnServer = other.isTransactionOnServer();
        this.mServerTransactionId = other.getServerTransactionId();

        // Same null-guarded rebuild as above, applied to each lifecycle timestamp in turn.
        if (other.getCreationDateTime() != null)
            this.mCreationDateTime = new Date(other.getCreationDateTime().getTime());//new object
        this.mCreationUserId = other.getCreationUserId();
        if (other.getRevisionDateTime() != null)
            this.mRevisionDateTime = new Date(other.getRevisionDateTime().getTime());//new object
        this.mRevisionUserId = other.getRevisionUserId();
        if (other.getCompletionDateTime() != null)
            this.mCompletionDateTime = new Date(other.getCompletionDateTime().getTime());//new object
        if (other.getClaimDateTime() != null)
            this.mClaimDateTime = new Date(other.getClaimDateTime().getTime());//new object
        if (other.getAcknowledgmentDateTime() != null)
            this.mAcknowledgmentDateTime = new Date(other.getAcknowledgmentDateTime().getTime());//new object
        if (other.getReadyDateTime() != null)
            this.mReadyDateTime = new Date(other.getReadyDateTime().getTime());//new object
        if (other.getPickupDateTime() != null)
            this.mPickupDateTime = new Date(other.getPickupDateTime().getTime());//new object

        this.mTransactionType = other.getTransactionType();
        this.mTransactionStatusType = other.getTransactionStatusType();
        this.mTransactionSourceType = other.getTransactionSourceType();

        this.mOrderType = other.getOrderType();
        this.mOrderName = other.getOrderName();
        this.mIdentifierName = other.getIdentifierName();
        this.mIsOrderAhead = other.isOrderAhead();
        this.mIsPrePaid = other.isPrePaid();
        this.mItemsNotPrinted = other.getItemsNotPrinted();
        this.mIsServerUpdateNeeded = other.isServerUpdateNeeded();

        this.mUserId = other.getUserId();
        this.mUsername = other.getUsername();

        this.mCustomerLoyaltyId = other.getCustomerLoyaltyId();
        this.mCustomerId = other.getCustomerId();
        this.mTaxExemptNumber = other.getTaxExemptNumber();

        // BigDecimal values are immutable, so these amounts can be shared without copying.
        this.mDiscountAmount = other.getDiscountAmount();
        this.mDiscountableSubtotal = other.getDiscountableSubtotal();
        this.mSubtotal = other.getSubtotal();
        this.mTotalTax = other.getTotalTax();

        this.mTotalDue = other.getTotalDue();
        this.mTotalPaid = other.getTotalPaid();
        this.mTotalTips = other.getTotalTips();
        this.mTotalFees = other.getTotalFees();
        this.mTotalChange = other.getTotalChange();
        this.mGrandTotal = other.getGrandTotal();

        this.mReceiptIdentifier = other.getReceiptIdentifier();
        this.mReceiptEmail = other.getReceiptEmail();
        this.mIsSendReceiptEmail = other.isSendReceiptEmail();
        if (other.getReceiptEmailSentDateTime() != null)
            this.mReceiptEmailSentDateTime = new Date(other.getReceiptEmailSentDateTime().getTime());//new object
        this.mComments = other.getComments();
        this.mNotificationType = other.getNotificationType();

        // A null notes list stays null rather than becoming empty. Otherwise a new list is sized
        // to the source and filled with per-note copies, so adding or removing notes on one record
        // does not affect the other.
        if (other.getNotes() != null)
        {
            this.mNotes = new ArrayList<>(other.getNotes().size());
            for(TxDbNote note : other.getNotes())
                this.mNotes.add(new TxDbNote(note));//new object
        }

        // Copied through the TransactionMetaDataDto copy constructor; null stays null.
        if (other.getMetaData()!= null)
            this.mMetaData = new TransactionMetaDataDto(other.getMetaData());//new object

        this.mErrorMessage = other.getErrorMessage();
        this.mTransactionCustomFields = other.getTransactionCustomFields();//not a deep copy
    }
    /**
     * Builds a record from a server-side TransactionDto. All required ids are checked before any
     * field is set, and fields the DTO leaves null are either kept at their defaults or derived
     * from its items and tenders.
     */
    public TxDbTransaction(TransactionDto transactionDto) throws Exception
    {
        // Collects every failing field name before throwing, so one message lists them all. For
        // example, a transaction number of 0 and a register id of -1 give "TransactionDto missing
        // required data: TransactionNumber RegisterId". The space before each name supplies the
        // separators.
        StringBuilder missingFields = new StringBuilder();

        //Required fields
        if(transactionDto.getTransactionNumber() <= 0)
            missingFields.append(" TransactionNumber");
        if(transactionDto.getBatchNumber() <= 0)
            missingFields.append(" BatchNumber");
        if(transactionDto.getBatchOrderNumber() <= 0)
            missingFields.append(" BatchOrderNumber");
        if(transactionDto.getRegisterId() <= 0)
            missingFields.append(" RegisterId");
        if(transactionDto.getUserId()<= 0)
            missingFields.append(" ServerUserId");
        if(transactionDto.getCreationUserId()<= 0)
            missingFields.append(" CreationAuthorId");
        if(transactionDto.getRevisionUserId() <= 0)
            missingFields.append(" RevisionAuthorId");

        // Throwing here aborts construction, so no partially filled record ever reaches a caller.
        if (missingFields.length() > 0)
        {
            throw new IllegalArgumentException("TransactionDto missing required data:" + missingFields.toString());
        }

        //Required
        setTransactionNumber(transactionDto.getTransactionNumber());
        // TextUtils.isEmpty treats both null and a zero-length string as empty, so either one
        // falls back to the hashed transaction number.
        if (!TextUtils.isEmpty(transactionDto.getReceiptIdentifier()))
            setReceiptIdentifier(transactionDto.getReceiptIdentifier());
        else
            setReceiptIdentifier(UniqueNumberGenerator.toHashedString(transactionDto.getTransactionNumber()));
        setBatchNumber(transactionDto.getBatchNumber());
        setBatchOrderNumber(transactionDto.getBatchOrderNumber());
        setOfflineOrderNumber(transactionDto.getOfflineOrderNumber());
        setRegisterId(transactionDto.getRegisterId());
        setRegisterName(transactionDto.getRegisterName());
        // These DTO getters return boxed values, and unboxing a null would throw. Guarding them
        // keeps the field defaults (false or 0) when the server sends nothing.
        if (transactionDto.getTransactionOnServer() != null)
            setTransactionOnServer(transactionDto.getTransactionOnServer());
        if (transactionDto.getServerTransactionId() != null)
            setServerTransactionId(transactionDto.getServerTransactionId());
        if (transactionDto.getParentTransactionNumber() != null)
            setParentTransactionNumber(transactionDto.getParentTransactionNumber());
        // Dates are stored by reference, so this record and the DTO share the same Date instances.
        setCreationDateTime(transactionDto.getCreationDateTime());
        setCreationUserId(transactionDto.getCreationUserId());
        setRevisionDateTime(transactionDto.getRevisionDateTime());
        setRevisionUserId(transactionDto.getRevisionUserId());
        setCompletionDateTime(transactionDto.getCompletionDateTime());
        setClaimDateTime(transactionDto.getClaimDateTime());
        setAcknowledgmentDateTime(transactionDto.getAcknowledgmentDateTime());
        setReadyDateTime(transactionDto.getReadyDateTime());
        setPickupDateTime(transactionDto.getPickupDateTime());
        setTransactionType(transactionDto.getTransactionType());
        setTransactionStatusType(transactionDto.getTransactionStatusType());
        setTransactionSourceType(transactionDto.getTransactionSourceType());
        setOrderType(transactionDto.getOrderType());
        setOrderName(transactionDto.getOrderName());
        setIdentifierName(transactionDto.getIdentifierName());
        if (transactionDto.getOrderAhead() != null)
            setOrderAhead(transactionDto.getOrderAhead());
        if (transactionDto.getPrePaid() != null)
            setPrePaid(transactionDto.getPrePaid());
        setItemsNotPrinted(transactionDto.getItemsNotPrinted());
        setUserId(transactionDto.getUserId());
        setUsername(transactionDto.getUserName());
        setCustomerLoyaltyId(transactionDto.getCustomerLoyaltyId());
        setCustomerId(transactionDto.getCustomerId());
        setTaxExemptNumber(transactionDto.getTaxExemptNumber());

        // abs() first makes the sign of the incoming value irrelevant. A DTO discount of 5.00 or
        // -5.00 becomes -5.00 on any non-refund type and 5.00 on a Refund. A null discount becomes
        // zero, and negating zero is still zero.
        BigDecimal discount = transactionDto.getDiscountAmount() == null ? BigDecimal.ZERO : transactionDto.getDiscountAmount().abs();
        setDiscountAmount(!transactionDto.getTransactionType().equals(TransactionType.Refund) ? discount.negate() : discount);

        // When the DTO has no discountable subtotal, it is rebuilt from the line items. A null
        // item list gives zero.
        if (transactionDto.getDiscountableSubtotal() != null)
            setDiscountableSubtotal(transactionDto.getDiscountableSubtotal());
        else
        {
            BigDecimal discountableSubtotal = BigDecimal.ZERO;
            if (transactionDto.getItems() == null)
                discountableSubtotal = BigDecimal.ZERO;
            else
            {
                for(TransactionItemDto transactionItemDto : transactionDto.getItems())
                {
                    // An item counts only when it is discountable and its amount is non-null. What
                    // it adds is (unit price + modifier amount) × order quantity, not the amount
                    // itself. For example, a discountable item at 3.00 with a 0.50 modifier and
                    // quantity 2 adds 7.00, while a non-discountable item adds nothing.
                    discountableSubtotal = transactionItemDto.isDiscountable()
                            && transactionItemDto.getAmount() != null
                            ? discountableSubtotal.add((transactionItemDto.getUnitPrice().add(transactionItemDto.getModifierAmount())).multiply(transactionItemDto.getOrderQuantity()))
                            : discountableSubtotal;
                }
            }
            setDiscountableSubtotal(discountableSubtotal);
        }
        // Subtotal, tax, total due and grand total are stored exactly as the DTO gives them, nulls
        // included. Tax comes from the DTO's sales tax amount.
        setSubtotal(transactionDto.getSubtotal());
        setTotalTax(transactionDto.getSalesTaxAmount());
        setTotalDue(transactionDto.getTotalDue());
        // When the DTO has no total paid, it is rebuilt from the tenders. A null tender list gives
        // zero.
        if (transactionDto.getTotalPaid() != null)
            setTotalPaid(transactionDto.getTotalPaid());
        else
        {
            BigDecimal totalPaid = BigDecimal.ZERO;
            if(transactionDto.getTenders() == null)
                totalPaid = BigDecimal.ZERO;
            else
            {
                for(TenderDto tender : transactionDto.getTenders())
                {
                    // Only tenders with status Completed and a non-null order amount count. For
                    // example, a completed 10.00, a pending 5.00 and a completed tender with a
                    // null amount together give 10.00.
                    totalPaid = tender.getTenderStatusType() != null
                            && tender.getTenderStatusType() == TenderStatusType.Completed
                            && tender.getOrderAmount() != null
                            ? totalPaid.add(tender.getOrderAmount())
                            : totalPaid;
                }
            }
            setTotalPaid(totalPaid);
        }
        // Tips are stored as given and may be null, unlike fees and change just below.
        setTotalTips(transactionDto.getTotalTips());
        // A null fee total becomes zero, so code reading fees can add them without a null check.
        setTotalFees(transactionDto.getTotalFees() == null ? BigDecimal.ZERO : transactionDto.getTotalFees());
        // A null change total becomes zero, matching the handling of fees.
        if (transactionDto.getTotalChange() != null)
            setTotalChange(transactionDto.getTotalChange());
        else
            setTotalChange(BigDecimal.ZERO);
        setGrandTotal(transactionDto.getGrandTotal());
        setReceiptEmail(transactionDto.getReceiptEmail());
        // Boxed flag; a null keeps the default of false.
        if (transactionDto.getSendReceiptEmail() != null)
            setSendReceiptEmail(transactionDto.getSendReceiptEmail());
        setReceiptEmailSentDateTime(transactionDto.getReceiptEmailSentDateTime());
        setComments(transactionDto.getComments());
        setNotificationType(transactionDto.getNotificationType());

        // Metadata and custom fields are stored by reference, whereas the copy constructor builds
        // a new metadata object.
        setMetaData(transactionDto.getMetaData());
        setTransactionCustomFields(transactionDto.getTransactionCustomFields());
    }

    public long getTransactionNumber() {
        return mTransactionNumber;
    }

    public void setTransactionNumber(long transactionNumber) {
        this.mTransactionNumber = transactionNumber;
    }

    public long getParentTransactionNumber() {
        return mParentTransactionNumber;
    }

    public void setParentTransactionNumber(long parentTransactionNumber) {
        this.mParentTransactionNumber = parentTransactionNumber;
    }

    public String getReceiptIdentifier() {
        return mReceiptIdentifier;
    }

    /**
     * Replaces the identifier with no check; the DTO constructor's fallback to the hashed
     * transaction number applies only during construction.
     */
    public void setReceiptIdentifier(String receiptIdentifier) {
        mReceiptIdentifier = receiptIdentifier;
    }

    public long getBatchNumber() {
        return mBatchNumber;
    }

    public void setBatchNumber(long batchNumber) {
        this.mBatchNumber = batchNumber;
    }

    public int getBatchOrderNumber() {
        return mBatchOrderNumber;
    }

    public void setBatchOrderNumber(int batchOrderNumber) {
        this.mBatchOrderNumber = batchOrderNumber;
    }

    public String getOfflineOrderNumber() {
        return mOfflineOrderNumber;
    }

    public void setOfflineOrderNumber(String offlineOrderNumber) {
        this.mOfflineOrderNumber = offlineOrderNumber;
    }

    public CartMetaData getCartMetaData() {
        return mCartMetaData;
    }

    /**
     * Stores the given instance; only the copy constructor makes a separate CartMetaData.
     */
    public void setCartMetaData(CartMetaData cartMetaData) {
        this.mCartMetaData = cartMetaData;
    }

    public TransactionRecordStatus getRecordStatus() {
        return mRecordStatus;
    }

    /**
     * The parameter shares the field's name, so the explicit this. is what makes the assignment
     * reach the field.
     */
    public void setRecordStatus(TransactionRecordStatus mRecordStatus) {
        this.mRecordStatus = mRecordStatus;
    }

    public Date getRecordCreationDateTime() {
        return mRecordCreationDateTime;
    }

    /**
     * Stores the caller's Date instance; later changes to that Date show here.
     */
    public void setRecordCreationDateTime(Date recordCreationDateTime) {
        this.mRecordCreationDateTime = recordCreationDateTime;
    }

    public String getProcessId() {
        return mProcessId;
    }

    public void setProcessId(String processId) {
        this.mProcessId = processId;
    }

    public int getRegisterId() {
        return mRegisterId;
    }

    public void setRegisterId(int registerId) {
        this.mRegisterId = registerId;
    }

    public String getRegisterName() {
        return mRegisterName;
    }

    public void setRegisterName(String registerName) {
        this.mRegisterName = registerName;
    }

    public boolean isTransactionOnServer() {
        return mIsTransactionOnServer;
    }

    /**
     * Records whether the transaction exists on the server; the DTO constructor sets it only when
     * the DTO value is non-null.
     */
    public void setTransactionOnServer(boolean transactionOnServer) {
        this.mIsTransactionOnServer = transactionOnServer;
    }

    public long getServerTransactionId() {
        return mServerTransactionId;
    }

    public void setServerTransactionId(long serverTransactionId) {
        this.mServerTransactionId = serverTransactionId;
    }

    public Date getCreationDateTime() {
        return mCreationDateTime;
    }

    /**
     * Stores the caller's Date instance without copying it.
     */
    public void setCreationDateTime(Date creationDateTime) {
        this.mCreationDateTime = creationDateTime;
    }

    public int getCreationUserId() {
        return mCreationUserId;
    }

    public void setCreationUserId(int creationUserId) {
        this.mCreationUserId = creationUserId;
    }

    public Date getRevisionDateTime() {
        return mRevisionDateTime;
    }

    public void setRevisionDateTime(Date revisionDateTime) {
        this.mRevisionDateTime = revisionDateTime;
    }

    public int getRevisionUserId() {
        return mRevisionUserId;
    }

    public void setRevisionUserId(int revisionUserId) {
        this.mRevisionUserId = revisionUserId;
    }

    public Date getCompletionDateTime() {
        return mCompletionDateTime;
    }

    public void setCompletionDateTime(Date completionDateTime) {
        this.mCompletionDateTime = completionDateTime;
    }

    public Date getClaimDateTime() {
        return mClaimDateTime;
    }

    public void setClaimDateTime(Date claimDateTime) {
        this.mClaimDateTime = claimDateTime;
    }

    public Date getAcknowledgmentDateTime() {
        return mAcknowledgmentDateTime;
    }

    public void setAcknowledgmentDateTime(Date acknowledgmentDateTime) {
        this.mAcknowledgmentDateTime = acknowledgmentDateTime;
    }

    public Date getReadyDateTime() {
        return mReadyDateTime;
    }

    public void setReadyDateTime(Date readyDateTime) {
        this.mReadyDateTime = readyDateTime;
    }

    public Date getPickupDateTime() {
        return mPickupDateTime;
    }

    public void setPickupDateTime(Date pickupDateTime) {
        this.mPickupDateTime = pickupDateTime;
    }

    public TransactionType getTransactionType() {
        return mTransactionType;
    }

    public void setTransactionType(TransactionType transactionType) {
        this.mTransactionType = transactionType;
    }

    public TransactionStatusType getTransactionStatusType() {
        return mTransactionStatusType;
    }

    public void setTransactionStatusType(TransactionStatusType transactionStatusType) {
        this.mTransactionStatusType = transactionStatusType;
    }

    public TransactionSourceType getTransactionSourceType() {
        return mTransactionSourceType;
    }

    public void setTransactionSourceType(TransactionSourceType transactionSourceType) {
        this.mTransactionSourceType = transactionSourceType;
    }

    public String getOrderType() {
        return mOrderType;
    }

    public void setOrderType(String orderType) {
        this.mOrderType = orderType;
    }

    public String getOrderName() {
        return mOrderName;
    }

    public void setOrderName(String orderName) {
        this.mOrderName = orderName;
    }

    public String getIdentifierName() {
        return mIdentifierName;
    }

    public void setIdentifierName(String identifierName) {
        this.mIdentifierName = identifierName;
    }

    public boolean isOrderAhead() {
        return mIsOrderAhead;
    }

    public void setOrderAhead(boolean orderAhead) {
        this.mIsOrderAhead = orderAhead;
    }

    public boolean isPrePaid() {
        return mIsPrePaid;
    }

    public void setPrePaid(boolean prePaid) {
        this.mIsPrePaid = prePaid;
    }

    public int getItemsNotPrinted() {
        return mItemsNotPrinted;
    }

    public void setItemsNotPrinted(int itemsNotPrinted) {
        this.mItemsNotPrinted = itemsNotPrinted;
    }

    public boolean isServerUpdateNeeded() {
        return mIsServerUpdateNeeded;
    }

    /**
     * This setter and the copy constructor are the only places that set the flag; the DTO
     * constructor leaves it false.
     */
    public void setServerUpdateNeeded(boolean isServerUpdateNeeded) {
        this.mIsServerUpdateNeeded = isServerUpdateNeeded;
    }

    public int getUserId() {
        return mUserId;
    }

    public void setUserId(int userId) {
        this.mUserId = userId;
    }

    public String getUsername() {
        return mUsername;
    }

    public void setUsername(String username) {
        this.mUsername = username;
    }

    public String getCustomerLoyaltyId() {
        return mCustomerLoyaltyId;
    }

    public void setCustomerLoyaltyId(String customerLoyaltyId) {
        this.mCustomerLoyaltyId = customerLoyaltyId;
    }

    public String getCustomerId() {
        return mCustomerId;
    }

    public void setCustomerId(String customerId) {
        this.mCustomerId = customerId;
    }

    public String getTaxExemptNumber() {
        return mTaxExemptNumber;
    }

    public void setTaxExemptNumber(String taxExemptNumber) {
        this.mTaxExemptNumber = taxExemptNumber;
    }

    /**
     * Negative for non-refund transactions and positive for refunds when the record was built from
     * a DTO; other callers may set any sign.
     */
    public BigDecimal getDiscountAmount() {
        return mDiscountAmount;
    }

    /**
     * No sign rule is applied here; only the DTO constructor normalizes the sign.
     */
    public void setDiscountAmount(BigDecimal discountAmount) {
        this.mDiscountAmount = discountAmount;
    }

    public BigDecimal getDiscountableSubtotal() {
        return mDiscountableSubtotal;
    }

    public void setDiscountableSubtotal(BigDecimal discountableSubtotal) {
        this.mDiscountableSubtotal = discountableSubtotal;
    }

    public BigDecimal getSubtotal() {
        return mSubtotal;
    }

    public void setSubtotal(BigDecimal subtotal) {
        this.mSubtotal = subtotal;
    }

    public BigDecimal getTotalTax() {
        return mTotalTax;
    }

    public void setTotalTax(BigDecimal totalTax) {
        this.mTotalTax = totalTax;
    }

    public BigDecimal getTotalDue() {
        return mTotalDue;
    }

    public void setTotalDue(BigDecimal totalDue) {
        this.mTotalDue = totalDue;
    }

    /**
     * Either the DTO's own value or the sum of completed tender amounts.
     */
    public BigDecimal getTotalPaid() {
        return mTotalPaid;
    }

    public void setTotalPaid(BigDecimal totalPaid) {
        this.mTotalPaid = totalPaid;
    }

    public BigDecimal getTotalTips() {
        return mTotalTips;
    }

    public void setTotalTips(BigDecimal totalTips) {
        this.mTotalTips = totalTips;
    }

    public BigDecimal getTotalFees() {
        return mTotalFees;
    }

    public void setTotalFees(BigDecimal totalFees) {
        this.mTotalFees = totalFees;
    }

    public BigDecimal getTotalChange() {
        return mTotalChange;
    }

    public void setTotalChange(BigDecimal totalChange) {
        this.mTotalChange = totalChange;
    }

    public BigDecimal getGrandTotal() {
        return mGrandTotal;
    }

    public void setGrandTotal(BigDecimal grandTotal) {
        this.mGrandTotal = grandTotal;
    }

    public String getReceiptEmail() {
        return mReceiptEmail;
    }

    public void setReceiptEmail(String receiptEmail) {
        this.mReceiptEmail = receiptEmail;
    }

    public boolean isSendReceiptEmail() {
        return mIsSendReceiptEmail;
    }

    public void setSendReceiptEmail(boolean sendReceiptEmail) {
        this.mIsSendReceiptEmail = sendReceiptEmail;
    }

    public Date getReceiptEmailSentDateTime() {
        return mReceiptEmailSentDateTime;
    }

    public void setReceiptEmailSentDateTime(Date receiptEmailSentDateTime) {
        this.mReceiptEmailSentDateTime = receiptEmailSentDateTime;
    }

    public String getComments() {
        return mComments;
    }

    public void setComments(String comments) {
        this.mComments = comments;
    }

    public NotificationType getNotificationType() {
        return mNotificationType;
    }

    public void setNotificationType(NotificationType notificationType) {
        this.mNotificationType = notificationType;
    }

    /**
     * Returns the live list, so changes made through it alter this record.
     */
    public List<TxDbNote> getNotes() {
        return mNotes;
    }

    /**
     * Stores the caller's list as is; only the copy constructor copies the notes one by one.
     */
    public void setNotes(List<TxDbNote> notes) {
        this.mNotes = notes;
    }

    public TransactionMetaDataDto getMetaData() {
        return mMetaData;
    }

    /**
     * Stores the given instance; the copy constructor is the only place it is duplicated.
     */
    public void setMetaData(TransactionMetaDataDto transactionMetaDataDto) {
        mMetaData = transactionMetaDataDto;
    }

    public String getErrorMessage() {
        return mErrorMessage;
    }

    /**
     * This setter and the copy constructor are the only places that set the message.
     */
    public void setErrorMessage(String errorMessage) {
        mErrorMessage = errorMessage;
    }

    /**
     * Returns the list shared with every copy of this record, so an edit through one holder shows
     * in all of them.
     */
    public List<TransactionCustomFieldDto> getTransactionCustomFields() {
        return mTransactionCustomFields;
    }

    public void setTransactionCustomFields(List<TransactionCustomFieldDto> transactionCustomFields) {
        mTransactionCustomFields = transactionCustomFields;
    }
}
