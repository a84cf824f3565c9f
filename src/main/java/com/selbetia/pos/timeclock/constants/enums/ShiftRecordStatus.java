/*
 * Maps record-status values to integer keys and back.
 */
package com.selbetia.pos.timeclock.constants.enums;

public enum ShiftRecordStatus
{
    Deleted    (0),
    Available  (1);
    
    public int key;

    ShiftRecordStatus(int key)
    {
        this.key = key;
    }
    
    /**
     * Linear search over the constants; an unknown key such as 5 returns null, so callers must
     * check the result.
     */
    public static ShiftRecordStatus fromKey(int key)
    {
        for(ShiftRecordStatus type : ShiftRecordStatus.values())
        {
            if (type.key == key)
            {
                return type;
            }
        }
        return null;
    }
}
