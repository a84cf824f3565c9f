/*
 * Converts device settings stored under older PrefHelper keys into the current layout, where
 * devices and connections are identified by integer ids from SupportedHardware and ConnectionType.
 * Each public static method handles one device kind and follows the same pattern: read the legacy
 * keys, act only when they are present, write the new keys, then remove the old ones so the same
 * values are not converted twice. Several methods work in stages within one call, with an earlier
 * step writing intermediate keys that a later step turns into ids. The methods share state only
 * through preferences. migrateScanner reads the station -1 printer strings, which migratePrinters
 * deletes once converted, so the scanner seeding sees them only if it runs first.
 */
package com.selbetia.pos.receipt;

import android.text.TextUtils;

import com.selbetia.pos.library.utils.PosLogger;
import com.selbetia.pos.library.webservices.enums.ConnectionType;
import com.selbetia.pos.library.webservices.enums.DeviceType;
import com.selbetia.pos.library.webservices.enums.HardwareType;
import com.selbetia.pos.library.webservices.enums.SupportedHardware;
import com.selbetia.pos.library.webservices.transferobjects.StationDto;
import com.selbetia.pos.devices.PrinterManager;
import com.selbetia.pos.devices.StationUtils;

import java.util.List;

/**
 * Holds only static methods and keeps no state of its own beyond the preferences it reads and
 * writes.
 */
public class LegacyPrefsMigrator {


    /**
     * Tag passed with every log line these migrations write, so their entries can be filtered
     * together.
     */
    public final static String LOG_TAG = LegacyPrefsMigrator.class.getName();

    public static void migrate(){
        // This reads and writes the int key. It fires only while getInt still returns the -1
        // default.
        if (PrefHelper.getInt("device_type_id", -1) == -1) {
            PrefHelper.setInt("device_type_id", DeviceType.AndroidPro.key);
        }
    }

    /**
     * Any stored legacy connection type string, whatever its value, becomes the Bluetooth
     * connection type id. Removing the string key afterwards means the conversion happens at most
     * once.
     */
    public static void migrateAccessoryDisplay(){
        String connectionType = PrefHelper.getString("register_accessorydisplay_connectiontype", null);
        if (connectionType != null) {
            PosLogger.logConfigWithTag(LOG_TAG, "6.15.2>6.15.3 Legacy accessoryDisplay prefs found - updating");
            PrefHelper.setInt("register_accessorydisplay_connection_type_id", ConnectionType.Bluetooth.id);
            PrefHelper.remove("register_accessorydisplay_connectiontype");
        }
    }

