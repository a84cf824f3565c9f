/*
 * Static switches shared across the library. setDebugMode also sets TransitBuildConfigHelper's
 * flag so both stay in step, setLoggingEnabled only records the app's choice, and addLogger plants
 * Timber trees.
 */
package com.norvivan.payments.library.logging;

import com.norvivan.payments.host.transit.utils.TransitBuildConfigHelper;

import timber.log.Timber;

/**
 * The payments library's log settings: debug mode (test servers), whether the app wants its log
 * kept, and the loggers the library's lines go to.
 */
public final class PaymentsLog {

    private static boolean debugMode;
    /**
     * Only stored here: isLoggingEnabled reports it, and nothing in this class acts on it.
     */
    private static boolean loggingEnabled;

    private PaymentsLog() {
    }

    /**
     * Debug mode also puts the TransIT host in debug mode.
     */
    public static void setDebugMode(boolean debug) {
        debugMode = debug;
        TransitBuildConfigHelper.setDebugMode(debug);
    }

    public static boolean isDebugMode() {
        return debugMode;
    }

    public static void setLoggingEnabled(boolean enabled) {
        loggingEnabled = enabled;
    }

    public static boolean isLoggingEnabled() {
        return loggingEnabled;
    }

    /**
     * Sends the library's log lines to the logger too; a logger already added is not added twice.
     */
    public static synchronized void addLogger(Timber.Tree logger) {
        // The check and the plant sit under one lock, so two calls here adding the same tree
        // cannot both plant it. The match uses the tree's own equals.
        if (!Timber.forest().contains(logger)) {
            Timber.plant(logger);
        }
    }
}
