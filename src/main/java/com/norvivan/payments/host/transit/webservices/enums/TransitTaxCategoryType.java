/*
 * Plain tax category constants, carrying no keys or lookup, unlike the keyed enums.
 */
package com.norvivan.payments.host.transit.webservices.enums;

public enum TransitTaxCategoryType {

    //region Values

    SERVICE,
    DUTY,
    VAT,
    ALTERNATE,
    NATIONAL,
    TAX_EXEMPT;

    //endregion

}
