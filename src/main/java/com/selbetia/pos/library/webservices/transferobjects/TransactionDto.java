/*
 * Carries a whole sales transaction as one object Gson maps to and from JSON. Scalar fields hold
 * identity, register, timestamps, status enums, customer, tax and money totals, and lists of child
 * objects hold items, discounts, taxes, notes, tenders, fees and custom fields. Each
 * @SerializedName fixes the JSON key, and several keys differ from the Java names. Getters hand
 * back the stored references and setters keep the given ones, so lists and mutable Dates are
 * shared with callers rather than copied. Totals are stored as given and never recomputed from the
 * child lists here, so whoever fills the object must keep them consistent.
 */
package com.selbetia.pos.library.webservices.transferobjects;

import com.google.gson.annotations.SerializedName;
import com.selbetia.pos.library.webservices.enums.NotificationType;
import com.selbetia.pos.library.webservices.enums.TransactionSourceType;
import com.selbetia.pos.library.webservices.enums.TransactionStatusType;
import com.selbetia.pos.library.webservices.enums.TransactionType;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;

public class TransactionDto extends BaseDto {

    /**
     * Primitive long, so an absent key reads as 0; TransactionDiscountDto carries a field under
     * the same "TransactionNumber" key and is tied to this record only by that value.
     */
    @SerializedName("TransactionNumber")
    private long mTransactionNumber;

    @SerializedName("BatchNumber")
    private long mBatchNumber;

    /**
     * Primitive int, so unlike the boxed fields below it is never null and reads as 0 when the
     * JSON omits it.
     */
    @SerializedName("BatchOrderNumber")
    private int mBatchOrderNumber;

    @SerializedName("OfflineOrderNumber")
    private String mOfflineOrderNumber;

    @SerializedName("RegisterId")
    private int mRegisterId;

    @SerializedName("RegisterName")
    private String mRegisterName;

    /**
     * Boxed Boolean read through getTransactionOnServer; null, true and false are three distinct
     * states, and unboxing the null one throws NullPointerException.
     */
    @SerializedName("IsTransactionOnServer")
    private Boolean mIsTransactionOnServer;

    /**
     * The wire key is "TransactionId" while the field is named as a server id, separate from the
     * local TransactionNumber; it is boxed, so it stays null until a value is set or received.
     */
    @SerializedName("TransactionId")
    private Long mServerTransactionId;

    @SerializedName("ParentTransactionNumber")
    private Long mParentTransactionNumber;

    /**
     * Date fields are written and parsed by the date settings of whichever Gson instance handles
     * this object, not by anything in this class.
     */
    @SerializedName("CreationDateTime")
    private Date mCreationDateTime;

    /**
     * The keys say "Author" while the fields and accessors say "User"; the int type means a
     * missing author reads as 0.
     */
    @SerializedName("CreationAuthorId")
    private int mCreationUserId;

    @SerializedName("RevisionDateTime")
    private Date mRevisionDateTime;

    @SerializedName("RevisionAuthorId")
    private int mRevisionUserId;

    /**
     * Completion, claim, acknowledgment, ready and pickup times are independent nullable Dates,
     * and this class enforces no order among them, so a later stage can be set while an earlier
     * one is null.
     */
    @SerializedName("CompletionDateTime")
    private Date mCompletionDateTime;

    @SerializedName("ClaimDateTime")
    private Date mClaimDateTime;

    @SerializedName("AcknowledgmentDateTime")
    private Date mAcknowledgmentDateTime;

    @SerializedName("ReadyDateTime")
    private Date mReadyDateTime;

    @SerializedName("PickupDateTime")
    private Date mPickupDateTime;

    /**
     * These enum fields are read from keys ending in "Id"; with Gson's default enum handling, a
     * value that matches no constant reads back as null, so checks on type, status or source need
     * a null case.
     */
    @SerializedName("TransactionTypeId")
    private TransactionType mTransactionType;

    @SerializedName("TransactionStatusTypeId")
    private TransactionStatusType mTransactionStatusType;

