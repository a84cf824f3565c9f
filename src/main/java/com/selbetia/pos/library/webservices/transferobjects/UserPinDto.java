/*
 * Carries a single PIN string under the JSON key Pin, with no check of its length or content.
 */
package com.selbetia.pos.library.webservices.transferobjects;

import com.google.gson.annotations.SerializedName;

public class UserPinDto extends BaseDto {

    @SerializedName(value = "Pin")
    private String mPin;

    /* Getters & Setters */
    public String getPin() {
        return mPin;
    }

    public void setPin(String pin) {
        mPin = pin;
    }
}
