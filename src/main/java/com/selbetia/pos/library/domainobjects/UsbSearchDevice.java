/*
 * Holds a device's path and name, set once in the constructor and read back only through the two
 * getters.
 */
package com.selbetia.pos.library.domainobjects;

public class UsbSearchDevice {

    private String mDevicePath;
    private String mDeviceName;

    public UsbSearchDevice(String devicePath, String deviceName) {
        mDevicePath = devicePath;
        mDeviceName = deviceName;
    }

    public String getDevicePath() {
        return mDevicePath;
    }

    public String getDeviceName() {
        return mDeviceName;
    }

}
