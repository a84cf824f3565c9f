/*
 * Maps each tender operation to a fixed integer key from 1 to 5 and resolves a key back to its
 * constant.
 */
package com.selbetia.pos.library.constants.enums;

public enum TenderAction
{
    Sale(1),
    Auth(2),
    Capture(3),
    Void(4),
    Refund(5);

    public int key;

    TenderAction(int key)
    {
        this.key = key;
    }

    /**
     * Scans values() linearly; a key outside 1 to 5 returns null, so callers must check the result
     * before using it.
     */
    public static TenderAction fromKey(int key)
    {
        for (TenderAction item : TenderAction.values())
        {
            if (item.key == key)
            {
                return item;
            }
        }
        return null;
    }
}
