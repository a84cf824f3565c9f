/*
 * Gives each gateway request kind an integer key, and recovers the kind from a key with fromKey.
 */
package com.selbetia.pos.library.webservices.enums;

/**
 * Gateway request kinds, one for each gateway endpoint.
 */
public enum RequestType
{
    Sale(100000),
    Auth(100001),
    Capture(100002),
    Void(100003),
    Refund(100004);

    public int key;

    private RequestType(int key)
    {
        this.key = key;
    }

    /**
     * Returns null for a key that matches no constant.
     */
    public static RequestType fromKey(int key)
    {
        // Matches by key, not by ordinal: 100003 gives Void, although the ordinal of Void is 3.
        for (RequestType val : RequestType.values())
        {
            if (val.key == key)
            {
                return val;
            }
        }
        return null;
    }
}
