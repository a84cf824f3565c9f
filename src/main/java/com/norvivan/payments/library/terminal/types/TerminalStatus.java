/*
 * The terminal-side event set. TransactionStatus names some of the same events differently and
 * adds values of its own, so the two enums do not map one to one by name.
 */
package com.norvivan.payments.library.terminal.types;

/**
 * Card and PIN events a terminal session reports while a transaction runs.
 */
public enum TerminalStatus {
    WAITING_FOR_CARD,
    CARD_DETECTED,
    BAD_READ_DETECTED,
    CARD_READ_ERROR,
    MULTIPLE_CARDS_DETECTED,
    ICC_SWIPE_DETECTED,
    TECHNICAL_FALLBACK_INITIATED,
    CONTACTLESS_CARD_STILL_IN_FIELD,
    CONTACTLESS_INTERFACE_FAILED_TRY_CONTACT,
    DO_NOT_REMOVE_CARD,
    REMOVE_CARD,
    CARD_REMOVED_AFTER_TRANSACTION_COMPLETE,
    ENTER_PIN,
    RETRY_PIN,
    LAST_PIN_ATTEMPT,
    PIN_ACCEPTED,
    SEE_PHONE,
    CONFIGURING
}