    /**
     * Runs in three stages. The legacy register printer keys move to the station -1 keys. The
     * legacy kitchen printer keys move to the keys of the station named Kitchen. Then every
     * station's description, connection type and model strings are converted to integer device and
     * connection type ids.
     */
    public static void migratePrinters(){
        String description = PrefHelper.getString("register_printer_description", null);
        String connectionType = PrefHelper.getString("register_printer_connectiontype", null);
        String modelName = PrefHelper.getString("register_printer_modelname", null);
        String address = PrefHelper.getString("register_printer_address", null);
        // All four legacy values must be present; if any one is missing, nothing moves and the
        // partial keys stay as they are.
        if (description != null && connectionType != null && modelName != null && address != null) {
            PosLogger.logConfigWithTag(LOG_TAG, "Legacy register printer prefs found - updating");
            // The register printer values go under station id -1, the same id given to the
            // placeholder station added before the conversion loop, so they are converted in the
            // same call. Example: description Epson, model TM-T20 and connection USB end as the
            // EpsonTMT20 and USB ids under station -1.
            int stationId = -1;
            String descriptionKey = "printer_description_" + stationId;
            String connectionTypeKey = "printer_connectiontype_" + stationId;
            String printerModelKey = "printer_modelname_" + stationId;
            // Unlike the other three keys, the address key name is built by PrinterManager, and
            // the conversion loop below leaves it in place.
            String printerAddressKey = PrinterManager.printerAddressKey(stationId);

            PrefHelper.setString(descriptionKey, description);
            PrefHelper.setString(connectionTypeKey, connectionType);
            PrefHelper.setString(printerModelKey, modelName);
            PrefHelper.setString(printerAddressKey, address);

            PrefHelper.remove("register_printer_description");
            PrefHelper.remove("register_printer_connectiontype");
            PrefHelper.remove("register_printer_modelname");
            PrefHelper.remove("register_printer_address");
        }

        description = PrefHelper.getString("kitchen_printer_description", null);
        connectionType = PrefHelper.getString("kitchen_printer_connectiontype", null);
        modelName = PrefHelper.getString("kitchen_printer_modelname", null);
        address = PrefHelper.getString("kitchen_printer_address", null);

        if (description != null && connectionType != null && modelName != null && address != null) {
            PosLogger.logConfigWithTag(LOG_TAG, "Legacy kitchen printer prefs found - checking for new kitchen station");
            StationDto kitchenStation = StationUtils.findStationByName("Kitchen");
            // Without a station named Kitchen the legacy kitchen keys are kept, so a later call
            // can still move them once such a station is found.
            if (kitchenStation != null) {
                PosLogger.logConfigWithTag(LOG_TAG, "New kitchen station found - updating with legacy prefs");
                int stationId = kitchenStation.getId();
                String descriptionKey = "printer_description_" + stationId;
                String connectionTypeKey = "printer_connectiontype_" + stationId;
                String printerModelKey = "printer_modelname_" + stationId;
                String printerAddressKey = PrinterManager.printerAddressKey(stationId);

                PrefHelper.setString(descriptionKey, description);
                PrefHelper.setString(connectionTypeKey, connectionType);
                PrefHelper.setString(printerModelKey, modelName);
                PrefHelper.setString(printerAddressKey, address);

                PrefHelper.remove("kitchen_printer_description");
                PrefHelper.remove("kitchen_printer_connectiontype");
                PrefHelper.remove("kitchen_printer_modelname");
                PrefHelper.remove("kitchen_printer_address");
            }
        }

        // A placeholder station with id -1 is put at the front so the register printer keys are
        // converted along with those of every returned station; add inserts into the list that
        // getStations returns.
        List<StationDto> stationsList = StationUtils.getStations();
        StationDto register = new StationDto();
        register.setId(-1);
        stationsList.add(0, register);

        for(StationDto station: stationsList) {
            int stationId = station.getId();

            String descriptionKey = "printer_description_" + stationId;
            String connectionTypeKey = "printer_connectiontype_" + stationId;
            String printerModelKey = "printer_modelname_" + stationId;

            description = PrefHelper.getString(descriptionKey, null);
            connectionType = PrefHelper.getString(connectionTypeKey, null);
            modelName = PrefHelper.getString(printerModelKey, null);

            String printerDeviceIdKey = PrinterManager.printerDeviceIdKey(stationId);
            String printerConnectionTypeIdKey = PrinterManager.printerConnectionTypeIdKey(stationId);

            // The address is not needed for this check. When the description or model matches none
            // of the branches, no device id is written, yet the three string keys are still
            // removed below.
            if (description != null && connectionType != null && modelName != null) {
                PosLogger.logConfigWithTag(LOG_TAG, "6.15.2>6.15.3 Legacy printer prefs for station " + stationId + " found - updating");

                // Matching ignores case, so a stored epson / tm-t20 maps the same as Epson /
                // TM-T20.
                if (description.equalsIgnoreCase("Epson")) {
                    if (modelName.equalsIgnoreCase("TM-P60")) {
                        PrefHelper.setInt(printerDeviceIdKey, SupportedHardware.EpsonTMP60.id);
                    } else if (modelName.equalsIgnoreCase("TM-P60II")) {
                        PrefHelper.setInt(printerDeviceIdKey, SupportedHardware.EpsonTMP60II.id);
                    } else if (modelName.equalsIgnoreCase("TM-T20")) {
                        PrefHelper.setInt(printerDeviceIdKey, SupportedHardware.EpsonTMT20.id);
                    } else if (modelName.equalsIgnoreCase("TM-T20II")) {
                        PrefHelper.setInt(printerDeviceIdKey, SupportedHardware.EpsonTMT20II.id);
                    } else if (modelName.equalsIgnoreCase("TM-T88V")) {
                        PrefHelper.setInt(printerDeviceIdKey, SupportedHardware.EpsonTMT88V.id);
                    } else if (modelName.equalsIgnoreCase("TM-U220")) {
                        PrefHelper.setInt(printerDeviceIdKey, SupportedHardware.EpsonTMU220.id);
                    }
                } else if (description.equalsIgnoreCase("Seiko")) {
                    if (modelName.equalsIgnoreCase("RP-D10")) {
                        PrefHelper.setInt(printerDeviceIdKey, SupportedHardware.SeikoRPD10.id);
                    } else if (modelName.equalsIgnoreCase("RP-E10")) {
                        PrefHelper.setInt(printerDeviceIdKey, SupportedHardware.SeikoRPE10.id);
                    }
                } else if (description.equalsIgnoreCase("Elo PayPoint")) {
                    if (modelName.equalsIgnoreCase("Built-In")) {
                        PrefHelper.setInt(printerDeviceIdKey, SupportedHardware.EloPaypointPrinter.id);
                    }
                } else if (description.equalsIgnoreCase("PowaPOS")) {
                    if (modelName.equalsIgnoreCase("T25")) {
                        PrefHelper.setInt(printerDeviceIdKey, SupportedHardware.PowaPosT25.id);
                    }
                } else if (description.equalsIgnoreCase("Star Micronics")) {
                    if (modelName.equalsIgnoreCase("SP700")) {
                        PrefHelper.setInt(printerDeviceIdKey, SupportedHardware.StarMicronicsSP700.id);
                    } else if (modelName.equalsIgnoreCase("TSP100")) {
                        PrefHelper.setInt(printerDeviceIdKey, SupportedHardware.StarMicronicsTSP100.id);
                    }
                } else if (description.equalsIgnoreCase("Star Micronics mPOP")) {
                    if (modelName.equalsIgnoreCase("Built-In")) {
                        PrefHelper.setInt(printerDeviceIdKey, SupportedHardware.StarMicronicsMpopPrinter.id);
                    }
                } else if (description.equalsIgnoreCase("Verifone Carbon")) {
                    if (modelName.equalsIgnoreCase("Built-In")) {
                        PrefHelper.setInt(printerDeviceIdKey, SupportedHardware.VerifoneCarbonPrinter.id);
                    }
                } else if (description.equalsIgnoreCase("Pax E-Series")) {
                    if (modelName.equalsIgnoreCase("Built-In")) {
                        PrefHelper.setInt(printerDeviceIdKey, SupportedHardware.PaxESeriesPrinter.id);
                    }
                }

                // An unrecognised connection string leaves the connection type id key unwritten.
                if (connectionType.equalsIgnoreCase("Bluetooth")) {
                    PrefHelper.setInt(printerConnectionTypeIdKey, ConnectionType.Bluetooth.id);
                } else if (connectionType.equalsIgnoreCase("USB")) {
                    PrefHelper.setInt(printerConnectionTypeIdKey, ConnectionType.USB.id);
                } else if (connectionType.equalsIgnoreCase("TCP/IP")) {
                    PrefHelper.setInt(printerConnectionTypeIdKey, ConnectionType.TCP_IP.id);
                } else if (connectionType.equalsIgnoreCase("Serial")) {
                    PrefHelper.setInt(printerConnectionTypeIdKey, ConnectionType.Serial.id);
                } else if (connectionType.equalsIgnoreCase("Elo PayPoint")) {
                    PrefHelper.setInt(printerConnectionTypeIdKey, ConnectionType.EloPayPoint.id);
                } else if (connectionType.equalsIgnoreCase("PowaPOS")) {
                    PrefHelper.setInt(printerConnectionTypeIdKey, ConnectionType.PowaPOS.id);
                } else if (connectionType.equalsIgnoreCase("Internal")) {
                    PrefHelper.setInt(printerConnectionTypeIdKey, ConnectionType.Internal.id);
                }

                // Once the strings are removed, later runs skip this station, since all three must
                // be present to enter the branch.
                PrefHelper.remove(descriptionKey);
                PrefHelper.remove(connectionTypeKey);
                PrefHelper.remove(printerModelKey);
            }
        }
    }

