/*
 * Holds one gateway reply as a mutable data object. The TransactionType2 is fixed by the
 * constructor, and each other field is set on its own through a setter. Booleans default to false,
 * transactionNumber to 0, and object references, balance included, to null until they are set.
 */
package com.norvivan.payments.library.gateway.request;

import com.norvivan.payments.library.enums.CardBrand;
import com.norvivan.payments.library.enums.CardProductType;
import com.norvivan.payments.library.enums.EntryMode;
import com.norvivan.payments.library.gateway.type.TransactionType2;

public class GatewayResponse {
    private String approvalCode;
    /**
     * A response starts unapproved; isApproved returns true only after setApproved(true).
     */
    private boolean approved;
    private String responseCode;
    private String referenceNumber;
    /**
     * Primitive, so an unset transaction number reads as 0.
     */
    private long transactionNumber;
    /**
     * Boxed, so null tells an unreported balance apart from a balance of 0.
     */
    private Long balance;
    private String avsResult;
    private String cvvResult;
    private String emvData;
    private boolean fraudPassed;
    private String statusMessage;
    private boolean voided;
    private String hostMessage;
    /**
     * Holds an EntryMode value, written and read through setCardNetwork and getCardNetwork.
     */
    private EntryMode cardNetwork;
    /**
     * Holds a CardBrand value, exposed through getReceiptData and setReceiptData.
     */
    private CardBrand receiptData;
    /**
     * Holds a CardProductType value, exposed through getErrorInfo and setErrorInfo.
     */
    private CardProductType errorInfo;
    /**
     * Independent of approved; setting one flag leaves the other unchanged.
     */
    private boolean partialApproval;
    /**
     * No setter exists, so it keeps whatever value was given to the constructor.
     */
    private TransactionType2 transactionType;

    /**
     * The only constructor, so every response must name its transaction type; a null argument is
     * stored as given.
     */
    public GatewayResponse(TransactionType2 transactionType) {
        this.transactionType = transactionType;
    }

    public TransactionType2 getTransactionType() {
        return transactionType;
    }

    public String getApprovalCode() {
        return approvalCode;
    }

    public void setApprovalCode(String approvalCode) {
        this.approvalCode = approvalCode;
    }

    public boolean isApproved() {
        return approved;
    }

    public void setApproved(boolean approved) {
        this.approved = approved;
    }

    public String getResponseCode() {
        return responseCode;
    }

    public void setResponseCode(String responseCode) {
        this.responseCode = responseCode;
    }

    public String getReferenceNumber() {
        return referenceNumber;
    }

    public void setReferenceNumber(String referenceNumber) {
        this.referenceNumber = referenceNumber;
    }

    public long getTransactionNumber() {
        return transactionNumber;
    }

    public void setTransactionNumber(long transactionNumber) {
        this.transactionNumber = transactionNumber;
    }

    public String getAvsResult() {
        return avsResult;
    }

    public void setAvsResult(String avsResult) {
        this.avsResult = avsResult;
    }

    public String getCvvResult() {
        return cvvResult;
    }

    public void setCvvResult(String cvvResult) {
        this.cvvResult = cvvResult;
    }

    public String getEmvData() {
        return emvData;
    }

    public void setEmvData(String emvData) {
        this.emvData = emvData;
    }

    public boolean isFraudPassed() {
        return fraudPassed;
    }

    public void setFraudPassed(boolean fraudPassed) {
        this.fraudPassed = fraudPassed;
    }

    public String getStatusMessage() {
        return statusMessage;
    }

    public void setStatusMessage(String statusMessage) {
        this.statusMessage = statusMessage;
    }

    public boolean isVoided() {
        return voided;
    }

    public void setHostMessage(String hostMessage) {
        this.hostMessage = hostMessage;
    }

    public String getHostMessage() {
        return hostMessage;
    }

    public CardBrand getReceiptData() {
        return receiptData;
    }

    public void setReceiptData(CardBrand receiptData) {
        this.receiptData = receiptData;
    }

    public CardProductType getErrorInfo() {
        return errorInfo;
    }

    public void setErrorInfo(CardProductType errorInfo) {
        this.errorInfo = errorInfo;
    }

    public EntryMode getCardNetwork() {
        return cardNetwork;
    }

    public void setCardNetwork(EntryMode cardNetwork) {
        this.cardNetwork = cardNetwork;
    }

    public boolean isPartialApproval() {
        return partialApproval;
    }

    public void setPartialApproval(boolean partialApproval) {
        this.partialApproval = partialApproval;
    }

    /**
     * Returns null until setBalance is called with a value, so callers must check before unboxing.
     */
    public Long getBalance() {
        return balance;
    }

    public void setBalance(Long balance) {
        this.balance = balance;
    }
}
