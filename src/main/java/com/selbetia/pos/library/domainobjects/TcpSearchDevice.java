/*
 * Holds the IP address, MAC address and host name of one device as plain strings, with no parcel
 * support or validation.
 */
package com.selbetia.pos.library.domainobjects;

public class TcpSearchDevice
{
    private String mIpAddress;
    private String mMacAddress;
    private String mHostName;

    // constructor
    public TcpSearchDevice( String ipAddress, String macAddress, String hostName )
    {
        // Stores the values as given, with no format checks.
        mIpAddress = ipAddress;
        mMacAddress = macAddress;
        mHostName = hostName;
    }

    public TcpSearchDevice()
    {
        // Sets all three fields to empty strings, so the getters return non-null values until a
        // setter stores null.
        mIpAddress = "";
        mMacAddress = "";
        mHostName = "";
    }

    // Getters and Setters
    public String getIpAddress()
    {
        return mIpAddress;
    }

    public void setIpAddress( String ipAddress )
    {
        mIpAddress = ipAddress;
    }

    public String getMacAddress()
    {
        return mMacAddress;
    }

    public void setMacAddress( String macAddress )
    {
        mMacAddress = macAddress;
    }

    public String getHostName()
    {
        return mHostName;
    }

    public void setHostName( String hostName )
    {
        mHostName = hostName;
    }
}
