/*
 * Holds a loyalty session's state for Gson: a session id, one customer and a set of chosen
 * rewards, each read from and written to the JSON key in its annotation. The copy constructor
 * builds a copy with its own customer and reward objects, so changes made through the copy's
 * customer or rewards do not reach the source's.
 */
package com.selbetia.pos.library.webservices.transferobjects;

import com.google.gson.annotations.SerializedName;
import com.selbetia.pos.library.domainobjects.LegacyLoyaltyCustomer;
import com.selbetia.pos.library.domainobjects.LegacyLoyaltyReward;

import java.util.HashSet;
import java.util.Set;

public class LoyaltyStateMetaDataDto extends BaseDto
{

    @SerializedName("SessionId")
    private String mSessionId;
        public String getSessionId() { return mSessionId; }
        public void setSessionId(String mSessionId) { this.mSessionId = mSessionId; }

    @SerializedName("LoyaltyCustomer")
    private LegacyLoyaltyCustomer mLoyaltyCustomer;
        public LegacyLoyaltyCustomer getLoyaltyCustomer() { return mLoyaltyCustomer; }
        public void setLoyaltyCustomer(LegacyLoyaltyCustomer mLoyaltyCustomer) { this.mLoyaltyCustomer = mLoyaltyCustomer; }

    @SerializedName("SelectedRewards")
    private Set<LegacyLoyaltyReward> mSelectedRewards;
        public Set<LegacyLoyaltyReward> getSelectedRewards() { return mSelectedRewards; }
        public void setSelectedRewards(Set<LegacyLoyaltyReward> selectedRewards) { mSelectedRewards = selectedRewards; }

    public LoyaltyStateMetaDataDto() {}

    /**
     * A null source leaves every field null, as the no-arg constructor does. The source's customer
     * is passed to the LegacyLoyaltyCustomer copy constructor whether or not it is null.
     */
    public LoyaltyStateMetaDataDto(LoyaltyStateMetaDataDto source)
    {
        if(source != null)
        {
            mSessionId = source.getSessionId();

            // Lets deep copy the loyalty customer
            mLoyaltyCustomer = new LegacyLoyaltyCustomer(source.getLoyaltyCustomer());

            // Lets deep copy this set
            if(source.getSelectedRewards() != null)
            {
                // A null reward set in the source stays null here rather than becoming empty. Each
                // reward is copied through its own copy constructor into a new HashSet, so which
                // copies count as duplicates depends on LegacyLoyaltyReward's equals and hashCode.
                mSelectedRewards = new HashSet<LegacyLoyaltyReward>();
                for(LegacyLoyaltyReward set : source.getSelectedRewards())
                {
                    mSelectedRewards.add(new LegacyLoyaltyReward(set));
                }
            }
        }
    }
}
