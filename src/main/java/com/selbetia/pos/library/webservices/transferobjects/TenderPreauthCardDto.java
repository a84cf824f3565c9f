/*
 * Holds card preauthorization details as a Gson-mapped bean: gateway identifiers, the auth time,
 * code and response, the terminal type, three issuer EMV strings and a card token. Every value
 * sits in its own annotated field with a plain getter and setter, so the object is filled field by
 * field and read or written as JSON whole. No method checks that related values, such as the auth
 * code and its response, are set together.
 */
package com.selbetia.pos.library.webservices.transferobjects;

import com.google.gson.annotations.SerializedName;
import com.selbetia.pos.library.webservices.enums.SwiperType;

import java.util.Date;

public class TenderPreauthCardDto extends BaseDto
{
    @SerializedName("GatewayIdentifier")
    private String mGatewayIdentifier;

    @SerializedName("GatewayGroupIdentifier")
    private String mGatewayGroupIdentifier;

    /**
     * Gson converts this Date using whatever date format its builder is configured with, so the
     * time's shape on the wire is decided outside this class.
     */
    @SerializedName("GatewayAuthDateTime")
    private Date mGatewayAuthDateTime;

    @SerializedName("GatewayAuthCode")
    private String mGatewayAuthCode;

    @SerializedName("GatewayAuthResponse")
    private String mGatewayAuthResponse;

    /**
     * The JSON key is TerminalType while the Java members say swiper type. JSON consumers must use
     * the key, and Java callers must use the getter names.
     */
    @SerializedName("TerminalType")
    private SwiperType mSwiperType;

    /**
     * The issuer EMV values stay opaque strings here, with no parsing or length check, so their
     * encoding is whatever the producer used.
     */
    @SerializedName("GatewayEMVIssuerIdentifier")
    private String mGatewayEMVIssuerIdentifier;

    @SerializedName("GatewayEMVIssuerAuthenticationData")
    private String mGatewayEMVIssuerAuthenticationData;

    @SerializedName("GatewayEMVIssuerScripts")
    private String mGatewayEMVIssuerScripts;

    /**
     * The token is null when the JSON has no GatewayCardToken key, because reference fields keep
     * their null default when Gson finds no value for them.
     */
    @SerializedName("GatewayCardToken")
    private String mGatewayCardToken;

    public String getGatewayIdentifier()
    {
        return mGatewayIdentifier;
    }

    public void setGatewayIdentifier(String gatewayIdentifier)
    {
        this.mGatewayIdentifier = gatewayIdentifier;
    }

    public String getGatewayGroupIdentifier()
    {
        return mGatewayGroupIdentifier;
    }

    public void setGatewayGroupIdentifier(String gatewayGroupIdentifier)
    {
        this.mGatewayGroupIdentifier = gatewayGroupIdentifier;
    }

    public Date getGatewayAuthDateTime()
    {
        // Returns the stored Date itself rather than a copy, so changing the returned object also
        // changes this DTO.
        return mGatewayAuthDateTime;
    }

    public void setGatewayAuthDateTime(Date gatewayAuthDateTime)
    {
        this.mGatewayAuthDateTime = gatewayAuthDateTime;
    }

    public String getGatewayAuthCode()
    {
        return mGatewayAuthCode;
    }

    public void setGatewayAuthCode(String gatewayAuthCode)
    {
        this.mGatewayAuthCode = gatewayAuthCode;
    }

    public String getGatewayAuthResponse()
    {
        return mGatewayAuthResponse;
    }

    public void setGatewayAuthResponse(String gatewayAuthResponse)
    {
        this.mGatewayAuthResponse = gatewayAuthResponse;
    }

    public SwiperType getSwiperType()
    {
        return mSwiperType;
    }

    public void setSwiperType(SwiperType swiperType)
    {
        this.mSwiperType = swiperType;
    }

    public String getGatewayEMVIssuerIdentifier()
    {
        return mGatewayEMVIssuerIdentifier;
    }

    public void setGatewayEMVIssuerIdentifier(String gatewayEMVIssuerIdentifier)
    {
        this.mGatewayEMVIssuerIdentifier = gatewayEMVIssuerIdentifier;
    }

    public String getGatewayEMVIssuerAuthenticationData()
    {
        return mGatewayEMVIssuerAuthenticationData;
    }

    public void setGatewayEMVIssuerAuthenticationData(String gatewayEMVIssuerAuthenticationData)
    {
        this.mGatewayEMVIssuerAuthenticationData = gatewayEMVIssuerAuthenticationData;
    }

    public String getGatewayEMVIssuerScripts()
    {
        return mGatewayEMVIssuerScripts;
    }

    public void setGatewayEMVIssuerScripts(String gatewayEMVIssuerScripts)
    {
        this.mGatewayEMVIssuerScripts = gatewayEMVIssuerScripts;
    }

    public String getGatewayCardToken()
    {
        return mGatewayCardToken;
    }

    public void setGatewayCardToken(String gatewayCardToken)
    {
        this.mGatewayCardToken = gatewayCardToken;
    }
}
