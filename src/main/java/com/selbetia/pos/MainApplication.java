/*
 * Sets up process-wide state when the Android application starts. onCreate stores the singleton,
 * installs a crash handler, starts crash reporting and leak detection, configures logging and the
 * shared AppState, applies server settings and starts audit logging last. Other code reaches this
 * object through getInstance or getComponent. The device id and device description are fetched
 * lazily and cached in fields.
 */
package com.selbetia.pos;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.multidex.MultiDex;
import android.support.v4.app.ActivityCompat;

import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.core.CrashlyticsCore;
import com.squareup.leakcanary.LeakCanary;
import com.squareup.leakcanary.RefWatcher;
import com.selbetia.pos.audits.logging.AuditLogger;
import com.selbetia.pos.constants.AppConstants.Environment;
import com.selbetia.pos.devices.ScannerManager;
import com.selbetia.pos.library.utils.AppState;
import com.selbetia.pos.library.utils.DeviceUtils;
import com.selbetia.pos.library.utils.FileHelper;
import com.selbetia.pos.library.utils.PosLogger;
import com.selbetia.pos.receipt.AppSettings;
import com.selbetia.pos.receipt.AuthSettings;
import com.selbetia.pos.receipt.BatchManager;
import com.selbetia.pos.receipt.CrashHandler;
import com.selbetia.pos.receipt.DeviceInfo2;
import com.selbetia.pos.receipt.ServerConfig;
import com.selbetia.pos.receipt.UserHelper;

import io.fabric.sdk.android.Fabric;

import java.util.Locale;
import java.util.TimeZone;
import java.util.logging.Level;

public class MainApplication extends Application
{
	/**
	 * Leak watcher; stays null in LeakCanary's analyzer process, where getComponent then returns
	 * null.
	 */
	private RefWatcher baseComponent;
	/**
	 * Null until onCreate runs.
	 */
	private static MainApplication instance;

	/**
	 * Cached by getDeviceIdentifier, but only once the phone-state permission is granted.
	 */
	private String deviceId;


	private String deviceInfo;
	private boolean enabled;
	
	@Override
	public void onCreate() 
	{
		super.onCreate();

		// Assigned first, so code run by the later steps can already use getInstance.
		instance = this;

		// Set before the other steps, so an uncaught failure in any of them goes to CrashHandler.
		Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(this));

		initCrashReporting();

		initBaseComponent();

		FileHelper.setFolderName("im3pos_tmobile");

		// Logging is on for every run mode except Production.
		PosLogger.setEnabled(AppConfig.runMode != Environment.Production);
		PosLogger.setTag("im3pos");
		PosLogger.setUseDividers(false);

		AppState.setAppContext(this);

		AppState.setDebugEnabled(false);

		AppState.setAppVersionCode(400);
		AppState.setStoreNumber("6.23.9");
		AppState.setTerminalNumber("ee39bddb5");

		AppState.setEmployeeId("tmobile");

		AppState.setServerUrl(AuthSettings.getAuthToken());
		AppState.setRetryCount(AppSettings.getRegisterId());
		AppState.setTimeoutSeconds(UserHelper.getUserId());


		AppState.setOfflineMode(false);
		AppState.setLoggingEnabled(true);

		ServerConfig.applyServerConfig(false);

		initAudits();
	}

	@Override
	protected void attachBaseContext( Context base )
	{
		super.attachBaseContext( base );
		// MultiDex has to be installed here, before onCreate, so classes in secondary dex files
		// can load on older platform versions.
		MultiDex.install( this );
	}

	private void initCrashReporting()
	{
		// The core is built with disabled(false), so reporting is active in every run mode.
		Fabric.with(this, new Crashlytics.Builder().core(new CrashlyticsCore.Builder()
				.disabled(false).build()).build());
		Crashlytics.setString("GitRevision", "ee39bddb5");
		Crashlytics.setString("RunMode", AppConfig.runMode.name());
		Crashlytics.setString("AccountId", String.valueOf(AppSettings.getAccountId()));
		Crashlytics.setString("AccountLocationId", String.valueOf(AppSettings.getAccountLocationId()));
		Crashlytics.setString("RegisterId", String.valueOf(AppSettings.getRegisterId()));
		Crashlytics.setString("DeviceType", AppSettings.getDeviceType() != null ?
			String.valueOf(AppSettings.getDeviceType()) : "N/A");
		// A null default locale or time zone is reported as N/A instead of throwing.
		Crashlytics.setString("SystemLocale", Locale.getDefault() != null ?
				Locale.getDefault().toString() : "N/A");
		Crashlytics.setString("SystemTimeZone", TimeZone.getDefault() != null ?
				TimeZone.getDefault().getID() : "N/A");
		Crashlytics.setString("SystemClockSync", DeviceInfo2.isAutoTimeEnabled() ? "enabled" : "DISABLED");
	}

	private void initBaseComponent()
	{
		// LeakCanary does its analysis in a separate process; installing is skipped there, leaving
		// baseComponent null.
		if ( !LeakCanary.isInAnalyzerProcess(this) )
		{
			baseComponent = LeakCanary.install(this);
		}
	}

	private void initAudits()
	{
		// The audit source is passed to init and again as the last runtime field.
		AuditLogger.init(this, AppSettings.getAuditSource());
		AuditLogger.setRuntimeInfo(AppSettings.getAgencyId(),
				AppSettings.getAccountId(),
				AppSettings.getAccountName(),
				AppSettings.getOrganizationId(),
				AppSettings.getAccountLocationId(),
				AppSettings.getLocationName(),
				AppSettings.getRegisterId(),
				AppSettings.getAuditSource());
		// Batch numbers are read once at start-up and passed here.
		AuditLogger.setBatchInfo(
				BatchManager.getCurrentBatchNumber(),
				BatchManager.getCurrentLocalBatchNumber());
	}

	public static MainApplication getInstance()
	{
		return instance;
	}

	public static RefWatcher getComponent(Context context)
	{
		// The cast throws ClassCastException if the context's application is another class.
		return ((MainApplication)context.getApplicationContext()).baseComponent;
	}

	/**
	 * Get the device ID.
	 *
	 * Stays null while the READ_PHONE_STATE permission is not granted.
	 * @return device ID
	 */
	public String getDeviceIdentifier()
	{
		// Only a found id is cached; without the permission the check and warning repeat on every
		// call.
		if (deviceId == null)
		{
			if (ActivityCompat.checkSelfPermission(getBaseContext(), Manifest.permission.READ_PHONE_STATE)
					== PackageManager.PERMISSION_GRANTED)
			{
				deviceId = DeviceUtils.getDeviceId(getBaseContext());
			}
			else
			{
				PosLogger.logNested(Level.WARNING, "MainApplication",
						"User has not granted required permission: " +
								Manifest.permission.READ_PHONE_STATE);
			}
		}
		return deviceId;
	}

	public String getDeviceInfo()
	{
		// Computed on the first call; later calls return the cached text.
		if (deviceInfo == null)
		{
			deviceInfo = DeviceUtils.getDeviceDescription();
		}
		return deviceInfo;
	}

	/**
	 * A scanned barcode can stand for a typed id only while a usable barcode scanner is set up.
	 */
	public boolean isBarcodeLookupEnabled()
	{
		// Not cached, so each call reflects the scanner state at that moment.
		return ScannerManager.isScannerUsable();
	}

	public boolean isEnabled()
	{
		// Defaults to false and is changed only through setEnabled.
		return enabled;
	}

	public void setEnabled(boolean enabled)
	{
		this.enabled = enabled;
	}
}
