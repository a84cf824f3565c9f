/*
 * Looks up scanner devices across the control services in AppConfig.dataGateways and stores the
 * chosen scanner in preferences. Every lookup repeats the same walk: it gets the location's
 * hardware ids and this device's hardware name, asks each service to resolve them into device ids,
 * and delegates to the first service whose resolved ids contain the requested id. The saved
 * selection lives under scanner_device_id, scanner_connection_type_id and scanner_address, with -1
 * meaning unset; applyHardware writes these keys, and getScanner, getSavedRegisterHardware and the
 * is/needs checks read them. The static deviceName and deviceModel fields cache details of the
 * current device for matchesScanner, and refreshCurrentDevice reloads them from the saved id.
 */
package com.selbetia.pos.devices;

import android.content.Context;

import com.selbetia.pos.AppConfig;
import com.selbetia.pos.audits.logging.AuditLogger;
import com.selbetia.pos.audits.constants.enums.AuditEvent;
import com.selbetia.pos.receipt.PrefHelper;
import com.selbetia.pos.library.services.devicecontrol.ControlCallback;
import com.selbetia.pos.library.services.devicecontrol.ControlService;
import com.selbetia.pos.library.services.devicecontrol.ControlSession;
import com.selbetia.pos.library.utils.DeviceUtils;
import com.selbetia.pos.library.utils.PosLogger;
import com.selbetia.pos.library.webservices.enums.ConnectionType;
import com.selbetia.pos.library.webservices.enums.HardwareType;
import com.selbetia.pos.library.webservices.enums.SupportedHardware;
import com.selbetia.pos.library.webservices.transferobjects.RegisterHardwareDto;

import java.util.ArrayList;
import java.util.List;

public class ScannerManager
{
    private static final String logTag = ScannerManager.class.getName();
    
    /**
     * Holds the owning service's getVersion result for the current device, set by
     * setCurrentDevice; null when no device is selected.
     */
    private static String deviceName;
    /**
     * Holds the owning service's getSerialNumber result for the current device; matchesScanner
     * compares its model argument against this.
     */
    private static String deviceModel;

    public static int[] getDeviceIds()
    {
        // Collects ids from every service in order, so an id resolved by two services is added
        // twice: services resolving [3, 5] and [5] give [3, 5, 5].
        List<Integer> supportedDevices = new ArrayList<>();
        // With no gateways configured the method returns an empty array, never null.
        if (AppConfig.dataGateways != null)
        {
            List<Integer> hardwareIds = HardwareRegistry.getLocationHardwareIds();
            String hardwareName = DeviceUtils.getHardwareName();
            
            for(ControlService service : AppConfig.dataGateways)
            {
                for (int deviceId : service.resolveCodes(hardwareIds, hardwareName))
                {
                    supportedDevices.add(deviceId);
                }
            }
        }
        
        // Unboxes the list into a primitive array for callers that expect int[].
        int[] data = new int[supportedDevices.size()];
        for(int i = 0; i < data.length; i++)
        {
            data[i] = supportedDevices.get(i);
        }
        return data;
    }

    /**
     * Returns the codes from the first service that resolves deviceId; isConnectionTypeInFlavor
     * treats these codes as the device's connection type ids. Returns null when no service
     * resolves the id or there are no gateways.
     */
    public static int[] getDeviceOptions(int deviceId)
    {
        if (AppConfig.dataGateways != null)
        {
            List<Integer> hardwareIds = HardwareRegistry.getLocationHardwareIds();
            String hardwareName = DeviceUtils.getHardwareName();

            for(ControlService service : AppConfig.dataGateways)
            {
                for (int resolvedId : service.resolveCodes(hardwareIds, hardwareName))
                {
                    if(resolvedId == deviceId)
                    {
                        return service.getCodes(deviceId);
                    }
                }
            }
        }
        return null;
    }

    /**
     * Delegates to isSupported of the owning service; getScanner uses a true result to require a
     * saved address.
     */
    public static boolean supportsConnectionType(int deviceId, int connectionTypeId)
    {
        if (AppConfig.dataGateways != null)
        {
            List<Integer> hardwareIds = HardwareRegistry.getLocationHardwareIds();
            String hardwareName = DeviceUtils.getHardwareName();

            for(ControlService service : AppConfig.dataGateways)
            {
                for (int resolvedId : service.resolveCodes(hardwareIds, hardwareName))
                {
                    if(resolvedId == deviceId)
                    {
                        return service.isSupported(deviceId, connectionTypeId);
                    }
                }
            }
        }
        return false;
    }

