package com.norvivan.payments.library.enums;

/**
 * NONE stands for no encryption.
 */
public enum EncryptionType {

    /**
     * Triple DES
     */
    TDES,

    /**
     * Derived unique key per transaction
     */
    DUKPT,

    /**
     * Voltage
     */
    VOLTAGE,

    /**
     * No encryption
     */
    NONE

}