    @SerializedName("TransactionSourceTypeId")
    private TransactionSourceType mTransactionSourceType;

    /**
     * Order type is a free String, unlike the enum-typed transaction type above, so any value in
     * the JSON is accepted as it is.
     */
    @SerializedName("OrderType")
    private String mOrderType;

    @SerializedName("OrderName")
    private String mOrderName;

    @SerializedName("IdentifierName")
    private String mIdentifierName;

    @SerializedName("IsOrderAhead")
    private Boolean mIsOrderAhead;

    @SerializedName("IsPrePaid")
    private Boolean mIsPrePaid;

    /**
     * Primitive count that defaults to 0; nothing here ties it to the size or state of the Items
     * list.
     */
    @SerializedName("ItemsNotPrinted")
    private int mItemsNotPrinted;

    /**
     * The keys "ServerUserId" and "ServerName" map to fields and accessors named user id and user
     * name, so a search of the JSON for "UserId" will not find them.
     */
    @SerializedName("ServerUserId")
    private int mUserId;

    @SerializedName("ServerName")
    private String mUserName;

    @SerializedName("IsLoyaltyCustomer")
    private Boolean mIsLoyaltyCustomer;

    /**
     * Customer and loyalty ids are Strings, while register and user ids are ints, so these can
     * hold non-numeric values and are null when absent.
     */
    @SerializedName("CustomerLoyaltyId")
    private String mCustomerLoyaltyId;

    @SerializedName("CustomerId")
    private String mCustomerId;

    /**
     * The exemption flag and the exemption number are independent, and nothing here requires a
     * number when the flag is true.
     */
    @SerializedName("IsTaxExempt")
    private Boolean mIsTaxExempt;

    @SerializedName("TaxExemptNumber")
    private String mTaxExemptNumber;

    /**
     * BigDecimal money fields keep exact decimal digits; compare them with compareTo, since equals
     * also checks scale and treats 2.5 and 2.50 as different.
     */
    @SerializedName("DiscountAmount")
    private BigDecimal mDiscountAmount;

    @SerializedName("DiscountableSubtotal")
    private BigDecimal mDiscountableSubtotal;

    @SerializedName("Subtotal")
    private BigDecimal mSubtotal;

    @SerializedName("SalesTaxAmount")
    private BigDecimal mSalesTaxAmount;

    @SerializedName("TotalDue")
    private BigDecimal mTotalDue;

    @SerializedName("TotalPaid")
    private BigDecimal mTotalPaid;

    @SerializedName("TotalTips")
    private BigDecimal mTotalTips;

    @SerializedName("TotalChange")
    private BigDecimal mTotalChange;

    /**
     * The key is "FeeAmount" while the field and accessors say total fees; it is stored apart from
     * the Fees list and is not summed from it here.
     */
    @SerializedName("FeeAmount")
    private BigDecimal mTotalFees;

    /**
     * Grand total is stored, not derived: setting Subtotal to 10.00 and SalesTaxAmount to 0.80
     * leaves GrandTotal at whatever was last set, so any change to a component needs an explicit
     * setGrandTotal.
     */
    @SerializedName("GrandTotal")
    private BigDecimal mGrandTotal;

    @SerializedName("ReceiptIdentifier")
    private String mReceiptIdentifier;

    @SerializedName("ReceiptEmail")
    private String mReceiptEmail;

    /**
     * The key "SendReceiptEmail" maps to a field with an Is prefix that the getter and setter
     * drop, and null, true and false stay distinct.
     */
    @SerializedName("SendReceiptEmail")
    private Boolean mIsSendReceiptEmail;

    @SerializedName("ReceiptEmailSentDateTime")
    private Date mReceiptEmailSentDateTime;

    @SerializedName("Comments")
    private String mComments;

    @SerializedName("NotificationTypeId")
    private NotificationType mNotificationType;

    /**
     * The nested metadata is held by reference; with Gson's default settings a null value here is
     * left out of the written JSON instead of being written as null.
     */
    @SerializedName("MetaData")
    private TransactionMetaDataDto mMetaData;

