/*
 * Static helpers that read this app's own package details through AppState's context. The two
 * version getters share getPackageInfo, which logs a failed lookup and returns null, so they fall
 * back to an empty name and code 0.
 */
package com.selbetia.pos.library.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/**
 * The installed app's name, version and build type, read from the package manager through
 * AppState's context (for example for the HTTP user agent).
 */
public class AppInfo {

    public static String getAppName() {
        Context context = AppState.getAppContext();
        // getApplicationLabel returns a CharSequence, hence toString.
        return context.getPackageManager().getApplicationLabel(context.getApplicationInfo()).toString();
    }

    public static String getVersionName() {
        PackageInfo packageInfo = getPackageInfo();
        return (packageInfo == null) ? "" : packageInfo.versionName;
    }

    public static int getVersionCode() {
        PackageInfo packageInfo = getPackageInfo();
        return (packageInfo == null) ? 0 : packageInfo.versionCode;
    }

    /**
     * "debug" for a debuggable build, otherwise "release".
     */
    public static String getBuildType() {
        // Only the FLAG_DEBUGGABLE bit is tested; other flags have no effect.
        boolean debuggable = (AppState.getAppContext().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        return debuggable ? "debug" : "release";
    }

    private static PackageInfo getPackageInfo() {
        Context context = AppState.getAppContext();
        try {
            // Flags 0 requests only the basic fields, which already include versionName and
            // versionCode.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            PosLogger.logThrowableWithTag(AppInfo.class.getName(), e);
            return null;
        }
    }
}
