/*
 * Carries an agency's id, name, sender id and cardholder agreement text, mapped by Gson through
 * the annotated keys and parsed with the inherited BaseDto methods.
 */
package com.selbetia.pos.library.webservices.transferobjects;

import com.google.gson.annotations.SerializedName;

public class AgencyResponseDto extends BaseDto
{
    @SerializedName("AgencyId")
    private int mAgencyId;

    @SerializedName("AgencyName")
    private String mAgencyName;

    /**
     * Kept as a long rather than an int, so sender ids beyond the int range still parse; an absent
     * key leaves 0.
     */
    @SerializedName("GCMSenderId")
    private long mGcmSenderId;

    @SerializedName("CardholderAgreement")
    private String mCardholderAgreement;

    public int getAgencyId()
    {
        return mAgencyId;
    }

    public void setAgencyId(int agencyId)
    {
        this.mAgencyId = agencyId;
    }

    public String getAgencyName()
    {
        return mAgencyName;
    }

    public void setAgencyName(String agencyName)
    {
        this.mAgencyName = agencyName;
    }

    public long getGcmSenderId()
    {
        return mGcmSenderId;
    }

    public void setGcmSenderId(long gcmSenderId)
    {
        this.mGcmSenderId = gcmSenderId;
    }

    public String getCardholderAgreement()
    {
        return mCardholderAgreement;
    }

    public void setCardholderAgreement(String cardholderAgreement)
    {
        this.mCardholderAgreement = cardholderAgreement;
    }
}
