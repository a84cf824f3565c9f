/*
 * Lists the twelve transaction kinds that GatewayRequest and GatewayResponse carry as their fixed
 * type.
 */
package com.norvivan.payments.library.gateway.type;

public enum TransactionType2 {
    AUTHENTICATE,
    SALE,
    TIP_ADJUST,
    AUTH,
    CAPTURE,
    REFUND,
    VOID,
    FORCE_AUTH,
    BALANCE_INQUIRY,
    TOKENIZE_CARD,
    TRANSACTION_ADJUSTMENT,
    BATCH_CLOSE
}
