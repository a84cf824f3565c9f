/*
 * Lists the kinds of tax a charge can fall under, including an exempt category.
 */
package com.selbetia.pos.library.constants.enums;

public enum TaxCategory
{
    Service,
    Duty,
    Vat,
    Alternate,
    National,
    TaxExempt

}
