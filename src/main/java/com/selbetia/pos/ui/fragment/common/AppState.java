/*
 * Asks the system for this process's importance and treats the app as active when that importance
 * is visible or ranks higher.
 */
package com.selbetia.pos.ui.fragment.common;

import android.app.ActivityManager;

/**
 * Whether the app is in use: some of its screens are visible to the user.
 */
public class AppState {

    public static boolean isActive() {
        ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo();
        ActivityManager.getMyMemoryState(info);
        // Lower importance values rank higher, so a foreground process passes as well as a visible
        // one.
        return info.importance <= ActivityManager.RunningAppProcessInfo.IMPORTANCE_VISIBLE;
    }
}
