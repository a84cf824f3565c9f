/*
 * Cardholder verification capabilities: none, PIN entry, electronic signature, inoperative, or
 * other.
 */
package com.norvivan.payments.library.enums;

public enum CardholderVerificationCapability {
    NO_CAPABILITY,
    PIN_ENTRY,
    ELECTRONIC_SIGNATURE,
    INOPERATIVE,
    OTHER
}
