package com.norvivan.payments.library.enums;

/**
 * Entry mode used for the transaction
 */
public enum EntryMode {

    /**
     * Swipe card
     */
    MSR,

    /**
     * Chip card (ICC)
     */
    SCR,

    /**
     * Contactless magnetic stripe
     */
    CONTACTLESS_MSR,

    /**
     * Contactless Chip (EMV)
     */
    CONTACTLESS_EMV,

    /**
     * Manually typed using Keypad
     */
    KEYED,

    /**
     * Phone order (MOTO)
     */
    PHONE,

    /**
     * Mail order (MOTO)
     */
    MAIL,

    /**
     * Internet
     */
    INTERNET,

    /**
     * The transaction was done by MSR after a SCR fallback
     */
    FALLBACK
}
