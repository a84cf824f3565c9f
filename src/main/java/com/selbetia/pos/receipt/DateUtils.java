/*
 * Formats and parses dates with a given pattern, using by default the time zone that AppSettings
 * returns. Each call creates its own SimpleDateFormat, so no formatter instance is shared between
 * calls or threads.
 */
package com.selbetia.pos.receipt;

import com.selbetia.pos.library.utils.PosLogger;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class DateUtils {

    public static final String FORMAT_DATE_SHORT = "MM/dd/yyyy";
    private static final String TAG = DateUtils.class.getName();

    /**
     * Uses the device's default locale, so any month or day names in other patterns follow the
     * device language.
     */
    private static SimpleDateFormat createFormat(String format, TimeZone timeZone) {
        SimpleDateFormat formatter = new SimpleDateFormat(format, java.util.Locale.getDefault());
        formatter.setTimeZone(timeZone);
        return formatter;
    }

    public static String formatDate(String pattern, Date date) {
        return formatDateInZone(pattern, date, AppSettings.getTimeZone());
    }

    public static Date parseDate(String pattern, String source) {
        return parseDateInZone(pattern, source, AppSettings.getTimeZone());
    }

    public static String formatDateInZone(String pattern, Date date, TimeZone timeZone) {
        SimpleDateFormat formatter = createFormat(pattern, timeZone);
        return formatter.format(date);
    }

    /**
     * Logs and returns null when source does not match the pattern, so callers get null instead of
     * an exception.
     */
    public static Date parseDateInZone(String pattern, String source, TimeZone timeZone) {
        SimpleDateFormat formatter = createFormat(pattern, timeZone);
        try {
            return formatter.parse(source);
        } catch (ParseException e) {
            PosLogger.logConfigWithTag(TAG, e.toString());
            return null;
        }
    }
}
