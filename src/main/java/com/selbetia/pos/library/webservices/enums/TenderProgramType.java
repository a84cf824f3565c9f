/*
 * Tender program kinds with final keys; None uses key 0 rather than the 100000 range, so
 * fromKey(0) yields None while an unknown key yields null.
 */
package com.selbetia.pos.library.webservices.enums;

public enum TenderProgramType
{
    None(0),
    Surcharge(100000),
    CashDiscount(100001);
    public final int key;

    private TenderProgramType(int key)
    {
        this.key = key;
    }

    public static TenderProgramType fromKey(int key)
    {
        for (TenderProgramType val : TenderProgramType.values())
        {
            if (val.key == key)
            {
                return val;
            }
        }
        return null;
    }
}
