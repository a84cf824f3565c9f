/*
 * Describes one outbound gateway request. A GatewayRequestBuilder fixes the TransactionType2 when
 * it is constructed. Each builder setter writes one field of the request it wraps and returns the
 * builder for chaining, and build hands back that same request. The request exposes only getters,
 * so once it is built its fields change only through a builder that still holds it. Any field the
 * caller never sets stays null, except timeoutMillis, which is a primitive and stays 0.
 */
package com.norvivan.payments.library.gateway.request;

import com.norvivan.payments.library.enums.AuthOptions;
import com.norvivan.payments.library.enums.CardType;
import com.norvivan.payments.library.enums.TaxType;
import com.norvivan.payments.library.enums.VoidReasonCode;
import com.norvivan.payments.library.domain.CardData;
import com.norvivan.payments.library.domain.CommercialCardData;
import com.norvivan.payments.library.domain.Customer;
import com.norvivan.payments.library.domain.TerminalCapabilities;
import com.norvivan.payments.library.domain.TerminalInfo;
import com.norvivan.payments.library.gateway.type.TransactionType2;

public class GatewayRequest {

    private TransactionType2 transactionType;

    private String orderId;

    /**
     * The amount fields are boxed Longs, so null tells an unset amount apart from an explicit
     * zero; unboxing a null one throws NullPointerException.
     */
    private Long amount;

    private Long tipAmount;

    private Long taxAmount;

    /**
     * Primitive, so a request built without setTimeoutMillis carries 0 rather than null.
     */
    private long timeoutMillis;

    private String description;

    private String reference;

    private CardData cardData;

    private CommercialCardData commercialCardData;

    /**
     * Typed as CardType; filled by setProcessingOptions and read with getProcessingOptions.
     */
    private CardType processingOptions;

    private AuthOptions authOptions;

    private TerminalInfo terminalInfo;

    /**
     * Typed as VoidReasonCode; filled by setPaymentOptions.
     */
    private VoidReasonCode paymentOptions;

    private TerminalCapabilities terminalCapabilities;

    private String customerReference;

    /**
     * Typed as TaxType and filled by setTaxCategory, not by a setter named after the field, then
     * read back through getExtraOptions.
     */
    private TaxType extraOptions;

    private String notes;

    private Customer customer;

    /**
     * The card's CVM result (EMV tag 9F34) as hex, for chip reads.
     */
    private String cvmResult;

    /**
     * Private, so a request can only be made through the nested GatewayRequestBuilder, which
     * writes the private fields directly.
     */
    private GatewayRequest(TransactionType2 transactionType) {
        this.transactionType = transactionType;
    }

    public TransactionType2 getTransactionType() {
        return transactionType;
    }

    public String getOrderId() {
        return orderId;
    }

    public Long getAmount() {
        return amount;
    }

    public Long getTipAmount() {
        return tipAmount;
    }

    public Long getTaxAmount() {
        return taxAmount;
    }

    public long getTimeoutMillis() {
        return timeoutMillis;
    }

    public String getDescription() {
        return description;
    }

    public String getReference() {
        return reference;
    }

    public CardData getCardData() {
        return cardData;
    }

    public CommercialCardData getCommercialCardData() {
        return commercialCardData;
    }

    public CardType getProcessingOptions() {
        return processingOptions;
    }

    public AuthOptions getAuthOptions() {
        return authOptions;
    }

    public VoidReasonCode getPaymentOptions() {
        return paymentOptions;
    }

    public Customer getCustomer() {
        return customer;
    }

    public TerminalCapabilities getTerminalCapabilities() {
        return terminalCapabilities;
    }

    public TerminalInfo getTerminalInfo() {
        return terminalInfo;
    }

    public String getCustomerReference() {
        return customerReference;
    }

    public TaxType getExtraOptions() {
        return extraOptions;
    }

    public String getNotes() {
        return notes;
    }

    public String getCvmResult() {
        return cvmResult;
    }

    /**
     * For example, new GatewayRequestBuilder(TransactionType2.SALE).setAmount(500L).build() yields
     * a SALE request with amount 500, tipAmount and taxAmount null, and timeoutMillis 0.
     */
    public static class GatewayRequestBuilder {

        /**
         * The single request this builder fills; every setter changes it in place rather than
         * copying it.
         */
        private GatewayRequest request;

        /**
         * The transaction type can be chosen only here, because neither the builder nor the
         * request has a setter for it.
         */
        public GatewayRequestBuilder(TransactionType2 transactionType) {
            request = new GatewayRequest(transactionType);
        }

        public GatewayRequestBuilder setOrderId(String orderId) {
            request.orderId = orderId;
            return this;
        }

        public GatewayRequestBuilder setAmount(Long amount) {
            request.amount = amount;
            return this;
        }

        public GatewayRequestBuilder setTipAmount(Long tipAmount) {
            request.tipAmount = tipAmount;
            return this;
        }

        public GatewayRequestBuilder setTaxAmount(Long taxAmount) {
            request.taxAmount = taxAmount;
            return this;
        }

        /**
         * Takes a primitive long, so this is the only way to change timeoutMillis from its default
         * of 0.
         */
        public GatewayRequestBuilder setTimeoutMillis(long timeoutMillis) {
            request.timeoutMillis = timeoutMillis;
            return this;
        }

        public GatewayRequestBuilder setDescription(String description) {
            request.description = description;
            return this;
        }

        public GatewayRequestBuilder setReference(String reference) {
            request.reference = reference;
            return this;
        }

        public GatewayRequestBuilder setCustomer(Customer customer) {
            request.customer = customer;
            return this;
        }

        public GatewayRequestBuilder setCardData(CardData cardData) {
            request.cardData = cardData;
            return this;
        }

        public GatewayRequestBuilder setCommercialCardData(CommercialCardData commercialCardData) {
            request.commercialCardData = commercialCardData;
            return this;
        }

        public GatewayRequestBuilder setProcessingOptions(CardType processingOptions) {
            request.processingOptions = processingOptions;
            return this;
        }

        public GatewayRequestBuilder setAuthOptions(AuthOptions authOptions) {
            request.authOptions = authOptions;
            return this;
        }

        public GatewayRequestBuilder setTerminalInfo(TerminalInfo terminalInfo) {
            request.terminalInfo = terminalInfo;
            return this;
        }

        public GatewayRequestBuilder setPaymentOptions(VoidReasonCode paymentOptions) {
            request.paymentOptions = paymentOptions;
            return this;
        }

        public GatewayRequestBuilder setTerminalCapabilities(TerminalCapabilities terminalCapabilities) {
            request.terminalCapabilities = terminalCapabilities;
            return this;
        }

        public GatewayRequestBuilder setCustomerReference(String customerReference) {
            request.customerReference = customerReference;
            return this;
        }

        /**
         * Writes extraOptions, which callers read back with getExtraOptions.
         */
        public GatewayRequestBuilder setTaxCategory(TaxType extraOptions) {
            request.extraOptions = extraOptions;
            return this;
        }

        public GatewayRequestBuilder setNotes(String notes) {
            request.notes = notes;
            return this;
        }

        public GatewayRequestBuilder setCvmResult(String cvmResult) {
            request.cvmResult = cvmResult;
            return this;
        }

        /**
         * Returns the wrapped instance, not a copy. Calling build twice gives the same object, and
         * setters called after build change a request that has already been returned.
         */
        public GatewayRequest build() {
            return request;
        }
    }
}
