/*
 * Stand-in for com.epson.epsonio.Finder of the Epson epsonio SDK, which can't be had here: discovery lists the
 * printers of the searched type that a run set up in com.epson.eposprint.StandInPrinters.
 */
package com.epson.epsonio;

import android.content.Context;

import com.epson.eposprint.StandInPrinters;

import java.util.List;

public class Finder {
    /** epsonio device types, as Finder.start takes them. */
    private static final int DEVTYPE_BLUETOOTH = 258;
    private static final int DEVTYPE_USB = 259;

    private static int searching = -1;

    public static synchronized void start(Context context, int deviceType, String option) {
        // Context and option are ignored; in the SDK the option narrows a TCP search.
        searching = deviceType;
    }

    /** Null while no search runs; the filter option is not applied. */
    public static synchronized DeviceInfo[] getDeviceInfoList(int filterOption) {
        if (searching < 0) {
            return null;
        }
        int type = searching == DEVTYPE_USB ? StandInPrinters.USB
                : searching == DEVTYPE_BLUETOOTH ? StandInPrinters.BLUETOOTH : StandInPrinters.TCP;
        List<StandInPrinters.Printer> found = StandInPrinters.ofType(type);
        DeviceInfo[] devices = new DeviceInfo[found.size()];
        for (int i = 0; i < devices.length; i++) {
            devices[i] = new DeviceInfo(found.get(i).deviceName);
        }
        return devices;
    }

    public static synchronized void stop() {
        searching = -1;
    }
}
