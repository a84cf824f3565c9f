/*
 * Keys the repeat intervals of a sales event, and maps a key back to its interval.
 */
package com.selbetia.pos.library.webservices.enums;

/**
 * How often a sales event repeats.
 */
public enum ScheduleType
{
    Once(100000),
    Daily(100001),
    Weekly(100002),
    Monthly(100003);

    public int key;

    private ScheduleType(int key)
    {
        this.key = key;
    }

    /**
     * Returns null for a key that matches no constant.
     */
    public static ScheduleType fromKey(int key)
    {
        // Returns the first match: 100003 gives Monthly, and an unknown key gives null, which
        // callers must handle.
        for (ScheduleType val : ScheduleType.values())
        {
            if (val.key == key)
            {
                return val;
            }
        }
        return null;
    }
}
