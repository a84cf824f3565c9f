/*
 * Eight transaction kinds: sale, auth, capture, forced auth, void, refund, tip adjust and batch
 * close.
 */
package com.norvivan.payments.library.enums;

public enum TransactionType2 {
    SALE,
    AUTH,
    CAPTURE,
    FORCED_AUTH,
    VOID,
    REFUND,
    TIP_ADJUST,
    BATCH_CLOSE
}
