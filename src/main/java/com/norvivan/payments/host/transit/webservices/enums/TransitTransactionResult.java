package com.norvivan.payments.host.transit.webservices.enums;

/**
 * How a TransIT call ended, reported with an error to a TransitSdkListener.
 */
public enum TransitTransactionResult {

    //region Values

    APPROVED,
    PARTIALLY_APPROVED,
    DECLINED,
    FAILED,
    NETWORK_ERROR;

    //endregion

}
