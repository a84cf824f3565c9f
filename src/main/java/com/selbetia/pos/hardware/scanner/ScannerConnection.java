/*
 * Lists the connections a scanner can use, each tied to a shared ConnectionType with a handshake
 * flag and address prefixes; fromId maps a connection id to its constant, or to null when none
 * matches.
 */
package com.selbetia.pos.hardware.scanner;

import com.selbetia.pos.library.webservices.enums.ConnectionType;

public enum ScannerConnection
{
    /**
     * Both constants pass false and null, so requiresHandshake and addressPrefixes hold the same
     * values for each.
     */
    Bluetooth(ConnectionType.Bluetooth, false, null),
    USB(ConnectionType.USB, false, null);

    public ConnectionType connectionType;
    public boolean requiresHandshake;
    public String[] addressPrefixes;

    ScannerConnection(ConnectionType connectionType, boolean requiresHandshake, String[] addressPrefixes)
    {
        this.connectionType = connectionType;
        this.requiresHandshake = requiresHandshake;
        this.addressPrefixes = addressPrefixes;
    }

    public static ScannerConnection fromId(int id)
    {
        for (ScannerConnection type : values())
            if (type.connectionType.id == id)
                return type;

        return null;
    }
}
