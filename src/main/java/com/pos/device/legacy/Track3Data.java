/*
 * Parses track 3 text as given, with no hex conversion or padding replacement, splitting at the
 * 'D' separator into account number, expiration and a three-digit field. Empty input gives null,
 * and a non-match gives empty fields.
 */
package com.pos.device.legacy;

import android.text.TextUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class Track3Data extends TrackData {

    /**
     * The whole string must match; e.g. "1234567890D1234101XYZ" gives 1234567890, 1234 and 101.
     */
    private static final Pattern TRACK3_PATTERN = Pattern
            .compile("(([0-9]{1,19})D([0-9]{4})([0-9]{3})(.*))");

    static Track3Data parse(final String data) {
        if (TextUtils.isEmpty(data)) {
            return null;
        }
        final Matcher m = TRACK3_PATTERN.matcher(data);
        final String trackData = m.matches() ? groupOrNull(m, 1) : "";
        return new Track3Data(trackData, m);
    }

    private Track3Data(final String trackData, final Matcher m) {
        super(trackData);
        if (m.matches()) {
            formatCode = "";
            accountNumber = groupOrNull(m, 2);
            cardholderName = "";
            expiration = groupOrNull(m, 3);
            discretionary = groupOrNull(m, 4);
        } else {
            formatCode = "";
            accountNumber = "";
            cardholderName = "";
            expiration = "";
            discretionary = "";
        }
    }
}
