/*
 * Declares setup operations keyed by type and subtype codes. createSession takes a Context, a
 * settings string and a SetupCallback and returns a SetupSession, and the other methods register
 * hardware, check support, and look up codes and names.
 */
package com.selbetia.pos.library.services.setup;

import android.content.Context;

import com.selbetia.pos.library.webservices.transferobjects.RegisterHardwareDto;

import java.util.List;

public interface SetupService {

    SetupSession createSession(Context context, int typeCode, int subtypeCode, String settings, SetupCallback callback);
    RegisterHardwareDto registerHardware(int typeCode, int subtypeCode, String settings);

    boolean isSupported(int typeCode, int subtypeCode);

    int[] getCodes(int typeCode);
    int[] resolveCodes(List<Integer> subtypeCodes, String settings);
    String[] getNames(int typeCode, int subtypeCode);

}
