/*
 * Holds a customer's email address as a nullable string with plain accessors.
 */
package com.norvivan.payments.library.domain;

public class Customer {

    private String mEmail;

    public String getEmail() {
        return mEmail;
    }

    public void setEmail(String email) {
        this.mEmail = email;
    }
}
