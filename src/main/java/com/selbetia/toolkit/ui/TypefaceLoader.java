package com.selbetia.toolkit.ui;

import android.content.Context;
import android.graphics.Typeface;

import java.util.HashMap;

/**
 * This class loads a Typeface from a file and caches it
 */
public final class TypefaceLoader {

    /**
     * Map of loaded typefaces
     */
    private static HashMap<String, Typeface> typefaceCache = new HashMap<>();

    /**
     * Our fonts directory in the assets folder
     */
    private static String fontDirectory = "fonts";

    /**
     * Load typeface from the "assets" folder and cache it if needed. Default directory (assets/fonts)
     *
     * @param context  the context to use
     * @param fileName the filename of the Typeface
     * @return the typeface
     */
    public static Typeface load(Context context, final String fileName) {
        // The cache is keyed by file name only and is static, so each font is created once per
        // process. Nothing here synchronizes access to it.
        Typeface tf = typefaceCache.get(fileName);
        if (tf == null) {
            // The asset path is fonts/<fileName>, for example fonts/Title.ttf.
            tf = Typeface.createFromAsset(context.getAssets(), fontDirectory + "/" + fileName);
            typefaceCache.put(fileName, tf);
        }
        return tf;
    }
}
