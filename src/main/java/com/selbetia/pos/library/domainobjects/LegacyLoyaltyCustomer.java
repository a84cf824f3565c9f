/*
 * Mutable holder for a loyalty customer: an id, email, name, visit and point counts, a VIP flag
 * and a set of available rewards. The copy constructor builds a new reward set filled with new
 * LegacyLoyaltyReward copies, so changes to the copy's set or its rewards leave the source
 * untouched. The all-fields constructor and setAvailableRewards instead keep the very set passed
 * in.
 */
package com.selbetia.pos.library.domainobjects;

import java.util.HashSet;
import java.util.Set;

public class LegacyLoyaltyCustomer {

    private String mId;
    private String mEmail;
    private String mName;
    private Integer mTotalVisits;
    private Integer mPointCount;
    /**
     * Boxed, so it can be null in addition to true or false.
     */
    private Boolean mIsVip;
    private Set<LegacyLoyaltyReward> mAvailableRewards;

    /**
     * Goes through the setters, so the given set is stored by reference, not copied.
     */
    public LegacyLoyaltyCustomer(String id, String email, String name, Integer totalVisits, Integer pointCount, Boolean vip, Set<LegacyLoyaltyReward> availableRewards) {
        setId(id);
        setEmail(email);
        setName(name);
        setTotalVisits(totalVisits);
        setPointCount(pointCount);
        setVip(vip);
        setAvailableRewards(availableRewards);
    }

    public LegacyLoyaltyCustomer() {
    }

    /**
     * A null source leaves every field null. Strings and boxed numbers are immutable, so sharing
     * them with the source is harmless.
     */
    public LegacyLoyaltyCustomer(LegacyLoyaltyCustomer source) {
        if (source != null) {
            mId = source.getId();
            mEmail = source.getEmail();
            mName = source.getName();
            mTotalVisits = source.getTotalVisits();
            mPointCount = source.getPointCount();
            mIsVip = source.getVip();

            // When the source has no set, the copy's stays null rather than becoming empty.
            if (source.getAvailableRewards() != null) {
                // LegacyLoyaltyReward does not override equals or hashCode, so the set compares by
                // identity. Every copied reward is a new object, so a source set of 3 rewards
                // yields a set of 3.
                mAvailableRewards = new HashSet<>();
                for (LegacyLoyaltyReward reward : source.getAvailableRewards()) {
                    mAvailableRewards.add(new LegacyLoyaltyReward(reward));
                }
            }
        }
    }

    public String getId() {
        return mId;
    }

    public void setId(String id) {
        mId = id;
    }

    public String getEmail() {
        return mEmail;
    }

    public void setEmail(String email) {
        mEmail = email;
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        mName = name;
    }

    public Integer getTotalVisits() {
        return mTotalVisits;
    }

    public void setTotalVisits(Integer totalVisits) {
        mTotalVisits = totalVisits;
    }

    public Integer getPointCount() {
        return mPointCount;
    }

    public void setPointCount(Integer pointCount) {
        mPointCount = pointCount;
    }

    public Boolean getVip() {
        return mIsVip;
    }

    public void setVip(Boolean vip) {
        mIsVip = vip;
    }

    public Set<LegacyLoyaltyReward> getAvailableRewards() {
        return mAvailableRewards;
    }

    public void setAvailableRewards(Set<LegacyLoyaltyReward> availableRewards) {
        mAvailableRewards = availableRewards;
    }
}
