/*
 * Static wrappers over Timber, so nothing is output until the app plants a tree. Several methods
 * differ only in name, and all the Throwable overloads log at error level.
 */
package com.norvivan.payments.util.log;

import timber.log.Timber;

/**
 * The payments library's log: debug lines, errors with their details, and caught exceptions, all
 * written through Timber to whatever trees the app has planted.
 */
public final class ErrorLogger {

    private ErrorLogger() {
    }

    public static void debug(String message, Object... args) {
        Timber.d(message, args);
    }

    public static void error(String message, Object... args) {
        Timber.e(message, args);
    }

    /**
     * Logs under the caller's tag, for callers that pass one ahead of the message.
     */
    public static void error(String tag, String message, Object... args) {
        // A call whose second argument is a String resolves to this overload, the more specific
        // one. That String becomes the message and the first argument becomes the tag.
        Timber.tag(tag).e(message, args);
    }

    public static void log(String message) {
        Timber.i(message);
    }

    public static void log(Throwable throwable) {
        Timber.e(throwable);
    }

    public static void logError(String message) {
        Timber.e(message);
    }

    public static void logError(Throwable throwable) {
        Timber.e(throwable);
    }

    public static void logException(Throwable throwable) {
        Timber.e(throwable);
    }
}
