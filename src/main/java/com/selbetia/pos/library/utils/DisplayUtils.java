/*
 * Android display helpers that decode Base64 text into a Bitmap, convert between dp and pixels
 * using the screen density, and strip, repack or darken ARGB color ints.
 */
package com.selbetia.pos.library.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.util.Base64;
import android.util.DisplayMetrics;

public class DisplayUtils {
    public static Bitmap decodeBase64Bitmap(String strictTextBitmap) {
        // Malformed Base64 throws IllegalArgumentException, and bytes that are not an image make
        // decodeByteArray return null.
        byte[] decodedString = Base64.decode(strictTextBitmap.getBytes(), Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
    }

    public static int dpToPx(Context context, int dipValue) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // The density factor is densityDpi/160, so 10 dp at 320 dpi gives 20 px, truncated toward
        // zero.
        dipValue = (int) (dm.densityDpi / 160f * dipValue);
        return dipValue;
    }

    @SuppressWarnings("unused")
    public static int pxToDp(Context context, float pixelValue) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        float screenDensity = dm.densityDpi / 160f;
        return (int) (pixelValue / screenDensity);
    }

    @SuppressWarnings("unused")
    public static int toOpaqueColor(int color) {
        // Masking drops the alpha byte and parsing "#RRGGBB" restores full opacity, e.g.
        // 0x80112233 becomes 0xFF112233.
        String opaqueString = String.format("#%06X", (0xFFFFFF & color));
        return Color.parseColor(opaqueString);
    }

    /** Returns a int of given color without the alpha channel */
    @SuppressWarnings("unused")
    public static int colorToRgbInt(int color) {
        return (Color.red(color) * 0x10000) + (Color.green(color) * 0x100) + (Color.blue(color));
    }

    public static int darkenColor(int color, float value) {
        float[] hsb = new float[3];
        Color.colorToHSV(color, hsb);
        // Scaling the HSV value darkens the color when value is below 1. The result is always
        // opaque.
        hsb[2] *= value;
        return Color.HSVToColor(hsb);
    }
}
