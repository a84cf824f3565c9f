/*
 * Declares hardware operations keyed by type and subtype codes, alongside a baud rate value passed
 * when creating a HardwareSession or registering hardware. Also answers support checks and code
 * lookups.
 */
package com.selbetia.pos.library.services.hardware;

import android.content.Context;

import com.selbetia.pos.library.webservices.transferobjects.RegisterHardwareDto;

import java.util.List;

public interface HardwareService {

	HardwareSession createSession(Context context, int typeCode, int subtypeCode, String settings, int baudRateValue, HardwareCallback callback);
	RegisterHardwareDto registerHardware(int typeCode, int subtypeCode, String settings, int baudRateValue);

	boolean isSupported(int typeCode, int subtypeCode);

	int[] getCodes(int typeCode);
	int[] resolveCodes(List<Integer> subtypeCodes, String settings);

}
