/*
 * Maps each transaction record state to a fixed integer key from 1 to 3 and resolves a key back to
 * its constant.
 */
package com.selbetia.pos.library.constants.enums;

public enum TransactionRecordStatus
{
    InProgress(1),
    ReadyToUpload(2),
    Historical(3);

    public int key;

    TransactionRecordStatus(int key)
    {
        this.key = key;
    }

    /**
     * Linear scan over values(); an unknown key, such as 0 or 4, returns null, so callers need a
     * null check.
     */
    public static TransactionRecordStatus fromKey(int key)
    {
        for (TransactionRecordStatus item : TransactionRecordStatus.values())
        {
            if (item.key == key)
            {
                return item;
            }
        }
        return null;
    }
}
