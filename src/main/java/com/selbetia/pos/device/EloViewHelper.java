/*
 * Loads an SDK utility class by name at runtime and calls its methods through reflection, so this
 * code needs no compile-time dependency on it. Each method creates a fresh instance of that class,
 * passes the application singleton as the Context, and turns any failure into a false result plus
 * a log entry.
 */
package com.selbetia.pos.device;

import android.content.Context;
import android.net.Uri;

import com.selbetia.pos.MainApplication;
import com.selbetia.pos.library.utils.PosLogger;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class EloViewHelper extends ComponentIntents {
	private static final String logTag = EloViewHelper.class.getName();
	/**
	 * Read once during class initialization, so getInstance() must already return the application
	 * before this class is first used.
	 */
	private static final MainApplication app = MainApplication.getInstance();

	public static boolean isEloViewSdkExists() {
		boolean isExist = false;
		try {
			Class<?> eloViewSdkHelperClass = Class.forName("com.eloview.sdk.EloSecureUtil");
			Method eloSdkHelperMethod = eloViewSdkHelperClass.getMethod("isEloViewSDKExists", Context.class);
			try {
				// A null result would throw NullPointerException on unboxing; the outer catch
				// handles it and false is returned.
				isExist = (boolean) eloSdkHelperMethod.invoke(eloViewSdkHelperClass.newInstance(), app);
			} catch (IllegalAccessException |
					IllegalArgumentException |
					InvocationTargetException |
					InstantiationException e) {
				PosLogger.logConfigWithTag(logTag, "EloViewSDK not found, device not running EloView");
			}
		} catch (Exception exception) {
			PosLogger.logConfigWithTag(logTag, "EloViewSDK not found, device not running EloView");
		}
		return isExist;
	}

	public static boolean silentInstall(final Uri uri) {
		boolean isExist = false;
		try {
			Class<?> eloViewSdkHelperClass = Class.forName("com.eloview.sdk.EloSecureUtil");
			Method eloSdkHelperMethod = eloViewSdkHelperClass.getMethod("silentPackageInstall", Context.class, Uri.class);
			try {
				eloSdkHelperMethod.invoke(eloViewSdkHelperClass.newInstance(), app, uri);
				// True only means the call returned without throwing, not that the package was
				// installed.
				isExist = true;
			} catch (IllegalAccessException |
					IllegalArgumentException |
					InvocationTargetException |
					InstantiationException e) {
				PosLogger.logConfigWithTag(logTag, "EloViewSDK not found, device not running EloView");
				PosLogger.logThrowableWithTag(logTag, e);
			}
		} catch (Exception exception) {
			PosLogger.logConfigWithTag(logTag, "EloViewSDK not found, device not running EloView");
			PosLogger.logThrowableWithTag(logTag, exception);
		}
		return isExist;
	}
}
