/*
 * Gathers the saved configuration of each hardware kind into RegisterHardwareDto objects and
 * applies such a list back, handing each kind to its own manager, including CfdManager and
 * PrinterManager. getAllHardware and saveAllHardware form a round trip: a terminal reported as
 * Swiper is turned back into PaymentTerminal on save. saveAllHardware clears every kind that is
 * absent from its list, so that list must describe the whole desired setup, not a set of changes.
 * getLocationHardwareIds supplies the id list that CfdManager and PrinterManager hand to their
 * plugins.
 */
package com.selbetia.pos.devices;

import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.selbetia.pos.audits.constants.enums.AuditEvent;
import com.selbetia.pos.audits.logging.AuditLogger;
import com.selbetia.pos.library.utils.PosLogger;
import com.selbetia.pos.library.webservices.enums.HardwareType;
import com.selbetia.pos.library.webservices.gson.GsonHelper;
import com.selbetia.pos.library.webservices.transferobjects.RegisterHardwareDto;
import com.selbetia.pos.library.webservices.transferobjects.StationDto;
import com.selbetia.pos.receipt.PrefHelper;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class HardwareRegistry {

    private static final String TAG = HardwareRegistry.class.getName();

    /**
     * Returns all current Register Hardware objects
     */
    public static List<RegisterHardwareDto> getAllHardware() {
        // Entries follow the order of the blocks below; a manager returning null adds nothing, so
        // an empty list means nothing is configured.
        List<RegisterHardwareDto> hardwareDtos = new ArrayList<>();

        // Accessory Display
        RegisterHardwareDto accessoryDto = AccessoryDisplayConfig.getSavedHardware();
        if (accessoryDto != null) {
            hardwareDtos.add(accessoryDto);
        }

        // CFD
        RegisterHardwareDto cfdDto = CfdManager.getCfdHardware();
        if (cfdDto != null) {
            hardwareDtos.add(cfdDto);
        }

        // Scanner
        RegisterHardwareDto scannerDto = ScannerManager.getSavedRegisterHardware();
        if (scannerDto != null) {
            hardwareDtos.add(scannerDto);
        }

        // Cleartext Card Reader
        RegisterHardwareDto cleartextCardReaderDto = CardReaderConfig.getRegisterHardware();
        if (cleartextCardReaderDto != null) {
            hardwareDtos.add(cleartextCardReaderDto);
        }

        // Payment Terminal
        RegisterHardwareDto terminalDto = PaymentTerminalHelper.getTerminalRegisterHardware();
        if (terminalDto != null) {
            // A terminal whose supported hardware is a Swiper is reported as Swiper;
            // saveAllHardware maps that back to PaymentTerminal.
            if (terminalDto.getSupportedHardware().hardwareType == HardwareType.Swiper) {
                terminalDto.setHardwareType(HardwareType.Swiper);
            }
            hardwareDtos.add(terminalDto);
        }

        // Printers (register and station printers)
        List<StationDto> stations = StationUtils.getStations();
        // A StationDto with id -1 is put first so the register printer comes before the station
        // printers; it is added to the list returned by getStations, so that list must accept add.
        StationDto registerStation = new StationDto();
        registerStation.setId(-1); // Special case to represent the "register"-level printer
        stations.add(0, registerStation);
        for (StationDto station : stations) {
            RegisterHardwareDto printerDto = PrinterManager.getPrinterHardware(station.getId());
            if (printerDto != null) {
                hardwareDtos.add(printerDto);
            }
        }

        return hardwareDtos;
    }

    /**
     * Builds the terminal dto only to test whether one is configured.
     */
    public static boolean hasPaymentTerminal() {
        return (PaymentTerminalHelper.getTerminalRegisterHardware() != null);
    }

    /**
     * Apply the passed list of Register Hardware to the system.
     * For any hardware type not listed, we clear associated configuration.
     */
    public static boolean saveAllHardware(List<RegisterHardwareDto> hardware) {
        // Example: a list holding only a ReceiptPrinter saves that printer, then clears the
        // accessory display, the CFD, the scanner, the card reader, the terminal and every station
        // printer.
        try {
            List<HardwareType> configuredTypes = new ArrayList<>();

            // Each entry is saved as it is met; the first save that returns false ends the method
            // at once, which leaves earlier entries saved and skips the clearing below. Types with
            // no branch are ignored and count as not configured.
            for (RegisterHardwareDto hardwareDto : hardware) {
                HardwareType hardwareType = hardwareDto.getHardwareType();

                if (hardwareType == HardwareType.AccessoryDisplay) {
                    configuredTypes.add(HardwareType.AccessoryDisplay);
                    if (AccessoryDisplayConfig.saveHardware(hardwareDto) == false) {
                        return false;
                    }
                } else if (hardwareType == HardwareType.CustomerFacingDisplay) {
                    configuredTypes.add(HardwareType.CustomerFacingDisplay);
                    if (CfdManager.saveCfdHardware(hardwareDto) == false) {
                        return false;
                    }
                } else if (hardwareType == HardwareType.Scanner) {
                    configuredTypes.add(HardwareType.Scanner);
                    if (ScannerManager.applyHardware(hardwareDto) == false) {
                        return false;
                    }
                } else if (hardwareType == HardwareType.CleartextCardReader) {
                    configuredTypes.add(HardwareType.CleartextCardReader);
                    if (CardReaderConfig.saveHardware(hardwareDto) == false) {
                        return false;
                    }
                } else if (hardwareType == HardwareType.PaymentTerminal) {
                    configuredTypes.add(HardwareType.PaymentTerminal);
                    if (PaymentTerminalHelper.applyRegisterHardware(hardwareDto) == false) {
                        return false;
                    }
                } else if (hardwareType == HardwareType.ReceiptPrinter) {
                    configuredTypes.add(HardwareType.ReceiptPrinter);
                    if (PrinterManager.savePrinterHardware(hardwareDto) == false) {
                        return false;
                    }
                } else if (hardwareType == HardwareType.StationPrinter) {
                    configuredTypes.add(HardwareType.StationPrinter);
                    if (PrinterManager.savePrinterHardware(hardwareDto) == false) {
                        return false;
                    }
                }
                // Handle "Swiper"
                else if (hardwareType == HardwareType.Swiper) {
                    // Ensure "Payment Terminal"
                    hardwareDto.setHardwareType(HardwareType.PaymentTerminal);
                    // The dto itself is changed to PaymentTerminal before saving, so the caller's
                    // object no longer says Swiper.
                    configuredTypes.add(HardwareType.PaymentTerminal);

                    if (PaymentTerminalHelper.applyRegisterHardware(hardwareDto) == false) {
                        return false;
                    }
                }
            }

            // Clear old settings
            if (configuredTypes.contains(HardwareType.AccessoryDisplay) == false) {
                AuditLogger.logDebug(TAG, AuditEvent.Generic, "No Accessory Display configured - clearing prefs");
                AccessoryDisplayConfig.clearSettings();
            }

            // Clear old settings
            if (configuredTypes.contains(HardwareType.CustomerFacingDisplay) == false) {
                AuditLogger.logDebug(TAG, AuditEvent.Generic, "No CFD configured - clearing prefs");
                CfdManager.clearCfdPrefs();
            }

            // Clear old settings
            if (configuredTypes.contains(HardwareType.Scanner) == false) {
                AuditLogger.logDebug(TAG, AuditEvent.Generic, "No Scanner configured - clearing prefs");
                ScannerManager.clearScannerPrefs();
            }

            // Clear old settings
            if (configuredTypes.contains(HardwareType.CleartextCardReader) == false) {
                AuditLogger.logDebug(TAG, AuditEvent.Generic, "No CardReader configured - clearing prefs");
                CardReaderConfig.clearSettings();
            }

            // Clear old settings
            if (configuredTypes.contains(HardwareType.PaymentTerminal) == false) {
                AuditLogger.logDebug(TAG, AuditEvent.Generic, "No Terminal configured - clearing prefs");
                PaymentTerminalHelper.clearTerminalSettings();
            }

            // Clear old settings
            if (configuredTypes.contains(HardwareType.ReceiptPrinter) == false) {
                AuditLogger.logDebug(TAG, AuditEvent.Generic, "No Register Printer configured - clearing prefs");
                // -1 is the register printer's station id in PrinterManager's preference keys.
                PrinterManager.clearPrinterPrefs(-1);
            }

            // Clear old settings
            if (configuredTypes.contains(HardwareType.StationPrinter) == false) {
                AuditLogger.logDebug(TAG, AuditEvent.Generic, "No Station Printers configured - clearing prefs");
                // Station printers are cleared only when the list has no StationPrinter entry at
                // all; when some are present, stations without an entry keep their old
                // preferences.
                List<StationDto> stations = StationUtils.getStations();
                for (StationDto station : stations) {
                    PrinterManager.clearPrinterPrefs(station.getId());
                }
            }
        } catch (Exception ex) {
            // Any exception, including one from a null list or a null entry, is logged and
            // reported as false; work done before it stays applied.
            PosLogger.logThrowableWithTag(TAG, ex);
            return false;
        }

        return true;
    }

    public static List<Integer> getLocationHardwareIds() {
        // Stays null when the preference is unset, and callers pass that null on to their plugins.
        List<Integer> locationHardwareIds = null;

        // Location supported hardware ids
        String locationHardwareIdsJson = PrefHelper.getString("location_supported_hardware_ids", null);
        if (locationHardwareIdsJson != null) {
            // The anonymous TypeToken subclass keeps the List<Integer> type argument that erasure
            // would drop, so Gson yields Integer elements instead of its default number type.
            Type type = new TypeToken<List<Integer>>() {}.getType();
            locationHardwareIds = GsonHelper.createGson().fromJson(locationHardwareIdsJson, type);
        }

        return locationHardwareIds;
    }

    public static boolean isNoAddress(String address) {
        // True only for the exact string "0"; null and empty give false, and so do "00" and " 0".
        return (TextUtils.isEmpty(address) == false ? address.equals("0") : false);
    }
}
