/*
 * Declares device-control operations keyed by an integer type code and often a subtype code.
 * createSession takes a Context, a settings string and a ControlCallback and returns a
 * ControlSession driven through start and stop. The remaining methods build a RegisterHardwareDto
 * or query support, enabled and connected state, codes, names, version and serial number.
 */
package com.selbetia.pos.library.services.devicecontrol;

import android.content.Context;

import com.selbetia.pos.library.webservices.transferobjects.RegisterHardwareDto;

import java.util.List;

public interface ControlService {

    ControlSession createSession(Context context, int typeCode, int subtypeCode, String settings, ControlCallback callback);
    RegisterHardwareDto registerHardware(int typeCode, int subtypeCode, String settings);

    boolean isSupported(int typeCode, int subtypeCode);
    boolean isEnabled(int typeCode);

    int[] getCodes(int typeCode);
    int[] resolveCodes(List<Integer> subtypeCodes, String settings);
    String[] getNames(int typeCode, int subtypeCode);

    boolean isConnected(int typeCode);

    String getVersion(int typeCode);
    String getSerialNumber(int typeCode);

}
