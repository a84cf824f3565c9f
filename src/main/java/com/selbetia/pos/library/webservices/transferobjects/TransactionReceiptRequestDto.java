/*
 * Carries the email address a transaction receipt is requested for, sent under the JSON key Email.
 */
package com.selbetia.pos.library.webservices.transferobjects;

import com.google.gson.annotations.SerializedName;

public class TransactionReceiptRequestDto extends BaseDto {
    @SerializedName(value = "Email")
    private String mEmail;

    /* Getters & Setters */
    public String getEmail() {
        return mEmail;
    }

    public void setEmail(String mEmail) {
        this.mEmail = mEmail;
    }
}
