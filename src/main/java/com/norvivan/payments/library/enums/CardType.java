package com.norvivan.payments.library.enums;

/**
 * Type of card - debit or credit
 */
public enum CardType {

    /**
     * Credit card
     */
    CREDIT,

    /**
     * Debit card
     */
    DEBIT

}
