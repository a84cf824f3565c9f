package com.norvivan.payments.host.transit.webservices.generated;

/**
 * ISO 4217 currency of a TransIT request, written by name.
 */
public enum TransitCurrencyCodeType {

    USD,
    CAD

}
