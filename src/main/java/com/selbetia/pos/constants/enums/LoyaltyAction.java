/*
 * Pairs two loyalty actions with int keys that fromKey maps back.
 */
package com.selbetia.pos.constants.enums;

public enum LoyaltyAction {
    Refund(100000),
    CheckoutFlowUnwind(100001),
    ;

    public int key;

    LoyaltyAction(int key) {
        this.key = key;
    }

    /**
     * fromKey(100001) returns CheckoutFlowUnwind; a key with no match returns null.
     */
    public static LoyaltyAction fromKey(int key) {
        LoyaltyAction action = null;
        for (LoyaltyAction a : values()) {
            if (a.key == key) {
                action = a;
                break;
            }
        }

        return action;
    }
}
