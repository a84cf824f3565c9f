/*
 * Stand-in for com.epson.epsonio.DeviceInfo of the Epson epsonio SDK, which can't be had here: one printer
 * that Finder found among those a run set up in com.epson.eposprint.StandInPrinters.
 */
package com.epson.epsonio;

public class DeviceInfo {
    /**
     * Only the name is kept, while the SDK's DeviceInfo also gives the device type and addresses.
     */
    private final String deviceName;

    DeviceInfo(String deviceName) {
        this.deviceName = deviceName;
    }

    public String getDeviceName() {
        return deviceName;
    }
}
