package com.selbetia.toolkit.utils;

import android.os.Build;

/**
 * Helper methods for checking the Android version the app runs on.
 */
public final class iM3VersionHelper {

    private iM3VersionHelper() {}

    /**
     * @param pSdkVersion an API level, e.g. Build.VERSION_CODES.HONEYCOMB.
     * @return true if the device runs that API level or a later one.
     */
    public static boolean isAtLeastSdkVersion(int pSdkVersion) {
        return Build.VERSION.SDK_INT >= pSdkVersion;
    }
}
