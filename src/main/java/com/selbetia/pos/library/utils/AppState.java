/*
 * Holds process-wide configuration and session values in static fields: the application context,
 * debug and logging flags, store, terminal and employee identifiers, server URL, timeout, retry
 * count, offline mode and a state code. Nothing here is synchronized and every getter returns
 * whatever was last set, or the Java default (null, 0, false) before any setter runs. Other
 * utilities read from it: FileHelper uses the context and debug flag, and UniqueNumberGenerator
 * uses the context and retry count. For that reason setAppContext must be called before any of
 * them.
 */
package com.selbetia.pos.library.utils;

import android.content.Context;

public class AppState {
    // ==========================================
    // PRIVATE MEMBERS
    // ==========================================

    private static Context appContext;
    /**
     * When true, FileHelper places databases under external storage and logs their adb pull path.
     */
    private static boolean debugEnabled;
    private static int appVersionCode;
    private static String storeNumber;
    private static String terminalNumber;
    private static String employeeId;
    @SuppressWarnings("FieldCanBeLocal")
    private static String serverUrl;
    private static int timeoutSeconds;
    /**
     * Besides any retry use, this value also forms the leading digits of the first seed in
     * UniqueNumberGenerator.initialize.
     */
    private static int retryCount;
    private static boolean offlineMode;
    private static boolean loggingEnabled;
    private static int state;

    // ==========================================
    // GETTERS/SETTERS
    // ==========================================

    public static Context getAppContext() {
        return appContext;
    }

    public static void setAppContext(Context context) {
        // Keeps the application context instead of the one passed in, so a static reference never
        // pins an Activity. A null argument throws NullPointerException here.
        appContext = context.getApplicationContext();
    }

    public static boolean isDebugEnabled() {
        return debugEnabled;
    }

    public static void setDebugEnabled(boolean debugEnabled) {
        AppState.debugEnabled = debugEnabled;
    }

    public static int getAppVersionCode() {
        return appVersionCode;
    }

    public static void setAppVersionCode(int appBuildVersion) {
        AppState.appVersionCode = appBuildVersion;
    }

    public static String getStoreNumber() {
        return storeNumber;
    }

    public static void setStoreNumber(String storeNumber) {
        AppState.storeNumber = storeNumber;
    }

    public static String getTerminalNumber() {
        return terminalNumber;
    }

    public static void setTerminalNumber(String terminalId) {
        AppState.terminalNumber = terminalId;
    }

    public static String getEmployeeId() {
        return employeeId;
    }

    public static void setEmployeeId(String employeeId) {
        AppState.employeeId = employeeId;
    }

    public static void setServerUrl(String serverUrl) {
        AppState.serverUrl = serverUrl;
    }

    public static int getTimeoutSeconds() {
        return timeoutSeconds;
    }

    public static void setTimeoutSeconds(int timeoutSeconds) {
        AppState.timeoutSeconds = timeoutSeconds;
    }

    public static int getRetryCount() {
        return retryCount;
    }

    public static void setRetryCount(int retryCount) {
        AppState.retryCount = retryCount;
    }

    public static void setOfflineMode(boolean offlineMode) {
        AppState.offlineMode = offlineMode;
    }

    public static boolean isLoggingEnabled() {
        return loggingEnabled;
    }

    public static void setLoggingEnabled(boolean loggingEnabled) {
        AppState.loggingEnabled = loggingEnabled;
    }

    /**
     * Sets the app's current state code; LoginActivity resets it to -1.
     */
    public static void setState(int state) {
        AppState.state = state;
    }
}
