/*
 * Two interval kinds, each paired with an int key; fromKey returns the constant whose key equals
 * the argument, checking DayOfMonth before DayOfWeek.
 */
package com.selbetia.pos.library.webservices.enums;

/**
 * How a monthly sales event picks its days: by day of month or by day of week.
 */
public enum MonthlyIntervalType
{
    DayOfMonth(100000),
    DayOfWeek(100001);

    /**
     * The value fromKey matches, 100000 or 100001.
     */
    public int key;

    private MonthlyIntervalType(int key)
    {
        this.key = key;
    }

    /**
     * Returns null for a key that matches no constant.
     */
    public static MonthlyIntervalType fromKey(int key)
    {
        for (MonthlyIntervalType val : MonthlyIntervalType.values())
        {
            if (val.key == key)
            {
                return val;
            }
        }
        return null;
    }
}
