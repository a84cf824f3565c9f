/*
 * Catalogues the supported printer models, each tying two SupportedHardware entries, a PrinterSpec
 * built by chained setters, the connections it accepts and a capabilities object. fromId resolves
 * a numeric hardware id to a model by checking both hardware entries, so either id leads to the
 * same spec and connection list. The constants are built once when the enum loads, and their
 * public fields and arrays are shared by every caller, so a change made through one reference is
 * seen everywhere.
 */
package com.selbetia.pos.epson;

import com.selbetia.pos.hardware.printer.spec.PrinterSpec;
import com.selbetia.pos.library.domainobjects.HardwareDeviceTypeCapabilities;
import com.selbetia.pos.library.webservices.enums.SupportedHardware;

public enum PrinterModel
{
    /**
     * Every model lists Bluetooth, TCP and USB in that order, and each constant creates its own
     * PrinterSpec and capabilities instance rather than sharing one.
     */
    P60(SupportedHardware.EpsonTMP60, SupportedHardware.EpsonTMP60Station, new PrinterSpec()
            .setModelName("TM-P60")
            .setPrintWidth(420)
            .setFontWidth(12)
            .setFontHeight(24)
            .setLineHeight(10)
            .setDotSpacing(24)
            .setMarginDots(8)
            .setCopies(16)
            .setCutterSupported(true)
            .setSpeed(250)
            .setRasterSupported(true)
            .setBarcodeSupported(true), new PrinterConnection[] {PrinterConnection.Bluetooth, PrinterConnection.TCP, PrinterConnection.USB}, new HardwareDeviceTypeCapabilities().supportLandscapeDeviceTypes()),
    P60II(SupportedHardware.EpsonTMP60II, SupportedHardware.EpsonTMP60IIStation, new PrinterSpec()
            .setModelName("TM-P60II")
            .setPrintWidth(432)
            .setFontWidth(12)
            .setFontHeight(24)
            .setLineHeight(10)
            .setDotSpacing(24)
            .setMarginDots(8)
            .setCopies(16)
            .setCutterSupported(true)
            .setSpeed(250)
            .setRasterSupported(true)
            .setBarcodeSupported(true), new PrinterConnection[] {PrinterConnection.Bluetooth, PrinterConnection.TCP, PrinterConnection.USB}, new HardwareDeviceTypeCapabilities().supportLandscapeDeviceTypes()),
    /**
     * Unlike the P60 entries, the T20, T20II and T88V specs never call setMarginDots or setCopies,
     * so those fields keep the int default of 0.
     */
    T20(SupportedHardware.EpsonTMT20, SupportedHardware.EpsonTMT20Station, new PrinterSpec()
            .setModelName("TM-T20")
            .setPrintWidth(576)
            .setFontWidth(12)
            .setFontHeight(24)
            .setLineHeight(9)
            .setDotSpacing(17)
            .setCutterSupported(true)
            .setSpeed(250)
            .setRasterSupported(true)
            .setBarcodeSupported(true), new PrinterConnection[] {PrinterConnection.Bluetooth, PrinterConnection.TCP, PrinterConnection.USB}, new HardwareDeviceTypeCapabilities().supportLandscapeDeviceTypes()),
	T20II(SupportedHardware.EpsonTMT20II, SupportedHardware.EpsonTMT20IIStation, new PrinterSpec()
			.setModelName("TM-T20II")
			.setPrintWidth(576)
			.setFontWidth(12)
			.setFontHeight(24)
			.setLineHeight(9)
			.setDotSpacing(17)
			.setCutterSupported(true)
			.setSpeed(250)
			.setRasterSupported(true)
			.setBarcodeSupported(true), new PrinterConnection[] {PrinterConnection.Bluetooth, PrinterConnection.TCP, PrinterConnection.USB}, new HardwareDeviceTypeCapabilities().supportLandscapeDeviceTypes()),
    T88V(SupportedHardware.EpsonTMT88V, SupportedHardware.EpsonTMT88VStation, new PrinterSpec()
            .setModelName("TM-T88V")
            .setPrintWidth(512)
            .setFontWidth(12)
            .setFontHeight(24)
            .setLineHeight(9)
            .setDotSpacing(17)
            .setCutterSupported(true)
            .setSpeed(250)
            .setRasterSupported(true)
            .setBarcodeSupported(true), new PrinterConnection[] {PrinterConnection.Bluetooth, PrinterConnection.TCP, PrinterConnection.USB}, new HardwareDeviceTypeCapabilities().supportLandscapeDeviceTypes()),
    /**
     * The only model that calls setCutDelay (2) and the only one with setCutterSupported(false);
     * its font height and dot spacing are also lower than in the other entries.
     */
    U220(SupportedHardware.EpsonTMU220, SupportedHardware.EpsonTMU220Station, new PrinterSpec()
            .setModelName("TM-U220")
            .setPrintWidth(400)
            .setFontWidth(12)
            .setFontHeight(13)
            .setLineHeight(10)
            .setDotSpacing(13)
            .setCutDelay(2)
            .setCutterSupported(false)
            .setSpeed(250)
            .setRasterSupported(true)
            .setBarcodeSupported(true), new PrinterConnection[] {PrinterConnection.Bluetooth, PrinterConnection.TCP, PrinterConnection.USB}, new HardwareDeviceTypeCapabilities().supportLandscapeDeviceTypes());

    public SupportedHardware hardware;
    /**
     * A second id for the same model; fromId accepts it alongside hardware, so both ids resolve to
     * one constant.
     */
    public SupportedHardware stationHardware;
    public PrinterSpec spec;
    public PrinterConnection[] connectionTypes;
    public HardwareDeviceTypeCapabilities capabilities;

    PrinterModel(SupportedHardware hardware, SupportedHardware stationHardware, PrinterSpec spec, PrinterConnection[] connectionTypes, HardwareDeviceTypeCapabilities capabilities)
    {
        this.hardware = hardware;
        this.stationHardware = stationHardware;
        this.spec = spec;
        this.connectionTypes = connectionTypes;
        this.capabilities = capabilities;
    }

    public static PrinterModel fromId(int id)
    {
        // Scans constants in declaration order and returns the first whose hardware or
        // stationHardware id equals id, or null when none does; an id shared by two constants
        // would always resolve to the earlier one.
        for (PrinterModel model : values())
            if (model.hardware.id == id || model.stationHardware.id == id)
                return model;

        return null;
    }
}
