/*
 * Holds the details of a manually keyed card tender as a plain Gson-mapped bean. Each private
 * field is tied to a fixed JSON key by its SerializedName and has a matching getter and setter
 * that read or replace it with no checks or conversion.
 */
package com.selbetia.pos.library.webservices.transferobjects;

import com.google.gson.annotations.SerializedName;

public class TenderKeyedCardDto extends BaseDto
{
    /**
     * The annotation string, not the Java field name, is the JSON key. Renaming the field leaves
     * the JSON unchanged, but editing the string changes what is sent and read.
     */
    @SerializedName("CardNumber")
    private String mCardNumber;

    /**
     * Key and IV travel as plain strings beside the card fields. Nothing in this class encrypts,
     * decrypts or checks them, so callers supply them already in their final string form.
     */
    @SerializedName("EncryptedKey")
    private String mEncryptedKey;

    @SerializedName("EncryptedIV")
    private String mEncryptedIv;

    /**
     * Month and year are kept as strings, so leading zeros and digit counts pass through exactly
     * as set, and no range check happens here.
     */
    @SerializedName("CardExpirationMonth")
    private String mExpirationMonth;

    @SerializedName("CardExpirationYear")
    private String mExpirationYear;

    @SerializedName("CVV")
    private String mCvv;

    @SerializedName("PostalCode")
    private String mPostalCode;

    @SerializedName("CardholderName")
    private String mCardholderName;

    @SerializedName("Address")
    private String mAddress;

    public String getEncryptedKey()
    {
        return mEncryptedKey;
    }

    public void setEncryptedKey(String encryptedKey)
    {
        this.mEncryptedKey = encryptedKey;
    }

    public String getEncryptedIv()
    {
        return mEncryptedIv;
    }

    public void setEncryptedIv(String encryptedIv)
    {
        this.mEncryptedIv = encryptedIv;
    }

    public String getCardholderName()
    {
        return mCardholderName;
    }

    public void setCardholderName(String cardholderName)
    {
        this.mCardholderName = cardholderName;
    }

    public String getExpirationMonth()
    {
        return mExpirationMonth;
    }

    public void setExpirationMonth(String expirationMonth)
    {
        this.mExpirationMonth = expirationMonth;
    }

    public String getExpirationYear()
    {
        return mExpirationYear;
    }

    public void setExpirationYear(String expirationYear)
    {
        this.mExpirationYear = expirationYear;
    }

    public String getCardNumber()
    {
        return mCardNumber;
    }

    public void setCardNumber(String cardNumber)
    {
        this.mCardNumber = cardNumber;
    }

    public String getCvv()
    {
        return mCvv;
    }

    public void setCvv(String cvv)
    {
        this.mCvv = cvv;
    }

    public String getPostalCode()
    {
        return mPostalCode;
    }

    public void setPostalCode(String postalCode)
    {
        this.mPostalCode = postalCode;
    }

    public String getAddress()
    {
        return mAddress;
    }

    public void setAddress(String address)
    {
        this.mAddress = address;
    }
}
