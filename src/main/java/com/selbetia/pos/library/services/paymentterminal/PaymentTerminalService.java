/*
 * Declares payment terminal operations keyed by an integer terminal type and subtype.
 * createSession takes a Context, PaymentTerminalAttributes, a reporting PublicKey, a
 * ProviderConfigDto and a PaymentTerminalCallback, and returns a PaymentTerminalListener. Requests
 * therefore go out through the listener while results come back through the callback. The other
 * methods look up codes by type or DeviceType and report support, capabilities, names and an int
 * status.
 */
package com.selbetia.pos.library.services.paymentterminal;

import android.content.Context;

import com.selbetia.pos.library.domainobjects.PaymentTerminalAttributes;
import com.selbetia.pos.library.domainobjects.PaymentTerminalCapabilities;
import com.selbetia.pos.library.webservices.enums.DeviceType;
import com.selbetia.pos.library.webservices.transferobjects.ProviderConfigDto;
import com.selbetia.pos.library.webservices.transferobjects.RegisterHardwareDto;

import java.security.PublicKey;
import java.util.List;

public interface PaymentTerminalService {

	int[] getCodesForDevice(DeviceType deviceType);
	int[] getCodes(int paymentTerminalType);

	PaymentTerminalListener createSession(Context context, PaymentTerminalAttributes attributes, PublicKey reportingPublicKey, ProviderConfigDto configDto, PaymentTerminalCallback callback);
	RegisterHardwareDto registerHardware(PaymentTerminalAttributes paymentTerminalAttributes);

	/**
	 * Takes a list of terminal types plus a connection string, not a single type code.
	 */
	int[] resolveCodes(List<Integer> paymentTerminalTypes, String terminalConnectionString);
	boolean isSupported(int paymentTerminalType, int paymentTerminalSubtype);
	PaymentTerminalCapabilities getCapabilities(int paymentTerminalType);
	String[] getNames(int paymentTerminalType, int paymentTerminalSubtype);

	int getStatus(int paymentTerminalType, int paymentTerminalSubtype);

}
