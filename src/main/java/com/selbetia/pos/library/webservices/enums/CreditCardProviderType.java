/*
 * Pairs each processor with an int key; fromKey scans values() in declaration order and returns
 * the first constant whose key equals the argument.
 */
package com.selbetia.pos.library.webservices.enums;

/**
 * Card processors a gateway can route to. Keys run from 10000 like the other provider types.
 */
public enum CreditCardProviderType
{
    None(10000),
    ProPay(10001),
    TransIT(10002);

    /**
     * Matched with == in fromKey, so 10001 gives ProPay.
     */
    public int key;

    private CreditCardProviderType(int key)
    {
        this.key = key;
    }

    /**
     * Returns null for a key that matches no constant.
     */
    public static CreditCardProviderType fromKey(int key)
    {
        for (CreditCardProviderType val : CreditCardProviderType.values())
        {
            if (val.key == key)
            {
                return val;
            }
        }
        return null;
    }
}
