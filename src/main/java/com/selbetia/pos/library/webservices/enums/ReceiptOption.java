/*
 * Maps the receipt-screen choices to integer keys, and maps a key back to a choice through
 * fromKey.
 */
package com.selbetia.pos.library.webservices.enums;

/**
 * What the receipt screen offers after a checkout.
 */
public enum ReceiptOption
{
    AllowSelectionAndDismiss(100000),
    AllowSelectionNoDismiss(100001),
    AutoPrintAndDismiss(100002),
    NoReceiptAndDismiss(100003);

    public int key;

    private ReceiptOption(int key)
    {
        this.key = key;
    }

    /**
     * Returns null for a key that matches no constant.
     */
    public static ReceiptOption fromKey(int key)
    {
        // Linear scan over distinct keys, so at most one constant matches: 100002 yields
        // AutoPrintAndDismiss and 99999 yields null.
        for (ReceiptOption val : ReceiptOption.values())
        {
            if (val.key == key)
            {
                return val;
            }
        }
        return null;
    }
}
