package com.norvivan.payments.library.enums;

/**
 * Type of card product.
 */
public enum CardProductType {
    /**
     * Cardholder presents a card linked to the business account
     */
    BUSINESS,
    /**
     * Card from Visa that represent both commercial card and consumer (personal) card
     */
    VISA_COMMERCE,
    /**
     * Card product supports B2B Settlement
     */
    B2B_SETTLEMENT_ELIGIBLE,
    /**
     * Business Account used for corporate expenses.
     */
    CORPORATE,
    /**
     * Business Account used for business purchases
     */
    PURCHASE,
    /**
     * Normal card
     */
    NON_COMMERCIAL
}
