/*
 * Holds one found reader's name, identifier, channel and RSSI, fixed at construction, which only
 * this package can do.
 */
package com.landicorp.emv.comm.api;

/**
 * Stand-in for the Landi communication SDK's DeviceInfo (see CommunicationManagerBase): one reader
 * found by a device search.
 */
public class DeviceInfo {
    private final String name;
    private final String identifier;
    private final CommunicationManagerBase.DeviceCommunicationChannel channel;
    private final int rssi;

    DeviceInfo(String name, String identifier, CommunicationManagerBase.DeviceCommunicationChannel channel, int rssi) {
        this.name = name;
        this.identifier = identifier;
        this.channel = channel;
        this.rssi = rssi;
    }

    public String getName() {
        return name;
    }

    public String getIdentifier() {
        return identifier;
    }

    public CommunicationManagerBase.DeviceCommunicationChannel getDevChannel() {
        return channel;
    }

    public int getRSSI() {
        return rssi;
    }
}
