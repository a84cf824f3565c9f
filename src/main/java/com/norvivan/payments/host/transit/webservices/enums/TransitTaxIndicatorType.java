/*
 * Tax indicator constants: the category names plus TOTAL and SALE.
 */
package com.norvivan.payments.host.transit.webservices.enums;

public enum TransitTaxIndicatorType {

    //region Values

    TOTAL,
    SALE,
    SERVICE,
    DUTY,
    VAT,
    ALTERNATE,
    NATIONAL,
    TAX_EXEMPT;

    //endregion

}
