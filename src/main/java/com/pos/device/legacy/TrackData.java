/*
 * Holds the fields parsed from one raw track string: subclasses fill the format code, account
 * number, name, expiration and discretionary data, often through groupOrNull on a regex Matcher.
 * This class adds the last-four and masked views of the account number, plus replacePadding for
 * subclasses that clean up padded values.
 */
package com.pos.device.legacy;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.regex.Matcher;

abstract class TrackData implements Serializable {

    protected String formatCode;
    protected String accountNumber;
    protected String cardholderName;
    protected String expiration;
    protected String discretionary;
    private final String rawData;

    /**
     * Returns null when the group index exceeds groupCount, so with three groups, asking for group
     * 4 gives null. The matcher must already have matched, or group throws.
     */
    protected static String groupOrNull(Matcher matcher, int group) {
        return matcher.groupCount() > group - 1 ? matcher.group(group) : null;
    }

    protected TrackData(String rawData) {

        this.rawData = rawData;
    }

    public String getFormatCode() {
        return this.formatCode;
    }

    public String getAccountNumber() {
        return this.accountNumber;
    }

    /**
     * Needs more than four characters; an account number of exactly four characters gives "".
     */
    public String getLastFour() {
        return this.accountNumber != null && this.accountNumber.length() > 4 ? accountNumber.substring(accountNumber
                .length() - 4) : "";
    }

    public String getCardholderName() {
        return this.cardholderName;
    }

    public String getExpiration() {
        return this.expiration;
    }

    /**
     * Keeps the first six and last four characters and stars the rest, so a 16-digit number
     * becomes 6 digits, 6 stars and 4 digits. Numbers of ten characters or fewer give "".
     */
    public String getMaskedAccountNumber() {
        String masked = "";
        if (accountNumber != null && accountNumber.length() > 10) {
            StringBuilder builder = new StringBuilder();
            builder.append(accountNumber.substring(0, 6));
            for (int i = 0; i < accountNumber.length() - 10; i++) {
                builder.append("*");
            }

            builder.append(accountNumber.substring(accountNumber.length() - 4));

            masked = builder.toString();
        }
        return masked;
    }

    public String getRawData() {
        return this.rawData;
    }

    @Override
    public String toString() {
        // The "Track1Data" label is fixed text for every subclass.
        return "Track1Data" + ":" + this.getRawData() + ":" + this.getFormatCode() + ":" + this.getCardholderName() + ":"
                + this.getAccountNumber() + ":" + this.getExpiration();
    }

    /**
     * Walks the value in aligned pairs and swaps each "00" pair for the replacement. "4100" with "
     * " gives "41 ", "1001" is left unchanged, and an odd trailing character is dropped. Null or
     * empty input gives null.
     */
    protected static String replacePadding(String value, String replacement) {
        String result = null;

        if (TextUtils.isEmpty(value) == false) {
            StringBuilder sb = new StringBuilder();
            int i = 0, limit = value.length() - 1;
            String temp;
            for (i = 0; i < limit; i += 2) {
                temp = value.substring(i, i + 2);
                if (temp.equals("00")) {
                    sb.append(replacement);
                } else {
                    sb.append(temp);
                }
            }
            result = sb.toString();
        }

        return result;
    }
}
