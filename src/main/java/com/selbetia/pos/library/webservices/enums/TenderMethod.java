/*
 * Maps how a tender was captured to numeric keys 100000 through 100007; fromKey walks the
 * constants in order and returns the matching one, or null when the key is unknown.
 */
package com.selbetia.pos.library.webservices.enums;

public enum TenderMethod
{
    Swipe(100000),
    NFC(100001),
    Manual(100002),
    ApplePay(100003),
    PreauthHostCapture(100004),
    PreauthTerminalCapture(100005),
    AndroidPay(100006),
    EMV(100007);

    public int key;

    private TenderMethod(int key)
    {
        this.key = key;
    }

    public static TenderMethod fromKey(int key)
    {
        for (TenderMethod val : TenderMethod.values())
        {
            if (val.key == key)
            {
                return val;
            }
        }
        return null;
    }
}
