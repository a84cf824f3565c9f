/*
 * Tax categories: the same constants as TaxType, plus TOTAL and SALE.
 */
package com.norvivan.payments.library.enums;

public enum TaxCategory2 {
    TOTAL,
    SALE,
    SERVICE,
    DUTY,
    VAT,
    ALTERNATE,
    NATIONAL,
    TAX_EXEMPT
}
