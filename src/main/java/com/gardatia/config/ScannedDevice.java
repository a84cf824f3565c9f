/*
 * Describes one device found during a scan: its model, connection type, name, address and a map of
 * extra data elements such as Bluetooth RSSI. Identity comes only from model, connection type,
 * address and name, so repeated scans of the same device compare equal even when the map differs.
 */
package com.gardatia.config;

import java.io.Serializable;
import java.util.EnumMap;

import com.gardatia.data.ConnectionType2;
import com.gardatia.data.DataElement;
import com.gardatia.data.ReaderModel;

public final class ScannedDevice implements Serializable {
    private ReaderModel deviceType;
    private ConnectionType2 connectionType;
    private String name;
    private String address;
    /**
     * Raw EnumMap; the four-argument constructor keys it by DataElement and starts it empty.
     */
    private EnumMap properties;

    public ScannedDevice(ReaderModel deviceType, ConnectionType2 connectionType, String name, String address) {
        this.deviceType = deviceType;
        this.connectionType = connectionType;
        this.name = name;
        this.address = address;
        this.properties = new EnumMap(DataElement.class);
    }

    /**
     * Replaces the empty map made by the delegated constructor with the caller's map, kept by
     * reference.
     */
    public ScannedDevice(ReaderModel deviceType, ConnectionType2 connectionType, String name, String address, EnumMap properties) {
        this(deviceType, connectionType, name, address);
        this.properties = properties;
    }

    public ReaderModel getDeviceType() {
        return deviceType;
    }

    public ConnectionType2 getConnectionType() {
        return connectionType;
    }

    public String getName() {
        return name;
    }

    public String getAddress() {
        return address;
    }

    public EnumMap getProperties() {
        return properties;
    }

    /**
     * Two lines: model and name, then address and connection type; for Bluetooth it adds the
     * BluetoothDeviceRssi entry, which prints as "null" when the map lacks it.
     */
    @Override
    public String toString() {
        return getDeviceType() + ": " + getName() + "\n("
                + getAddress() + ") " + getConnectionType() + ((getConnectionType() == ConnectionType2.Bluetooth) ?
                " - RSSI(" + getProperties().get(DataElement.BluetoothDeviceRssi) + ")\n" : "\n");
    }

    /**
     * Leaves properties out, consistent with equals.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((connectionType == null) ? 0 : connectionType.hashCode());
        result = prime * result + ((deviceType == null) ? 0 : deviceType.hashCode());
        result = prime * result + ((address == null) ? 0 : address.hashCode());
        result = prime * result + ((name == null) ? 0 : name.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null) return false;
        if (getClass() != obj.getClass()) return false;
        ScannedDevice other = (ScannedDevice) obj;
        // Connection type and model are compared with !=, by identity.
        if (connectionType != other.connectionType) return false;
        if (deviceType != other.deviceType) return false;
        if (address == null) {
            if (other.address != null) return false;
        }
        else if (!address.equals(other.address)) return false;
        if (name == null) {
            if (other.name != null) return false;
        }
        else if (!name.equals(other.name)) return false;
        return true;
    }
}