    /**
     * Child lists are null, not empty, when the JSON omits their key, so check for null before
     * iterating any of them.
     */
    @SerializedName("Items")
    private List<TransactionItemDto> mItems;

    @SerializedName("Discounts")
    private List<TransactionDiscountDto> mDiscounts;

    @SerializedName("Taxes")
    private List<TransactionTaxDto> mTaxes;

    @SerializedName("Notes")
    private List<NoteDto> mNotes;

    @SerializedName("Tenders")
    private List<TenderDto> mTenders;

    @SerializedName("Fees")
    private List<TransactionFeeDto> mFees;

    /**
     * The key is "CustomFields" while the field and accessors use the name
     * TransactionCustomFields.
     */
    @SerializedName("CustomFields")
    private List<TransactionCustomFieldDto> mTransactionCustomFields;

    public long getTransactionNumber() {
        return mTransactionNumber;
    }

    public void setTransactionNumber(long transactionNumber) {
        mTransactionNumber = transactionNumber;
    }

    public long getBatchNumber() {
        return mBatchNumber;
    }

    public void setBatchNumber(long batchNumber) {
        mBatchNumber = batchNumber;
    }

    public int getBatchOrderNumber() {
        return mBatchOrderNumber;
    }

    public void setBatchOrderNumber(int batchOrderNumber) {
        mBatchOrderNumber = batchOrderNumber;
    }

    public String getOfflineOrderNumber() {
        return mOfflineOrderNumber;
    }

    public void setOfflineOrderNumber(String offlineOrderNumber) {
        mOfflineOrderNumber = offlineOrderNumber;
    }

    public int getRegisterId() {
        return mRegisterId;
    }

    public void setRegisterId(int registerId) {
        mRegisterId = registerId;
    }

    public String getRegisterName() {
        return mRegisterName;
    }

    public void setRegisterName(String registerName) {
        mRegisterName = registerName;
    }

    public Boolean getTransactionOnServer() {
        return mIsTransactionOnServer;
    }

    public void setTransactionOnServer(Boolean transactionOnServer) {
        mIsTransactionOnServer = transactionOnServer;
    }

    public Long getServerTransactionId() {
        return mServerTransactionId;
    }

    public void setServerTransactionId(Long serverTransactionId) {
        mServerTransactionId = serverTransactionId;
    }

    public Long getParentTransactionNumber() {
        return mParentTransactionNumber;
    }

    public void setParentTransactionNumber(Long parentTransactionNumber) {
        mParentTransactionNumber = parentTransactionNumber;
    }

    public Date getCreationDateTime() {
        return mCreationDateTime;
    }

    public void setCreationDateTime(Date creationDateTime) {
        mCreationDateTime = creationDateTime;
    }

    public int getCreationUserId() {
        return mCreationUserId;
    }

    public void setCreationUserId(int creationUserId) {
        mCreationUserId = creationUserId;
    }

    public Date getRevisionDateTime() {
        return mRevisionDateTime;
    }

    public void setRevisionDateTime(Date revisionDateTime) {
        mRevisionDateTime = revisionDateTime;
    }

    public int getRevisionUserId() {
        return mRevisionUserId;
    }

    public void setRevisionUserId(int revisionUserId) {
        mRevisionUserId = revisionUserId;
    }

    public Date getCompletionDateTime() {
        return mCompletionDateTime;
    }

    public void setCompletionDateTime(Date completionDateTime) {
        mCompletionDateTime = completionDateTime;
    }

    public Date getClaimDateTime() {
        return mClaimDateTime;
    }

    public void setClaimDateTime(Date claimDateTime) {
        mClaimDateTime = claimDateTime;
    }

    public Date getAcknowledgmentDateTime() {
        return mAcknowledgmentDateTime;
    }

    public void setAcknowledgmentDateTime(Date acknowledgmentDateTime) {
        mAcknowledgmentDateTime = acknowledgmentDateTime;
    }

    public Date getReadyDateTime() {
        return mReadyDateTime;
    }

    public void setReadyDateTime(Date readyDateTime) {
        mReadyDateTime = readyDateTime;
    }

