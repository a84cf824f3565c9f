/*
 * Carries a customer's loyalty state as Gson maps it to and from JSON: the balance and its
 * message, rewards, location and account, an active flag and an attached transaction. Success
 * holds a further LoyaltyDto of the same shape, so a response can nest one record inside another,
 * with each level read by the same field bindings. The class only stores values through getters
 * and setters.
 */
package com.selbetia.pos.library.webservices.transferobjects;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class LoyaltyDto extends BaseDto
{
    @SerializedName("CustomerId")
    private String mCustomerId;
    /**
     * MetaData and LoyaltyBalance are plain strings, so any structure or number inside them is
     * left for the caller to parse.
     */
    @SerializedName("MetaData")
    private String mMetaData;
    @SerializedName("Rewards")
    private List<RewardDto> mRewards;
    @SerializedName("LoyaltyBalance")
    private String mLoyaltyBalance;
    @SerializedName("LoyaltyBalanceMessage")
    private String mLoyaltyBalanceMessage;
    /**
     * LocationId and AccountId are boxed Integers, so an absent key stays null and can be told
     * apart from 0. IsActive, by contrast, reads as false when missing.
     */
    @SerializedName("LocationId")
    private Integer mLocationId;
    @SerializedName("LocationName")
    private String mLocationName;
    @SerializedName("AccountId")
    private Integer mAccountId;
    @SerializedName("AccountName")
    private String mAccountName;
    @SerializedName("IsActive")
    private boolean mIsActive;
    @SerializedName("CustomerLoyaltyId")
    private String mCustomerLoyaltyId;
    /**
     * Gson writes and reads this nested object in full, so the chain of Success values must end in
     * null. Pointing an instance at itself or at an outer level would make serialization recurse
     * without end.
     */
    @SerializedName("Success")
    private LoyaltyDto mSuccess;
    @SerializedName("Transaction")
    private TransactionDto mTransaction;

    /**
     * CustomerLoyaltyId is a separate key from CustomerId and is not derived from it here.
     */
    public String getCustomerLoyaltyId()
    {
        return mCustomerLoyaltyId;
    }

    public void setCustomerLoyaltyId(String customerLoyaltyId)
    {
        mCustomerLoyaltyId = customerLoyaltyId;
    }

    public TransactionDto getTransaction()
    {
        return mTransaction;
    }

    public void setTransaction(TransactionDto transaction)
    {
        mTransaction = transaction;
    }

    public Integer getLocationId()
    {
        return mLocationId;
    }

    public void setLocationId(Integer locationId)
    {
        mLocationId = locationId;
    }

    public String getLocationName()
    {
        return mLocationName;
    }

    public void setLocationName(String locationName)
    {
        mLocationName = locationName;
    }

    public Integer getAccountId()
    {
        return mAccountId;
    }

    public void setAccountId(Integer accountId)
    {
        mAccountId = accountId;
    }

    public String getAccountName()
    {
        return mAccountName;
    }

    public void setAccountName(String accountName)
    {
        mAccountName = accountName;
    }

    public String getCustomerId()
    {
        return mCustomerId;
    }

    public void setCustomerId(String customerId)
    {
        mCustomerId = customerId;
    }

    public String getMetaData()
    {
        return mMetaData;
    }

    public void setMetaData(String metaData)
    {
        mMetaData = metaData;
    }

    public List<RewardDto> getRewards()
    {
        return mRewards;
    }

    public void setRewards(List<RewardDto> rewards)
    {
        mRewards = rewards;
    }

    public String getLoyaltyBalance()
    {
        return mLoyaltyBalance;
    }

    public void setLoyaltyBalance(String loyaltyBalance)
    {
        mLoyaltyBalance = loyaltyBalance;
    }

    public String getLoyaltyBalanceMessage()
    {
        return mLoyaltyBalanceMessage;
    }

    public void setLoyaltyBalanceMessage(String loyaltyBalanceMessage)
    {
        mLoyaltyBalanceMessage = loyaltyBalanceMessage;
    }

    public boolean isActive()
    {
        return mIsActive;
    }

    public void setActive(boolean active)
    {
        mIsActive = active;
    }

    public LoyaltyDto getSuccess()
    {
        return mSuccess;
    }

    public void setSuccess(LoyaltyDto success)
    {
        mSuccess = success;
    }
}
