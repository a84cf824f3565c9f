/*
 * Static catalogue of terminal models, each bound to a SupportedHardware entry, a capability set,
 * its allowed connections and the device types it runs on. AbstractTsysCapabilities and
 * TsysTerminalProvider find models by SupportedHardware id through fromHardwareId. That lookup
 * scans in declaration order and returns null for an unknown id. Declaration order also sets the
 * order of ids returned by the unfiltered capability queries.
 */
package com.selbetia.pos.tsys;

import com.selbetia.pos.library.domainobjects.HardwareDeviceTypeCapabilities;
import com.selbetia.pos.library.domainobjects.PaymentTerminalCapabilities;
import com.selbetia.pos.library.webservices.enums.SupportedHardware;

public enum TsysTerminalModel
{
    /**
     * The only model with two connections, AudioJack then Bluetooth, so getCodes returns two ids
     * for it; it declares both mobile and pro device-type support.
     */
    RP450TransIT(
            SupportedHardware.RoamRP450SemiIntegratedTsys,
            new PaymentTerminalCapabilities().setSemiIntegrated(true).setTerminalCapture(true).setSetupRequired(true).setCancelSupported(true).setBatteryLevelSupported(true).setTipAdjustSupported(true).setAppManualEntrySupported(true).setSerialNumberSupported(true).setSupportLogSupported(true),
            new TsysConnection[] {TsysConnection.AudioJack, TsysConnection.Bluetooth },
            new HardwareDeviceTypeCapabilities().addMobileSupport().addProSupport()),
    /**
     * Same capability chain as RP450TransIT, but with Bluetooth only and mobile support only.
     */
    RP450BtTransIT(
            SupportedHardware.RoamRP457BtSemiIntegratedTsys,
            new PaymentTerminalCapabilities().setSemiIntegrated(true).setTerminalCapture(true).setSetupRequired(true).setCancelSupported(true).setBatteryLevelSupported(true).setTipAdjustSupported(true).setAppManualEntrySupported(true).setSerialNumberSupported(true).setSupportLogSupported(true),
            new TsysConnection[] {TsysConnection.Bluetooth },
            new HardwareDeviceTypeCapabilities().addMobileSupport()),
    Moby3000TransIT(
    		SupportedHardware.RoamMoby3000SemiIntegratedTsys,
            new PaymentTerminalCapabilities().setSemiIntegrated(true).setTerminalCapture(true).setSetupRequired(true).setCancelSupported(true).setBatteryLevelSupported(true).setTipAdjustSupported(true).setAppManualEntrySupported(true).setSerialNumberSupported(true).setSupportLogSupported(true),
            new TsysConnection[] {TsysConnection.Bluetooth },
            new HardwareDeviceTypeCapabilities().addMobileSupport()),
    /**
     * Deprecated constants still appear in values(), so the unfiltered queries keep offering them
     * unless a whitelist leaves them out.
     */
    @Deprecated
    Moby3000ProPay_Mobile(
    		SupportedHardware.RoamMoby3000ProPay_Mobile,
            new PaymentTerminalCapabilities().setSemiIntegrated(true).setTerminalCapture(true).setSetupRequired(true).setCancelSupported(true).setBatteryLevelSupported(true).setTipAdjustSupported(true).setAppManualEntrySupported(true).setSerialNumberSupported(true).setSupportLogSupported(true),
            new TsysConnection[] {TsysConnection.Bluetooth },
            new HardwareDeviceTypeCapabilities().addMobileSupport()),
    /**
     * Declares pro and register support rather than mobile, like Moby8500ProPay, so it answers
     * different device types in getCodesForDevice.
     */
    Moby3000ProPay(
    		SupportedHardware.RoamMoby3000ProPay,
            new PaymentTerminalCapabilities().setSemiIntegrated(true).setTerminalCapture(true).setSetupRequired(true).setCancelSupported(true).setBatteryLevelSupported(true).setTipAdjustSupported(true).setAppManualEntrySupported(true).setSerialNumberSupported(true).setSupportLogSupported(true),
            new TsysConnection[] {TsysConnection.Bluetooth },
            new HardwareDeviceTypeCapabilities().addProSupport().addRegisterSupport()),
    /**
     * The only model without setup, battery-level or serial-number support. It uses the Internal
     * connection, which needs no address and has an empty options array. It alone sets the gateway
     * pass-through and virtual-terminal flags.
     */
    VirtualTerminal(
    		SupportedHardware.VirtualTerminal,
            new PaymentTerminalCapabilities().setSemiIntegrated(true).setTerminalCapture(true).setSetupRequired(false).setCancelSupported(true).setTipAdjustSupported(true).setAppManualEntrySupported(true).setGatewayPassThruEnabled(true).setSupportLogSupported(true).setVirtualTerminalSupported(true),
            new TsysConnection[] {TsysConnection.Internal },
            new HardwareDeviceTypeCapabilities().addMobileSupport()),
    Moby8500TansIT(
    		SupportedHardware.RoamMoby8500SemiIntegratedTsys,
            new PaymentTerminalCapabilities().setSemiIntegrated(true).setTerminalCapture(true).setSetupRequired(true).setCancelSupported(true).setBatteryLevelSupported(true).setTipAdjustSupported(true).setAppManualEntrySupported(true).setSerialNumberSupported(true).setSupportLogSupported(true),
            new TsysConnection[] {TsysConnection.Bluetooth },
            new HardwareDeviceTypeCapabilities().addMobileSupport()),
    @Deprecated
    Moby8500ProPay_Mobile(
    		SupportedHardware.RoamMoby8500SemiIntegratedProPay_Mobile,
            new PaymentTerminalCapabilities().setSemiIntegrated(true).setTerminalCapture(true).setSetupRequired(true).setCancelSupported(true).setBatteryLevelSupported(true).setTipAdjustSupported(true).setAppManualEntrySupported(true).setSerialNumberSupported(true).setSupportLogSupported(true),
            new TsysConnection[] {TsysConnection.Bluetooth },
            new HardwareDeviceTypeCapabilities().addMobileSupport()),
    Moby8500ProPay(
    		SupportedHardware.RoamMoby8500SemiIntegratedProPay,
            new PaymentTerminalCapabilities().setSemiIntegrated(true).setTerminalCapture(true).setSetupRequired(true).setCancelSupported(true).setBatteryLevelSupported(true).setTipAdjustSupported(true).setAppManualEntrySupported(true).setSerialNumberSupported(true).setSupportLogSupported(true),
            new TsysConnection[] {TsysConnection.Bluetooth },
            new HardwareDeviceTypeCapabilities().addProSupport().addRegisterSupport());

    /**
     * hardware.id is the key every lookup in this package matches on; if two constants shared an
     * id, only the first declared would ever be found.
     */
    public SupportedHardware hardware;
    public PaymentTerminalCapabilities capabilities;
    /**
     * getCodes reports connection ids in this array's order.
     */
    public TsysConnection[] connections;
    /**
     * getCodesForDevice reads this through getSupportedDeviceTypes() to filter models by device
     * type.
     */
    public HardwareDeviceTypeCapabilities deviceTypes;

    TsysTerminalModel(SupportedHardware hardware, PaymentTerminalCapabilities capabilities,
                      TsysConnection[] connections, HardwareDeviceTypeCapabilities deviceTypes)
    {
        this.hardware = hardware;
        this.capabilities = capabilities;
        this.connections = connections;
        this.deviceTypes = deviceTypes;
    }

    /**
     * Example: the id of SupportedHardware.VirtualTerminal returns VirtualTerminal, while an id
     * held by no constant returns null.
     */
    public static TsysTerminalModel fromHardwareId(int hardwareId)
    {
        for (TsysTerminalModel terminalModel : TsysTerminalModel.values())
        {
            if (terminalModel.hardware.id == hardwareId)
            {
                return terminalModel;
            }
        }
        return null;
    }
}
