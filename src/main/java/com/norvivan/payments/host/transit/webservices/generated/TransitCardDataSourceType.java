package com.norvivan.payments.host.transit.webservices.generated;

/**
 * How the card data of a TransIT request was taken.
 */
public enum TransitCardDataSourceType {

    SWIPE,
    NFC,
    EMV,
    EMV_CONTACTLESS,
    FALLBACK_SWIPE,
    MANUAL,
    PHONE,
    MAIL,
    INTERNET

}
