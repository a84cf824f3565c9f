/*
 * Tender statuses keyed 100000 to 100007; fromKey finds the constant with the given key by a
 * linear scan over values(), and returns null when no key matches.
 */
package com.selbetia.pos.library.webservices.enums;

public enum TenderStatusType
{
    Pending(100000),
    Completed(100001),
    Refunded(100002),
    Cancelled(100003),
    Failed(100004),
    PartiallyRefunded(100005),
    Suspended(100006),
    Resolved(100007);

    public int key;

    private TenderStatusType(int key)
    {
        this.key = key;
    }

    public static TenderStatusType fromKey(int key)
    {
        for (TenderStatusType val : TenderStatusType.values())
        {
            if (val.key == key)
            {
                return val;
            }
        }
        return null;
    }
}
