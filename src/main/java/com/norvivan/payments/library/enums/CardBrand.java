/*
 * Five named card brands, plus an UNKNOWN constant.
 */
package com.norvivan.payments.library.enums;

public enum CardBrand {
    VISA,
    MASTERCARD,
    AMERICAN_EXPRESS,
    DISCOVER,
    JCB,
    UNKNOWN;
}
