/*
 * String formatting helpers for display and fixed-width text: percentages, short names, line
 * wrapping, padded two- and three-column rows, middle abbreviation, plain decimals, dates and
 * accounting-style integers. joinWithPadding and formatColumns shorten oversized text through
 * abbreviateMiddle before padding with spaces. Every method builds its formatter locally, so no
 * state is shared between calls.
 */
package com.selbetia.pos.library.utils;

import android.text.TextUtils;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

@SuppressWarnings({"all", "RedundantSuppression"})
public final class TextFormatUtils {
    
    public static String formatPercent(BigDecimal value) {
        // The percent format multiplies by 100 in the default locale, e.g. 0.125 gives "12.5%",
        // with at most two fraction digits.
        NumberFormat percentFormat = NumberFormat.getPercentInstance();
        percentFormat.setMaximumFractionDigits(2);
        return percentFormat.format(value);
    }

    public static String formatPercent(double value) {
        NumberFormat percentFormat = NumberFormat.getPercentInstance();
        percentFormat.setMaximumFractionDigits(2);
        return percentFormat.format(value);
    }

    public static String formatName(String firstName, String lastName, boolean firstNameOnly) {
        StringBuilder sb = new StringBuilder();
        
        if (!TextUtils.isEmpty(firstName)) sb.append(firstName);
        
        // The space is added whenever a first name exists, so ("Ann", "", false) gives "Ann " with
        // a trailing space.
        if (sb.length() > 0) sb.append(" ");
        
        if (!TextUtils.isEmpty(lastName)) {
            if (firstNameOnly) {
                // Keeps only the initial, so ("Ann", "Lee", true) gives "Ann L.".
                sb.append(lastName.substring(0, 1) + ".");
            } else {
                sb.append(lastName);
            }
        }
        
        return (sb.toString().length() > 0) ? sb.toString() : "Name Unavailable";
    }

    /**
     * Wrap each line of the text that is longer than maxCharacters.
     */
    public static String wrapText(String text, int maxCharacters) {
        // Splits on \r\n, \n or a lone \r, and the pieces are rejoined with \n only.
        String[] lines = text.split("\\r?\\n|\\r");
        StringBuilder sb = new StringBuilder();

        for (String s : lines) {
            if (sb.length() > 0) sb.append("\n");

            if (s.length() > maxCharacters) {
                // WordUtils.wrap breaks at spaces and does not split a single word longer than
                // maxCharacters.
                sb.append(org.apache.commons.lang3.text.WordUtils.wrap(s, maxCharacters));
            } else {
                sb.append(s);
            }
        }

        return sb.toString();
    }

    /**
     * Merge two strings and place the remaining space between them in the middle.
     */
    public static String joinWithPadding(String text1, String text2, int width) {
        if (text1.length() + text2.length() >= width) {
            // Shrinking to width minus text2 minus one keeps at least one space: width 20 with
            // text2 "12.50" limits text1 to 14 characters. If that limit is below 4,
            // abbreviateMiddle returns text1 unchanged, padding goes zero or negative, and the
            // loop adds nothing.
            text1 = abbreviateMiddle(text1, "..", width - text2.length() - 1);
        }
        int totalPadding = width - (text1.length() + text2.length());

        StringBuilder sb = new StringBuilder();
        sb.append(text1);
        for (int i = 1; i <= totalPadding; ++i) sb.append(" ");
        sb.append(text2);

        return sb.toString();
    }