    /**
     * Upgrades payment terminal settings through several stored formats in order, so a terminal
     * saved in any older format reaches the latest one within a single call.
     */
    public static void migrateTerminal(){
        String legacyTerminalHost = PrefHelper.getString("payment_terminal_host", null);
        int legacyTerminalPort = PrefHelper.getInt("payment_terminal_port", -1);
        // Both host and port are required; an empty host or the -1 default port leaves the v1 keys
        // untouched. The ids written here are rewritten again by the steps below.
        if (!TextUtils.isEmpty(legacyTerminalHost) && legacyTerminalPort != -1) {
            PosLogger.logConfigWithTag(LOG_TAG, "v1 legacy terminal prefs found - updating");
            PrefHelper.setInt("terminal_device_id", 100005);
            PrefHelper.setInt("terminal_connection_type_id", 1);
            PrefHelper.setString("terminal_host", legacyTerminalHost);
            PrefHelper.setInt("terminal_port", legacyTerminalPort);
            PrefHelper.remove("payment_terminal_host");
            PrefHelper.remove("payment_terminal_port");
        }

        // A legacy device id was stored as a string, so reading it as an int fails
        boolean validLegacyPaymentTerminalDeviceType = true;
        // If getInt returns, the stored value is either an int or absent, and the v2 step is
        // skipped; only a thrown exception leaves the flag true.
        try {
            PrefHelper.getInt("terminal_device_id", -1);
            validLegacyPaymentTerminalDeviceType = false;
        } catch (Exception ex) {
        }

        if (validLegacyPaymentTerminalDeviceType) {
            PosLogger.logConfigWithTag(LOG_TAG, "v2 legacy terminal prefs found - updating");

            // The string is read before both keys are removed. A string matching neither known
            // value leaves the terminal with no device or connection type id.
            String legacyPaymentTerminalDeviceTypeId = PrefHelper.getString("terminal_device_id", null);
            PrefHelper.remove("terminal_device_id");
            PrefHelper.remove("terminal_connection_type_id");

            if (legacyPaymentTerminalDeviceTypeId != null) {
                if (legacyPaymentTerminalDeviceTypeId.equals("dd51ff85-d3ef-4b5d-bfa4-7c8d6b6cbcd3")) {
                    PrefHelper.setInt("terminal_device_id", 100005);
                    PrefHelper.setInt("terminal_connection_type_id", 1);
                } else if (legacyPaymentTerminalDeviceTypeId.equals("6c948f6b-a042-4008-8872-e4fff1ca512b")) {
                    PrefHelper.setInt("terminal_device_id", 100006);
                    PrefHelper.setInt("terminal_connection_type_id", 1);
                }
            }
        }

        // Any connection type id of 1, including one just written by the v1 or v2 step, is
        // replaced by 100003. After that the check no longer matches on later runs.
        int existingTerminalId = PrefHelper.getInt("terminal_connection_type_id", -1);
        if(existingTerminalId == 1) {
            PrefHelper.setInt("terminal_connection_type_id", 100003);
        }

        // A device id of 100000 or more is replaced by the id of the first payment terminal entry
        // in SupportedHardware whose swiper type id equals the stored value; if none matches, the
        // stored id stays. Example: 100005 written by the v1 step becomes the id of the matching
        // entry.
        int legacyTerminalDeviceTypeId = PrefHelper.getInt("terminal_device_id", -1);
        if(legacyTerminalDeviceTypeId >= 100000) {

            PosLogger.logConfigWithTag(LOG_TAG, "6.15.2>6.15.3 legacy terminal prefs found - updating");
            for (SupportedHardware hardware : SupportedHardware.values()) {
                if (hardware.hardwareType == HardwareType.PaymentTerminal && hardware.swiperType.id == legacyTerminalDeviceTypeId) {
                    PrefHelper.setInt("terminal_device_id", hardware.id);
                    break;
                }
            }
        }
    }

