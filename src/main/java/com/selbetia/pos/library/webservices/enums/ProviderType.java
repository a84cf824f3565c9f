/*
 * A single constant, Gateway, paired with key 100000; fromKey returns it for that key alone.
 */
package com.selbetia.pos.library.webservices.enums;

/**
 * Kinds of provider configuration a location can be asked for.
 */
public enum ProviderType
{
    Gateway(100000);

    public int key;

    private ProviderType(int key)
    {
        this.key = key;
    }

    /**
     * Returns null for a key that matches no constant.
     */
    public static ProviderType fromKey(int key)
    {
        for (ProviderType val : ProviderType.values())
        {
            if (val.key == key)
            {
                return val;
            }
        }
        return null;
    }
}
