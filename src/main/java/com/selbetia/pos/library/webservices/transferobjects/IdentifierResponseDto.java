/*
 * Holds an identifier record as Gson reads it from a web service response. Each field is bound to
 * the JSON key in its SerializedName, and the class has no logic beyond getters and setters.
 */
package com.selbetia.pos.library.webservices.transferobjects;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

public class IdentifierResponseDto extends BaseDto
{

    /**
     * Id and AccountLocationId are primitive ints, so a response that omits either key leaves 0
     * rather than null.
     */
    @SerializedName("Id")
    private int mId;
    @SerializedName("Name")
    private String mName;
    @SerializedName("CreationDateTime")
    private Date mCreationDateTime;
    @SerializedName("AccountLocationId")
    private int mAccountLocationId;
    /**
     * The nested location object is kept apart from AccountLocationId, and nothing here checks
     * that the two agree.
     */
    @SerializedName("AccountLocation")
    private AccountLocationResponseDto mAccountLocation;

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

    public Date getCreationDateTime()
    {
        return mCreationDateTime;
    }

    public void setCreationDateTime(Date creationDateTime)
    {
        mCreationDateTime = creationDateTime;
    }

    public int getAccountLocationId()
    {
        return mAccountLocationId;
    }

    public void setAccountLocationId(int accountLocationId)
    {
        mAccountLocationId = accountLocationId;
    }

    public AccountLocationResponseDto getAccountLocation()
    {
        return mAccountLocation;
    }

    public void setAccountLocation(AccountLocationResponseDto accountLocation)
    {
        mAccountLocation = accountLocation;
    }
}
