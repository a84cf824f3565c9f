package com.norvivan.payments.library.enums;

/**
 * Describes the environment where the payment application is integrated and running
 */
public enum TerminalLocation {

    /**
     * A POS in a fixed location under direct supervision of an attendant of the merchant
     */
    ON_MERCHANT_PREMISES_ATTENDED,

    /**
     * A POS-enabled PC that does not contain a payment terminal
     */
    NO_TERMINAL,

    /**
     * ATM Automated Teller Machine, ticket machine, self-service filling station
     */
    ON_MERCHANT_PREMISES_UNATTENDED,

    /**
     * A portable device in the hands of a merchant, e.g., water truck driver receiving payment from cardholder
     */
    OFF_MERCHANT_PREMISES_ATTENDED,

    /**
     * Vending machine, self-service kiosk
     */
    OFF_MERCHANT_PREMISES_UNATTENDED,

    /**
     * Unattended terminal on cardholder premises
     */
    ON_CARDHOLDER_PREMISES_UNATTENDED,

    /**
     * Any mobile device located at any location under physical control of the cardholder
     */
    OFF_CARDHOLDER_PREMISES_UNATTENDED,

    /**
     * Mobile POS
     */
    OFF_MERCHANT_PREMISES_MERCHANT_MOBILE_POS,

    /**
     * Merchant mobile POS on merchant premises
     */
    ON_MERCHANT_PREMISES_MERCHANT_MOBILE_POS,

    /**
     * Cardholder initiated transaction on a mobile POS
     */
    OFF_MERCHANT_PREMISES_CARDHOLDER_MOBILE_POS,

    /**
     * Cardholder initiated transaction on a mobile POS on merchant premises
     */
    ON_MERCHANT_PREMISES_CARDHOLDER_MOBILE_POS,

    /**
     * Electronic delivery of product
     */
    ELECTRONIC_DELIVERY_OF_PRODUCT,

    /**
     * Physical delivery of product
     */
    PHYSICAL_DELIVERY_OF_PRODUCT

}
