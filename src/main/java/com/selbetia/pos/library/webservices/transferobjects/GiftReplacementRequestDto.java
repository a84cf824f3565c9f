/*
 * Carries the number and security code of a replacement gift card under the JSON keys
 * NewCardNumber and NewSecurityCode. Both are plain strings stored exactly as given, unlike the
 * swiped requests, which can encrypt the values they receive.
 */
package com.selbetia.pos.library.webservices.transferobjects;

import com.google.gson.annotations.SerializedName;

public class GiftReplacementRequestDto extends BaseDto {

    @SerializedName("NewCardNumber")
    private String mNewCardNumber;
    @SerializedName("NewSecurityCode")
    private String mNewSecurityCode;

    public GiftReplacementRequestDto() {
        super();
    }

    public String getNewCardNumber() {
        return mNewCardNumber;
    }

    public void setNewCardNumber(String pNewCardNumber) {
        mNewCardNumber = pNewCardNumber;
    }

    public String getNewSecurityCode() {
        return mNewSecurityCode;
    }

    public void setNewSecurityCode(String pNewSecurityCode) {
        mNewSecurityCode = pNewSecurityCode;
    }

}
