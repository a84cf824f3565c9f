/*
 * Names gift card metadata types by integer key. fromKey scans values() in declaration order and
 * returns the first constant whose key matches, or null when none does; for example, fromKey(5)
 * returns null.
 */
package com.norvivan.payments.host.transit.webservices.enums;

public enum TransitGiftCardMetaDataType {

    //region Values

    Activate(100000),
    Reload(100001);

    //endregion

    //region Fields

    public int key;

    //endregion

    //region Constructor

    TransitGiftCardMetaDataType(int keyValue) {
        this.key = keyValue;
    }

    //endregion

    //region Methods

    public static TransitGiftCardMetaDataType fromKey(int key) {
        for (TransitGiftCardMetaDataType value : TransitGiftCardMetaDataType.values()) {
            if (value.key == key) {
                return value;
            }
        }

        return null;
    }

    //endregion

}