    /**
     * Same lookup as getDeviceOptions, returning the owning service's names for the device and
     * connection type, or null when the id is unresolved.
     */
    public static String[] getOptionNames(int deviceId, int connectionTypeId)
    {
        if (AppConfig.dataGateways != null)
        {
            List<Integer> hardwareIds = HardwareRegistry.getLocationHardwareIds();
            String hardwareName = DeviceUtils.getHardwareName();

            for(ControlService service : AppConfig.dataGateways)
            {
                for (int resolvedId : service.resolveCodes(hardwareIds, hardwareName))
                {
                    if(resolvedId == deviceId)
                    {
                        return service.getNames(deviceId, connectionTypeId);
                    }
                }
            }
        }
        return null;
    }

    /**
     * A device counts as known only when some service resolves its id and reports it enabled; an
     * unresolved id gives false.
     */
    public static boolean isKnownDevice(int deviceId)
    {
        if (AppConfig.dataGateways != null)
        {
            List<Integer> hardwareIds = HardwareRegistry.getLocationHardwareIds();
            String hardwareName = DeviceUtils.getHardwareName();

            for(ControlService service : AppConfig.dataGateways)
            {
                for (int resolvedId : service.resolveCodes(hardwareIds, hardwareName))
                {
                    if(resolvedId == deviceId)
                    {
                        return service.isEnabled(deviceId);
                    }
                }
            }
        }
        
        return false;
    }
    
    /**
     * True when the saved scanner is enabled in its service but not reported connected, so it is
     * configured yet currently unusable.
     */
    public static boolean needsScannerSetup()
    {
        return isScannerKnown() && !isScannerUsable();
    }

    public static boolean isScannerKnown()
    {
        // With no saved id this looks up -1, which is false unless some service resolves -1.
        return isKnownDevice(PrefHelper.getInt("scanner_device_id", -1));
    }

    /**
     * Uses the owning service's isConnected, so usable means currently connected rather than
     * merely enabled.
     */
    public static boolean isUsableDevice(int deviceId)
    {
        if (AppConfig.dataGateways != null)
        {
            List<Integer> hardwareIds = HardwareRegistry.getLocationHardwareIds();
            String hardwareName = DeviceUtils.getHardwareName();

            for(ControlService service : AppConfig.dataGateways)
            {
                for (int resolvedId : service.resolveCodes(hardwareIds, hardwareName))
                {
                    if(resolvedId == deviceId)
                    {
                        return service.isConnected(deviceId);
                    }
                }
            }
        }

        return false;
    }

    public static boolean isScannerUsable()
    {
        return isUsableDevice(PrefHelper.getInt("scanner_device_id", -1));
    }

    /**
     * Builds a session for the saved scanner. Returns null when the id or connection type is
     * unset, when the connection type is supported but the address is still the default "0", or
     * when no service resolves the id.
     */
    public static ControlSession getScanner(Context context, ControlCallback callback)
    {
        int deviceId = PrefHelper.getInt("scanner_device_id", -1);
        int connectionTypeId = PrefHelper.getInt("scanner_connection_type_id", -1);
        // The default is "0" rather than null, so the address check below can call equals without
        // throwing on a missing key.
        String address = PrefHelper.getString("scanner_address", "0");

        PosLogger.logConfigWithTag(logTag, "getScanner: " + deviceId + " / " + connectionTypeId + " / " + address);

        // if deviceId or connectionType not set, not configured
        if (deviceId == -1 || connectionTypeId == -1)
        {
            return null;
        }

        // if the connection type needs an address and none is set, not configured
        if (supportsConnectionType(deviceId, connectionTypeId) && address.equals("0"))
        {
            return null;
        }

        if (AppConfig.dataGateways != null)
        {
            List<Integer> hardwareIds = HardwareRegistry.getLocationHardwareIds();
            String hardwareName = DeviceUtils.getHardwareName();

            for(ControlService service : AppConfig.dataGateways)
            {
                for (int resolvedId : service.resolveCodes(hardwareIds, hardwareName))
                {
                    if(resolvedId == deviceId)
                    {
                        // The callback is passed to the service along with the session parameters;
                        // this class keeps no reference to the returned session.
                        return service.createSession(context, deviceId, connectionTypeId, address, callback);
                    }
                }
            }
        }

        return null;
    }

    /**
     * Passing -1 clears the cached name and model. For any other id the fields change only when a
     * service resolves that id; otherwise, including when there are no gateways, the previous
     * values remain.
     */
    public static void setCurrentDevice(int deviceId)
    {
        if (deviceId == -1)
        {
            ScannerManager.deviceName = null;
            ScannerManager.deviceModel = null;
        }
        else if (AppConfig.dataGateways != null)
        {
            List<Integer> hardwareIds = HardwareRegistry.getLocationHardwareIds();
            String hardwareName = DeviceUtils.getHardwareName();

            for(ControlService service : AppConfig.dataGateways)
            {
                for (int resolvedId : service.resolveCodes(hardwareIds, hardwareName))
                {
                    if(resolvedId == deviceId)
                    {
                        ScannerManager.deviceName = service.getVersion(deviceId);
                        ScannerManager.deviceModel = service.getSerialNumber(deviceId);
                        return;
                    }
                }
            }
        }
    }
    
