/*
 * Pairs each pay period with an int key, consecutive from 100000 (Weekly) to 100004 (Monthly);
 * fromKey maps a key back by a linear scan.
 */
package com.selbetia.pos.library.webservices.enums;

/**
 * Pay periods the time clock reports are cut into.
 */
public enum PayPeriodType
{
    Weekly(100000),
    Biweekly(100001),
    SemiMonthly1stAnd15th(100002),
    SemiMonthly15thAndLast(100003),
    Monthly(100004);

    public int key;

    private PayPeriodType(int key)
    {
        this.key = key;
    }

    /**
     * Returns null for a key that matches no constant.
     */
    public static PayPeriodType fromKey(int key)
    {
        for (PayPeriodType val : PayPeriodType.values())
        {
            if (val.key == key)
            {
                return val;
            }
        }
        return null;
    }
}
