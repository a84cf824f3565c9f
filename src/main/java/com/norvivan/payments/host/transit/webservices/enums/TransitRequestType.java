/*
 * Maps request types to integer keys 0 to 2. fromKey searches the constants linearly, so
 * fromKey(1) returns Authorization and a key outside that range returns null.
 */
package com.norvivan.payments.host.transit.webservices.enums;

public enum TransitRequestType {

    //region Values

    Sale(0),
    Authorization(1),
    Credit(2);

    //endregion

    //region Fields

    public int key;

    //endregion

    //region Constructor

    TransitRequestType(int keyValue) {
        this.key = keyValue;
    }

    //endregion

    //region Methods

    public static TransitRequestType fromKey(int key) {
        for (TransitRequestType value : TransitRequestType.values()) {
            if (value.key == key) {
                return value;
            }
        }

        return null;
    }

    //endregion

}