    public Date getPickupDateTime() {
        return mPickupDateTime;
    }

    public void setPickupDateTime(Date pickupDateTime) {
        mPickupDateTime = pickupDateTime;
    }

    public TransactionType getTransactionType() {
        return mTransactionType;
    }

    public void setTransactionType(TransactionType transactionType) {
        mTransactionType = transactionType;
    }

    public TransactionStatusType getTransactionStatusType() {
        return mTransactionStatusType;
    }

    public void setTransactionStatusType(TransactionStatusType transactionStatusType) {
        mTransactionStatusType = transactionStatusType;
    }

    public TransactionSourceType getTransactionSourceType() {
        return mTransactionSourceType;
    }

    public void setTransactionSourceType(TransactionSourceType transactionSourceType) {
        mTransactionSourceType = transactionSourceType;
    }

    public String getOrderType() {
        return mOrderType;
    }

    public void setOrderType(String orderType) {
        mOrderType = orderType;
    }

    public String getOrderName() {
        return mOrderName;
    }

    public void setOrderName(String orderName) {
        mOrderName = orderName;
    }

    public String getIdentifierName() {
        return mIdentifierName;
    }

    public void setIdentifierName(String identifierName) {
        mIdentifierName = identifierName;
    }

    public Boolean getOrderAhead() {
        return mIsOrderAhead;
    }

    public void setOrderAhead(Boolean orderAhead) {
        mIsOrderAhead = orderAhead;
    }

    public Boolean getPrePaid() {
        return mIsPrePaid;
    }

    public void setPrePaid(Boolean prePaid) {
        mIsPrePaid = prePaid;
    }

    public int getItemsNotPrinted() {
        return mItemsNotPrinted;
    }

    public void setItemsNotPrinted(int itemsNotPrinted) {
        mItemsNotPrinted = itemsNotPrinted;
    }

    public int getUserId() {
        return mUserId;
    }

    public void setUserId(int userId) {
        mUserId = userId;
    }

    public String getUserName() {
        return mUserName;
    }

    public void setUserName(String userName) {
        mUserName = userName;
    }

    public Boolean getLoyaltyCustomer() {
        return mIsLoyaltyCustomer;
    }

    public void setLoyaltyCustomer(Boolean LoyaltyCustomer) {
        mIsLoyaltyCustomer = LoyaltyCustomer;
    }

    public String getCustomerLoyaltyId() {
        return mCustomerLoyaltyId;
    }

    public void setCustomerLoyaltyId(String customerLoyaltyId) {
        mCustomerLoyaltyId = customerLoyaltyId;
    }

    public String getCustomerId() {
        return mCustomerId;
    }

    public void setCustomerId(String customerId) {
        mCustomerId = customerId;
    }

    public Boolean getTaxExempt() {
        return mIsTaxExempt;
    }

    public void setTaxExempt(Boolean taxExempt) {
        mIsTaxExempt = taxExempt;
    }

    public String getTaxExemptNumber() {
        return mTaxExemptNumber;
    }

    public void setTaxExemptNumber(String taxExemptNumber) {
        mTaxExemptNumber = taxExemptNumber;
    }

    public BigDecimal getDiscountAmount() {
        return mDiscountAmount;
    }

    public void setDiscountAmount(BigDecimal discountAmount) {
        mDiscountAmount = discountAmount;
    }

    public BigDecimal getDiscountableSubtotal() {
        return mDiscountableSubtotal;
    }

    public void setDiscountableSubtotal(BigDecimal discountableSubtotal) {
        mDiscountableSubtotal = discountableSubtotal;
    }

    public BigDecimal getSubtotal() {
        return mSubtotal;
    }

    public void setSubtotal(BigDecimal subtotal) {
        mSubtotal = subtotal;
    }

    public BigDecimal getSalesTaxAmount() {
        return mSalesTaxAmount;
    }

    public void setSalesTaxAmount(BigDecimal salesTaxAmount) {
        mSalesTaxAmount = salesTaxAmount;
    }

    public BigDecimal getTotalDue() {
        return mTotalDue;
    }