    /**
     * Merge three strings into padded columns; the selected column gets half of the width.
     */
    public static String formatColumns(String text1, String text2, String text3, int width, int firstSpaceEven) {
        int colOne, colTwo, colThree;
        int WIDTH_EVEN = 4;
        // Width is split into quarters. The selected column gets two quarters, the first column
        // otherwise takes the remainder, so width 42 with firstSpaceEven 0 gives 20, 12 and 10.
        int widthRemain = width % WIDTH_EVEN;

        if (firstSpaceEven == 0) {
            colOne = ((width / WIDTH_EVEN) * 2);
            colTwo = (width / WIDTH_EVEN) + widthRemain;
            colThree = (width / WIDTH_EVEN);
        } else if (firstSpaceEven == 1) {
            colOne = (width / WIDTH_EVEN) + widthRemain;
            colTwo = ((width / WIDTH_EVEN) * 2);
            colThree = (width / WIDTH_EVEN);
        } else {
            colOne = (width / WIDTH_EVEN) + widthRemain;
            colTwo = (width / WIDTH_EVEN);
            colThree = ((width / WIDTH_EVEN) * 2);
        }

        StringBuilder sb = new StringBuilder();
        if (text1.length() >= colOne) {
            // Columns one and three shrink to one less than their width so a space can remain,
            // while column two shrinks to its full width and may touch column three.
            text1 = abbreviateMiddle(text1, "..", colOne - 1);
        }
        sb.append(text1);
        int colOnePadding = colOne - text1.length();
        for (int i = 1; i <= colOnePadding; ++i) sb.append(" ");

        if (text2.length() >= colTwo) {
            text2 = abbreviateMiddle(text2, "..", colTwo);
        }
        sb.append(text2);
        int colTwoPadding = colTwo - text2.length();
        for (int i = 1; i <= colTwoPadding; ++i) sb.append(" ");

        if (text3.length() >= colThree) {
            text3 = abbreviateMiddle(text3, "..", colThree - 1);
        }
        // The third column is not padded, so the row can be shorter than width.
        sb.append(text3);

        return sb.toString();
    }

    /**
     * Shorten a long string by omitting some of the characters from the middle.
     */
    public static String abbreviateMiddle(String longStr, String abbrevMarker, int maxWidth) {
        // Text is changed only if it is longer than maxWidth and maxWidth leaves room for the
        // marker plus two kept characters. Otherwise it is returned as is.
        if ((maxWidth < longStr.length()) && (maxWidth >= abbrevMarker.length() + 2)) {
            int abbrevChars = maxWidth - abbrevMarker.length();
            // An odd count gives the extra character to the left: "ABCDEFGHIJ" with ".." and 7
            // keeps 3 and 2 characters, giving "ABC..IJ".
            int leftAbbrevChars = (abbrevChars / 2) + (abbrevChars % 2);
            int rightAbbrevChars = (abbrevChars / 2);
            int rightIndex = longStr.length() - rightAbbrevChars;

            StringBuilder buffer = new StringBuilder(maxWidth);
            buffer.append(longStr.substring(0, leftAbbrevChars));
            buffer.append(abbrevMarker);
            buffer.append(longStr.substring(rightIndex));
            longStr = buffer.toString();
        }

        return longStr;
    }

    /**
     * Convert decimal value to plain string (without "E-xx" type scientific notation).
     */
    public static String toPlainDecimal(BigDecimal decimalValue) {
        // compareTo treats 0, 0.00 and null alike and returns "0". Others lose trailing zeros, so
        // 1.2300 gives "1.23".
        return ((decimalValue == null) || (decimalValue.compareTo(BigDecimal.ZERO) == 0))
                ? "0"
                : decimalValue.stripTrailingZeros().toPlainString(); // get rid of trailing zeros and convert to plain string with no exponents (Ex: 50 instead of 0.5E+2)
    }

    public static String formatDate(Date date, TimeZone timezoneId, String format) {
        if (date == null)
            return null;

        // A new SimpleDateFormat on each call avoids sharing that non-thread-safe class, and a
        // null date returns null before this point.
        SimpleDateFormat formatter = new SimpleDateFormat(format, Locale.getDefault());
        formatter.setTimeZone(timezoneId);

        return formatter.format(date);
    }

    public static String formatNumber(int value) {
        // When displaying numbers in accounting format, format it this way.
        DecimalFormat formatter = new DecimalFormat();
        // Negative values use parentheses with default-locale grouping, so -1234567 gives
        // "(1,234,567)".
        formatter.setNegativePrefix("(");
        formatter.setNegativeSuffix(")");
        formatter.setGroupingUsed(true);
        formatter.setGroupingSize(3);

        return formatter.format(value);
    }
}
