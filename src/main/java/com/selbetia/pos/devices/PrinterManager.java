/*
 * Resolves receipt and station printers through the plugins in AppConfig.dataInterceptors and
 * stores each printer's device id, connection type id and address under keys ending in a station
 * id, with -1 standing for the register printer. Every lookup asks each plugin for the device ids
 * it resolves from the location's hardware id list and this device's hardware name, and the first
 * plugin that lists the wanted id gives the answer. savePrinterHardware writes the keys for one
 * printer, and getPrinterHardware turns them back into a RegisterHardwareDto for HardwareRegistry.
 * getPrinter builds a live ReceiptPrinter from the same keys, and clearPrinterPrefs resets one
 * station.
 */
package com.selbetia.pos.devices;

import android.content.Context;

import com.selbetia.pos.AppConfig;
import com.selbetia.pos.audits.constants.enums.AuditEvent;
import com.selbetia.pos.audits.logging.AuditLogger;
import com.selbetia.pos.library.services.receipt.ReceiptCallback;
import com.selbetia.pos.library.services.receipt.ReceiptPrinter;
import com.selbetia.pos.library.services.receipt.ReceiptService;
import com.selbetia.pos.library.utils.DeviceUtils;
import com.selbetia.pos.library.utils.PosLogger;
import com.selbetia.pos.library.webservices.enums.ConnectionType;
import com.selbetia.pos.library.webservices.enums.HardwareType;
import com.selbetia.pos.library.webservices.enums.SupportedHardware;
import com.selbetia.pos.library.webservices.transferobjects.RegisterHardwareDto;
import com.selbetia.pos.receipt.PrefHelper;

import java.util.ArrayList;
import java.util.List;

public class PrinterManager {

    private static final String TAG = PrinterManager.class.getName();

    /** CUSTOM PRINTERS **/

