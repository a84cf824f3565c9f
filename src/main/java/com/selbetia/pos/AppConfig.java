/*
 * Holds fixed values chosen for this build: the run environment, the web service server, arrays of
 * service instances built with fixed integer arguments, and optional keys, server URLs and debug
 * credentials. All fields are static final, so each value is set once when the class is
 * initialized and read directly by other code. MainApplication compares runMode with Production to
 * decide whether logging is on, and reports runMode to crash reporting.
 */
package com.selbetia.pos;

import com.selbetia.pos.constants.AppConstants.Environment;
import com.selbetia.pos.epson.EpsonHardwareRegistry;
import com.selbetia.pos.hardware.scanner.ScannerSupport;
import com.selbetia.pos.tsys.TsysTerminalProvider;
import com.selbetia.pos.library.services.hardware.HardwareService;
import com.selbetia.pos.library.services.setup.SetupService;
import com.selbetia.pos.library.services.loyalty.LoyaltyManager;
import com.selbetia.pos.library.services.receipt.ReceiptService;
import com.selbetia.pos.library.services.devicecontrol.ControlService;
import com.selbetia.pos.library.services.paymentterminal.PaymentTerminalService;
import com.selbetia.pos.library.webservices.ApiClient.Server;

/**
 * Build-time configuration values.
 */
public final class AppConfig
{
	/**
	 * Production here turns PosLogger off in MainApplication.onCreate, and the name is sent to
	 * crash reporting as RunMode.
	 */
	public static final Environment runMode = Environment.Production;
	public static final Server webServiceMode = Server.Production;

	/**
	 * Each array and its instances are created once at class initialization, so every reader
	 * shares the same objects.
	 */
	public static final ReceiptService[] dataInterceptors = new ReceiptService[] {
		new EpsonHardwareRegistry( 20, 22 )
	};
	public static final ControlService[] dataGateways = new ControlService[] {
		new ScannerSupport(5, 87)
	};
	public static final PaymentTerminalService[] serviceRoutes = new PaymentTerminalService[] {
		new TsysTerminalProvider(90,
			91,
			92)
	};

	/**
	 * From here on every field is null in this build, so a reader that dereferences one without
	 * checking gets a NullPointerException.
	 */
	public static final String defaultAccountKey = null;
	public static final HardwareService[] fallbackTerminals = null;

	public static final SetupService[] reportSinks = null;
	public static final String productionServerUrl = null;
	public static final String uatServerUrl = null;
	public static final String demoServerUrl = null;
	public static final String testServerUrl = null;
	public static final String customApiUrl = null;
	public static final String debugAccountId = null;
	public static final LoyaltyManager[] loyaltyManagers = null;
	public static final String debugUsername = null;
	public static final String debugPassword = null;
	public static final String controlKey = null;
	public static final String scannerKey = null;
	public static final String tsysKey = null;
}
