/*
 * Pairs Always and Never with keys 100000 and 100001, and fromKey maps a stored key back to one of
 * them by a scan of values().
 */
package com.selbetia.pos.library.webservices.enums;

/**
 * Whether a modifier is printed on receipts and tickets.
 */
public enum ModifierPrintType
{
    Always(100000),
    Never(100001);

    public int key;

    private ModifierPrintType(int key)
    {
        this.key = key;
    }

    /**
     * Returns null for a key that matches no constant.
     */
    public static ModifierPrintType fromKey(int key)
    {
        for (ModifierPrintType val : ModifierPrintType.values())
        {
            if (val.key == key)
            {
                return val;
            }
        }
        return null;
    }
}
