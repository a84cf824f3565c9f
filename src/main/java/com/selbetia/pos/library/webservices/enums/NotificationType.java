/*
 * Two levels paired with keys 100000 and 100001; fromKey maps a key back to Ok or Warning by
 * scanning values().
 */
package com.selbetia.pos.library.webservices.enums;

/**
 * Notification level of a batch or transaction.
 */
public enum NotificationType
{
    Ok(100000),
    Warning(100001);

    public int key;

    private NotificationType(int key)
    {
        this.key = key;
    }

    /**
     * Returns null for a key that matches no constant.
     */
    public static NotificationType fromKey(int key)
    {
        for (NotificationType val : NotificationType.values())
        {
            if (val.key == key)
            {
                return val;
            }
        }
        return null;
    }
}