    /**
     * Optionally seeds scanner string keys from the register printer, then converts the scanner
     * strings to device and connection type ids, much as printers are converted.
     */
    public static void migrateScanner(){
        //defaulting to the Powa S10
        String description = PrefHelper.getString("scanner_description", null);
        String connectionType = PrefHelper.getString("scanner_connection_type", null);
        String address = PrefHelper.getString("scanner_address", null);
        String modelName = PrefHelper.getString("scanner_model_name", null);
        // Seeding happens only when no scanner key at all is set, so an existing scanner
        // configuration, even a partial one, is not overwritten.
        if (description == null && connectionType == null && address == null && modelName == null) {
            // These are the station -1 printer keys that migratePrinters removes once converted.
            // The empty defaults make the comparison fail rather than throw when they are absent,
            // and the match is case-sensitive.
            String powaDescription = PrefHelper.getString("printer_description_-1", "");
            String powaConnectionType = PrefHelper.getString("printer_connectiontype_-1", "");

            if (powaDescription.equals("PowaPOS")
                    && powaConnectionType.equals("USB")) {
                PosLogger.logConfigWithTag(LOG_TAG, "legacy scanner prefs found - updating");
                PrefHelper.setString("scanner_description", "PowaPOS");
                PrefHelper.setString("scanner_connection_type", "Bluetooth");
                // The address is set to an empty string; the conversion below neither reads nor
                // removes scanner_address.
                PrefHelper.setString("scanner_address", "");
                PrefHelper.setString("scanner_model_name", "S10");
            }
        }

        description = PrefHelper.getString("scanner_description", null);
        connectionType = PrefHelper.getString("scanner_connection_type", null);
        modelName = PrefHelper.getString("scanner_model_name", null);

        // This also picks up the values just seeded above, which then map to the PowaPosS10 device
        // id and the Bluetooth connection id.
        if (description != null && connectionType != null && modelName != null) {
            PosLogger.logConfigWithTag(LOG_TAG, "6.15.2>6.15.3 Legacy scanner prefs found - updating");

            if (description.equalsIgnoreCase("Elo PayPoint")) {
                PrefHelper.setInt("scanner_device_id", SupportedHardware.EloPaypointScanner.id);
            } else if (description.equalsIgnoreCase("PowaPOS")) {
                PrefHelper.setInt("scanner_device_id", SupportedHardware.PowaPosS10.id);
            } else if (description.equalsIgnoreCase("Star Micronics mPOP")) {
                PrefHelper.setInt("scanner_device_id", SupportedHardware.StarMicronicsMpopScanner.id);
            } else if (description.equalsIgnoreCase("HID Scanner")) {
                if (modelName.equalsIgnoreCase("Socket Mobile CHS")) {
                    PrefHelper.setInt("scanner_device_id", SupportedHardware.SocketMobileCHS.id);
                } else if (modelName.equalsIgnoreCase("ZBA ZB-8120")) {
                    PrefHelper.setInt("scanner_device_id", SupportedHardware.ZBA_ZB8120.id);
                } else if (modelName.equalsIgnoreCase("Symbol Bar Code Scanner")) {
                    PrefHelper.setInt("scanner_device_id", SupportedHardware.SymbolBarCodeScanner.id);
                } else if (modelName.equalsIgnoreCase("Socket Mobile 7XI")) {
                    PrefHelper.setInt("scanner_device_id", SupportedHardware.SocketMobile7XI.id);
                } else if (modelName.equalsIgnoreCase("Honeywell 1300G")) {
                    PrefHelper.setInt("scanner_device_id", SupportedHardware.Honeywell1300g.id);
                } else if (modelName.equalsIgnoreCase("Honeywell 1450g")) {
                    PrefHelper.setInt("scanner_device_id", SupportedHardware.Honeywell1450g.id);
                }
            }

            // Only Bluetooth and USB are mapped; any other connection string leaves the id key
            // unset while the strings are still removed.
            if (connectionType.equalsIgnoreCase("Bluetooth")) {
                PrefHelper.setInt("scanner_connection_type_id", ConnectionType.Bluetooth.id);
            } else if (connectionType.equalsIgnoreCase("USB")) {
                PrefHelper.setInt("scanner_connection_type_id", ConnectionType.USB.id);
            }

            PrefHelper.remove("scanner_description");
            PrefHelper.remove("scanner_connection_type");
            PrefHelper.remove("scanner_model_name");
        }
    }

