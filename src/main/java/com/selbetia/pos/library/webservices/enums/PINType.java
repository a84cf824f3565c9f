/*
 * Each PIN type pairs an int key with its digit count; fromKey resolves the key, and getPinSize
 * then gives 4 or 6.
 */
package com.selbetia.pos.library.webservices.enums;

/**
 * PIN lengths a user's PIN can have.
 */
public enum PINType
{
    PIN4Digit(100000, 4),
    PIN6Digit(100001, 6);

    public int key;
    /**
     * Separate from key, which is only an identifier; key 100001 maps to 6 digits.
     */
    private final int pinSize;

    private PINType(int key, int pinSize)
    {
        this.key = key;
        this.pinSize = pinSize;
    }

    /**
     * The number of digits a PIN of this type has.
     */
    public int getPinSize()
    {
        return pinSize;
    }

    /**
     * Returns null for a key that matches no constant.
     */
    public static PINType fromKey(int key)
    {
        for (PINType val : PINType.values())
        {
            if (val.key == key)
            {
                return val;
            }
        }
        return null;
    }
}
