/*
 * Kinds of tender, keyed 100000 to 100002, with fromKey mapping a stored key back to its constant,
 * or to null when the key is unknown.
 */
package com.selbetia.pos.library.webservices.enums;

public enum TenderType
{
    Normal(100000),
    Refund(100001),
    Split(100002);

    public int key;

    private TenderType(int key)
    {
        this.key = key;
    }

    public static TenderType fromKey(int key)
    {
        for (TenderType val : TenderType.values())
        {
            if (val.key == key)
            {
                return val;
            }
        }
        return null;
    }
}
