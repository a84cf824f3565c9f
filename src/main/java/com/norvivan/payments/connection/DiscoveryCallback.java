package com.norvivan.payments.connection;

import com.gardatia.config.ScannedDevice;

/**
 * Receives the result of a device search: the matching device, if any, and whether it is bonded.
 */
interface DiscoveryCallback {
    /**
     * Device is null when nothing matched; isBonded is then false.
     */
    void onDiscoveryResult(ScannedDevice device, boolean isBonded);
}
