/*
 * Maps each terminal operating environment to a fixed integer code held in the public value field.
 */
package com.norvivan.payments.host.propay.enums;

public enum  ProPayTerminalOperatingEnvironment {

    NO_TERMINAL(0x30),
    ON_MERCHANT_PREMISES_ATTENDED(0x31),
    ON_MERCHANT_PREMISES_UNATTENDED(0x32),
    OFF_MERCHANT_PREMISES_ATTENDED(0x33),
    OFF_MERCHANT_PREMISES_UNATTENDED(0x34),
    ON_CARDHOLDER_PREMISES_UNATTENDED(0x35),
    OFF_CARDHOLDER_PREMISES_UNATTENDED(0x36),
    OFF_MERCHANT_PREMISES_MERCHANT_MOBILE_POS(0x39),
    ON_MERCHANT_PREMISES_MERCHANT_MOBILE_POS(0x4D),
    OFF_MERCHANT_PREMISES_CARDHOLDER_MOBILE_POS(0x50),
    ON_MERCHANT_PREMISES_CARDHOLDER_MOBILE_POS(0x51),
    ELECTRONIC_DELIVERY_OF_PRODUCT(0x53),
    PHYSICAL_DELIVERY_OF_PRODUCT(0x54);

    /**
     * The codes skip 0x37 and 0x38 and then jump to 0x4D, so use this field rather than ordinal()
     * whenever a code is needed.
     */
    public final int value;

    ProPayTerminalOperatingEnvironment(int value) {
        this.value = value;
    }
}
