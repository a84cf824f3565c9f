/*
 * Declares receipt printing operations keyed by type and subtype codes. createPrinter takes a
 * Context, a setting string, an auto-inch flag and a ReceiptCallback, and returns a
 * ReceiptPrinter. The other methods register hardware, check support and availability, and look up
 * codes and names.
 */
package com.selbetia.pos.library.services.receipt;

import android.content.Context;

import com.selbetia.pos.library.webservices.transferobjects.RegisterHardwareDto;

import java.util.List;

public interface ReceiptService {

    ReceiptPrinter createPrinter(Context context, int typeCode, int subtypeCode, String settingValue, boolean hasAutoInch, ReceiptCallback callback);
    RegisterHardwareDto registerHardware(int typeCode, int subtypeCode, String settings, boolean hasAutoInch);

    boolean isSupported(int typeCode, int subtypeCode);

    int[] getCodes(int typeCode);
    int[] resolveCodes(List<Integer> subtypeCodes, String settings);
    String[] getNames(int typeCode, int subtypeCode);

    boolean isAvailable(int typeCode);

}
