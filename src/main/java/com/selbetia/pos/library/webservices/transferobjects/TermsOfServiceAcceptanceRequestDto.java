/*
 * Records a user's acceptance of a terms-of-service entry at a register as a Gson-mapped request
 * body, filled through plain setters before it is serialized.
 */
package com.selbetia.pos.library.webservices.transferobjects;

import com.google.gson.annotations.SerializedName;

public class TermsOfServiceAcceptanceRequestDto extends BaseDto
{
    /**
     * The user, terms and register ids are primitive ints, so an id that was never set is sent as
     * 0 rather than left out of the JSON.
     */
    @SerializedName("UserId")
    private int mUserId;

    @SerializedName("TermsOfServiceId")
    private int mTermsOfServiceId;

    /**
     * Unlike the other ids, this one is a String, so it goes out as JSON text rather than as a
     * number.
     */
    @SerializedName("TermsOfServiceAcceptanceVenueTypeId")
    private String mTermsOfServiceAcceptanceVenueTypeId;

    @SerializedName("RegisterId")
    private int mRegisterId;

    public int getUserId()
    {
        return mUserId;
    }

    public void setUserId(int userId)
    {
        this.mUserId = userId;
    }

    public int getTermsOfServiceId()
    {
        return mTermsOfServiceId;
    }

    public void setTermsOfServiceId(int termsOfServiceId)
    {
        this.mTermsOfServiceId = termsOfServiceId;
    }

    public String getTermsOfServiceAcceptanceVenueTypeId()
    {
        return mTermsOfServiceAcceptanceVenueTypeId;
    }

    public void setTermsOfServiceAcceptanceVenueTypeId(String termsOfServiceAcceptanceVenueTypeId)
    {
        this.mTermsOfServiceAcceptanceVenueTypeId = termsOfServiceAcceptanceVenueTypeId;
    }

    public int getRegisterId()
    {
        return mRegisterId;
    }

    public void setRegisterId(int registerId)
    {
        this.mRegisterId = registerId;
    }
}
