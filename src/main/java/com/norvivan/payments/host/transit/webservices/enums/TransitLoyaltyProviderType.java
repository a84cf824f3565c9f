/*
 * Maps loyalty provider types to integer keys, with fromKey doing a linear search. fromKey(10001)
 * returns PassMarket, while an unknown key such as 10002 returns null rather than throwing.
 */
package com.norvivan.payments.host.transit.webservices.enums;

public enum TransitLoyaltyProviderType {

    //region Values

    None(10000),
    PassMarket(10001);

    //endregion

    //region Fields

    public int key;

    //endregion

    //region Constructor

    TransitLoyaltyProviderType(int keyValue) {
        this.key = keyValue;
    }

    //endregion

    //region Methods

    public static TransitLoyaltyProviderType fromKey(int key) {
        for (TransitLoyaltyProviderType value : TransitLoyaltyProviderType.values()) {
            if (value.key == key) {
                return value;
            }
        }

        return null;
    }

    //endregion

}
