package com.norvivan.payments.library.enums;

/**
 * TAX_EXEMPT marks the customer as exempt, not a kind of levied tax.
 */
public enum TaxType {
    SERVICE,
    DUTY,
    VAT,
    ALTERNATE,
    NATIONAL,
    /**
     * Indicates customer is tax exempt.
     */
    TAX_EXEMPT
}
