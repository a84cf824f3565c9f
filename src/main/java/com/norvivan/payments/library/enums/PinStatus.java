package com.norvivan.payments.library.enums;

/**
 * CVM (Cardholder Verification Method) result after interacting with cardholder
 */
public enum PinStatus {
    /**
     * PIN not supported
     */
    PIN_NOT_SUPPORTED,

    /**
     * PIN verified
     */
    PIN_VERIFIED,

    /**
     * PIN bypassed
     */
    PIN_BYPASSED,

    /**
     * PIN locked
     */
    PIN_LOCKED
}
