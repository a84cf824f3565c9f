package com.norvivan.payments.library.enums;

/**
 * Reason for void of transaction.
 */
public enum VoidReasonCode {

    /**
     * Default
     */
    UNDEFINED,

    /**
     * Voided by cardholder request
     */
    VOIDED_BY_CUSTOMER,

    /**
     * Device timeout
     */
    DEVICE_TIMEOUT,

    /**
     * Device unavailable
     */
    DEVICE_UNAVAILABLE,

    /**
     * Partial reversal
     */
    PARTIAL_REVERSAL,

    /**
     * Premature chip card removal
     */
    PREMATURE_CHIP_REMOVAL,

    /**
     * Chip Card declined
     */
    CHIP_DECLINED
}
