/*
 * Pairs two phone number actions with int keys that fromKey maps back.
 */
package com.selbetia.pos.constants.enums;

public enum PhoneNumberAction {
    Loyalty(100000),
    NumberOnly(100001),
    ;

    public int key;

    PhoneNumberAction(int key) {
        this.key = key;
    }

    /**
     * fromKey(100001) returns NumberOnly; a key with no match returns null.
     */
    public static PhoneNumberAction fromKey(int key) {
        PhoneNumberAction action = null;
        for (PhoneNumberAction a : values()) {
            if (a.key == key) {
                action = a;
                break;
            }
        }

        return action;
    }
}
