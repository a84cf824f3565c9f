/*
 * Holds one device found by a hardware search. It keeps the address, an optional identifier and a
 * display name, and supplies a usable identifier even when the search reported none.
 */
package com.selbetia.pos.ui.misc;

/**
 * A device found by a hardware search: its address (a Bluetooth address), an identifier such as a
 * serial number where the search gives one, and its display name.
 */
public class DiscoveredDevice {

    private String address;
    private String identifier;
    private String displayName;

    /**
     * identifier may be null. For example, ("A", null, "Reader") gives "A" from getIdentifier,
     * while address and displayName come back exactly as they were given.
     */
    public DiscoveredDevice(String address, String identifier, String displayName) {
        this.address = address;
        this.identifier = identifier;
        this.displayName = displayName;
    }

    public String getAddress() {
        return address;
    }

    /**
     * The identifier, or the address when the search gave none.
     */
    public String getIdentifier() {
        return (identifier != null) ? identifier : address;
    }

    public String getDisplayName() {
        return displayName;
    }
}
