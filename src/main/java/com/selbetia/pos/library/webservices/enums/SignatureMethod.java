/*
 * Keys the ways a customer can sign for a card tender, and fromKey maps a key back to its method.
 */
package com.selbetia.pos.library.webservices.enums;

/**
 * How the customer signs for a card tender.
 */
public enum SignatureMethod
{
    None(100000),
    Paper(100001),
    Screen(100002);

    public int key;

    private SignatureMethod(int key)
    {
        this.key = key;
    }

    /**
     * Returns null for a key that matches no constant.
     */
    public static SignatureMethod fromKey(int key)
    {
        // Scans every constant: 100002 gives Screen, and an unknown key gives null.
        for (SignatureMethod val : SignatureMethod.values())
        {
            if (val.key == key)
            {
                return val;
            }
        }
        return null;
    }
}
