/*
 * Two nullable enums and a primitive boolean flag, with no checks and no defaults beyond what Java
 * gives.
 */
package com.norvivan.payments.library.domain;

import com.norvivan.payments.library.enums.Country;
import com.norvivan.payments.library.enums.Currency;

/**
 * Settings every transaction on the terminal uses: currency, country, and whether contactless
 * reads are offered.
 */
public class TransactionConfiguration {

    private Currency currencyCode;
    private Country countryCode;
    /**
     * A primitive, so a configuration that never sets it has contactless turned off.
     */
    private boolean contactlessEnabled;

    public Currency getCurrencyCode() {
        return currencyCode;
    }

    public void setCurrencyCode(Currency currencyCode) {
        this.currencyCode = currencyCode;
    }

    public Country getCountryCode() {
        return countryCode;
    }

    public void setCountryCode(Country countryCode) {
        this.countryCode = countryCode;
    }

    public boolean isContactlessEnabled() {
        return contactlessEnabled;
    }

    public void setContactlessEnabled(boolean contactlessEnabled) {
        this.contactlessEnabled = contactlessEnabled;
    }

    @Override
    public String toString() {
        // Prints the three settings, and an unset enum shows as null.
        return "TransactionConfiguration{currencyCode=" + currencyCode + ", countryCode=" + countryCode + ", contactlessEnabled=" + contactlessEnabled + "}";
    }
}
