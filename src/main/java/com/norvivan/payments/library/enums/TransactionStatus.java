/*
 * Its constants parallel TerminalStatus, with some renamed, such as CARD_READ for CARD_DETECTED
 * and BAD_READ for BAD_READ_DETECTED. It adds FALLBACK_INITIATED and DEVICE_BUSY, which have no
 * terminal counterpart.
 */
package com.norvivan.payments.library.enums;

/**
 * Progress of a transaction on the terminal, as reported to the transaction callback while it runs.
 */
public enum TransactionStatus {
    WAITING_FOR_CARD,
    CARD_READ,
    BAD_READ,
    CARD_READ_ERROR,
    MULTIPLE_CARDS_DETECTED,
    ICC_SWIPED,
    FALLBACK_INITIATED,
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
    CONFIGURING,
    DEVICE_BUSY
}
