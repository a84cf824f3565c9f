package com.norvivan.payments.library.enums;

/**
 * Each constant says whether a receipt can be printed, displayed, both, or neither.
 */
public enum ReceiptCapability {
    /**
     * Receipt can be printed on device and displayed on response
     */
    PRINT_AND_DISPLAY,
    /**
     * Receipt can be printed on device
     */
    PRINT_ONLY,
    /**
     * Receipt can be only displayed on device response
     */
    DISPLAY_ONLY,
    /**
     * Device does not support printing/displaying signature information
     */
    NO_CAPABILITY
}
