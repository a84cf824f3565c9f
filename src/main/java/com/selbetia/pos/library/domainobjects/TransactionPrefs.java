/*
 * Groups a transaction's tender program and loyalty preferences under their JSON keys. Its copy
 * constructor duplicates each nested object through that object's own copy constructor.
 */
package com.selbetia.pos.library.domainobjects;

import com.google.gson.annotations.SerializedName;
import com.selbetia.pos.library.webservices.transferobjects.BaseDto;

public class TransactionPrefs extends BaseDto
{
    @SerializedName("NCACDPrefs")
    private TenderProgramPrefs mTenderProgramPrefs;

    @SerializedName("LoyaltyPrefs")
    private LoyaltyPrefs mLoyaltyPrefs;

    public TransactionPrefs()
    {
        super();
    }

    /**
     * With a non-null source, both nested fields end up non-null, because each is built with new
     * even when the source's field is null. With a null source, both stay null.
     */
    public TransactionPrefs(TransactionPrefs transactionPrefs)
    {
        super();

        if (transactionPrefs != null)
        {
            this.mTenderProgramPrefs = new TenderProgramPrefs(transactionPrefs.getTenderProgramPrefs());
            this.mLoyaltyPrefs = new LoyaltyPrefs(transactionPrefs.getLoyaltyPrefs());
        }
    }

    public TenderProgramPrefs getTenderProgramPrefs()
    {
        return mTenderProgramPrefs;
    }

    public void setTenderProgramPrefs(TenderProgramPrefs tenderProgramPrefs)
    {
        this.mTenderProgramPrefs = tenderProgramPrefs;
    }

    public LoyaltyPrefs getLoyaltyPrefs()
    {
        return mLoyaltyPrefs;
    }

    public void setLoyaltyPrefs(LoyaltyPrefs loyaltyPrefs)
    {
        this.mLoyaltyPrefs = loyaltyPrefs;
    }
}
