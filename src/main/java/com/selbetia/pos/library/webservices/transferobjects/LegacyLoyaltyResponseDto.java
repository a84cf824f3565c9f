/*
 * Holds a customer's loyalty record as Gson reads it from a response: the program's description,
 * image and type, free-form metadata, the customer's contact fields and a list of rewards. Every
 * field is a reference type, so any key the response omits leaves its field null, and the getters
 * hand back the stored objects themselves.
 */
package com.selbetia.pos.library.webservices.transferobjects;

import com.google.gson.annotations.SerializedName;
import com.selbetia.pos.library.constants.enums.LoyaltyProgramType;

import java.util.List;
import java.util.Map;

public class LegacyLoyaltyResponseDto extends BaseDto
{
    /**
     * The id is a String here, so whatever text the service sends is kept as is.
     */
    @SerializedName("Id")
    private String mId;
    @SerializedName("Description")
    private String mDescription;
    @SerializedName("ImageUrl")
    private String mImageUrl;
    /**
     * An unknown program type value reads as null, just like a missing one.
     */
    @SerializedName("ProgramType")
    private LoyaltyProgramType mProgramType;
    /**
     * Meta maps string keys to string values, so each value in the JSON object must be a string or
     * a number. A nested object or array there makes Gson fail the whole read.
     */
    @SerializedName("Meta")
    private Map<String, String> mMeta;
    @SerializedName("CustomerId")
    private String mCustomerId;
    @SerializedName("CustomerEmailAddress")
    private String mCustomerEmailAddress;
    @SerializedName("CustomerPrimaryPhone")
    private String mCustomerPrimaryPhone;
    @SerializedName("CustomerName")
    private String mCustomerName;
    @SerializedName("Rewards")
    private List<LegacyLoyaltyRewardResponseDto> mRewards;

    public String getId()
    {
        return mId;
    }

    public void setId(String id)
    {
        mId = id;
    }

    public String getDescription()
    {
        return mDescription;
    }

    public void setDescription(String description)
    {
        mDescription = description;
    }

    public String getImageUrl()
    {
        return mImageUrl;
    }

    public void setImageUrl(String imageUrl)
    {
        mImageUrl = imageUrl;
    }

    public LoyaltyProgramType getProgramType()
    {
        return mProgramType;
    }

    public void setProgramType(LoyaltyProgramType programType)
    {
        mProgramType = programType;
    }

    public Map<String, String> getMeta()
    {
        return mMeta;
    }

    public void setMeta(Map<String, String> meta)
    {
        mMeta = meta;
    }

    public String getCustomerId()
    {
        return mCustomerId;
    }

    public void setCustomerId(String customerId)
    {
        mCustomerId = customerId;
    }

    public String getCustomerEmailAddress()
    {
        return mCustomerEmailAddress;
    }

    public void setCustomerEmailAddress(String customerEmailAddress)
    {
        mCustomerEmailAddress = customerEmailAddress;
    }

    public String getCustomerPrimaryPhone()
    {
        return mCustomerPrimaryPhone;
    }

    public void setCustomerPrimaryPhone(String customerPrimaryPhone)
    {
        mCustomerPrimaryPhone = customerPrimaryPhone;
    }

    public String getCustomerName()
    {
        return mCustomerName;
    }

    public void setCustomerName(String customerName)
    {
        mCustomerName = customerName;
    }

    public List<LegacyLoyaltyRewardResponseDto> getRewards()
    {
        return mRewards;
    }

    /**
     * Stores the given list without copying, and nothing checks that each reward belongs to this
     * customer.
     */
    public void setRewards(List<LegacyLoyaltyRewardResponseDto> rewards)
    {
        mRewards = rewards;
    }
}
