package com.selbetia.toolkit.utils;

import android.util.Log;

/**
 * Static front to the Android log. A tag may be given as a String, as a Class (its simple name is
 * used) or as any other object (the simple name of its class is used); null uses the default tag.
 * A message may be any object; a Throwable is logged with its stack trace.
 */
public final class iM3Logger {

    /**
     * Logcat cuts entries longer than about 4 KB, so wrapped messages are split into pieces of at
     * most this many characters.
     */
    private static final int MAX_LINE_LENGTH = 4000;
    private static final String DIVIDER = "--------------------------------------------------";

    private static boolean sEnabled = true;
    private static boolean sUseDividers = true;
    private static boolean sWrapLongLines = false;
    private static String sDefaultTag = "iM3";

    private iM3Logger() {}

    public static void setEnabled(boolean pEnabled) {
        sEnabled = pEnabled;
    }

    /**
     * When on, every message is framed by a divider line above and below it.
     */
    public static void setUseDividers(boolean pUseDividers) {
        sUseDividers = pUseDividers;
    }

    /**
     * When on, messages too long for one logcat entry are split over several entries instead of
     * being cut off.
     */
    public static void setWrapLongLines(boolean pWrapLongLines) {
        sWrapLongLines = pWrapLongLines;
    }

    public static void setDefaultTag(String pDefaultTag) {
        sDefaultTag = pDefaultTag;
    }

    public static void v(Object pTag, Object pMessage) {
        log(Log.VERBOSE, pTag, pMessage);
    }

    public static void d(Object pTag, Object pMessage) {
        log(Log.DEBUG, pTag, pMessage);
    }

    public static void i(Object pTag, Object pMessage) {
        log(Log.INFO, pTag, pMessage);
    }

    public static void w(Object pTag, Object pMessage) {
        log(Log.WARN, pTag, pMessage);
    }

    public static void e(Object pTag, Object pMessage) {
        log(Log.ERROR, pTag, pMessage);
    }

    private static void log(int pPriority, Object pTag, Object pMessage) {
        if (!sEnabled) {
            return;
        }
        String tag = toTag(pTag);
        String message = pMessage instanceof Throwable ? Log.getStackTraceString((Throwable) pMessage) : String.valueOf(pMessage);

        if (sUseDividers) {
            Log.println(pPriority, tag, DIVIDER);
        }
        if (sWrapLongLines) {
            int start = 0;
            do {
                Log.println(pPriority, tag, message.substring(start, Math.min(message.length(), start + MAX_LINE_LENGTH)));
                start += MAX_LINE_LENGTH;
            } while (start < message.length());
        } else {
            Log.println(pPriority, tag, message);
        }
        if (sUseDividers) {
            Log.println(pPriority, tag, DIVIDER);
        }
    }

    private static String toTag(Object pTag) {
        if (pTag == null) {
            return sDefaultTag;
        } else if (pTag instanceof String) {
            return (String) pTag;
        } else if (pTag instanceof Class) {
            return ((Class<?>) pTag).getSimpleName();
        }
        return pTag.getClass().getSimpleName();
    }
}