    /**
     * First renames the older lcd keys to cfd keys, then converts the cfd strings to device and
     * connection type ids.
     */
    public static void migrateCfd(){
        String lcdDescription = PrefHelper.getString("lcd_description", null);
        String lcdConnectionType = PrefHelper.getString("lcd_connectiontype", null);
        String lcdAddress = PrefHelper.getString("lcd_address", null);
        String lcdModelName = PrefHelper.getString("lcd_modelname", null);

        // All four lcd values must be present for the rename; if any is missing, the lcd keys are
        // left alone.
        if (lcdDescription != null && lcdConnectionType != null && lcdAddress != null && lcdModelName != null) {
            PosLogger.logConfigWithTag(LOG_TAG, "6.10>6.11 Legacy CFD prefs found - updating");
            PrefHelper.setString("cfd_description", lcdDescription);
            PrefHelper.setString("cfd_connectiontype", lcdConnectionType);
            PrefHelper.setString("cfd_address", lcdAddress);
            PrefHelper.setString("cfd_modelname", lcdModelName);

            PrefHelper.remove("lcd_description");
            PrefHelper.remove("lcd_connectiontype");
            PrefHelper.remove("lcd_modelname");
            PrefHelper.remove("lcd_address");
        }

        boolean isNewSettingsPopulated = false;
        String newCfdDescription = PrefHelper.getString("cfd_description", null);
        String newCfdModelName = PrefHelper.getString("cfd_modelname", null);
        // Unlike the printer and scanner conversions, this check does not require the connection
        // type string.
        if (newCfdDescription != null && newCfdModelName != null) {
            isNewSettingsPopulated = true;
        }

        if (isNewSettingsPopulated) {
            PosLogger.logConfigWithTag(LOG_TAG, "6.15.2>6.15.3 Legacy CFD prefs found - updating");
            // Only the Elo PayPoint description is mapped, to its device id and the internal
            // connection type. For any other description no ids are written, yet the strings are
            // still removed below, and cfd_address is kept.
            if (newCfdDescription.equalsIgnoreCase("Elo PayPoint")) {
                PrefHelper.setInt("cfd_device_id", SupportedHardware.EloPaypointCfd.id);
                PrefHelper.setInt("cfd_connection_type_id", ConnectionType.Internal.id);
            }

            PrefHelper.remove("cfd_description");
            PrefHelper.remove("cfd_connectiontype");
            PrefHelper.remove("cfd_modelname");
        }
    }
}
