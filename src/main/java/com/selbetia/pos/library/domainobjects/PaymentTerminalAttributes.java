/*
 * Collects what is needed to reach and identify one payment terminal: numeric device, connection
 * type and location ids, a host and port, a serial number, a register terminal id and a cash
 * drawer flag. Every setter returns the same instance, so a caller can fill the object in one
 * chained expression.
 */
package com.selbetia.pos.library.domainobjects;

public class PaymentTerminalAttributes
{
    /**
     * The int fields start at 0 and the String fields at null until their setters are called.
     */
    private int     mDeviceId;
    private int     mConnectionTypeId;
    private String  mHost;
    /**
     * Stored as given; no range check is made on the port number.
     */
    private int     mPort;
    private boolean mIsCashDrawerEnabled;
    private String  mSerialNumber;
    private int     mLocationId;
    private String  mRegisterTerminalId;


    public int getDeviceId( )
    {
        return mDeviceId;
    }


    /**
     * Returns this, e.g. new PaymentTerminalAttributes().setDeviceId(3).setPort(10009) leaves one
     * object with both values.
     */
    public PaymentTerminalAttributes setDeviceId( final int pDeviceId )
    {
        mDeviceId = pDeviceId;

        return this;
    }


    public int getConnectionTypeId( )
    {
        return mConnectionTypeId;
    }


    /**
     * The id is kept as a raw int; which values are valid is not checked here.
     */
    public PaymentTerminalAttributes setConnectionTypeId( final int pConnectionTypeId )
    {
        mConnectionTypeId = pConnectionTypeId;

        return this;
    }


    public String getHost( )
    {
        return mHost;
    }


    /**
     * Accepts null, which then reads back as null from getHost.
     */
    public PaymentTerminalAttributes setHost( final String pHost )
    {
        mHost = pHost;

        return this;
    }


    public int getPort( )
    {
        return mPort;
    }


    public PaymentTerminalAttributes setPort( final int pPort )
    {
        mPort = pPort;

        return this;
    }


    public boolean isCashDrawerEnabled( )
    {
        return mIsCashDrawerEnabled;
    }


    public PaymentTerminalAttributes setCashDrawerEnabled( final boolean pIsCashDrawerEnabled )
    {
        mIsCashDrawerEnabled = pIsCashDrawerEnabled;

        return this;
    }


    public String getSerialNumber( )
    {
        return mSerialNumber;
    }


    public PaymentTerminalAttributes setSerialNumber( final String pSerialNumber )
    {
        mSerialNumber = pSerialNumber;

        return this;
    }


    public int getLocationId( )
    {
        return mLocationId;
    }


    /**
     * Like the other setters, it only stores the value and returns this for chaining.
     */
    public PaymentTerminalAttributes setLocationId( final int pLocationId )
    {
        mLocationId = pLocationId;

        return this;
    }


    public String getRegisterTerminalId( )
    {
        return mRegisterTerminalId;
    }


    public PaymentTerminalAttributes setRegisterTerminalId( final String pRegisterTerminalId )
    {
        mRegisterTerminalId = pRegisterTerminalId;

        return this;
    }
}