    public void setTotalDue(BigDecimal totalDue) {
        mTotalDue = totalDue;
    }

    public BigDecimal getTotalPaid() {
        return mTotalPaid;
    }

    public void setTotalPaid(BigDecimal totalPaid) {
        mTotalPaid = totalPaid;
    }

    public BigDecimal getTotalTips() {
        return mTotalTips;
    }

    public void setTotalTips(BigDecimal totalTips) {
        mTotalTips = totalTips;
    }

    public BigDecimal getTotalChange() {
        return mTotalChange;
    }

    public void setTotalChange(BigDecimal totalChange) {
        mTotalChange = totalChange;
    }

    public BigDecimal getTotalFees() {
        return mTotalFees;
    }

    public void setTotalFees(BigDecimal totalFees) {
        mTotalFees = totalFees;
    }

    public BigDecimal getGrandTotal() {
        return mGrandTotal;
    }

    public void setGrandTotal(BigDecimal grandTotal) {
        mGrandTotal = grandTotal;
    }

    public String getReceiptIdentifier() {
        return mReceiptIdentifier;
    }

    public void setReceiptIdentifier(String receiptIdentifier) {
        mReceiptIdentifier = receiptIdentifier;
    }

    public String getReceiptEmail() {
        return mReceiptEmail;
    }

    public void setReceiptEmail(String receiptEmail) {
        mReceiptEmail = receiptEmail;
    }

    public Boolean getSendReceiptEmail() {
        return mIsSendReceiptEmail;
    }

    public void setSendReceiptEmail(Boolean sendReceiptEmail) {
        mIsSendReceiptEmail = sendReceiptEmail;
    }

    public Date getReceiptEmailSentDateTime() {
        return mReceiptEmailSentDateTime;
    }

    public void setReceiptEmailSentDateTime(Date receiptEmailSentDateTime) {
        mReceiptEmailSentDateTime = receiptEmailSentDateTime;
    }

    public String getComments() {
        return mComments;
    }

    public void setComments(String comments) {
        mComments = comments;
    }

    public NotificationType getNotificationType() {
        return mNotificationType;
    }

    public void setNotificationType(NotificationType notificationType) {
        mNotificationType = notificationType;
    }

    public TransactionMetaDataDto getMetaData() {
        return mMetaData;
    }

    public void setMetaData(TransactionMetaDataDto metaData) {
        mMetaData = metaData;
    }

    /**
     * Returns the stored list itself, so adding to or removing from the result changes this
     * transaction's items directly.
     */
    public List<TransactionItemDto> getItems() {
        return mItems;
    }

    /**
     * Keeps the caller's list without copying it, so later changes the caller makes to that list
     * also show up here.
     */
    public void setItems(List<TransactionItemDto> items) {
        mItems = items;
    }

    public List<TransactionDiscountDto> getDiscounts() {
        return mDiscounts;
    }

    public void setDiscounts(List<TransactionDiscountDto> discounts) {
        mDiscounts = discounts;
    }

    public List<TransactionTaxDto> getTaxes() {
        return mTaxes;
    }

    public void setTaxes(List<TransactionTaxDto> taxes) {
        mTaxes = taxes;
    }

    public List<NoteDto> getNotes() {
        return mNotes;
    }

    public void setNotes(List<NoteDto> notes) {
        mNotes = notes;
    }

    public List<TenderDto> getTenders() {
        return mTenders;
    }

    public void setTenders(List<TenderDto> tenders) {
        mTenders = tenders;
    }

    public List<TransactionFeeDto> getFees() {
        return mFees;
    }

    public void setFees(List<TransactionFeeDto> fees) {
        mFees = fees;
    }

    public List<TransactionCustomFieldDto> getTransactionCustomFields() {
        return mTransactionCustomFields;
    }

    /**
     * Works like the other list setters: passing null sets the custom fields to null, and passing
     * a list shares that list with the caller.
     */
    public void setTransactionCustomFields(List<TransactionCustomFieldDto> transactionCustomFields) {
        mTransactionCustomFields = transactionCustomFields;
    }
}
