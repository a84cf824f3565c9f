/*
 * Lists the connection kinds a terminal model may use. Each constant pairs a ConnectionType with
 * an address flag, an options array and a default port. fromConnectionId maps a ConnectionType id
 * back to its constant and returns null when none matches.
 */
package com.selbetia.pos.tsys;

import com.selbetia.pos.library.webservices.enums.ConnectionType;

public enum TsysConnection
{
    /**
     * options is null here and for Bluetooth but an empty array for the other three, and
     * defaultPort is -1 on all five.
     */
    AudioJack(ConnectionType.AudioJack, false, null, -1),
    Bluetooth(ConnectionType.Bluetooth, true, null, -1),
    TCP_IP(ConnectionType.TCP_IP, true, new String[] {}, -1),
    USB(ConnectionType.USB, false, new String[] {}, -1),
    Internal(ConnectionType.Internal, false, new String[] {}, -1),;

    public ConnectionType connectionType;
    public boolean requiresAddress;
    public String[] options;
    public int defaultPort;

    TsysConnection(ConnectionType connectionType, boolean requiresAddress, String[] options, int defaultPort)
    {
        this.connectionType = connectionType;
        this.requiresAddress = requiresAddress;
        this.options = options;
        this.defaultPort = defaultPort;
    }

    /**
     * Linear scan in declaration order; the first constant whose ConnectionType id matches wins.
     */
    public static TsysConnection fromConnectionId(int connectionId)
    {
        for (TsysConnection connection : TsysConnection.values())
        {
            if (connection.connectionType.id == connectionId)
            {
                return connection;
            }
        }
        return null;
    }
}
