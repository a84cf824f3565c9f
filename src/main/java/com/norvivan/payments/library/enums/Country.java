/*
 * The one constant, US, carries a name string and a four-digit code string, both public final and
 * set by the constructor.
 */
package com.norvivan.payments.library.enums;

public enum Country {

    US ("US", "0840");

    public final String countryName;
    public final String countryCode;

    Country(String countryName, String countryCode) {
        this.countryName = countryName;
        this.countryCode = countryCode;
    }
}
