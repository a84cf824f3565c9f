/*
 * Carries the inputs for one transaction call. Which fields matter depends on transactionType, and
 * nothing here checks that the right ones are set. Amounts are nullable Long, so an absent tip,
 * tax or cash back is null rather than 0. For a follow-up transaction, gatewayTransactionId and
 * posReferenceNumber identify the earlier one.
 */
package com.norvivan.payments.library.domain;

import com.norvivan.payments.library.enums.CardType;
import com.norvivan.payments.library.enums.TaxType;
import com.norvivan.payments.library.enums.TransactionType2;

/**
 * One transaction asked of the TransactionManager: its type and amounts (in cents), keyed card data
 * when no terminal reads the card, and the references a void, refund or capture needs.
 */
public class TransactionRequest {

    private TransactionType2 transactionType;
    /**
     * Amounts are whole cents: 12.34 is sent as 1234. Nothing here checks that tip, tax or cash
     * back relate to total in any way.
     */
    private Long total;
    private Long tip;
    private Long tax;
    /**
     * taxCategory uses the library's TaxType, not the TransIT TransitTaxCategoryType, so it has to
     * be converted wherever a TransIT request is built.
     */
    private TaxType taxCategory;
    private Long cashBack;
    private CardType tenderType;
    /**
     * Holds a full CardData, raw PAN and CVV2 included, whenever the card is keyed.
     */
    private CardData keyedCardData;
    private String forcedAuthCode;
    private String invoiceNumber;
    private String gatewayTransactionId;
    private String posReferenceNumber;
    private String operatingUserId;

    public TransactionType2 getTransactionType() {
        return transactionType;
    }

    public void setTransactionType(TransactionType2 transactionType) {
        this.transactionType = transactionType;
    }

    public Long getTotal() {
        return total;
    }

    public void setTotal(Long total) {
        this.total = total;
    }

    public Long getTip() {
        return tip;
    }

    public void setTip(Long tip) {
        this.tip = tip;
    }

    public Long getTax() {
        return tax;
    }

    public void setTax(Long tax) {
        this.tax = tax;
    }

    public TaxType getTaxCategory() {
        return taxCategory;
    }

    public void setTaxCategory(TaxType taxCategory) {
        this.taxCategory = taxCategory;
    }

    public Long getCashBack() {
        return cashBack;
    }

    public void setCashBack(Long cashBack) {
        this.cashBack = cashBack;
    }

    public CardType getTenderType() {
        return tenderType;
    }

    public void setTenderType(CardType tenderType) {
        this.tenderType = tenderType;
    }

    public CardData getKeyedCardData() {
        return keyedCardData;
    }

    public void setKeyedCardData(CardData keyedCardData) {
        this.keyedCardData = keyedCardData;
    }

    public String getForcedAuthCode() {
        return forcedAuthCode;
    }

    public void setForcedAuthCode(String forcedAuthCode) {
        this.forcedAuthCode = forcedAuthCode;
    }

    public String getInvoiceNumber() {
        return invoiceNumber;
    }

    public void setInvoiceNumber(String invoiceNumber) {
        this.invoiceNumber = invoiceNumber;
    }

    public String getGatewayTransactionId() {
        return gatewayTransactionId;
    }

    public void setGatewayTransactionId(String gatewayTransactionId) {
        this.gatewayTransactionId = gatewayTransactionId;
    }

    public String getPosReferenceNumber() {
        return posReferenceNumber;
    }

    public void setPosReferenceNumber(String posReferenceNumber) {
        this.posReferenceNumber = posReferenceNumber;
    }

    public String getOperatingUserId() {
        return operatingUserId;
    }

    public void setOperatingUserId(String operatingUserId) {
        this.operatingUserId = operatingUserId;
    }

    /**
     * Keyed card data is left out, so no card number reaches a log.
     */
    @Override
    public String toString() {
        // Also leaves out taxCategory, forcedAuthCode and operatingUserId. A field added later
        // appears in logs only if it is listed here.
        return "TransactionRequest{transactionType=" + transactionType + ", total=" + total + ", tip=" + tip + ", tax=" + tax
                + ", cashBack=" + cashBack + ", tenderType=" + tenderType + ", invoiceNumber=" + invoiceNumber
                + ", gatewayTransactionId=" + gatewayTransactionId + ", posReferenceNumber=" + posReferenceNumber + "}";
    }
}
