/*
 * Resolves which card reader devices and connection types the current location and device hardware
 * support, and stores or restores the chosen reader in preferences. Each lookup rebuilds the
 * location hardware ids and the hardware name, then walks AppConfig.fallbackTerminals and asks
 * each HardwareService which device ids it resolves to. The first service that lists the requested
 * device id answers the query, builds the session or builds the transfer object. saveHardware
 * checks a device against these lookups before writing the cardreader keys, and getCardReader and
 * getRegisterHardware read those keys back. When fallbackTerminals is null, no device is supported
 * and the lookups return an empty array, null or false.
 */
package com.selbetia.pos.devices;

import android.content.Context;

import com.selbetia.pos.AppConfig;
import com.selbetia.pos.audits.logging.AuditLogger;
import com.selbetia.pos.audits.constants.enums.AuditEvent;
import com.selbetia.pos.library.services.hardware.HardwareCallback;
import com.selbetia.pos.library.services.hardware.HardwareService;
import com.selbetia.pos.library.services.hardware.HardwareSession;
import com.selbetia.pos.library.utils.DeviceUtils;
import com.selbetia.pos.library.utils.PosLogger;
import com.selbetia.pos.library.webservices.enums.ConnectionType;
import com.selbetia.pos.library.webservices.enums.HardwareType;
import com.selbetia.pos.library.webservices.enums.SupportedHardware;
import com.selbetia.pos.library.webservices.transferobjects.RegisterHardwareDto;
import com.selbetia.pos.receipt.PrefHelper;

import java.util.ArrayList;
import java.util.List;

public class CardReaderConfig {

    /* ---------------------------------------------------------------------------------------------------------- */
    /* - Variables                                                                                              - */
    /* ---------------------------------------------------------------------------------------------------------- */

    private static final String TAG = CardReaderConfig.class.getName();

    /**
     * Concatenates the ids resolved by every terminal in list order, keeping duplicates, so two
     * services that both resolve 5 give [5, 5]. The result is empty rather than null when there
     * are no terminals.
     */
    public static int[] getSupportedDeviceIds() {
        List<Integer> deviceIds = new ArrayList<>();

        if (AppConfig.fallbackTerminals != null) {
            List<Integer> locationHardwareIds = HardwareRegistry.getLocationHardwareIds();
            String hardwareName = DeviceUtils.getHardwareName();
            for (HardwareService terminal : AppConfig.fallbackTerminals) {
                int[] resolvedDeviceIds = terminal.resolveCodes(locationHardwareIds, hardwareName);
                for (int id : resolvedDeviceIds) {
                    deviceIds.add(id);
                }
            }
        }

        int[] accessoryDeviceIds = new int[deviceIds.size()];
        for (int x = 0; x < accessoryDeviceIds.length; x++) {
            accessoryDeviceIds[x] = deviceIds.get(x);
        }

        return accessoryDeviceIds;
    }

    /**
     * Returns the connection type codes from the first terminal whose resolved ids include
     * deviceId, or null when no terminal claims it; once a match is found, later terminals are not
     * consulted.
     */
    public static int[] getConnectionTypeIds(int deviceId) {
        if (AppConfig.fallbackTerminals != null) {
            List<Integer> locationHardwareIds = HardwareRegistry.getLocationHardwareIds();
            String hardwareName = DeviceUtils.getHardwareName();
            for (HardwareService terminal : AppConfig.fallbackTerminals) {
                int[] resolvedDeviceIds = terminal.resolveCodes(locationHardwareIds, hardwareName);
                for (int resolveDeviceId : resolvedDeviceIds) {
                    if (resolveDeviceId == deviceId) {
                        return terminal.getCodes(resolveDeviceId);
                    }
                }
            }
        }

        return null;
    }

    /**
     * Uses the same first-match search as getConnectionTypeIds, but asks the matching terminal
     * whether this particular connection type is supported; returns false when no terminal claims
     * the device.
     */
    public static boolean isConnectionValid(int deviceId, int connectionTypeId) {
        boolean valid = false;

        if (AppConfig.fallbackTerminals != null) {
            List<Integer> locationHardwareIds = HardwareRegistry.getLocationHardwareIds();
            String hardwareName = DeviceUtils.getHardwareName();
            for (HardwareService terminal : AppConfig.fallbackTerminals) {
                int[] resolvedDeviceIds = terminal.resolveCodes(locationHardwareIds, hardwareName);
                for (int resolveDeviceId : resolvedDeviceIds) {
                    if (resolveDeviceId == deviceId) {
                        return terminal.isSupported(resolveDeviceId, connectionTypeId);
                    }
                }
            }
        }

        return valid;
    }

