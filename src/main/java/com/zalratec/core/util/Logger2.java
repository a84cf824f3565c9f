package com.zalratec.core.util;

import android.util.Log;

/**
 * The card reader library's logger. Debug logging is off until ReaderFactory.setDebugLogging turns
 * it on; verbose logging adds the stack trace to every logged exception.
 */
public final class Logger2 {
	private static boolean debug = false;
	private static boolean verbose = false;

	private Logger2() {
	}

	public static void setDebug(Boolean enabled) {
		debug = enabled != null && enabled;
	}

	public static void setVerbose(Boolean enabled) {
		verbose = enabled != null && enabled;
	}

	/**
	 * Callers check this before building costly log text, such as hex dumps of reader data.
	 */
	public static boolean isEnabled() {
		return debug;
	}

	public static void log(String tag, String message) {
		if (debug) {
			Log.d(tag, String.valueOf(message));
		}
	}

	/**
	 * Logs the exception's text while debug logging is on, with its stack trace only when verbose.
	 */
	public static void log(String tag, Throwable throwable) {
		if (debug) {
			if (verbose) {
				Log.d(tag, String.valueOf(throwable), throwable);
			} else {
				Log.d(tag, String.valueOf(throwable));
			}
		}
	}

	/**
	 * Exceptions that callers report on purpose are always logged as errors, with their stack trace.
	 */
	public static void logException(String tag, Exception exception) {
		Log.e(tag, String.valueOf(exception), exception);
	}
}
