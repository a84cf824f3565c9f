package com.selbetia.toolkit.utils;

import java.util.Locale;

public final class iM3ValidationHelper {
    private iM3ValidationHelper() {
        // Intentionally blank constructor for a type that can't be instantiated publicly.
    }

    /**
     * Validates whether a String contains a valid email address.
     *
     * @param char_sequence String or other CharSequence to be validated.
     * @return True if the email address is valid, false otherwise.
     */
    public static boolean isEmail(CharSequence char_sequence) {
        // matches() must cover the whole string, so surrounding whitespace fails; the top-level
        // domain needs at least two letters.
        return !(char_sequence == null) && char_sequence.toString().matches("[A-Z0-9a-z._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,}");
    }

    /**
     * Validates whether a String contains a valid U.S. phone number.
     *
     * @param char_sequence String or other CharSequence to be validated.
     * @return True if the phone number is valid, false otherwise.
     */
    public static boolean isPhone(CharSequence char_sequence) {
        // Ten digits with the area code starting 2-9; parentheses, '-', '.' or a space (\\040) are
        // allowed between groups, and each is optional on its own, so "(555-123 4567" also passes.
        return !(char_sequence == null) && char_sequence.toString().matches("\\(?[2-9]\\d{2}\\)?[-\\.\\040]?\\d{3}[-\\.\\040]?\\d{4}");
    }

    /**
     * Validates whether a String contains a valid U.S. state code.
     *
     * @param char_sequence String or other CharSequence to be validated.
     * @return True if the state code is valid, false otherwise.
     */
    public static boolean isStateCode(CharSequence char_sequence) {
        return iM3ValidationHelper.isStateCode(char_sequence, Locale.US);
    }

    /**
     * Validates whether a String contains a valid U.S. or Canadian state code for the specified locale.
     *
     * @param char_sequence String or other CharSequence to be validated.
     * @param locale {@link Locale} representing the country of the requested state code
     * @return True if the state code is valid, false otherwise.
     */
    public static boolean isStateCode(CharSequence char_sequence, Locale locale) {
        boolean is_valid = false;
        if (char_sequence != null) {
            // A null char_sequence returns false before the locale is checked, so an unsupported
            // locale throws only for non-null input.
            switch (locale.getCountry()) {
                case "US":
                    // Besides the states and DC, territories and military codes (AA, AE, AP) are
                    // accepted, matched without regard to case.
                    is_valid = char_sequence.toString().matches("(?i:AL|AK|AZ|AR|CA|CO|CT|DE|DC|FL|GA|HI|ID|IL|IN|IA|KS|KY|LA|ME|MD|MA|MI|MN|MS|MO|MT|NE|NV|NH|NJ|NM|NY|NC|ND|OH|OK|OR|PA|RI|SC|SD|TN|TX|UT|VT|VA|WA|WV|WI|WY|AS|GU|MP|PR|VI|FM|AA|AE|AP|CZ|PI|TT|CM)");
                    break;
                case "CA":
                    is_valid = char_sequence.toString().matches("(?i:AB|BC|MB|NB|NL|NS|NT|NU|ON|PE|QC|SK|YT)");
                    break;
                default:
                    // Only the US and CA countries are supported; the country comes from the
                    // locale, not its language.
                    throw new UnsupportedOperationException("The specified locale is not supported.");
            }
        }
        return is_valid;
    }

    /**
     * Validates whether a String contains a valid U.S. postal code.
     *
     * @param char_sequence String or other CharSequence to be validated.
     * @return True if the postal code is valid, false otherwise.
     */
    public static boolean isPostalCode(CharSequence char_sequence) {
        return iM3ValidationHelper.isPostalCode(char_sequence, Locale.US);

    }

    /**
     * Validates whether a String contains a valid postal code for the specified locale.
     *
     * @param char_sequence String or other CharSequence to be validated.
     * @param locale {@link Locale} representing the country of the requested postal code
     * @return True if the postal code is valid, false otherwise.
     * @throws UnsupportedOperationException Thrown if the locale country is not supported.
     */
    public static boolean isPostalCode(CharSequence char_sequence, Locale locale) throws UnsupportedOperationException {
        boolean is_valid = false;
        if (char_sequence != null) {
            switch (locale.getCountry()) {
                case "US":
                    // Five digits, optionally followed by four more, with or without a hyphen.
                    is_valid = char_sequence.toString().matches("\\d{5}(-?\\d{4})?");
                    break;
                case "CA":
                    // Letter-digit-letter, optional space, digit-letter-digit; the letters D, F,
                    // I, O, Q and U are rejected anywhere, and W and Z are rejected as the first
                    // letter.
                    is_valid = char_sequence.toString().matches("[a-zA-Z]\\d[a-zA-Z] ?\\d[a-zA-Z]\\d") && !char_sequence.toString().matches(".*[DdFfIiOoQqUu].*") && !char_sequence.toString().matches("[WwZz].*");
                    break;
                default:
                    throw new UnsupportedOperationException("The specified locale is not supported.");
            }
        }
        return is_valid;
    }

    /**
     * Validates whether a String contains a valid country code.
     *
     * @param char_sequence String or other CharSequence to be validated.
     * @return True if the country code is valid, false otherwise.
     */
    public static boolean isCountryCode(CharSequence char_sequence) {
        boolean is_valid = false;

        if (char_sequence != null) {
            // Checks against the locales known to the runtime, so results can differ between
            // devices; locales with no country have "", which never equals a non-empty input.
            Locale[] locales = Locale.getAvailableLocales();
            for (Locale temp_locale : locales) {
                if (temp_locale.getCountry().equalsIgnoreCase(char_sequence.toString())){
                    is_valid = true;
                    break;
                }
            }
        }

        return is_valid;
    }
}
