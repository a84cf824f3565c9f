/*
 * Parses hex-encoded track 2 data into account number, expiration and a three-digit field, first
 * replacing padding and converting the hex to text. Empty input gives null, and a non-match gives
 * empty fields.
 */
package com.pos.device.legacy;

import android.text.TextUtils;

import com.zalratec.core.util.ByteUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class Track2Data extends TrackData {

    /**
     * Text may come before the ';' sentinel; e.g. ";1234567890=1234101ABC?" gives account
     * 1234567890, expiration 1234 and discretionary 101, while group 1 holds the span from ';' to
     * '?'.
     */
    private static final Pattern TRACK2_PATTERN = Pattern
            .compile(".*[\\t\\n\\r ]?(;([0-9]{1,19})=([0-9]{4})([0-9]{3})(.*)\\?).*");

    static Track2Data parse(final String data) {
        if (TextUtils.isEmpty(data)) {
            return null;
        }
        final String fixed = replacePadding(data, "30");
        final Matcher m = TRACK2_PATTERN.matcher(ByteUtils.hexToString(fixed));
        final String trackData = m.matches() ? groupOrNull(m, 1) : "";
        return new Track2Data(trackData, m);
    }

    private Track2Data(final String trackData, final Matcher m) {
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
