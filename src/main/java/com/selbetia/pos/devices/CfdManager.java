/*
 * Resolves the HardwareType.CustomerFacingDisplay device through the plugins in
 * AppConfig.reportSinks and keeps the chosen device in three preferences: cfd_device_id,
 * cfd_connection_type_id and cfd_address. Every lookup asks each plugin for the device ids it
 * resolves from the location's hardware id list and this device's hardware name, and the first
 * plugin that lists the wanted id gives the answer. saveCfdHardware writes the preferences, and
 * getCfdHardware and createCfd read them back. displayMessage keeps one session in a static field,
 * which closeCfd and clearCfdPrefs drop, so a changed selection takes effect on the next message.
 */
package com.selbetia.pos.devices;

import android.content.Context;

import com.selbetia.pos.AppConfig;
import com.selbetia.pos.audits.constants.enums.AuditEvent;
import com.selbetia.pos.audits.logging.AuditLogger;
import com.selbetia.pos.library.services.setup.SetupCallback;
import com.selbetia.pos.library.services.setup.SetupService;
import com.selbetia.pos.library.services.setup.SetupSession;
import com.selbetia.pos.library.utils.DeviceUtils;
import com.selbetia.pos.library.utils.PosLogger;
import com.selbetia.pos.library.webservices.enums.ConnectionType;
import com.selbetia.pos.library.webservices.enums.HardwareType;
import com.selbetia.pos.library.webservices.enums.SupportedHardware;
import com.selbetia.pos.library.webservices.transferobjects.RegisterHardwareDto;
import com.selbetia.pos.receipt.PrefHelper;

import java.util.ArrayList;
import java.util.List;

public class CfdManager {

    private static final String TAG = CfdManager.class.getName();

    /**
     * Session shared by every displayMessage call; it is null until the first message creates one
     * and becomes null again after closeCfd.
     */
    private static SetupSession cfdSession;

    /** CUSTOM CFD **/

    public static int[] getAllowedDeviceIds() {
        // Ids from all plugins are joined in plugin order, so an id listed by two plugins appears
        // twice; with no plugins the result is an empty array, not null.
        List<Integer> availableIds = new ArrayList<>();

        if (AppConfig.reportSinks != null) {
            // The location ids and the hardware name are read again on each call, so the plugins
            // always resolve against the current preferences.
            List<Integer> hardwareIds = HardwareRegistry.getLocationHardwareIds();
            String salesPosName = DeviceUtils.getHardwareName();

            for (SetupService reportSink: AppConfig.reportSinks) {
                int[] ids = reportSink.resolveCodes(hardwareIds, salesPosName);
                for (int id: ids) {
                    availableIds.add(id);
                }
            }
        }

        int[] idsArray = new int[availableIds.size()];
        for (int i=0; i<idsArray.length; i++) {
            idsArray[i] = availableIds.get(i);
        }

        return idsArray;
    }

    /**
     * Returns the connection type ids of the first plugin whose resolved ids include deviceId, or
     * null when no plugin lists it or none are configured.
     */
    public static int[] getConnectionTypeIds(int deviceId) {
        // Check each configured CFD plugin
        if (AppConfig.reportSinks != null) {
            List<Integer> hardwareIds = HardwareRegistry.getLocationHardwareIds();
            String salesPosName = DeviceUtils.getHardwareName();
            for (SetupService reportSink: AppConfig.reportSinks) {
                int[] ids = reportSink.resolveCodes(hardwareIds, salesPosName);
                for (int id: ids) {
                    if (id == deviceId) {
                        return reportSink.getCodes(id);
                    }
                }
            }
        }

        return null;
    }

