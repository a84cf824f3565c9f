package com.norvivan.payments.host.transit.enums;

/**
 * TransitServiceType Enumeration Model.
 */
public enum TransitServiceType {

    /**
     * Auth.
     */
    AUTH,

    /**
     * Sale.
     */
    SALE,

    /**
     * Refund
     */
    REFUND,

    /**
     * Forced Auth.
     */
    FORCED_AUTH

}
