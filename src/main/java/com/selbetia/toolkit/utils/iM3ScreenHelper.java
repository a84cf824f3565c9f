package com.selbetia.toolkit.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.view.Display;
import android.view.WindowManager;

public final class iM3ScreenHelper {
    private iM3ScreenHelper() {
        // Intentionally blank constructor for a type that can't be instantiated publicly.
    }

    /**
     * Converts DPs to pixels.
     *
     * @param context used to retrieve density
     * @param value DPs to convert
     * @return Integer representing the pixels of the provided DPs.
     */
    public static int convertDpToPx(Context context, int value) {
        // Scale comes from density, the logical density factor of the device's density bucket;
        // for example a 320 dpi bucket gives 2.0, so 10 dp is 20 px.
        float scale = context.getResources().getDisplayMetrics().density;
        return Math.round(scale * value);
    }

    /**
     * Converts pixels to DPs.
     *
     * @param context used to retrieve density
     * @param value pixels to convert
     * @return Integer representing the DPs of the provided pixels.
     */
    public static int convertPxToDp(Context context, int value) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Rounds to the nearest dp, so converting px to dp and back may not return the starting
        // value.
        return Math.round(value / scale);
    }

    /**
     * Gets the height of the device screen.  Uses Point class if SDK version >= 13 (Honeycomb MR2) to get actual size of the display.
     *
     * @param context used to retrieve the window service
     * @return Integer representing the screen height in pixels.
     */
    @SuppressLint("NewApi")
    public static int getScreenHeight(Context context){
        WindowManager windowManager = ((WindowManager)context.getSystemService(Context.WINDOW_SERVICE));
        Display display = windowManager.getDefaultDisplay();
        int height;

        // getSize is used from API 13 on; older releases fall back to the deprecated getHeight.
        if (iM3VersionHelper.isAtLeastSdkVersion(Build.VERSION_CODES.HONEYCOMB_MR2)) {
            Point size = new Point();
            // getSize reports the usable app area, which can exclude system decorations, so it may
            // be less than the physical height.
            display.getSize(size);
            height = size.y;
        } else {
            height = display.getHeight();  // deprecated
        }        

        return height;
    }

    /**
     * Gets the width of the device screen.  Uses Point class if SDK version >= 13 (Honeycomb MR2) to get actual size of the display.
     *
     * @param context used to retrieve the window service
     * @return Integer representing the screen width in pixels.
     */
    @SuppressLint("NewApi")
    public static int getScreenWidth(Context context){
        WindowManager windowManager = ((WindowManager)context.getSystemService(Context.WINDOW_SERVICE));
        Display display = windowManager.getDefaultDisplay();
        int width;

        // Same version split as getScreenHeight, for the width.
        if (iM3VersionHelper.isAtLeastSdkVersion(Build.VERSION_CODES.HONEYCOMB_MR2)){
            Point size = new Point();
            display.getSize(size);
            width = size.x;
        } else {
            width = display.getWidth();  // deprecated
        }

        return width;
    }
}
