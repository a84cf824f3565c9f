/*
 * Holds a gift card's number, security code and amount as read from the JSON keys CardNumber,
 * SecurityCode and Amount. The amount is a BigDecimal so decimal money stays exact, and any key
 * missing from the response leaves its field null.
 */
package com.selbetia.pos.library.webservices.transferobjects;

import com.google.gson.annotations.SerializedName;

import java.math.BigDecimal;

public class GiftResponseDto extends BaseDto {
    @SerializedName("CardNumber")
    private String mCardNumber;
    @SerializedName("SecurityCode")
    private String mSecurityCode;
    @SerializedName("Amount")
    private BigDecimal mAmount;

    public GiftResponseDto() {
        super();
    }

    public String getCardNumber() {
        return mCardNumber;
    }

    public void setCardNumber(String pCardNumber) {
        mCardNumber = pCardNumber;
    }

    public String getSecurityCode() {
        return mSecurityCode;
    }

    public void setSecurityCode(String pSecurityCode) {
        mSecurityCode = pSecurityCode;
    }

    public BigDecimal getAmount() {
        return mAmount;
    }

    public void setAmount(BigDecimal pAmount) {
        mAmount = pAmount;
    }
}
