/*
 * Collects device and build details for display, checks platform requirements, and maps register
 * hardware types to drawable resources. buildDeviceInfo assembles a newline-separated report: app
 * version, an optional server line, display density and size, Android version and Bluetooth
 * presence. The remaining methods are independent static checks that read the running platform
 * through Build, Settings and the MainApplication context.
 */
package com.selbetia.pos.receipt;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.util.DisplayMetrics;

import com.selbetia.pos.MainApplication;
import com.selbetia.pos.library.utils.DisplayUtils;
import com.selbetia.pos.library.utils.PosLogger;
import com.selbetia.pos.library.webservices.ApiClient;
import com.selbetia.pos.library.webservices.enums.RegisterImageType;
import com.tmobile.pospro.R;

public class DeviceInfo2 {
	private static final String logTag = DeviceInfo2.class.getName();

	public static String buildDeviceInfo(Context context, boolean shouldShowEnvironment) {
		StringBuilder deviceInfo = new StringBuilder();
		// Version, build number and the trailing identifier are fixed literals, and the extra " "
		// append leaves two spaces after the colon.
		deviceInfo.append("App Version: ").append(" ").append("6.23.9").append(" (").append(400).append(")").
				append(" / ").append("ee39bddb5");

		if (shouldShowEnvironment)
		{
			deviceInfo.append("\n");
			ApiClient.Server host = ApiClient.getServer();
			deviceInfo.append("Server: ").append(host.name());
			// Only a Custom server adds its base URL; named servers show just the enum name.
			if(host == ApiClient.Server.Custom) {
				deviceInfo.append(": ").append(host.getBaseUrl());
			}
		}

		deviceInfo.append("\n");
		deviceInfo.append("Display: ");
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		deviceInfo.append(metrics.densityDpi).append(" DPI");

		// Densities outside these six constants, such as 420, get no bucket label, while 320
		// prints "320 DPI (XHDPI)".
		switch (metrics.densityDpi) {
		case DisplayMetrics.DENSITY_LOW:
			deviceInfo.append(" (LDPI)");
			break;
		case DisplayMetrics.DENSITY_MEDIUM:
			deviceInfo.append(" (MDPI)");
			break;
		case DisplayMetrics.DENSITY_HIGH:
			deviceInfo.append(" (HDPI)");
			break;
		case DisplayMetrics.DENSITY_XHIGH:
			deviceInfo.append(" (XHDPI)");
			break;
		case DisplayMetrics.DENSITY_XXHIGH:
			deviceInfo.append(" (XXHDPI)");
			break;
		case DisplayMetrics.DENSITY_XXXHIGH:
			deviceInfo.append(" (XXXHDPI)");
			break;
		}

		deviceInfo.append(" @ ");
		deviceInfo.append(metrics.widthPixels).append("px x ").append(metrics.heightPixels).append("px");
		// Repeats the pixel size after converting it through DisplayUtils.pxToDp with the same
		// context.
		deviceInfo.append(" (").append(DisplayUtils.pxToDp(context, metrics.widthPixels)).append("dp x ").append(DisplayUtils.pxToDp(context, metrics.heightPixels)).append("dp)");

		deviceInfo.append("\n");
		deviceInfo.append("Android Version: ").append(Build.VERSION.RELEASE).append(" (API ").append(Build.VERSION.SDK_INT).append(")");

		deviceInfo.append("\n");
		deviceInfo.append("Bluetooth: ");
		// getDefaultAdapter returns null on hardware without Bluetooth, so this reports presence,
		// not whether Bluetooth is switched on.
		if(BluetoothAdapter.getDefaultAdapter() != null) {
			deviceInfo.append("Available");
		} else {
			deviceInfo.append("NOT Available");
		}

		return deviceInfo.toString();
	}

	/**
	 * A device is supported when its Android version is at least the minimum the installed app
	 * declares (ApplicationInfo carries it from API 24; before that the manifest's 21 applies).
	 */
	public static boolean isSupported() {
		// ApplicationInfo.minSdkVersion exists only from API 24, so older devices compare against
		// 21 instead, and any running version of 21 or higher passes there.
		int minSdk = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
				? MainApplication.getInstance().getApplicationInfo().minSdkVersion : Build.VERSION_CODES.LOLLIPOP;
		return Build.VERSION.SDK_INT >= minSdk;
	}

	public static boolean isAutoTimeEnabled() {
		// A missing setting defaults to 0 and counts as disabled.
		return Settings.Global.getInt(MainApplication.getInstance().getContentResolver(), Settings.Global.AUTO_TIME, 0) == 1;
	}

	public static int getRegisterImageResourceId(RegisterImageType registerImageType) {
		int resourceId;

		// registerImageType must not be null, because switching on a null enum throws
		// NullPointerException.
		switch(registerImageType) {
			case PaxA920:
				resourceId = R.drawable.device_pax_a920;
				break;
			case PaxE500:
				resourceId = R.drawable.device_pax_e500;
				break;
			case EloPayPoint13:
				resourceId = R.drawable.device_elo_paypoint13;
				break;
			case EloPayPoint15:
				resourceId = R.drawable.device_elo_paypoint15;
				break;
			case IngenicoMoby3000:
				resourceId = R.drawable.device_ing_moby3000;
				break;
			case IngenicoRP457cBT:
				resourceId = R.drawable.device_ing_rp457cbt;
				break;
			case IngenicoMoby8500:
				resourceId = R.drawable.device_ing_moby8500;
				break;
			default:
				PosLogger.logConfigWithTag(logTag, "getRegisterImageResourceId: Unhandled RegisterImageType (" + registerImageType + ")");
				// -1 marks an unmapped type after it is logged; callers must check for it before
				// using the value as a resource ID.
				resourceId = -1;
				break;
		}

		return resourceId;
	}
}
