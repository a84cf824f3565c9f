package com.norvivan.payments.host.propay.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Formats transaction times for the transaction history.
 */
public final class ProPayDateHelper {

    private static final String DATE_FORMAT = "MM/dd/yyyy hh:mm a";

    private ProPayDateHelper() {
    }

    /**
     * The time in milliseconds, in the device's time zone: for example "03/14/2026 09:05 PM".
     */
    public static String getCurrentDateFormatted(long timeMillis) {
        return new SimpleDateFormat(DATE_FORMAT, Locale.US).format(new Date(timeMillis));
    }
}
