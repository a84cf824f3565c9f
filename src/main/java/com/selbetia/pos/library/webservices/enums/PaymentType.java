/*
 * Each payment type carries an int key, an authorized flag and a menu position. isAuthorized and
 * showHistoricalVoids read the flag, getUiComparator sorts by the position, and fromKey maps a
 * stored key back to a constant.
 */
package com.selbetia.pos.library.webservices.enums;

import java.util.Comparator;

/**
 * Ways a tender can be paid. Card payments are authorized by a processor; their voids stay in the
 * tender history, as do those of gift cards.
 */
public enum PaymentType
{
    /**
     * Constructor arguments are key, authorized and uiOrder; each uiOrder from 0 to 8 is used
     * once, so the menu order has no ties.
     */
    Cash(100000, false, 2),
    Check(100001, false, 6),
    CreditCard(100002, true, 0),
    DebitCard(100003, true, 1),
    GiftCard(100004, false, 4),
    GiftCertificate(100005, false, 5),
    EbtCard(100006, true, 3),
    CustomTender(100007, false, 7),
    FlavorDefined(100008, false, 8);

    public int key;
    private final boolean authorized;
    private final int uiOrder;

    private PaymentType(int key, boolean authorized, int uiOrder)
    {
        this.key = key;
        this.authorized = authorized;
        this.uiOrder = uiOrder;
    }

    /**
     * True for the card payments a processor authorizes (credit, debit, EBT).
     */
    public boolean isAuthorized()
    {
        return authorized;
    }

    /**
     * True when a voided tender of this type stays in the tender history.
     */
    public boolean showHistoricalVoids()
    {
        // Example: EbtCard is authorized, so true; GiftCertificate is neither authorized nor
        // GiftCard, so false.
        return authorized || this == GiftCard;
    }

    /**
     * Orders payment types as the tender menu shows them: credit and debit first, then cash, EBT,
     * gift card, gift certificate, check and the custom tenders.
     */
    public static Comparator<PaymentType> getUiComparator()
    {
        return new Comparator<PaymentType>()
        {
            @Override
            public int compare(PaymentType lhs, PaymentType rhs)
            {
                // The subtraction cannot overflow because uiOrder is 0 to 8; e.g. Cash (2) against
                // Check (6) gives -4, so Cash comes first.
                return lhs.uiOrder - rhs.uiOrder;
            }
        };
    }

    /**
     * Returns null for a key that matches no constant.
     */
    public static PaymentType fromKey(int key)
    {
        for (PaymentType val : PaymentType.values())
        {
            if (val.key == key)
            {
                return val;
            }
        }
        return null;
    }
}
