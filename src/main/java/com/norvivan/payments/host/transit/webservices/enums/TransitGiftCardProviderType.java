/*
 * Maps gift card provider types to integer keys. Only None exists, so fromKey(10000) returns None
 * and every other key returns null, which callers must handle.
 */
package com.norvivan.payments.host.transit.webservices.enums;

public enum TransitGiftCardProviderType {

    //region Values

    None(10000);

    //endregion

    //region Fields

    public int key;

    //endregion

    //region Constructor

    TransitGiftCardProviderType(int keyValue) {
        this.key = keyValue;
    }

    //endregion

    //region Methods

    public static TransitGiftCardProviderType fromKey(int key) {
        for (TransitGiftCardProviderType value : TransitGiftCardProviderType.values()) {
            if (value.key == key) {
                return value;
            }
        }

        return null;
    }

    //endregion

}