    /**
     * False when no plugin lists deviceId; otherwise the isSupported answer of the first plugin
     * that lists it is returned and later plugins are not asked.
     */
    public static boolean isConnectionTypeAllowed(int deviceId, int connectionTypeId) {
        boolean allowed = false;

        if (AppConfig.reportSinks != null) {
            List<Integer> hardwareIds = HardwareRegistry.getLocationHardwareIds();
            String salesPosName = DeviceUtils.getHardwareName();
            for (SetupService reportSink: AppConfig.reportSinks) {
                int[] ids = reportSink.resolveCodes(hardwareIds, salesPosName);
                for (int id: ids) {
                    if (id == deviceId) {
                        return reportSink.isSupported(id, connectionTypeId);
                    }
                }
            }
        }

        return allowed;
    }

    /**
     * Returns the address choices of the first plugin that lists deviceId, or null when none does.
     */
    public static String[] getCfdAddresses(int deviceId, int connectionTypeId) {
        if (AppConfig.reportSinks != null) {
            List<Integer> hardwareIds = HardwareRegistry.getLocationHardwareIds();
            String salesPosName = DeviceUtils.getHardwareName();
            for (SetupService reportSink: AppConfig.reportSinks) {
                int[] ids = reportSink.resolveCodes(hardwareIds, salesPosName);
                for (int id: ids) {
                    if (id == deviceId) {
                        return reportSink.getNames(id, connectionTypeId);
                    }
                }
            }
        }

        return null;
    }

    public static SetupSession createCfd(Context context, SetupCallback callback) {
        SetupSession setupSession = null;
        // An unset preference reads as -1 for each id and as "0" for the address.
        int deviceId = PrefHelper.getInt("cfd_device_id", -1);
        int connectionTypeId = PrefHelper.getInt("cfd_connection_type_id", -1);
        String address = PrefHelper.getString("cfd_address", "0");

        PosLogger.logConfigWithTag(TAG, "getCfd: " + deviceId + " / " + connectionTypeId + " / " + address);
        // Both ids must be stored; after that a session is built unless the pair is allowed and
        // the address is still "0". Example: device 3 with connection 2, allowed, and address "0"
        // gives null, while the same pair with any other address reaches the plugin.
        if (deviceId != -1 && connectionTypeId != -1 && (isConnectionTypeAllowed(deviceId, connectionTypeId) == false || address.equals("0") == false)) {
            if (AppConfig.reportSinks != null) {
                List<Integer> hardwareIds = HardwareRegistry.getLocationHardwareIds();
                String salesPosName = DeviceUtils.getHardwareName();
                for (SetupService reportSink : AppConfig.reportSinks) {
                    int[] ids = reportSink.resolveCodes(hardwareIds, salesPosName);
                    for (int id : ids) {
                        if (id == deviceId) {
                            // The first plugin that lists the stored device builds the session
                            // with the stored connection and address, and its result, possibly
                            // null, is returned as is.
                            return reportSink.createSession(context, deviceId, connectionTypeId, address, callback);
                        }
                    }
                }
            }
        }

        return setupSession;
    }

    /**
     * Stops the session kept by displayMessage, if one is open.
     */
    public static void closeCfd(Context context) {
        if (cfdSession != null) {
            cfdSession.stop();
            cfdSession = null;
        }
    }

    /*** DISPLAY MESSAGE ***/

    public static void displayMessage(Context context, String message) {
        // Lines that are not given are passed on as null.
        displayMessage(context, message, null, null);
    }

    public static void displayMessage(Context context, String line1, String line2) {
        displayMessage(context, line1, line2, null);
    }

    /**
     * The session is obtained through createCfd once and kept until closeCfd, so nothing is shown
     * while createCfd returns null.
     */
    public static void displayMessage(Context context, String line1, String line2, String line3) {
        // Created lazily with no callback; when createCfd returns null, the next call tries again.
        if (cfdSession == null) {
            cfdSession = createCfd(context, null);
        }
        if (cfdSession != null) {
            cfdSession.configure(line1, line2, line3);
        }
    }

    /**
     * CFD HARDWARE
     **/

