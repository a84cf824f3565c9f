package com.norvivan.payments.host.transit.webservices.generated;

/**
 * Each constant is written by name in the voidReason element, so renaming one changes the value
 * sent.
 */
public enum TransitVoidReason {

    /**
     * Used for post auth user decline
     */
    POST_AUTH_USER_DECLINE,
    /**
     * When the device times out
     */
    DEVICE_TIMEOUT,
    /**
     * Device powered off, booting up after power off, firmware update, offline, lost comms, etc
     */
    DEVICE_UNAVAILABLE,
    /**
     * Payment app is unable to provide 100% confirmation that the transaction failed.
     */
    PARTIAL_REVERSAL,
    /**
     * Payment app detects a torn transaction when a payment application locks up and must be rebooted or state cannot be established with the ICC.
     */
    TORN_TRANSACTIONS,
    /**
     * Post auth void after a chip decline
     */
    POST_AUTH_CHIP_DECLINE

}
