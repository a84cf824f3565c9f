/*
 * Names the level a tax is applied at as a numeric key, and maps a key back to its constant,
 * returning null for unknown keys.
 */
package com.selbetia.pos.library.webservices.enums;

public enum TaxApplicationType
{
    AccountLocation(100000), Category(100001), Product(100002);

    public int key;

    private TaxApplicationType(int key)
    {
        this.key = key;
    }

    public static TaxApplicationType fromKey(int key)
    {
        for (TaxApplicationType val : TaxApplicationType.values())
        {
            if (val.key == key)
            {
                return val;
            }
        }
        return null;
    }
}