    public static RegisterHardwareDto getCfdHardware() {
        RegisterHardwareDto hardwareDto = null;
        int deviceId = PrefHelper.getInt("cfd_device_id", -1);
        int connectionTypeId = PrefHelper.getInt("cfd_connection_type_id", -1);
        // The address defaults to null here, unlike the "0" used by createCfd, so the plugin
        // receives null when no address was saved.
        String address = PrefHelper.getString("cfd_address", null);

        // Both ids must be stored; otherwise the result is null, which
        // HardwareRegistry.getAllHardware takes to mean that no display is configured.
        if (deviceId != -1 && connectionTypeId != -1 && AppConfig.reportSinks != null) {
            List<Integer> hardwareIds = HardwareRegistry.getLocationHardwareIds();
            String salesPosName = DeviceUtils.getHardwareName();
            for (SetupService reportSink: AppConfig.reportSinks) {
                int[] ids = reportSink.resolveCodes(hardwareIds, salesPosName);
                for (int id: ids) {
                    if (id == deviceId) {
                        return reportSink.registerHardware(deviceId, connectionTypeId, address);
                    }
                }
            }
        }

        return hardwareDto;
    }

    public static void clearCfdPrefs() {
        // Closing first drops the cached session, so the next displayMessage rebuilds it from the
        // new preferences; closeCfd does not use its context, so null is passed.
        closeCfd(null);
        PrefHelper.remove("cfd_device_id");
        PrefHelper.remove("cfd_connection_type_id");
        PrefHelper.remove("cfd_address");
    }

    /**
     * Returns true for every CustomerFacingDisplay dto, even when its device is skipped; any other
     * type returns false and changes nothing.
     */
    public static boolean saveCfdHardware(RegisterHardwareDto hardwareDto) {
        boolean success = false;
        if (hardwareDto.getHardwareType() == HardwareType.CustomerFacingDisplay) {
            success = true;
            SupportedHardware hardware = hardwareDto.getSupportedHardware();
            ConnectionType connectionType = hardwareDto.getConnectionType();
            String address = hardwareDto.getAddress();

            if (isDeviceAllowed(hardware.id)) {
                // Clearing first removes a stale connection type, which would otherwise survive
                // when the new one is unsupported, and it also closes the open session.
                clearCfdPrefs();

                PrefHelper.setInt("cfd_device_id", hardware.id);
                AuditLogger.logDebug(TAG, AuditEvent.Generic, "Updated CFD deviceId: " + hardware.id);

                // An unsupported connection type is left unset, so getCfdHardware and createCfd
                // read -1 and treat the display as unconfigured, even though the device id and
                // address are stored.
                if (isConnectionTypeSupported(hardware.id, connectionType.id)) {
                    PrefHelper.setInt("cfd_connection_type_id", connectionType.id);
                    AuditLogger.logDebug(TAG, AuditEvent.Generic, "Updated CFD connectionTypeId: " + connectionType.id);
                }
                PrefHelper.setString("cfd_address", address);
                AuditLogger.logDebug(TAG, AuditEvent.Generic, "Updated CFD address: " + address);
            }
            else {
                AuditLogger.logDebug(TAG, AuditEvent.Generic, "CFD deviceId " + hardware.id + " not included in flavor - skipping");
            }
        }

        return success;
    }

    /**
     * Linear scan over getAllowedDeviceIds; duplicates in that array do not change the result.
     */
    private static boolean isDeviceAllowed(int deviceId) {
        boolean allowed = false;

        int[] ids = getAllowedDeviceIds();
        if (ids != null) {
            for (int i: ids) {
                if (i == deviceId) {
                    allowed = true;
                    break;
                }
            }
        }

        return allowed;
    }

    /**
     * True only when the first plugin that lists deviceId includes connectionTypeId among its
     * codes; a null list gives false.
     */
    private static boolean isConnectionTypeSupported(int deviceId, int connectionTypeId) {
        boolean allowed = false;

        int[] ids = getConnectionTypeIds(deviceId);
        if (ids != null) {
            for (int i: ids) {
                if (i == connectionTypeId) {
                    allowed = true;
                    break;
                }
            }
        }

        return allowed;
    }
}
