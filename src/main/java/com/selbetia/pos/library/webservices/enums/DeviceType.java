/*
 * Pairs each device kind with an int key and turns a key back into a constant by a linear scan of
 * values().
 */
package com.selbetia.pos.library.webservices.enums;

/**
 * Kinds of device a register runs on. AndroidPro, Mobile and AndroidRegister share their keys with
 * AuditSource's AndroidPro, AndroidMobile and AndroidECR.
 */
public enum DeviceType
{
    AndroidPro(100001),
    Mobile(100003),
    /**
     * Keys skip 100002, 100004 and 100005, so those values also give null from fromKey.
     */
    AndroidRegister(100006),
    AndroidLite(100007),
    AndroidPayAtTable(100008),
    AndroidTerminal(100009);

    public int key;

    private DeviceType(int key)
    {
        this.key = key;
    }

    /**
     * Returns null for a key that matches no constant, such as the -1 stored before setup.
     */
    public static DeviceType fromKey(int key)
    {
        for (DeviceType val : DeviceType.values())
        {
            if (val.key == key)
            {
                return val;
            }
        }
        return null;
    }
}
