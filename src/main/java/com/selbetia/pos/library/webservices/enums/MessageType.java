/*
 * Pairs Alert and Prompt with keys 100000 and 100001; fromKey maps a key back by scanning values()
 * and comparing with ==.
 */
package com.selbetia.pos.library.webservices.enums;

/**
 * Kinds of product message: an alert that is only shown, or a prompt that asks for input.
 */
public enum MessageType
{
    Alert(100000),
    Prompt(100001);

    /**
     * Read directly by callers, since there is no getter.
     */
    public int key;

    private MessageType(int key)
    {
        this.key = key;
    }

    /**
     * Returns null for a key that matches no constant.
     */
    public static MessageType fromKey(int key)
    {
        for (MessageType val : MessageType.values())
        {
            if (val.key == key)
            {
                return val;
            }
        }
        return null;
    }
}
