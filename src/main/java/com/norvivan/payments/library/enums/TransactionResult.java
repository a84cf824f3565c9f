package com.norvivan.payments.library.enums;

/**
 * Transaction result types returned
 */
public enum TransactionResult {

    /**
     * The transaction was approved
     */
    APPROVED,

    /**
     * The transaction was declined offline
     */
    DECLINED_OFFLINE,

    /**
     * The transaction was declined online
     */
    DECLINED_ONLINE,

    /**
     * The transaction was partially approved
     */
    PARTIALLY_APPROVED,

    /**
     * The transaction was reversed after authorization
     */
    POST_AUTH_REVERSAL,

    /**
     * The issuer must be called
     */
    CALL_ISSUER,

    /**
     * The transaction was cancelled
     */
    CANCELLED
}
