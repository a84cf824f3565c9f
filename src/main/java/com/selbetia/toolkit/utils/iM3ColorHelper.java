package com.selbetia.toolkit.utils;

import android.graphics.Bitmap;
import android.graphics.Color;

/**
 * A class which contains various helper methods for colors
 */
public class iM3ColorHelper {

    /**
     * Determines whether the provided color is dark or light
     *
     * @param color the color to analyze
     * @return true if the color is a light color
     */
    public static boolean isLightColor(int color) {
        int red = Color.red(color);
        int green = Color.green(color);
        int blue = Color.blue(color);
        // Weighted luma with weights 0.299, 0.587 and 0.114. White gives 1 - 1 = 0, so it is
        // light. Grey 128 gives about 0.498, light; grey 127 gives about 0.502, dark.
        return 1 - (0.299 * red + 0.587 * green + 0.114 * blue) / 255 < 0.5;
    }

    /**
     * Determines whether the provided color is dark or light
     *
     * @param color the color to analyze
     * @return true if the color is a dark color
     */
    public static boolean isDarkColor(int color) {
        return !iM3ColorHelper.isLightColor(color);
    }

    /**
     * Gets the approximate dominant color of a bitmap
     *
     * @param bitmap the bitmap to analyze
     * @return the average color of the bitmap
     */
    public static int approximateDominantColor(Bitmap bitmap) {
        // A filtered scale to 1x1 averages all pixels into one. A new bitmap is created on every
        // call.
        Bitmap smallerBitmap = Bitmap.createScaledBitmap(bitmap, 1, 1, true);
        return smallerBitmap.getPixel(0, 0);
    }

    /**
     * Applies an alpha value between 0 and 1 to the provided color
     *
     * @param color     the color to affect
     * @param factorNew the new alpha value
     * @return the color with the new alpha value applied
     */
    public static int adjustAlpha(int color, float factorNew) {
        // The existing alpha is multiplied rather than replaced: alpha 200 with factor 0.5 gives
        // 100.
        return Color.argb(Math.round(Color.alpha(color) * factorNew), Color.red(color), Color.green(color), Color.blue(color));
    }
}
