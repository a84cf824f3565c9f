package com.norvivan.payments.host.transit.webservices;

/**
 * <p>
 * This interface should be implemented on all raw/coded Transit requests
 * </p>
 */
public interface TransitTransactionRequest {

    //region Methods

    /**
     * <p>
     * Transit DeviceID for which the Transit Request is intended for
     * </p>
     *
     * @return String DeviceID
     */
    String getDeviceID();

    /**
     * <p>
     * Transit Manifest for which the Transit Request is intended for
     * </p>
     *
     * @return String Manifest
     */
    String getManifest();

    /**
     * <p>
     * Transit TransactionKey for which the Transit Request is intended for
     * </p>
     *
     * @return String Transaction Key
     */
    String getTransactionKey();

    //endregion

}
