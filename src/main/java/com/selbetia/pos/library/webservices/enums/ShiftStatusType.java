/*
 * Keys the time-clock states and carries display text for each, which a caller reaches from a
 * stored integer key through fromKey.
 */
package com.selbetia.pos.library.webservices.enums;

/**
 * Time clock states of a user's shift. The action text labels the status and the clock-in and
 * clock-out entries of a shift.
 */
public enum ShiftStatusType
{
    ClockedIn(100000, "Clocked In"),
    ClockedOut(100001, "Clocked Out"),
    OnBreak(100002, "On Break");

    public int key;
    /**
     * Human-readable text with spaces, such as "Clocked In"; there is no lookup by this text, only
     * by key.
     */
    public String action;

    private ShiftStatusType(int key, String action)
    {
        this.key = key;
        this.action = action;
    }

    /**
     * Returns null for a key that matches no constant.
     */
    public static ShiftStatusType fromKey(int key)
    {
        for (ShiftStatusType val : ShiftStatusType.values())
        {
            if (val.key == key)
            {
                return val;
            }
        }
        return null;
    }
}
