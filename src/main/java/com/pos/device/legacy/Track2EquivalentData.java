package com.pos.device.legacy;

import android.text.TextUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Parses EMV track 2 equivalent data (tag 57), given as hex digits of the form PAN D YYMM sss
 * discretionary, padded with F to whole bytes; format code and name are always empty.
 */
final class Track2EquivalentData extends TrackData {

    private static final Pattern TRACK2_EQUIVALENT_PATTERN = Pattern
            .compile("([0-9]{1,19})[Dd]([0-9]{4})([0-9]{3})([0-9]*)[Ff]?");

    /**
     * Turns one hex string into the account, expiry and discretionary fields of TrackData. Only
     * null or empty input returns null.
     */
    static Track2EquivalentData parse(final String data) {
        if (TextUtils.isEmpty(data)) {
            return null;
        }
        final Matcher m = TRACK2_EQUIVALENT_PATTERN.matcher(data);
        // A non-matching string still gives an object, with empty track data and empty fields
        // rather than null.
        return new Track2EquivalentData(m.matches() ? data : "", m);
    }

    private Track2EquivalentData(final String trackData, final Matcher m) {
        super(trackData);
        formatCode = "";
        cardholderName = "";
        if (m.matches()) {
            // For 1234567890123456D25121010000F, group 1 is the sixteen digits, group 2 is 2512,
            // group 3 is 101 and group 4 is 0000. Group 4 is not stored.
            accountNumber = groupOrNull(m, 1);
            expiration = groupOrNull(m, 2);
            discretionary = groupOrNull(m, 3);
        } else {
            accountNumber = "";
            expiration = "";
            discretionary = "";
        }
    }
}
