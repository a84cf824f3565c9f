/*
 * Holds brand settings returned by a web service: a host name, display name, several links and a
 * support type, parsed by Gson through the @SerializedName keys. Every accessor reads or replaces
 * one field with no validation of the URL strings, so any of them may be null when the response
 * leaves the key out.
 */
package com.selbetia.pos.library.webservices.transferobjects;

import com.google.gson.annotations.SerializedName;
import com.selbetia.pos.library.webservices.enums.BrandSupportType;

public class BrandResponseDto extends BaseDto
{
    /**
     * Both Id and OrganizationId are primitive ints, so a response missing either key leaves 0
     * rather than null.
     */
    @SerializedName("Id")
    private int mId;

    @SerializedName("HostName")
    private String mHostName;

    @SerializedName("Name")
    private String mName;

    @SerializedName("PortalUrl")
    private String mPortalUrl;

    /**
     * The JSON key names an id while the field holds the BrandSupportType enum; the Gson
     * configuration in use decides how the value maps to a constant.
     */
    @SerializedName("BrandSupportTypeId")
    private BrandSupportType mBrandSupportType;

    @SerializedName("OrganizationId")
    private int mOrganizationId;

    @SerializedName("SupportUrl")
    private String mSupportUrl;

    @SerializedName("LegalUrl")
    private String mLegalUrl;

    @SerializedName("HelpUrl")
    private String mHelpUrl;

    // ------------------------------------------------------------------------
    //  Property Accessors
    // ------------------------------------------------------------------------
    public int getId()
    {
        return mId;
    }

    public void setId(int id)
    {
        mId = id;
    }

    public String getName()
    {
        return mName;
    }

    public void setName(String name)
    {
        mName = name;
    }

    public String getHostName()
    {
        return mHostName;
    }

    public void setHostName(String hostName)
    {
        mHostName = hostName;
    }

    public String getPortalUrl()
    {
        return mPortalUrl;
    }

    public void setPortalUrl(String portalUrl)
    {
        mPortalUrl = portalUrl;
    }

    public BrandSupportType getBrandSupportType()
    {
        return mBrandSupportType;
    }

    public void setBrandSupportType(BrandSupportType brandSupportType)
    {
        mBrandSupportType = brandSupportType;
    }

    public String getSupportUrl()
    {
        return mSupportUrl;
    }

    public void setSupportUrl(String supportUrl)
    {
        mSupportUrl = supportUrl;
    }

    public String getLegalUrl()
    {
        return mLegalUrl;
    }

    public void setLegalUrl(String legalUrl)
    {
        mLegalUrl = legalUrl;
    }

    public String getHelpUrl()
    {
        return mHelpUrl;
    }

    public void setHelpUrl(String helpUrl)
    {
        mHelpUrl = helpUrl;
    }

    public int getOrganizationId()
    {
        return mOrganizationId;
    }

    public void setOrganizationId(int organizationId)
    {
        mOrganizationId = organizationId;
    }
}
