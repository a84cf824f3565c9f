/*
 * Keeps the accessory display's saved connection settings in preferences and turns them into
 * either a display controller or a hardware transfer object. saveHardware writes the connection
 * type and address keys, and createDisplay and getSavedHardware read the same two keys back, both
 * only when AppConfig.defaultAccountKey is non-empty. clearSettings removes both keys, and
 * saveHardware calls it first so each save starts from an empty state.
 */
package com.selbetia.pos.devices;

import android.text.TextUtils;

import com.selbetia.pos.AppConfig;
import com.selbetia.pos.audits.logging.AuditLogger;
import com.selbetia.pos.audits.constants.enums.AuditEvent;
import com.selbetia.pos.library.webservices.enums.ConnectionType;
import com.selbetia.pos.library.webservices.enums.HardwareType;
import com.selbetia.pos.library.webservices.enums.SupportedHardware;
import com.selbetia.pos.library.webservices.transferobjects.RegisterHardwareDto;
import com.selbetia.pos.receipt.PrefHelper;
import com.selbetia.pos.ui.activity.accessorydisplay.AccessoryDisplayController;
import com.selbetia.pos.ui.activity.accessorydisplay.AccessoryDisplayController.AccessoryDisplayCallbacks;

public class AccessoryDisplayConfig {

    private static final String TAG = AccessoryDisplayConfig.class.getName();

    /**
     * Bluetooth is the only connection type offered for this display, and it is also the only type
     * saveHardware will persist.
     */
    public static int[] getConnectionTypeIds() {
        return new int[]{ConnectionType.Bluetooth.id};
    }

    /**
     * Returns null unless an account key is set and a usable address is stored; when the type key
     * is absent, the connection type falls back to the Bluetooth id.
     */
    public static AccessoryDisplayController createDisplay(AccessoryDisplayCallbacks callbacks) {
        AccessoryDisplayController display = null;
        if (!TextUtils.isEmpty(AppConfig.defaultAccountKey)) {
            int connectionTypeId = PrefHelper.getInt("register_accessorydisplay_connection_type_id", ConnectionType.Bluetooth.id);
            String address = PrefHelper.getString("register_accessorydisplay_address", "0");
            // The "0" default marks a missing address, and the pattern check rejects anything else
            // that is not a MAC, so "01:23:45:67:89:0A" yields a controller while "0" or "abc"
            // yields null.
            if (!TextUtils.isEmpty(address) && !address.equals("0") && isValidAddress(address)) {
                display = new AccessoryDisplayController(connectionTypeId, address, callbacks);
            }
        }

        return display;
    }

    /**
     * Accepts six two-digit hex groups separated by ':' or '-', in either letter case; each
     * separator is matched on its own, so mixed forms such as "01-23:45-67:89-0A" also pass.
     */
    private static boolean isValidAddress(String address) {
        return address.matches("^([0-9A-Fa-f]{2}[:-]){5}([0-9A-Fa-f]{2})$");
    }

    /**
     * Unlike createDisplay, the address is only checked for being non-empty, not against the MAC
     * pattern, so the object carries whatever was stored.
     */
    public static RegisterHardwareDto getSavedHardware() {
        RegisterHardwareDto hardware = null;
        if (!TextUtils.isEmpty(AppConfig.defaultAccountKey)) {
            ConnectionType connectionType = ConnectionType.fromId(PrefHelper.getInt("register_accessorydisplay_connection_type_id", ConnectionType.Bluetooth.id));
            String address = PrefHelper.getString("register_accessorydisplay_address", null);

            if (!TextUtils.isEmpty(address)) {
                hardware = new RegisterHardwareDto();
                hardware.setHardwareType(HardwareType.AccessoryDisplay);
                hardware.setSupportedHardware(SupportedHardware.Register);
                hardware.setConnectionType(connectionType);
                hardware.setAddress(address);
            }
        }

        return hardware;
    }

    public static void clearSettings() {
        PrefHelper.remove("register_accessorydisplay_connection_type_id");
        PrefHelper.remove("register_accessorydisplay_address");
    }

    /**
     * Returns false and leaves preferences untouched for any hardware type other than
     * AccessoryDisplay.
     */
    public static boolean saveHardware(RegisterHardwareDto hardware) {
        HardwareType hardwareType = hardware.getHardwareType();

        if (hardwareType != HardwareType.AccessoryDisplay) {
            return false;
        }

        // Clearing first means a non-Bluetooth connection type leaves the type key absent, so
        // later reads fall back to the Bluetooth id rather than an older saved value.
        clearSettings();

        ConnectionType connectionType = hardware.getConnectionType();
        String address = hardware.getAddress();

        if (isBluetooth(connectionType)) {
            PrefHelper.setInt("register_accessorydisplay_connection_type_id", connectionType.id);
            AuditLogger.logDebug(TAG, AuditEvent.Generic, "Updated Accessory Display connection type: " + connectionType.id);
        } else {
            AuditLogger.logDebug(TAG, AuditEvent.Generic, "Accessory Display connection type not provided");
        }

        // The address is stored as given with no format check; createDisplay applies the MAC
        // pattern when it reads the address back.
        PrefHelper.setString("register_accessorydisplay_address", address);
        AuditLogger.logDebug(TAG, AuditEvent.Generic, "Updated Accessory Display address: " + address);

        return true;
    }

    private static boolean isBluetooth(ConnectionType connectionType) {
        return connectionType == ConnectionType.Bluetooth;
    }
}
