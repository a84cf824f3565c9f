/*
 * Tip handling modes keyed 100000 to 100002; fromKey returns the constant for a stored key, or
 * null when the key matches none.
 */
package com.selbetia.pos.library.webservices.enums;

public enum TipMethod
{
    None(100000),       // Tipping disabled
    Retail(100001),
    Restaurant(100002);

    public int key;

    private TipMethod(int key)
    {
        this.key = key;
    }

    public static TipMethod fromKey(int key)
    {
        for (TipMethod val : TipMethod.values())
        {
            if (val.key == key)
            {
                return val;
            }
        }
        return null;
    }
}