    /**
     * Call after changing scanner_device_id so that matchesScanner compares against the newly
     * saved device.
     */
    public static void refreshCurrentDevice()
    {
        int deviceId = PrefHelper.getInt("scanner_device_id", -1);
        setCurrentDevice(deviceId);
    }

    public static boolean matchesScanner(String name, String model)
    {
        // Case-insensitive on both fields. Null arguments give false, and so does a null cached
        // value, since equalsIgnoreCase returns false for null.
        return name != null && name.equalsIgnoreCase(deviceName) && model != null && model.equalsIgnoreCase(deviceModel);
    }

    /**
     * Returns the registration data that the owning service builds for the saved scanner, or null
     * when the scanner is unset or unresolved.
     */
    public static RegisterHardwareDto getSavedRegisterHardware()
    {
        int deviceId = PrefHelper.getInt("scanner_device_id", -1);
        int connectionTypeId = PrefHelper.getInt("scanner_connection_type_id", -1);
        // Unlike getScanner, the address defaults to null here, so an unsaved address reaches
        // registerHardware as null.
        String address = PrefHelper.getString("scanner_address", null);

        // if deviceId or connectionType not set, not configured
        if (deviceId == -1 || connectionTypeId == -1)
        {
            return null;
        }

        if (AppConfig.dataGateways != null)
        {
            List<Integer> hardwareIds = HardwareRegistry.getLocationHardwareIds();
            String hardwareName = DeviceUtils.getHardwareName();

            for(ControlService service : AppConfig.dataGateways)
            {
                for (int resolvedId : service.resolveCodes(hardwareIds, hardwareName))
                {
                    if(resolvedId == deviceId)
                    {
                        return service.registerHardware(deviceId, connectionTypeId, address);
                    }
                }
            }
        }

        return null;
    }

    /**
     * Removes all three scanner keys so that later reads fall back to their defaults: -1 for both
     * ids, and whatever address default the caller passes.
     */
    public static void clearScannerPrefs()
    {
        PrefHelper.remove("scanner_device_id");
        PrefHelper.remove("scanner_connection_type_id");
        PrefHelper.remove("scanner_address");
    }

    /**
     * Returns false only for non-scanner hardware. A scanner whose device id is not available is
     * skipped but still returns true.
     */
    public static boolean applyHardware(RegisterHardwareDto hardware)
    {
        if (hardware.getHardwareType() != HardwareType.Scanner)
        {
            return false;
        }

        SupportedHardware supportedHardware = hardware.getSupportedHardware();
        ConnectionType connectionType = hardware.getConnectionType();
        String address = hardware.getAddress();

        // Make sure that the device exists in the app before saving the value
        if (isDeviceInFlavor(supportedHardware.id))
        {
            // Clearing first means a connection type rejected below stays unset instead of keeping
            // the previous device's value, so getScanner returns null until a valid type is saved.
            clearScannerPrefs();

            PrefHelper.setInt("scanner_device_id", supportedHardware.id);
            AuditLogger.logDebug(logTag, AuditEvent.Generic, "Updated scanner deviceId: " + supportedHardware.id);

            // Make sure the connection type exists for this device before saving the value
            if (isConnectionTypeInFlavor(supportedHardware.id, connectionType.id))
            {
                PrefHelper.setInt("scanner_connection_type_id", connectionType.id);
                AuditLogger.logDebug(logTag, AuditEvent.Generic, "Updated scanner connectionTypeId: " + connectionType.id);
            }

            // The address is saved even when the connection type was rejected.
            PrefHelper.setString("scanner_address", address);
            AuditLogger.logDebug(logTag, AuditEvent.Generic, "Updated scanner address: " + address);

            // Runs after the prefs are written so the cached name and model follow the new device
            // id.
            ScannerManager.refreshCurrentDevice();
        }
        else
        {
            AuditLogger.logDebug(logTag, AuditEvent.Generic, "Scanner deviceId " + supportedHardware.id + " not included in flavor - skipping");
        }
        return true;
    }

    /**
     * Linear scan of getDeviceIds, which repeats the full gateway resolution on each call.
     */
    private static boolean isDeviceInFlavor(int deviceId)
    {
        int[] deviceIds = ScannerManager.getDeviceIds();
        if (deviceIds == null)
        {
            return false;
        }

        for (int id : deviceIds)
        {
            if (id == deviceId)
            {
                return true;
            }
        }
        return false;
    }

    private static boolean isConnectionTypeInFlavor(int deviceId, int connectionTypeId)
    {
        // Null here means no service resolves deviceId, which counts as not available.
        int[] connectionTypeIds = ScannerManager.getDeviceOptions(deviceId);
        if (connectionTypeIds == null)
        {
            return false;
        }

        for (int id : connectionTypeIds)
        {
            if (id == connectionTypeId)
            {
                return true;
            }
        }
        return false;
    }
}
