/*
 * Maps each loyalty program kind to a fixed integer key, numbered 1 to 3, and resolves a key back
 * to its constant by a linear scan.
 */
package com.selbetia.pos.library.constants.enums;

public enum LoyaltyProgramType
{
    Punches(1),
    Points(2),
    Amount(3);

    /**
     * Keys are distinct, so fromKey can match at most one constant.
     */
    public int key;

    LoyaltyProgramType(int key)
    {
        this.key = key;
    }

    /**
     * An unknown key returns null instead of throwing.
     */
    public static LoyaltyProgramType fromKey(int key)
    {
        for (LoyaltyProgramType item : LoyaltyProgramType.values())
        {
            if (item.key == key)
            {
                return item;
            }
        }
        return null;
    }
}
