/*
 * Formats a Date as two-digit month, two-digit day and four-digit year in the given time zone,
 * creating a new formatter on each call.
 */
package com.selbetia.pos.receipt;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class DateFormatter {
    public static String formatDate(final Date date, final TimeZone timeZone) {
        SimpleDateFormat formatter = new SimpleDateFormat("MM/dd/yyyy", Locale.getDefault());
        formatter.setTimeZone(timeZone);
        return formatter.format(date);
    }
}
