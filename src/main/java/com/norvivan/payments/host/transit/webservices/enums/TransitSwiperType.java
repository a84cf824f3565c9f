/*
 * Lists reader device types as plain constants, with no keys or lookup method.
 */
package com.norvivan.payments.host.transit.webservices.enums;

public enum TransitSwiperType {

    //region Values

    ROAMG5XROAMDecryption,
    ROAMG5XTSYSDecryption,
    IngenicoMoby3000,
    IngenicoMoby8500,
    IngenicoRP350,
    IngenicoRP450c,
    IngenicoRP45Bt;

    //endregion

}
