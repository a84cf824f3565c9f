/*
 * Plain bean for one prompt. cardholderInteractionType says which prompt it is, and the other
 * fields carry the application choices, the amount or the commercial-card fields it needs. Nothing
 * here enforces which of them are filled for a given type.
 */
package com.norvivan.payments.library.domain;

import com.norvivan.payments.library.enums.CommercialCardField;
import com.norvivan.payments.library.enums.EmvStep;

/**
 * What the terminal needs the cardholder or merchant to answer: choose an EMV application,
 * confirm the final amount, or enter commercial-card fields.
 */
public class CardholderInteractionRequest {

    private EmvStep cardholderInteractionType;
    /**
     * The arrays are stored and returned as the same array objects, not copied, so changes a
     * caller makes after setting them show up here.
     */
    private String[] supportedApplications;
    /**
     * A Long, so null means no amount was given, as opposed to an amount of 0.
     */
    private Long finalTransactionAmount;
    private CommercialCardField[] commercialCardDataFields;

    public EmvStep getCardholderInteractionType() {
        return cardholderInteractionType;
    }

    public void setCardholderInteractionType(EmvStep cardholderInteractionType) {
        this.cardholderInteractionType = cardholderInteractionType;
    }

    public String[] getSupportedApplications() {
        return supportedApplications;
    }

    public void setSupportedApplications(String[] supportedApplications) {
        this.supportedApplications = supportedApplications;
    }

    public Long getFinalTransactionAmount() {
        return finalTransactionAmount;
    }

    public void setFinalTransactionAmount(Long finalTransactionAmount) {
        this.finalTransactionAmount = finalTransactionAmount;
    }

    public CommercialCardField[] getCommercialCardDataFields() {
        return commercialCardDataFields;
    }

    public void setCommercialCardDataFields(CommercialCardField[] commercialCardDataFields) {
        this.commercialCardDataFields = commercialCardDataFields;
    }

    @Override
    public String toString() {
        // Arrays.toString prints the elements, or null for a null array, where plain concatenation
        // would show only the array's identity hash.
        return "CardholderInteractionRequest{cardholderInteractionType=" + cardholderInteractionType
                + ", supportedApplications=" + java.util.Arrays.toString(supportedApplications)
                + ", finalTransactionAmount=" + finalTransactionAmount
                + ", commercialCardDataFields=" + java.util.Arrays.toString(commercialCardDataFields) + "}";
    }

}
