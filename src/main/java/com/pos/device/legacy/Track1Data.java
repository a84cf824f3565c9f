/*
 * Parses hex-encoded track 1 data into format code, account number, name, expiration and a
 * three-digit field. Empty input gives null, and input that does not match gives an object whose
 * fields are all empty.
 */
package com.pos.device.legacy;

import android.text.TextUtils;

import com.zalratec.core.util.ByteUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class Track1Data extends TrackData {

    /**
     * Matched against the converted text: group 1 is the whole track, 2 the format letter, 3 the
     * account, 4 the name between carets, 5 four digits and 6 three digits; e.g.
     * "%B1234567890^TEST/CARD^1234101?" gives B, 1234567890, TEST/CARD, 1234 and 101.
     */
    private static final Pattern TRACK1_PATTERN = Pattern
            .compile("(%?([A-Z ])([0-9 ]{1,19})\\^([^\\^]{2,26})\\^([0-9]{4}|\\^)([0-9]{3}|\\^)?([^\\?]+)?\\??)[\t\n\r ]{0,2}.*");

    static Track1Data parse(final String data) {
        if (TextUtils.isEmpty(data)) {
            return null;
        }
        final String fixed = replacePadding(data, "20");
        final Matcher m = TRACK1_PATTERN.matcher(ByteUtils.hexToString(fixed));
        final String trackData = m.matches() ? groupOrNull(m, 1) : "";
        return new Track1Data(trackData, m);
    }

    private Track1Data(final String trackData, final Matcher m) {
        super(trackData);
        if (m.matches()) {
            formatCode = groupOrNull(m, 2);
            accountNumber = groupOrNull(m, 3);
            cardholderName = groupOrNull(m, 4);
            expiration = groupOrNull(m, 5);
            discretionary = groupOrNull(m, 6);
        } else {
            formatCode = "";
            accountNumber = "";
            cardholderName = "";
            expiration = "";
            discretionary = "";
        }
    }
}