    /**
     * Reads the four saved keys, with -1 and "0" as the not-set markers, and returns a session
     * only when a terminal claims the saved device id.
     */
    public static HardwareSession getCardReader(Context context, HardwareCallback callbacks) {
        int deviceId = PrefHelper.getInt("cardreader_device_id", -1);
        int connectionTypeId = PrefHelper.getInt("cardreader_connection_type_id", -1);
        String host = PrefHelper.getString("cardreader_host", "0");
        int port = PrefHelper.getInt("cardreader_port", -1);

        PosLogger.logConfigWithTag (
            TAG,
            "getCardReader: " + deviceId + " / " + connectionTypeId + " / " + host + " / " + port
        );

        // A valid connection still needs a host to be set
        if (deviceId == -1 || connectionTypeId == -1 || (isConnectionValid(deviceId, connectionTypeId) && host.equals("0"))) {
            // Returns null when the device or connection type was never saved, or when the pair is
            // valid but no host was saved; for example, device 3 with connection 2 and host "0"
            // ends here if a terminal supports 3 with 2.
            return null;
        }

        if (AppConfig.fallbackTerminals != null) {
            List<Integer> locationHardwareIds = HardwareRegistry.getLocationHardwareIds();
            String hardwareName = DeviceUtils.getHardwareName();
            // The first terminal whose resolved ids contain the saved device creates the session,
            // using the saved connection values and the caller's callbacks.
            for (HardwareService terminal : AppConfig.fallbackTerminals) {
                int[] deviceIds = terminal.resolveCodes(locationHardwareIds, hardwareName);
                for (int id : deviceIds) {
                    if (id == deviceId) {
                        return terminal.createSession(context, deviceId, connectionTypeId, host, port, callbacks);
                    }
                }
            }
        }

        return null;
    }

    /**
     * Returns null when no device id is saved or no terminal claims it; otherwise the matching
     * terminal builds the object from the saved values, and an unset host or port is passed
     * through as null or -1.
     */
    public static RegisterHardwareDto getRegisterHardware() {
        RegisterHardwareDto hardwareDTO = null;

        int deviceId = PrefHelper.getInt("cardreader_device_id", -1);
        int connectionTypeId = PrefHelper.getInt("cardreader_connection_type_id", -1);
        String host = PrefHelper.getString("cardreader_host", null);
        int port = PrefHelper.getInt("cardreader_port", -1);

        if (deviceId == -1) {
            return hardwareDTO;
        }

        if (AppConfig.fallbackTerminals != null) {
            List<Integer> locationHardwareIds = HardwareRegistry.getLocationHardwareIds();
            String hardwareName = DeviceUtils.getHardwareName();
            for (HardwareService terminal : AppConfig.fallbackTerminals) {
                int[] deviceIds = terminal.resolveCodes(locationHardwareIds, hardwareName);
                for (int id : deviceIds) {
                    if (id == deviceId) {
                        return terminal.registerHardware(deviceId, connectionTypeId, host, port);
                    }
                }
            }
        }

        return hardwareDTO;
    }

    public static void clearSettings() {

        PrefHelper.remove("cardreader_device_id");
        PrefHelper.remove("cardreader_connection_type_id");
        PrefHelper.remove("cardreader_host");
        PrefHelper.remove("cardreader_port");
    }

    /**
     * Accepts only CleartextCardReader objects and returns true once the device id is stored;
     * existing keys are not cleared first, so any key not written here keeps its earlier contents.
     */
    public static boolean saveHardware(RegisterHardwareDto hardwareDTO) {
        boolean saved = false;
        HardwareType hardwareType = hardwareDTO.getHardwareType();
        if (hardwareType == HardwareType.CleartextCardReader) {
            SupportedHardware supportedHardware = hardwareDTO.getSupportedHardware();
            ConnectionType connectionType = hardwareDTO.getConnectionType();
            String host = hardwareDTO.getAddress();
            String port = hardwareDTO.getPort();

            // A device id that no terminal resolves for this location is logged, and nothing is
            // written.
            if (isDeviceSupported(supportedHardware.id)) {
                PrefHelper.setInt("cardreader_device_id", supportedHardware.id);
                AuditLogger.logDebug(TAG, AuditEvent.Generic, "Updated cardreader deviceId: " + supportedHardware.id);

                // An unsupported connection type is skipped without a log entry, leaving any
                // earlier saved type in place, while host and port below are still written.
                if (isConnectionSupported(supportedHardware.id, connectionType.id)) {
                    PrefHelper.setInt("cardreader_connection_type_id", connectionType.id);
                    AuditLogger.logDebug(TAG, AuditEvent.Generic, "Updated cardreader connectionTypeId: " + connectionType.id);
                }
                PrefHelper.setString("cardreader_host", host);
                PrefHelper.setString("cardreader_port", port);
                saved = true;
            } else {
                AuditLogger.logDebug(TAG, AuditEvent.Generic, "Cardreader deviceId " + supportedHardware.id + " not in flavor - skipping");
            }
        }
        return saved;
    }

    /**
     * Linear scan over getSupportedDeviceIds, which rebuilds the full list on every call.
     */
    private static boolean isDeviceSupported(int deviceId) {
        boolean valid = false;
        int[] validIds = getSupportedDeviceIds();
        if (validIds != null) {
            for (int validId : validIds) {
                if (validId == deviceId) {
                    return true;
                }
            }
        }

        return valid;
    }

    /**
     * True only when the first terminal claiming deviceId lists connectionTypeId among its codes;
     * a null code array counts as unsupported.
     */
    private static boolean isConnectionSupported(int deviceId, int connectionTypeId) {
        boolean valid = false;
        int[] validIds = getConnectionTypeIds(deviceId);
        if (validIds != null) {
            for (int validId : validIds) {
                if (validId == connectionTypeId) {
                    return true;
                }
            }
        }

        return valid;
    }
}
