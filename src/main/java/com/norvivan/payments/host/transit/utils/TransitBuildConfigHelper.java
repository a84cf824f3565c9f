package com.norvivan.payments.host.transit.utils;

public class TransitBuildConfigHelper {

    /**
     * Process-wide flag, false until setDebugMode is called; it is not volatile, so other threads
     * may see a stale value.
     */
    private static boolean sIsDebugMode;

    /**
     * Is debug mode.
     *
     * @return Is Debug.
     */
    public static boolean isDebugMode() {
        return sIsDebugMode;
    }

    /**
     * Sets debug mode.
     *
     * @param isDebugMode Is Debug.
     */
    public static void setDebugMode(boolean isDebugMode) {
        sIsDebugMode = isDebugMode;
    }
}
