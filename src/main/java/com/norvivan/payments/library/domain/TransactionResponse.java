/*
 * Reports one transaction's outcome through getters only. The only constructor is private and the
 * fields are written only by the nested Builder, so a built response cannot be changed through its
 * own methods. Callers fill a Builder with chained setters and call build, which copies the
 * collected values into a new instance. The one exception is objects it points to: the message map
 * and the Receipt are shared, not copied.
 */
package com.norvivan.payments.library.domain;

import com.norvivan.payments.library.enums.CardBrand;
import com.norvivan.payments.library.enums.CardType;
import com.norvivan.payments.library.enums.EntryMode;
import com.norvivan.payments.library.enums.TransactionResult;
import com.norvivan.payments.library.enums.TransactionType2;

import java.util.Map;

/**
 * The outcome of one transaction as the TransactionManager reports it. Built only through
 * {@link Builder}; the gateway's transaction id and auth code are set there as host values.
 */
public class TransactionResponse {

    private TransactionType2 transactionType;
    private TransactionResult transactionResult;
    /**
     * A primitive long, so it reads as 0 if the builder never set it. tipAmount is a Long and
     * stays null instead.
     */
    private long approvedAmount;
    private Long tipAmount;
    /**
     * The fields say gateway while their builder setters say host: setHostTransactionId fills
     * gatewayTransactionId and setHostAuthCode fills gatewayAuthCode.
     */
    private String gatewayTransactionId;
    private String gatewayAuthCode;
    /**
     * Keyed by TransactionType2. The map is the same object that was given to setResponseMap, or
     * null if it was never set.
     */
    private Map<TransactionType2, String> responseMessages;
    /**
     * The names cross over: cardType holds a CardBrand while tenderType holds a CardType, so go by
     * the type, not the name.
     */
    private CardBrand cardType;
    private CardType tenderType;
    private EntryMode cardDataSourceType;
    private String maskedPan;
    private Receipt receipt;

    /**
     * Private, so only the nested Builder can create instances and write their fields.
     */
    private TransactionResponse() {
    }

    public TransactionType2 getTransactionType() {
        return transactionType;
    }

    public TransactionResult getTransactionResult() {
        return transactionResult;
    }

    public long getApprovedAmount() {
        return approvedAmount;
    }

    public Long getTipAmount() {
        return tipAmount;
    }

    public String getGatewayTransactionId() {
        return gatewayTransactionId;
    }

    public String getGatewayAuthCode() {
        return gatewayAuthCode;
    }

    /**
     * Returns the stored map itself, so a caller who changes it changes what every holder of this
     * response sees.
     */
    public Map<TransactionType2, String> getResponseMessages() {
        return responseMessages;
    }

    public CardBrand getCardType() {
        return cardType;
    }

    public CardType getTenderType() {
        return tenderType;
    }

    public EntryMode getCardDataSourceType() {
        return cardDataSourceType;
    }

    public String getMaskedPan() {
        return maskedPan;
    }

    public Receipt getReceipt() {
        return receipt;
    }

    @Override
    public String toString() {
        // Leaves out the receipt. Only maskedPan is printed, since this class has no field for a
        // full PAN.
        return "TransactionResponse{transactionType=" + transactionType + ", transactionResult=" + transactionResult
                + ", approvedAmount=" + approvedAmount + ", tipAmount=" + tipAmount + ", gatewayTransactionId=" + gatewayTransactionId
                + ", gatewayAuthCode=" + gatewayAuthCode + ", cardType=" + cardType + ", tenderType=" + tenderType
                + ", cardDataSourceType=" + cardDataSourceType + ", maskedPan=" + maskedPan + ", responseMessages=" + responseMessages + "}";
    }

    /**
     * Each setter returns the builder so calls can be chained; build hands out a copy, so the
     * builder can keep being changed afterwards.
     */
    public static class Builder {

        /**
         * Values are written into this hidden instance, which is never handed out; build copies
         * from it.
         */
        private final TransactionResponse response = new TransactionResponse();

        public Builder setTransactionType(TransactionType2 transactionType) {
            response.transactionType = transactionType;
            return this;
        }

        public Builder setTransactionResult(TransactionResult transactionResult) {
            response.transactionResult = transactionResult;
            return this;
        }

        /**
         * Takes a primitive long, so the amount cannot be null; leaving it uncalled gives 0.
         */
        public Builder setApprovedAmount(long approvedAmount) {
            response.approvedAmount = approvedAmount;
            return this;
        }

        public Builder setTipAmount(Long tipAmount) {
            response.tipAmount = tipAmount;
            return this;
        }

        /**
         * Sets gatewayTransactionId despite the host in its name.
         */
        public Builder setHostTransactionId(String gatewayTransactionId) {
            response.gatewayTransactionId = gatewayTransactionId;
            return this;
        }

        public Builder setHostAuthCode(String gatewayAuthCode) {
            response.gatewayAuthCode = gatewayAuthCode;
            return this;
        }

        public Builder setResponseMap(Map<TransactionType2, String> responseMessages) {
            response.responseMessages = responseMessages;
            return this;
        }

        public Builder setCardType(CardBrand cardType) {
            response.cardType = cardType;
            return this;
        }

        public Builder setTenderType(CardType tenderType) {
            response.tenderType = tenderType;
            return this;
        }

        public Builder setCardDataSourceType(EntryMode cardDataSourceType) {
            response.cardDataSourceType = cardDataSourceType;
            return this;
        }

        public Builder setMaskedPan(String maskedPan) {
            response.maskedPan = maskedPan;
            return this;
        }

        public Builder setReceipt(Receipt receipt) {
            response.receipt = receipt;
            return this;
        }

        /**
         * Copies field by field into a new instance, so calling build twice gives two distinct
         * objects with equal fields. The map and Receipt are copied by reference, so later changes
         * to them show in every response built from them. A field added to the class must also be
         * copied here, or built responses keep its default.
         */
        public TransactionResponse build() {
            TransactionResponse built = new TransactionResponse();
            built.transactionType = response.transactionType;
            built.transactionResult = response.transactionResult;
            built.approvedAmount = response.approvedAmount;
            built.tipAmount = response.tipAmount;
            built.gatewayTransactionId = response.gatewayTransactionId;
            built.gatewayAuthCode = response.gatewayAuthCode;
            built.responseMessages = response.responseMessages;
            built.cardType = response.cardType;
            built.tenderType = response.tenderType;
            built.cardDataSourceType = response.cardDataSourceType;
            built.maskedPan = response.maskedPan;
            built.receipt = response.receipt;
            return built;
        }
    }
}
