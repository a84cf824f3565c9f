/*
 * Pairs each way of delivering a receipt with an integer key, and fromKey maps a key back to its
 * constant.
 */
package com.selbetia.pos.library.webservices.enums;

/**
 * Ways a receipt can be handed to the customer.
 */
public enum ReceiptType
{
    Print(100000),
    Email(100001),
    None(100002);

    public int key;

    private ReceiptType(int key)
    {
        this.key = key;
    }

    /**
     * Returns null for a key that matches no constant.
     */
    public static ReceiptType fromKey(int key)
    {
        // Scans in declaration order: 100001 gives Email, and any key outside 100000 to 100002
        // gives null.
        for (ReceiptType val : ReceiptType.values())
        {
            if (val.key == key)
            {
                return val;
            }
        }
        return null;
    }
}
