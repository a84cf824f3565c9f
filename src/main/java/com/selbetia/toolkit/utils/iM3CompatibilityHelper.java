package com.selbetia.toolkit.utils;

import android.app.ActivityManager;
import android.content.Context;

/**
 * Helper methods for adapting to what the device offers.
 */
public final class iM3CompatibilityHelper {

    private iM3CompatibilityHelper() {}

    /**
     * @return the heap size in megabytes that the device grants one app.
     */
    public static int getMemoryClass(Context pContext) {
        ActivityManager activityManager = (ActivityManager) pContext.getSystemService(Context.ACTIVITY_SERVICE);
        return activityManager.getMemoryClass();
    }
}