    public static int[] getAllowedPrinterIds() {
        // Ids from all plugins are joined in plugin order; an id listed by two plugins appears
        // twice, and no plugins gives an empty array rather than null.
        List<Integer> availableIds = new ArrayList<>();

        if (AppConfig.dataInterceptors != null) {
            List<Integer> hardwareIds = HardwareRegistry.getLocationHardwareIds();
            String salesPosName = DeviceUtils.getHardwareName();

            for (ReceiptService dataInterceptor: AppConfig.dataInterceptors) {
                int[] ids = dataInterceptor.resolveCodes(hardwareIds, salesPosName);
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
     * Returns the connection type ids of the first plugin that lists printerDeviceId, or null when
     * none lists it.
     */
    public static int[] getPrinterConnectionIds(int printerDeviceId) {
        // Check each configured ReceiptPrinter plugin
        if (AppConfig.dataInterceptors != null) {
            List<Integer> hardwareIds = HardwareRegistry.getLocationHardwareIds();
            String salesPosName = DeviceUtils.getHardwareName();
            for (ReceiptService dataInterceptor: AppConfig.dataInterceptors) {
                int[] ids = dataInterceptor.resolveCodes(hardwareIds, salesPosName);
                for (int id: ids) {
                    if (id == printerDeviceId) {
                        return dataInterceptor.getCodes(id);
                    }
                }
            }
        }

        return null;
    }

    /**
     * False when no plugin lists the device; otherwise only the first plugin that lists it is
     * asked.
     */
    public static boolean isPrinterConnectionAllowed(int printerDeviceId, int connectionTypeId) {
        boolean allowed = false;

        if (AppConfig.dataInterceptors != null) {
            List<Integer> hardwareIds = HardwareRegistry.getLocationHardwareIds();
            String salesPosName = DeviceUtils.getHardwareName();
            for (ReceiptService dataInterceptor: AppConfig.dataInterceptors) {
                int[] ids = dataInterceptor.resolveCodes(hardwareIds, salesPosName);
                for (int id: ids) {
                    if (id == printerDeviceId) {
                        return dataInterceptor.isSupported(id, connectionTypeId);
                    }
                }
            }
        }

        return allowed;
    }

    /**
     * Returns the address choices of the first plugin that lists the device, or null.
     */
    public static String[] getPrinterAddresses(int printerDeviceId, int connectionTypeId) {
        if (AppConfig.dataInterceptors != null) {
            List<Integer> hardwareIds = HardwareRegistry.getLocationHardwareIds();
            String salesPosName = DeviceUtils.getHardwareName();
            for (ReceiptService dataInterceptor: AppConfig.dataInterceptors) {
                int[] ids = dataInterceptor.resolveCodes(hardwareIds, salesPosName);
                for (int id: ids) {
                    if (id == printerDeviceId) {
                        return dataInterceptor.getNames(id, connectionTypeId);
                    }
                }
            }
        }

        return null;
    }

    /**
     * Unlike the connection checks, this asks the plugin's isAvailable about the device itself; it
     * gives false when no plugin lists the device.
     */
    public static boolean isPrinterAllowed(int printerDeviceId) {
        boolean isAllowed = false;

        if (AppConfig.dataInterceptors != null) {
            List<Integer> hardwareIds = HardwareRegistry.getLocationHardwareIds();
            String salesPosName = DeviceUtils.getHardwareName();
            for (ReceiptService dataInterceptor: AppConfig.dataInterceptors) {
                int[] ids = dataInterceptor.resolveCodes(hardwareIds, salesPosName);
                for (int id: ids) {
                    if (id == printerDeviceId) {
                        return dataInterceptor.isAvailable(id);
                    }
                }
            }
        }

        return isAllowed;
    }

    public static boolean hasPrinters() {
        // True when at least one plugin is configured, whether or not any printer is saved.
        return (AppConfig.dataInterceptors != null && AppConfig.dataInterceptors.length > 0);
    }

    /** REGISTER PRINTER **/

    public static boolean hasRegisterPrinter() {
        // Configured means both ids are stored under station -1; the address is not checked.
        return isPrinterConfigured(-1);
    }

    /** COMMON PRINTER LOGIC **/

    public static String printerDeviceIdKey(int stationId) {
        // Example: station 5 gives printer_deviceid_5 and the register gives printer_deviceid_-1;
        // the three key builders are shared by the save, read and clear paths, so all of them
        // change together.
        return ("printer_deviceid_" + String.valueOf(stationId));
    }

    public static String printerConnectionTypeIdKey(int stationId) {
        return ("printer_connectiontypeid_" + String.valueOf(stationId));
    }

    public static String printerAddressKey(int stationId) {
        return ("printer_address_" + String.valueOf(stationId));
    }

    public static ReceiptPrinter getRegisterPrinter(Context context, ReceiptCallback receiptCallback) {
        // The register printer is read from station -1 and built with isStation false.
        return getPrinter(context, -1, false, receiptCallback);
    }

    public static ReceiptPrinter getPrinter(Context context, int stationId, boolean isStation, ReceiptCallback receiptCallback) {
        ReceiptPrinter receiptPrinter = null;
        // Unset keys read as -1 for each id and as "0" for the address.
        int deviceId = PrefHelper.getInt(printerDeviceIdKey(stationId), -1);
        int connectionTypeId = PrefHelper.getInt(printerConnectionTypeIdKey(stationId), -1);
        String address = PrefHelper.getString(printerAddressKey(stationId), "0");

        PosLogger.logConfigWithTag(TAG, "getPrinter: " + deviceId + " / " + connectionTypeId + " / " + address);
        // Both ids must be stored; after that a printer is built unless the pair is allowed and
        // the address is still "0", in which case null is returned.
        if (deviceId != -1 && connectionTypeId != -1 && (isPrinterConnectionAllowed(deviceId, connectionTypeId) == false || address.equals("0") == false)) {
            if (AppConfig.dataInterceptors != null) {
                List<Integer> hardwareIds = HardwareRegistry.getLocationHardwareIds();
                String salesPosName = DeviceUtils.getHardwareName();
                for (ReceiptService dataInterceptor : AppConfig.dataInterceptors) {
                    int[] ids = dataInterceptor.resolveCodes(hardwareIds, salesPosName);
                    for (int id : ids) {
                        if (id == deviceId) {
                            // The first plugin that lists the device builds the printer; isStation
                            // and the callback are passed through unchanged.
                            return dataInterceptor.createPrinter(context, deviceId, connectionTypeId, address, isStation, receiptCallback);
                        }
                    }
                }
            }
        }

        return receiptPrinter;
    }

    public static RegisterHardwareDto getPrinterHardware(int stationId) {
        RegisterHardwareDto hardwareDto = null;
        int deviceId = PrefHelper.getInt(printerDeviceIdKey(stationId), -1);
        int connectionTypeId = PrefHelper.getInt(printerConnectionTypeIdKey(stationId), -1);
        String address = PrefHelper.getString(printerAddressKey(stationId), null);
        // The cash drawer flag is read for every station but used only for the register.
        boolean hasCashDrawerEnable = PrefHelper.getBoolean2("register_printer_cashdrawer_enable", false);
        // A stationId of -1 denotes the register printer
        boolean isStation = (stationId != -1);

        if (deviceId != -1 && connectionTypeId != -1) {
            if (AppConfig.dataInterceptors != null) {
                List<Integer> hardwareIds = HardwareRegistry.getLocationHardwareIds();
                String salesPosName = DeviceUtils.getHardwareName();
                for (ReceiptService dataInterceptor : AppConfig.dataInterceptors) {
                    int[] ids = dataInterceptor.resolveCodes(hardwareIds, salesPosName);
                    for (int id : ids) {
                        if (id == deviceId) {
                            // The plugin's dto is then stamped with the type this class uses:
                            // StationPrinter with its station id and the cash drawer off, or
                            // ReceiptPrinter with the saved flag, which is what
                            // savePrinterHardware and HardwareRegistry.saveAllHardware dispatch
                            // on.
                            hardwareDto = dataInterceptor.registerHardware(deviceId, connectionTypeId, address, isStation);
                            if (isStation) {
                                hardwareDto.setHardwareType(HardwareType.StationPrinter);
                                hardwareDto.setAccountLocationStationId(stationId);
                                hardwareDto.setCashDrawerEnabled(false);
                            }
                            else {
                                hardwareDto.setHardwareType(HardwareType.ReceiptPrinter);
                                hardwareDto.setCashDrawerEnabled(hasCashDrawerEnable);
                            }
                            return hardwareDto;
                        }
                    }
                }
            }
        }

        return hardwareDto;
    }

    /**
     * Removes one station's three keys; afterwards isPrinterConfigured is false for that station.
     */
    public static void clearPrinterPrefs(int stationId) {
        PrefHelper.remove(printerDeviceIdKey(stationId));
        PrefHelper.remove(printerConnectionTypeIdKey(stationId));
        PrefHelper.remove(printerAddressKey(stationId));

        // Also clear any hasCashDrawerEnable flag for the register printer
        if (stationId == -1) {
            PrefHelper.remove("register_printer_cashdrawer_enable");
        }
    }

    /**
     * Returns true for every ReceiptPrinter or StationPrinter dto, even when its device is
     * skipped; other types return false and change nothing.
     */
    public static boolean savePrinterHardware(RegisterHardwareDto hardwareDto) {
        boolean success = false;
        if (hardwareDto.getHardwareType() == HardwareType.ReceiptPrinter || hardwareDto.getHardwareType() == HardwareType.StationPrinter) {
            success = true;
            SupportedHardware hardware = hardwareDto.getSupportedHardware();
            ConnectionType connectionType = hardwareDto.getConnectionType();
            String address = hardwareDto.getAddress();
            // A missing cash drawer flag counts as false, and a missing station id counts as -1.
            boolean hasCashDrawerEnable = (hardwareDto.getCashDrawerEnabled() != null ? hardwareDto.getCashDrawerEnabled() : false);
            int stationId = (hardwareDto.getAccountLocationStationId() != null ? hardwareDto.getAccountLocationStationId() : -1);

            // The register printer is stored under stationId -1; a station printer is mapped
            // back to the plugin's non-station hardware for the matching device
            if (hardwareDto.getHardwareType() == HardwareType.ReceiptPrinter) {
                // A ReceiptPrinter always goes to -1, whatever station id the dto carries.
                stationId = -1;
            }
            else if (AppConfig.dataInterceptors != null) {
                List<Integer> hardwareIds = HardwareRegistry.getLocationHardwareIds();
                String salesPosName = DeviceUtils.getHardwareName();
                for (ReceiptService dataInterceptor : AppConfig.dataInterceptors) {
                    int[] ids = dataInterceptor.resolveCodes(hardwareIds, salesPosName);
                    for (int id : ids) {
                        // Each resolved id is asked for its station form, which is compared with
                        // the incoming supported hardware id; on a match, the non-station form
                        // supplies the hardware that is saved. The break leaves only the inner
                        // loop, so later plugins are still checked, now against the replaced id.
                        RegisterHardwareDto flatHardware = dataInterceptor.registerHardware(id, connectionType.id, address, true);
                        if (flatHardware.getSupportedHardware().id == hardware.id) {
                            flatHardware = dataInterceptor.registerHardware(id, connectionType.id, address, false);
                            hardware = flatHardware.getSupportedHardware();
                            break;
                        }
                    }
                }
            }

            // When no plugin matched, the incoming hardware id is checked unchanged.
            if (isPrinterDeviceAllowed(hardware.id)) {
                // Clearing first removes a stale connection type that would otherwise survive when
                // the new one is unsupported; for the register it also removes the cash drawer
                // flag, which is written again below.
                clearPrinterPrefs(stationId);

                PrefHelper.setInt(printerDeviceIdKey(stationId), hardware.id);
                AuditLogger.logDebug(TAG, AuditEvent.Generic, "Updated printer deviceId: " + hardware.id);

                // If this is a register printer, save the cash drawer enabled flag
                if (hardwareDto.getHardwareType() == HardwareType.ReceiptPrinter) {
                    PrefHelper.setBoolean("register_printer_cashdrawer_enable", hasCashDrawerEnable);
                    AuditLogger.logDebug(TAG, AuditEvent.Generic, "Updated printer " + hardware.id + " cashdrawer enabled: " + hasCashDrawerEnable);
                }

                // An unsupported connection type is left unset, so isPrinterConfigured, getPrinter
                // and getPrinterHardware read -1 and treat the printer as unconfigured, even
                // though the device id and address are stored.
                if (isPrinterConnectionSupported(hardware.id, connectionType.id)) {
                    PrefHelper.setInt(printerConnectionTypeIdKey(stationId), connectionType.id);
                    AuditLogger.logDebug(TAG, AuditEvent.Generic, "Updated printer " + hardware.id + " connection type: " + connectionType.id);
                }

                PrefHelper.setString(printerAddressKey(stationId), address);
                AuditLogger.logDebug(TAG, AuditEvent.Generic, "Updated printer " + hardware.id + " address: " + address);
            }
            else {
                AuditLogger.logDebug(TAG, AuditEvent.Generic, "Printer deviceId " + hardware.id + " not available in flavor - skipping");
            }
        }

        return success;
    }

    /**
     * Linear scan of getAllowedPrinterIds; duplicates there do not change the result.
     */
    private static boolean isPrinterDeviceAllowed(int deviceId) {
        boolean allowed = false;

        int[] ids = getAllowedPrinterIds();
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
     * True only when the first plugin that lists the device includes connectionTypeId among its
     * codes; a null list gives false.
     */
    private static boolean isPrinterConnectionSupported(int deviceId, int connectionTypeId) {
        boolean allowed = false;

        int[] ids = getPrinterConnectionIds(deviceId);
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

    private static boolean isPrinterConfigured(int stationId) {
        int deviceId = PrefHelper.getInt(printerDeviceIdKey(stationId), -1);
        int connectionTypeId = PrefHelper.getInt(printerConnectionTypeIdKey(stationId), -1);

        return (deviceId != -1 && connectionTypeId != -1);
    }
}
