/*
 * Says whether a tender program value is a flat amount or a percentage; its keys start at 10000,
 * not 100000, and fromKey returns null for any other key.
 */
package com.selbetia.pos.library.webservices.enums;

public enum TenderProgramValueType
{
    FlatAmount(10000),
    Percentage(10001);
    public final int key;

    private TenderProgramValueType(int key)
    {
        this.key = key;
    }

    public static TenderProgramValueType fromKey(int key)
    {
        for (TenderProgramValueType val : TenderProgramValueType.values())
        {
            if (val.key == key)
            {
                return val;
            }
        }
        return null;
    }
}
