/*
 * Pairs each note kind with an int key, consecutive from 100000 in declaration order; fromKey maps
 * a key back by a linear scan.
 */
package com.selbetia.pos.library.webservices.enums;

/**
 * Kinds of notes kept on a batch, transaction or tender.
 */
public enum NoteType
{
    Message(100000),
    Notification(100001),
    FailureResolution(100002),
    /**
     * The two loyalty failure kinds differ only in key: 100003 for apply, 100004 for return.
     */
    LoyaltyApplyFailure(100003),
    LoyaltyReturnFailure(100004);

    public int key;

    private NoteType(int key)
    {
        this.key = key;
    }

    /**
     * Returns null for a key that matches no constant.
     */
    public static NoteType fromKey(int key)
    {
        for (NoteType val : NoteType.values())
        {
            if (val.key == key)
            {
                return val;
            }
        }
        return null;
    }
}
