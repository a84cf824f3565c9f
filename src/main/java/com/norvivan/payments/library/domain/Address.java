/*
 * Holds a billing address as five free-form strings that are never checked, and each setter stores
 * its value as given, null included.
 */
package com.norvivan.payments.library.domain;

/**
 * A cardholder's billing address, sent for address verification.
 */
public class Address {

    /**
     * Nothing here requires addressLine2 or any other field to be set, and none of them is trimmed
     * or checked for format or length.
     */
    private String addressLine1;
    private String addressLine2;
    private String city;
    private String state;
    private String postalCode;

    public String getAddressLine1() {
        return addressLine1;
    }

    public void setAddressLine1(String addressLine1) {
        this.addressLine1 = addressLine1;
    }

    public String getAddressLine2() {
        return addressLine2;
    }

    public void setAddressLine2(String addressLine2) {
        this.addressLine2 = addressLine2;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getPostalCode() {
        return postalCode;
    }

    public void setPostalCode(String postalCode) {
        this.postalCode = postalCode;
    }

    @Override
    public String toString() {
        // Prints every field, with unset ones shown as the text null, so the full address appears
        // wherever this object is logged.
        return "Address{addressLine1=" + addressLine1 + ", addressLine2=" + addressLine2 + ", city=" + city + ", state=" + state + ", postalCode=" + postalCode + "}";
    }
}
