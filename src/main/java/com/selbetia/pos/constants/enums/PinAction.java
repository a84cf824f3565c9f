/*
 * Pairs two PIN actions with int keys that fromKey maps back.
 */
package com.selbetia.pos.constants.enums;

public enum PinAction {
    Context(100000),
    CreateUpdate(100001),
    ;

    public int key;

    PinAction(int key) {
        this.key = key;
    }

    /**
     * fromKey(100000) returns Context; any other key returns null.
     */
    public static PinAction fromKey(int key) {
        PinAction action = null;
        for (PinAction a : values()) {
            if (a.key == key) {
                action = a;
                break;
            }
        }

        return action;
    }
}
