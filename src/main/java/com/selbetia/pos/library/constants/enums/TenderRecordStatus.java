/*
 * Maps each tender record state to a fixed integer key from 1 to 3 and resolves a key back to its
 * constant.
 */
package com.selbetia.pos.library.constants.enums;

public enum TenderRecordStatus
{
    Unfinalized(1),
    Finalized(2),
    ActionRequired(3);

    public int key;

    TenderRecordStatus(int key)
    {
        this.key = key;
    }

    /**
     * Scans values() in order; any key other than 1, 2 or 3 yields null rather than an exception.
     */
    public static TenderRecordStatus fromKey(int key)
    {
        for (TenderRecordStatus item : TenderRecordStatus.values())
        {
            if (item.key == key)
            {
                return item;
            }
        }
        return null;
    }
}
