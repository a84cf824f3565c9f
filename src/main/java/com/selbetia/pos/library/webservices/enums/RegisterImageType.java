/*
 * Numbers the device pictures used in hardware setup with keys that rise from 100000, one per
 * constant in declaration order, and turns a key back into a constant with fromKey.
 */
package com.selbetia.pos.library.webservices.enums;

/**
 * Device pictures shown during hardware setup.
 */
public enum RegisterImageType
{
    PaxA920(100000),
    PaxE500(100001),
    EloPayPoint13(100002),
    EloPayPoint15(100003),
    IngenicoMoby3000(100004),
    IngenicoRP457cBT(100005),
    IngenicoMoby8500(100006);

    public int key;

    private RegisterImageType(int key)
    {
        this.key = key;
    }

    /**
     * Returns null for a key that matches no constant.
     */
    public static RegisterImageType fromKey(int key)
    {
        // Linear search; 100006 is the last key, so any larger key returns null.
        for (RegisterImageType val : RegisterImageType.values())
        {
            if (val.key == key)
            {
                return val;
            }
        }
        return null;
    }
}
