/*
 * Where a transaction came from, as keys 100000 to 100002; fromKey maps a key back to its constant
 * and returns null for unmatched keys.
 */
package com.selbetia.pos.library.webservices.enums;

public enum TransactionSourceType
{
    API(100000),
    Portal(100001),
    PassMarket(100002);

    public int key;

    private TransactionSourceType(int key)
    {
        this.key = key;
    }

    public static TransactionSourceType fromKey(int key)
    {
        for (TransactionSourceType val : TransactionSourceType.values())
        {
            if (val.key == key)
            {
                return val;
            }
        }
        return null;
    }
}
