/*
 * Gives a point-of-sale app three things: a stable identifier for the Android device it runs on,
 * short text descriptions of the device built from Build fields, and lists of hardware ids grouped
 * by device family. The identifier is built once from telephony and secure-settings values and
 * hashed into a UUID. It is then kept in private shared preferences, so later calls read it back
 * instead of computing it again. The family table is a static map that is filled on the first call
 * to getHardwareIds, which then resolves a caller's device identifier to a DeviceFamily and
 * returns the list stored for it. Every member is static, so the map is shared by all callers in
 * the process.
 */
package com.selbetia.pos.library.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.selbetia.pos.library.constants.enums.DeviceFamily;
import com.selbetia.pos.library.webservices.enums.SupportedHardware;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.logging.Level;

/**
 * Holds only static helpers; being final with a private constructor, it is never instantiated or
 * extended.
 */
public final class DeviceUtils {

    /**
     * Fully qualified class name, passed to PosLogger as the source tag when a family lookup
     * fails.
     */
    private static final String className = DeviceUtils.class.getName();

    /**
     * Private so the class is reached only through its static methods.
     */
    private DeviceUtils() {}

    /**
     * Returns a UUID string that stays the same across calls by caching it under the key device_id
     * in a private preferences file. It builds a new value only when no non-empty value is stored,
     * using the phone's device id, the SIM serial and the secure ANDROID_ID. The annotation
     * silences lint warnings for the hardware-id reads and the permission-guarded telephony calls,
     * so what those reads return depends on the permissions the app holds at run time.
     */
    @SuppressLint("HardwareIds, MissingPermission")
    public static String getDeviceId(Context context) {
        // MODE_PRIVATE limits the file to this app. If the file name or key changed, the stored
        // value would no longer be found and the id would be rebuilt from current inputs, which
        // may differ.
        SharedPreferences prefs = context.getSharedPreferences("device_id.xml", Context.MODE_PRIVATE);
        String deviceIdKey = "device_id";
        // A null default lets the emptiness check below treat a missing entry and a stored empty
        // string the same way.
        String deviceId = prefs.getString(deviceIdKey, null);

        // Runs only when nothing usable is stored, such as on first use or after app data is
        // cleared; otherwise the cached value is returned untouched.
        if (TextUtils.isEmpty(deviceId)) {
            // getSystemService can return null when the service is unavailable, so the manager is
            // checked before any call on it.
            final TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

            // Starting values keep all three strings non-null, so hashCode can be called on them
            // even when the telephony manager is missing.
            String tmDevice = "", tmSerial = "", androidId = "";
            if (tm != null) {
                // Concatenating with an empty string turns a null result into the text "null", so
                // a missing device id or SIM serial still gives a hashable string instead of a
                // NullPointerException.
                tmDevice = "" + tm.getDeviceId();
                tmSerial = "" + tm.getSimSerialNumber();
            }
            // Read whether or not telephony is available, so devices without a phone service still
            // feed the secure ANDROID_ID into the hash; a null result likewise becomes "null".
            androidId = "" + android.provider.Settings.Secure.getString(context.getContentResolver(),
                    android.provider.Settings.Secure.ANDROID_ID);
            // The UUID's most significant 64 bits come from the ANDROID_ID hash. For the least
            // significant bits, the device-id hash is shifted into the upper half and ORed with
            // the SIM-serial hash. For example, an ANDROID_ID of "abc" hashes to 96354, which
            // becomes the most significant bits. String.hashCode is deterministic, so the same
            // three inputs always give the same UUID.
            UUID deviceUuid = new UUID(androidId.hashCode(),
                    ((long) tmDevice.hashCode() << 32) | tmSerial.hashCode());
            deviceId = deviceUuid.toString();
            // apply saves the preference asynchronously, so the value is returned at once while
            // the file is written in the background; the next call reads it instead of rebuilding
            // it.
            prefs.edit().putString(deviceIdKey, deviceId).apply();
        }
        // Either the cached string or the freshly built UUID string; the method does not return
        // null, because the empty branch always assigns a UUID.
        return deviceId;
    }

