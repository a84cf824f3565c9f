/*
 * Credit tender statuses keyed 100000 to 100005 in declaration order; fromKey scans the constants
 * and returns null for any other key, so callers must check for null.
 */
package com.selbetia.pos.library.webservices.enums;

public enum TenderCreditStatusType
{
    Completed(100000), Authorized(100001), Pending(100002), Voided(100003), DeclinedRetry(100004), Declined(100005);

    public int key;

    private TenderCreditStatusType(int key)
    {
        this.key = key;
    }

    public static TenderCreditStatusType fromKey(int key)
    {
        for (TenderCreditStatusType val : TenderCreditStatusType.values())
        {
            if (val.key == key)
            {
                return val;
            }
        }
        return null;
    }
}
