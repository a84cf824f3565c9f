/*
 * Pairs each provider with an int key and maps keys back with fromKey.
 */
package com.selbetia.pos.library.webservices.enums;

/**
 * Loyalty providers a location can use. None and PassMarket share their keys with TransitLoyaltyProviderType.
 */
public enum LoyaltyProviderType
{
    None(10000),
    PassMarket(10001),
    SpotOn(10002),
    Loyalty(10003),
    LoyaltySwitch(10004);

    /**
     * Keys share the 10000 range with CreditCardProviderType, so 10001 means PassMarket here but
     * ProPay there; which enum to use must be known before calling fromKey.
     */
    public int key;

    private LoyaltyProviderType(int key)
    {
        this.key = key;
    }

    /**
     * Returns null for a key that matches no constant.
     */
    public static LoyaltyProviderType fromKey(int key)
    {
        for (LoyaltyProviderType val : LoyaltyProviderType.values())
        {
            if (val.key == key)
            {
                return val;
            }
        }
        return null;
    }
}
