/*
 * Pairs a device address with the name found in a search. Equality and hashing look only at the
 * address, so one device seen twice under different names becomes a single entry in a HashSet or
 * HashMap.
 */
package com.selbetia.pos.library.domainobjects;

public class BluetoothSearchDevice
{
    private String mBluetoothAddress;
    private String mDeviceName;

    public BluetoothSearchDevice(String bluetoothAddress, String deviceName)
    {
        mBluetoothAddress = bluetoothAddress;
        mDeviceName = deviceName;
    }

    public String getBluetoothAddress()
    {
        return mBluetoothAddress;
    }

    public String getDeviceName()
    {
        return mDeviceName;
    }

    /**
     * Equal devices share a hash code, derived from the address alone.
     */
    @Override
    public boolean equals(Object o)
    {
        if(this == o)
        {
            return true;
        }

        if(o == null || getClass() != o.getClass())
        {
            return false;
        }

        BluetoothSearchDevice that = (BluetoothSearchDevice) o;

        // The name is ignored here, which matches hashCode.
        return mBluetoothAddress.equals(that.getBluetoothAddress());
    }

    @Override
    public int hashCode()
    {
        return mBluetoothAddress == null ? 0 : mBluetoothAddress.hashCode();
    }
}