    /**
     * Return devices Manufacturer Name / Model Name / Product Name
     * Devices Max Length is 50
      */
    public static String getDeviceDescription() {
        // Joined with slashes, so a manufacturer "maker", model "m1" and product "p1" give
        // "maker/m1/p1".
        String deviceDescription = Build.MANUFACTURER + "/" + Build.MODEL + "/" + Build.PRODUCT;
        // Only lengths above 50 are shortened, so a description of exactly 50 characters comes
        // back whole.
        if (deviceDescription.length() > 50) {
            deviceDescription = deviceDescription.substring(0,49);
        }

        return deviceDescription;
    }

    /**
     * Returns the Manufacturer and Device Hardware
     */
    public static String getHardwareName() {
        // Uses Build.DEVICE in the middle slot where getDeviceDescription uses Build.PRODUCT, and
        // applies no length limit to the result.
        return Build.MANUFACTURER + "/" + Build.DEVICE + "/" + Build.MODEL;
    }

    /**
     * Lazily built table from device family to its hardware ids. It stays null until the first
     * getHardwareIds call fills it, then lasts for the life of the process.
     */
    private static Map<DeviceFamily, List<Integer>> hardwareByFamily = null;
    /**
     * Fills the table once. Each family gets its own new ArrayList, so no two entries share a list
     * even though many ids repeat across families.
     */
    private static void initHardwareByFamily() {
        // The null check makes every later call a no-op, so getHardwareIds can call this each time
        // without rebuilding the lists.
        if (hardwareByFamily == null) {
        
            // The map is assigned before any list is added, so the null check above is false from
            // this point on.
            hardwareByFamily = new HashMap<>();

            // Reassigned to a fresh list before each family, because reusing one list would make
            // every map entry point at the same combined contents.
            List<Integer> ids;

            // PaxA80
            ids = new ArrayList<>();
            // Each entry stores the numeric id field of a SupportedHardware constant, not the
            // constant itself, so callers receive plain integers to compare against.
            ids.add(SupportedHardware.PaxASeriesTSYS.id);
            ids.add(SupportedHardware.PaxASeriesPrinter.id);
            ids.add(SupportedHardware.PaxASeriesStationPrinter.id);
            hardwareByFamily.put(DeviceFamily.PaxA80, ids);

            // PaxA920
            ids = new ArrayList<>();
            // This family's list begins with one more id placed ahead of the previous family's
            // three, then goes on to add external peripheral ids.
            ids.add(SupportedHardware.PaxASeriesScanner.id);
            ids.add(SupportedHardware.PaxASeriesTSYS.id);
            ids.add(SupportedHardware.PaxASeriesPrinter.id);
            ids.add(SupportedHardware.PaxASeriesStationPrinter.id);

            // The printer ids here form two runs in the same order: the plain entries first, then
            // the matching Station entries.
            ids.add(SupportedHardware.EpsonTMP60.id);
            ids.add(SupportedHardware.EpsonTMP60II.id);
            ids.add(SupportedHardware.EpsonTMT20.id);
            ids.add(SupportedHardware.EpsonTMT20II.id);
            ids.add(SupportedHardware.EpsonTMT88V.id);
            ids.add(SupportedHardware.EpsonTMU220.id);
            ids.add(SupportedHardware.SeikoRPD10.id);
            ids.add(SupportedHardware.SeikoRPE10.id);
            ids.add(SupportedHardware.PowaPosT25.id);
            ids.add(SupportedHardware.EpsonTMP60Station.id);
            ids.add(SupportedHardware.EpsonTMP60IIStation.id);
            ids.add(SupportedHardware.EpsonTMT20Station.id);
            ids.add(SupportedHardware.EpsonTMT20IIStation.id);
            ids.add(SupportedHardware.EpsonTMT88VStation.id);
            ids.add(SupportedHardware.EpsonTMU220Station.id);
            ids.add(SupportedHardware.SeikoRPD10Station.id);
            ids.add(SupportedHardware.SeikoRPE10Station.id);
            ids.add(SupportedHardware.PowaPosT25Station.id);

            ids.add(SupportedHardware.StarMicronicsSP700Station.id);
            ids.add(SupportedHardware.StarMicronicsSP700.id);
            ids.add(SupportedHardware.StarMicronicsMpopPrinter.id);
            ids.add(SupportedHardware.StarMicronicsMpopStationPrinter.id);
            ids.add(SupportedHardware.StarMicronicsTSP100.id);
            ids.add(SupportedHardware.StarMicronicsTSP100Station.id);
            ids.add(SupportedHardware.RoamC150Printer.id);
            ids.add(SupportedHardware.RoamC150StationPrinter.id);
            ids.add(SupportedHardware.PowaPosS10.id);

            ids.add(SupportedHardware.SocketMobileCHS.id);
            ids.add(SupportedHardware.StarMicronicsMpopScanner.id);
            ids.add(SupportedHardware.ZBA_ZB8120.id);
            ids.add(SupportedHardware.SymbolBarCodeScanner.id);
            ids.add(SupportedHardware.SocketMobile7XI.id);
            ids.add(SupportedHardware.Honeywell1300g.id);
            ids.add(SupportedHardware.Honeywell1450g.id);
            ids.add(SupportedHardware.RoamC150Scanner.id);

            ids.add(SupportedHardware.TaotronicsTTBS030.id);

            ids.add(SupportedHardware.SocketS700.id);

            // HashMap keeps one value per key, so a second put under the same family would
            // silently replace this list.
            hardwareByFamily.put(DeviceFamily.PaxA920, ids);

            // PaxE500
            ids = new ArrayList<>();
            ids.add(SupportedHardware.PowaPosS10.id);
            ids.add(SupportedHardware.SocketMobileCHS.id);

            ids.add(SupportedHardware.EpsonTMP60.id);
            ids.add(SupportedHardware.EpsonTMP60II.id);
            ids.add(SupportedHardware.EpsonTMT20.id);
            ids.add(SupportedHardware.EpsonTMT20II.id);
            ids.add(SupportedHardware.EpsonTMT88V.id);
            ids.add(SupportedHardware.EpsonTMU220.id);
            ids.add(SupportedHardware.SeikoRPD10.id);
            ids.add(SupportedHardware.SeikoRPE10.id);
            ids.add(SupportedHardware.EpsonTMP60Station.id);
			ids.add(SupportedHardware.EpsonTMP60IIStation.id);
			ids.add(SupportedHardware.EpsonTMT20Station.id);
            ids.add(SupportedHardware.EpsonTMT20IIStation.id);
            ids.add(SupportedHardware.EpsonTMT88VStation.id);
            ids.add(SupportedHardware.EpsonTMU220Station.id);
            ids.add(SupportedHardware.SeikoRPD10Station.id);
            ids.add(SupportedHardware.SeikoRPE10Station.id);

            ids.add(SupportedHardware.StarMicronicsSP700Station.id);
            ids.add(SupportedHardware.StarMicronicsSP700.id);
            ids.add(SupportedHardware.ZBA_ZB8120.id);
            ids.add(SupportedHardware.StarMicronicsTSP100.id);
            ids.add(SupportedHardware.StarMicronicsTSP100Station.id);

            ids.add(SupportedHardware.SymbolBarCodeScanner.id);
            ids.add(SupportedHardware.PaxESeriesPrinter.id);
            ids.add(SupportedHardware.PaxESeriesStationPrinter.id);
            ids.add(SupportedHardware.PaxQ20Vantiv.id);
            ids.add(SupportedHardware.SocketMobile7XI.id);
            ids.add(SupportedHardware.Honeywell1300g.id);
            ids.add(SupportedHardware.Honeywell1450g.id);
            ids.add(SupportedHardware.PaxQ20TSYS.id);
            ids.add(SupportedHardware.PaxESeriesScanner.id);

            ids.add(SupportedHardware.TaotronicsTTBS030.id);

            ids.add(SupportedHardware.SocketS700.id);

            hardwareByFamily.put(DeviceFamily.PaxE500, ids);

            //Verifone Carbon
            ids = new ArrayList<>();
            // Each family's list is written out in full rather than copied from another, so an id
            // added here does not appear in any other family.
            ids.add(SupportedHardware.SocketMobileCHS.id);
            ids.add(SupportedHardware.EpsonTMP60.id);
            ids.add(SupportedHardware.EpsonTMP60II.id);
            ids.add(SupportedHardware.EpsonTMT20.id);
            ids.add(SupportedHardware.EpsonTMT20II.id);
            ids.add(SupportedHardware.EpsonTMT88V.id);
            ids.add(SupportedHardware.EpsonTMU220.id);
            ids.add(SupportedHardware.SeikoRPD10.id);
            ids.add(SupportedHardware.SeikoRPE10.id);
            ids.add(SupportedHardware.EpsonTMP60Station.id);
            ids.add(SupportedHardware.EpsonTMP60IIStation.id);
            ids.add(SupportedHardware.EpsonTMT20Station.id);
            ids.add(SupportedHardware.EpsonTMT20IIStation.id);
            ids.add(SupportedHardware.EpsonTMT88VStation.id);
            ids.add(SupportedHardware.EpsonTMU220Station.id);
            ids.add(SupportedHardware.SeikoRPD10Station.id);
            ids.add(SupportedHardware.SeikoRPE10Station.id);
            ids.add(SupportedHardware.StarMicronicsSP700Station.id);
            ids.add(SupportedHardware.StarMicronicsSP700.id);
            ids.add(SupportedHardware.VerifoneCarbonCfd.id);
            ids.add(SupportedHardware.ZBA_ZB8120.id);
            ids.add(SupportedHardware.VerifoneCarbonStandardVantivTerminal.id);
            ids.add(SupportedHardware.VerifoneCarbonPrinter.id);
            ids.add(SupportedHardware.VerifoneCarbonStationPrinter.id);
            ids.add(SupportedHardware.StarMicronicsTSP100.id);
            ids.add(SupportedHardware.StarMicronicsTSP100Station.id);
            ids.add(SupportedHardware.SymbolBarCodeScanner.id);
            ids.add(SupportedHardware.VerifoneCarbonProVantivTerminal.id);
            ids.add(SupportedHardware.SocketMobile7XI.id);
            ids.add(SupportedHardware.Honeywell1300g.id);
            ids.add(SupportedHardware.Honeywell1450g.id);
            ids.add(SupportedHardware.VerifoneCarbonScanner.id);
            ids.add(SupportedHardware.VerifoneCarbonProFirstDataTerminal.id);
            ids.add(SupportedHardware.VerifoneCarbonProTsysSierraTerminal.id);

            ids.add(SupportedHardware.TaotronicsTTBS030.id);

            ids.add(SupportedHardware.SocketS700.id);

            hardwareByFamily.put(DeviceFamily.VerifoneCarbon, ids);

            //Elo Paypoint
            ids = new ArrayList<>();
            // List order is the order of these add calls, and callers of getHardwareIds receive
            // the ids in that order.
            ids.add(SupportedHardware.EloPaypointCfd.id);
            ids.add(SupportedHardware.EloPaypointScanner.id);
            ids.add(SupportedHardware.SocketMobileCHS.id);
            ids.add(SupportedHardware.VerifoneVX805.id);
            ids.add(SupportedHardware.IngenicoICT220.id);
            ids.add(SupportedHardware.PaxSP30.id);
            ids.add(SupportedHardware.PaxS300.id);
            ids.add(SupportedHardware.EpsonTMP60.id);
            ids.add(SupportedHardware.EpsonTMP60II.id);
            ids.add(SupportedHardware.EpsonTMT20.id);
            ids.add(SupportedHardware.EpsonTMT20II.id);
            ids.add(SupportedHardware.EpsonTMT88V.id);
            ids.add(SupportedHardware.EpsonTMU220.id);
            ids.add(SupportedHardware.SeikoRPD10.id);
            ids.add(SupportedHardware.SeikoRPE10.id);
            ids.add(SupportedHardware.EloPaypointPrinter.id);
            ids.add(SupportedHardware.EpsonTMP60Station.id);
			ids.add(SupportedHardware.EpsonTMP60IIStation.id);
			ids.add(SupportedHardware.EpsonTMT20Station.id);
            ids.add(SupportedHardware.EpsonTMT20IIStation.id);
            ids.add(SupportedHardware.EpsonTMT88VStation.id);
            ids.add(SupportedHardware.EpsonTMU220Station.id);
            ids.add(SupportedHardware.SeikoRPD10Station.id);
            ids.add(SupportedHardware.SeikoRPE10Station.id);
            ids.add(SupportedHardware.EloPaypointStationPrinter.id);

            ids.add(SupportedHardware.UsaEpayCastlesMp200.id);
            ids.add(SupportedHardware.StarMicronicsSP700Station.id);
            ids.add(SupportedHardware.StarMicronicsSP700.id);
            ids.add(SupportedHardware.IngenicoiPP320TSYS.id);
            ids.add(SupportedHardware.IngenicoiCMPTSYSEMV.id);
            ids.add(SupportedHardware.ZBA_ZB8120.id);
            ids.add(SupportedHardware.StarMicronicsTSP100.id);
            ids.add(SupportedHardware.StarMicronicsTSP100Station.id);
            ids.add(SupportedHardware.SymbolBarCodeScanner.id);
            ids.add(SupportedHardware.IngenicoiPP320FAPS.id);
            ids.add(SupportedHardware.IngenicoiPP320BridgePay.id);
            ids.add(SupportedHardware.IngenicoiCMPBridgePay.id);
            ids.add(SupportedHardware.SocketMobile7XI.id);
            ids.add(SupportedHardware.Honeywell1300g.id);
            ids.add(SupportedHardware.Honeywell1450g.id);
            ids.add(SupportedHardware.EloPaypointCardReader.id);
            ids.add(SupportedHardware.PaxS300TSYS.id);
            ids.add(SupportedHardware.RoamC150Cfd.id);
            ids.add(SupportedHardware.RoamC150Scanner.id);
            ids.add(SupportedHardware.RoamC150SemiIntegrated.id);
            ids.add(SupportedHardware.RoamC150Printer.id);
            ids.add(SupportedHardware.RoamC150StationPrinter.id);

            ids.add(SupportedHardware.RoamRP450SemiIntegratedTsys.id);
            ids.add(SupportedHardware.ImsMoby3000.id);
            ids.add(SupportedHardware.RoamRP457BtSemiIntegratedTsys.id);
            ids.add(SupportedHardware.RoamMoby3000SemiIntegratedTsys.id);
            ids.add(SupportedHardware.RoamMoby8500SemiIntegratedTsys.id);

            ids.add(SupportedHardware.TaotronicsTTBS030.id);

            ids.add(SupportedHardware.SocketS700.id);

            hardwareByFamily.put(DeviceFamily.EloPaypoint, ids);

            //Elo I Series
            ids = new ArrayList<>();
            ids.add(SupportedHardware.SocketMobileCHS.id);
            ids.add(SupportedHardware.VerifoneVX805.id);
            ids.add(SupportedHardware.IngenicoICT220.id);
            ids.add(SupportedHardware.PaxSP30.id);
            ids.add(SupportedHardware.PaxS300.id);
            ids.add(SupportedHardware.EpsonTMP60.id);
            ids.add(SupportedHardware.EpsonTMP60II.id);
            ids.add(SupportedHardware.EpsonTMT20.id);
            ids.add(SupportedHardware.EpsonTMT20II.id);
            ids.add(SupportedHardware.EpsonTMT88V.id);
            ids.add(SupportedHardware.EpsonTMU220.id);
            ids.add(SupportedHardware.SeikoRPD10.id);
            ids.add(SupportedHardware.SeikoRPE10.id);
            ids.add(SupportedHardware.EpsonTMP60Station.id);
            ids.add(SupportedHardware.EpsonTMP60IIStation.id);
            ids.add(SupportedHardware.EpsonTMT20Station.id);
            ids.add(SupportedHardware.EpsonTMT20IIStation.id);
            ids.add(SupportedHardware.EpsonTMT88VStation.id);
            ids.add(SupportedHardware.EpsonTMU220Station.id);
            ids.add(SupportedHardware.SeikoRPD10Station.id);
            ids.add(SupportedHardware.SeikoRPE10Station.id);
            ids.add(SupportedHardware.UsaEpayCastlesMp200.id);
            ids.add(SupportedHardware.StarMicronicsSP700Station.id);
            ids.add(SupportedHardware.StarMicronicsSP700.id);
            ids.add(SupportedHardware.StarMicronicsMpopScanner.id);
            ids.add(SupportedHardware.StarMicronicsMpopPrinter.id);
            ids.add(SupportedHardware.StarMicronicsMpopStationPrinter.id);
            ids.add(SupportedHardware.IngenicoiPP320TSYS.id);
            ids.add(SupportedHardware.IngenicoiCMPTSYSEMV.id);
            ids.add(SupportedHardware.ZBA_ZB8120.id);
            ids.add(SupportedHardware.StarMicronicsTSP100.id);
            ids.add(SupportedHardware.StarMicronicsTSP100Station.id);
            ids.add(SupportedHardware.SymbolBarCodeScanner.id);
            ids.add(SupportedHardware.IngenicoiPP320FAPS.id);
            ids.add(SupportedHardware.IngenicoiPP320BridgePay.id);
            ids.add(SupportedHardware.IngenicoiCMPBridgePay.id);
            ids.add(SupportedHardware.SocketMobile7XI.id);
            ids.add(SupportedHardware.Honeywell1300g.id);
            ids.add(SupportedHardware.Honeywell1450g.id);
            ids.add(SupportedHardware.PaxS300TSYS.id);
            ids.add(SupportedHardware.RoamC150Cfd.id);
            ids.add(SupportedHardware.RoamC150Scanner.id);
            ids.add(SupportedHardware.RoamC150SemiIntegrated.id);
            ids.add(SupportedHardware.RoamC150Printer.id);
            ids.add(SupportedHardware.RoamC150StationPrinter.id);

            ids.add(SupportedHardware.RoamRP450SemiIntegratedTsys.id);
            ids.add(SupportedHardware.ImsMoby3000.id);
            ids.add(SupportedHardware.RoamRP457BtSemiIntegratedTsys.id);
            ids.add(SupportedHardware.RoamMoby3000SemiIntegratedTsys.id);
            ids.add(SupportedHardware.RoamMoby8500SemiIntegratedTsys.id);

            ids.add(SupportedHardware.TaotronicsTTBS030.id);

            ids.add(SupportedHardware.SocketS700.id);

            hardwareByFamily.put(DeviceFamily.EloISeries, ids);

            //Standard Tablet
            ids = new ArrayList<>();
            ids.add(SupportedHardware.PowaPosS10.id);
            ids.add(SupportedHardware.SocketMobileCHS.id);
            ids.add(SupportedHardware.VerifoneVX805.id);
            ids.add(SupportedHardware.IngenicoICT220.id);
            ids.add(SupportedHardware.PaxSP30.id);
            ids.add(SupportedHardware.PaxS300.id);
            ids.add(SupportedHardware.EpsonTMP60.id);
            ids.add(SupportedHardware.EpsonTMP60II.id);
            ids.add(SupportedHardware.EpsonTMT20.id);
            ids.add(SupportedHardware.EpsonTMT20II.id);
            ids.add(SupportedHardware.EpsonTMT88V.id);
            ids.add(SupportedHardware.EpsonTMU220.id);
            ids.add(SupportedHardware.SeikoRPD10.id);
            ids.add(SupportedHardware.SeikoRPE10.id);
            ids.add(SupportedHardware.PowaPosT25.id);
            ids.add(SupportedHardware.EpsonTMP60Station.id);
			ids.add(SupportedHardware.EpsonTMP60IIStation.id);
			ids.add(SupportedHardware.EpsonTMT20Station.id);
            ids.add(SupportedHardware.EpsonTMT20IIStation.id);
            ids.add(SupportedHardware.EpsonTMT88VStation.id);
            ids.add(SupportedHardware.EpsonTMU220Station.id);
            ids.add(SupportedHardware.SeikoRPD10Station.id);
            ids.add(SupportedHardware.SeikoRPE10Station.id);
            ids.add(SupportedHardware.PowaPosT25Station.id);
            ids.add(SupportedHardware.UsaEpayCastlesMp200.id);
            ids.add(SupportedHardware.StarMicronicsSP700Station.id);
            ids.add(SupportedHardware.StarMicronicsSP700.id);
            ids.add(SupportedHardware.StarMicronicsMpopScanner.id);
            ids.add(SupportedHardware.StarMicronicsMpopPrinter.id);
            ids.add(SupportedHardware.StarMicronicsMpopStationPrinter.id);
            ids.add(SupportedHardware.IngenicoiPP320TSYS.id);
            ids.add(SupportedHardware.IngenicoiCMPTSYSEMV.id);
            ids.add(SupportedHardware.ZBA_ZB8120.id);
            ids.add(SupportedHardware.StarMicronicsTSP100.id);
            ids.add(SupportedHardware.StarMicronicsTSP100Station.id);
            ids.add(SupportedHardware.SymbolBarCodeScanner.id);
            ids.add(SupportedHardware.IngenicoiPP320FAPS.id);
            ids.add(SupportedHardware.IngenicoiPP320BridgePay.id);
            ids.add(SupportedHardware.IngenicoiCMPBridgePay.id);
            ids.add(SupportedHardware.SocketMobile7XI.id);
            ids.add(SupportedHardware.Honeywell1300g.id);
            ids.add(SupportedHardware.Honeywell1450g.id);
            ids.add(SupportedHardware.PaxS300TSYS.id);
            ids.add(SupportedHardware.RoamC150Cfd.id);
            ids.add(SupportedHardware.RoamC150Scanner.id);
            ids.add(SupportedHardware.RoamC150SemiIntegrated.id);
            ids.add(SupportedHardware.RoamC150Printer.id);
            ids.add(SupportedHardware.RoamC150StationPrinter.id);

            ids.add(SupportedHardware.RoamRP450SemiIntegratedTsys.id);
            ids.add(SupportedHardware.ImsMoby3000.id);
            ids.add(SupportedHardware.RoamRP457BtSemiIntegratedTsys.id);
            ids.add(SupportedHardware.RoamMoby3000SemiIntegratedTsys.id);
            ids.add(SupportedHardware.RoamMoby8500SemiIntegratedTsys.id);

            // Only this family's list holds the VirtualTerminal and VirtualSwiper ids, so no other
            // family gets them from getHardwareIds.
            ids.add(SupportedHardware.ImsRP457Bt.id);
            ids.add(SupportedHardware.VirtualTerminal.id);
            ids.add(SupportedHardware.VirtualSwiper.id);

            ids.add(SupportedHardware.TaotronicsTTBS030.id);
            ids.add(SupportedHardware.RoamMoby8500SemiIntegratedProPay_Mobile.id);
            ids.add(SupportedHardware.RoamMoby8500SemiIntegratedProPay.id);
            ids.add(SupportedHardware.RoamMoby3000ProPay_Mobile.id);
            ids.add(SupportedHardware.RoamMoby3000ProPay.id);

            ids.add(SupportedHardware.SocketS700.id);

            // Last family added. Any DeviceFamily value without a put call in this method stays
            // absent from the map, and lookups for it return null.
            hardwareByFamily.put(DeviceFamily.StandardTablet, ids);
        }
    }

    /**
     * Resolves a device identifier to its family and returns that family's id list, or null when
     * no family matches or the family has no list. The returned list is the one held in the shared
     * map, so adding to or removing from it changes what every later call returns for that family.
     */
    public static List<Integer> getHardwareIds(String deviceIdentifier) {
        // Must run before the map is read, because the field stays null until this call builds it.
        initHardwareByFamily();

        List<Integer> hardwareIds = null;

        // How the identifier string is matched is left to DeviceFamily; here a null result is the
        // only sign that nothing matched.
        DeviceFamily deviceFamily = DeviceFamily.getDeviceFamily(deviceIdentifier);
        if (deviceFamily != null) {
            // Can still be null when the resolved family has no list in the map, and that case is
            // not logged.
            hardwareIds = hardwareByFamily.get(deviceFamily);
        } else {
            // Logged at SEVERE with the identifier text so an unrecognized device can be traced;
            // the method still returns normally.
            PosLogger.log(Level.SEVERE, className, "No Device Family found for the Device Identifier: " + deviceIdentifier);
        }
        // Callers must check for null before iterating, since both the unmatched and the unlisted
        // case end here with null.
        return hardwareIds;
    }
}
