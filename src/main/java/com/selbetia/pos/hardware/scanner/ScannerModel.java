/*
 * Catalogues the supported scanner models, pairing each SupportedHardware entry with serial and
 * HID flags, vendor and product id strings, the connections it accepts and a capabilities object.
 * fromId finds a model by its hardware id, and ScannerSupport reads these fields to answer
 * per-device queries.
 */
package com.selbetia.pos.hardware.scanner;

import com.selbetia.pos.library.domainobjects.HardwareDeviceTypeCapabilities;
import com.selbetia.pos.library.webservices.enums.SupportedHardware;

public enum ScannerModel
{
    /**
     * All constants pass usesSerial false and usesHid true; the id strings are four-character
     * values kept as given, and three entries share vendorId 08fb with different productIds.
     */
    SocketMobileCHS(SupportedHardware.SocketMobileCHS, false, true, "08fb", "050e", new ScannerConnection[] {ScannerConnection.Bluetooth, ScannerConnection.USB}, new HardwareDeviceTypeCapabilities().supportLandscapeDeviceTypes()),
    /**
     * This entry lists USB alone and SocketS700 lists Bluetooth alone; the rest accept both,
     * Bluetooth first.
     */
    ZBA_ZB8120(SupportedHardware.ZBA_ZB8120, false, true, "04b4", "0100", new ScannerConnection[] {ScannerConnection.USB}, new HardwareDeviceTypeCapabilities().supportLandscapeDeviceTypes()),
    SymbolBarCodeScanner(SupportedHardware.SymbolBarCodeScanner, false, true, "05e0", "1200", new ScannerConnection[] {ScannerConnection.Bluetooth, ScannerConnection.USB}, new HardwareDeviceTypeCapabilities().supportLandscapeDeviceTypes()),
    SocketMobile7XI(SupportedHardware.SocketMobile7XI, false, true, "08fb", "04da", new ScannerConnection[] {ScannerConnection.Bluetooth, ScannerConnection.USB}, new HardwareDeviceTypeCapabilities().supportLandscapeDeviceTypes()),
    Honeywell1300g(SupportedHardware.Honeywell1300g, false, true, "0c2e", "0b01", new ScannerConnection[] {ScannerConnection.Bluetooth, ScannerConnection.USB}, new HardwareDeviceTypeCapabilities().supportLandscapeDeviceTypes()),
    Honeywell1450g(SupportedHardware.Honeywell1450g, false, true, "0c2e", "0ca1", new ScannerConnection[] {ScannerConnection.Bluetooth, ScannerConnection.USB}, new HardwareDeviceTypeCapabilities().supportLandscapeDeviceTypes()),
    TaotronicsTTBS030(SupportedHardware.TaotronicsTTBS030, false, true, "05ac", "0220", new ScannerConnection[] {ScannerConnection.Bluetooth, ScannerConnection.USB}, new HardwareDeviceTypeCapabilities().supportLandscapeDeviceTypes()),
    SocketS700(SupportedHardware.SocketS700, false, true, "08fb", "0692", new ScannerConnection[] {ScannerConnection.Bluetooth}, new HardwareDeviceTypeCapabilities().supportLandscapeDeviceTypes());

    public SupportedHardware hardware;
    public boolean usesSerial;
    public boolean usesHid;
    public String vendorId;
    public String productId;
    public ScannerConnection[] connectionTypes;
    public HardwareDeviceTypeCapabilities capabilities;

    ScannerModel(SupportedHardware hardware, boolean usesSerial, boolean usesHid, String vendorId, String productId, ScannerConnection[] connectionTypes, HardwareDeviceTypeCapabilities capabilities)
    {
        this.hardware = hardware;
        this.usesSerial = usesSerial;
        this.usesHid = usesHid;
        this.vendorId = vendorId;
        this.productId = productId;
        this.connectionTypes = connectionTypes;
        this.capabilities = capabilities;
    }

    public static ScannerModel fromId(int id)
    {
        // Returns the first constant in declaration order whose hardware id equals id, or null;
        // unlike the printer lookup, there is no second station id to match.
        for (ScannerModel model : values())
            if (model.hardware.id == id)
                return model;

        return null;
    }
}
