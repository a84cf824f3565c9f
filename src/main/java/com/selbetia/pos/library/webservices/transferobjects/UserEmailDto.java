/*
 * Carries one email address under the JSON key Email. The Java field is named mEmailAddress, so
 * only the annotation fixes the wire name.
 */
package com.selbetia.pos.library.webservices.transferobjects;

import com.google.gson.annotations.SerializedName;

public class UserEmailDto extends BaseDto {
    @SerializedName(value = "Email")
    private String mEmailAddress;

    /* Getters & Setters */
    public String getEmailAddress() {
        return mEmailAddress;
    }

    public void setEmailAddress(String emailAddress) {
        mEmailAddress = emailAddress;
    }
}
