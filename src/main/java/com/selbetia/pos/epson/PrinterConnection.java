/*
 * Enumerates the ways a printer can be reached, pairing each with a shared ConnectionType, a
 * wireless flag and optional address prefixes; fromId maps a numeric connection id back to a
 * constant, or to null when none matches.
 */
package com.selbetia.pos.epson;

import com.selbetia.pos.library.webservices.enums.ConnectionType;

public enum PrinterConnection
{
    Bluetooth(ConnectionType.Bluetooth, true, null),
    TCP(ConnectionType.TCP_IP, true, new String[] { "64:EB:8C", "B0:E8:92" }),
    USB(ConnectionType.USB, false, null);

    public ConnectionType connectionType;
    public boolean wireless;
    /**
     * Set only for TCP; Bluetooth and USB pass null, so readers must check before use.
     */
    public String[] macPrefixes;

    PrinterConnection(ConnectionType connectionType, boolean wireless, String[] macPrefixes)
    {
        this.connectionType = connectionType;
        this.wireless = wireless;
        this.macPrefixes = macPrefixes;
    }

    public static PrinterConnection fromId(int id)
    {
        for (PrinterConnection type : values())
            if (type.connectionType.id == id)
                return type;

        return null;
    }
}
