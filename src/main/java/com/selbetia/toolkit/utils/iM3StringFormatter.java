package com.selbetia.toolkit.utils;

import android.text.TextUtils;

public final class iM3StringFormatter {
    private iM3StringFormatter() {
        // Intentionally blank constructor for a type that can't be instantiated publicly.
    }

    /**
     * Strip non numeric characters
     *
     * @param char_sequence String to strip, e.g. a phone number.
     * @return The string with only its digits, or null if the input was null.
     */
    public static String stripNonNumericChars(String char_sequence) {
        // "\\D" removes every non-digit, so "(555) 123-4567" becomes "5551234567", and an input
        // with no digits gives "".
        return (char_sequence == null ? null : char_sequence.replaceAll("\\D", ""));
    }

    /**
     * Combine various parts of an address and format.
     *
     * @param streetAddress Street address of location.
     * @param city City of location.
     * @param postalCode Postal code of location.
     * @return Formatted string.
     */
    public static String formatAddress(String streetAddress, String city, String postalCode) {
        // Empty or null parts are skipped, so "Austin", null, "78701" gives "Austin 78701", and
        // all-empty input gives "".
        StringBuilder builder = new StringBuilder();
        if (!TextUtils.isEmpty(streetAddress)){
            builder.append(streetAddress);
        }
        if (!TextUtils.isEmpty(city)){
            if (!TextUtils.isEmpty(streetAddress)){
                builder.append(", ");
            }
            builder.append(city);
        }
        if (!TextUtils.isEmpty(postalCode)){
            // The space before the postal code is added only when something precedes it, so no
            // leading space appears.
            if (!(TextUtils.isEmpty(streetAddress) && TextUtils.isEmpty(city))){
                builder.append(" ");
            }
            builder.append(postalCode);
        }
        return builder.toString();
    }

    /**
     * Combine FirstMiddleLast name.
     *
     * @param firstName First name
     * @param middleName Middle name
     * @param lastName Last name
     * @return Formatted string.
     */
    public static String formatName(String firstName, String middleName, String lastName) {
        StringBuilder builder = new StringBuilder();
        if (!TextUtils.isEmpty(firstName)){
            builder.append(firstName);
        }
        if (!TextUtils.isEmpty(middleName)){
            if (!TextUtils.isEmpty(firstName)){
                builder.append(" ");
            }
            builder.append(middleName);
        }
        if (!TextUtils.isEmpty(lastName)){
            // The separator before the last name depends on either earlier part being present, so
            // null first and middle names give a result with no leading space.
            if (!(TextUtils.isEmpty(firstName) && TextUtils.isEmpty(middleName))){
                builder.append(" ");
            }
            builder.append(lastName);
        }
        return builder.toString();
    }
}
