/*
 * Each brand pairs an int key with its display text; fromKey resolves the key, after which
 * displayName is read for output.
 */
package com.selbetia.pos.library.webservices.enums;

/**
 * Card brands, each with the name shown on screens and receipts.
 */
public enum PaymentCardType
{
    Visa(100000, "Visa"),
    MasterCard(100001, "MasterCard"),
    AmericanExpress(100002, "American Express"),
    Discover(100003, "Discover");

    public int key;
    /**
     * Can differ from name(): AmericanExpress shows as "American Express".
     */
    public String displayName;

    private PaymentCardType(int key, String displayName)
    {
        this.key = key;
        this.displayName = displayName;
    }

    /**
     * Returns null for a key that matches no constant.
     */
    public static PaymentCardType fromKey(int key)
    {
        for (PaymentCardType val : PaymentCardType.values())
        {
            if (val.key == key)
            {
                return val;
            }
        }
        return null;
    }
}
