/*
 * The one constant, USD, exposes a four-digit code string as currencyCode.
 */
package com.norvivan.payments.library.enums;

public enum Currency {

    USD ("0840");

    public final String currencyCode;

    Currency(String currencyCode) {
        this.currencyCode = currencyCode;
    }
}
