/*
 * Parses the swiper's replies in two stages: decodeFrame strips the leading zeros, sync, length
 * and CRC from a raw frame and returns only the payload, and every other method reads such a
 * payload. A one-byte payload is sorted by the error queries and getDecodeResult. A payload
 * starting with FORMAT_KSN_INFO feeds getKsn, getFirmwareVersion and getBatteryVoltage, and a
 * FORMAT_CARD payload is checked by checkFormat and expanded by extractFields. All methods are
 * static and keep no state, and a null payload gives an empty or default result.
 */
package com.dalravik.swipe;

import com.zalratec.core.util.ByteUtils;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;

/**
 * Reads the swiper's replies. A frame, as FskDecoder hands it over, is leading 0 bytes, the sync
 * byte 0x8A, a length, that many payload bytes and a CRC-8 (polynomial 0x07) over length and
 * payload. A one-byte payload is an error code. Longer payloads start with their format:
 * <ul>
 * <li>FORMAT_KSN_INFO: KSN (10 bytes), firmware version (major, minor, patch), battery voltage in
 * millivolts (2 bytes);</li>
 * <li>FORMAT_CARD: KSN (10 bytes), then length and ASCII text of the masked track 1 and of the
 * masked track 2, then the encrypted tracks.</li>
 * </ul>
 */
final class CardDataParser {
    static final byte SYNC = (byte) 0x8A;
    static final byte ERROR_SWIPE = 0x01;
    static final byte ERROR_TAP = 0x02;
    static final byte ERROR_CARD_NOT_SUPPORTED = 0x03;
    static final byte ERROR_COMMUNICATION = 0x04;
    static final byte FORMAT_KSN_INFO = 0x30;
    static final byte FORMAT_CARD = 0x40;
    private static final int KSN_LENGTH = 10;
    /**
     * 16 bytes: format byte, KSN, three version bytes and two voltage bytes. A shorter payload is
     * never treated as KSN info, so the fixed offsets used below stay in range.
     */
    private static final int KSN_INFO_LENGTH = 1 + KSN_LENGTH + 3 + 2;

    /**
     * The reply formats the swiper is asked for, with the time in seconds it takes to answer.
     */
    enum FormatId {
        FORMAT_ID_SET_FID(1.0),
        FORMAT_ID_KSN_WITH_FIRM_VER_AND_BATT_VOL(1.5);

        private final double delay;

        FormatId(final double delay) {
            this.delay = delay;
        }

        double getDelay() {
            return this.delay;
        }
    }

    private CardDataParser() {
    }

    /**
     * The payload of the frame, or null when it has no sync byte, is cut short or fails its CRC.
     */
    static byte[] decodeFrame(final byte[] frame) {
        if (frame == null) {
            return null;
        }
        // Skips the leading zero bytes; a frame of only zeros leaves start at its length and is
        // rejected below.
        int start = 0;
        while (start < frame.length && frame[start] == 0) {
            start++;
        }
        // Both the sync byte and the length byte must be present.
        if (start + 2 > frame.length || frame[start] != SYNC) {
            return null;
        }
        final int length = frame[start + 1] & 0xFF;
        // end is the index of the CRC byte. For 00 8A 02 AA BB CC: start is 1, length 2 and end 5,
        // so the frame must reach index 5, and anything after the CRC is ignored. A zero length is
        // refused, so a returned payload is never empty.
        final int end = start + 2 + length;
        if (length == 0 || end >= frame.length) {
            return null;
        }
        // The CRC covers the length byte and the payload, which is length + 1 bytes from start +
        // 1; in the example above, indexes 2 to 4.
        if (crc8(frame, start + 1, length + 1) != frame[end]) {
            return null;
        }
        return Arrays.copyOfRange(frame, start + 2, end);
    }

    /**
     * The outcome an error payload stands for; null, empty or unknown codes are unknown errors.
     */
    static SwiperApi.DecodeError getDecodeResult(final byte[] data) {
        // Only a payload of exactly one byte is an error code; KSN or card payloads give
        // DECODE_UNKNOWN_ERROR here.
        if (data == null || data.length != 1) {
            return SwiperApi.DecodeError.DECODE_UNKNOWN_ERROR;
        }
        switch (data[0]) {
            case ERROR_SWIPE:
                return SwiperApi.DecodeError.DECODE_SWIPE_FAIL;
            case ERROR_TAP:
                return SwiperApi.DecodeError.DECODE_TAP_FAIL;
            case ERROR_CARD_NOT_SUPPORTED:
                return SwiperApi.DecodeError.DECODE_CARD_NOT_SUPPORTED;
            case ERROR_COMMUNICATION:
                return SwiperApi.DecodeError.DECODE_COMM_ERROR;
            default:
                return SwiperApi.DecodeError.DECODE_UNKNOWN_ERROR;
        }
    }

    /**
     * The payload as hex, "" for none.
     */
    static String getPayloadString(final byte[] data) {
        return data == null ? "" : ByteUtils.toHex(data);
    }

    static boolean isSwipeError(final byte[] data) {
        return isErrorCode(data, ERROR_SWIPE);
    }

    static boolean isTapError(final byte[] data) {
        return isErrorCode(data, ERROR_TAP);
    }

    static boolean isCardNotSupported(final byte[] data) {
        return isErrorCode(data, ERROR_CARD_NOT_SUPPORTED);
    }

    static boolean isKsnFormat(final byte[] data) {
        return data != null && data.length >= KSN_INFO_LENGTH && data[0] == FORMAT_KSN_INFO;
    }

    /**
     * The KSN as hex from a KSN or card payload, or the literal "" when there is none.
     */
    static String getKsn(final byte[] data) {
        // Card payloads carry the KSN at the same offset as KSN payloads, so both formats are
        // accepted; the length check keeps the copy in range.
        if (data == null || data.length < 1 + KSN_LENGTH || (data[0] != FORMAT_KSN_INFO && data[0] != FORMAT_CARD)) {
            return "";
        }
        return ByteUtils.toHex(Arrays.copyOfRange(data, 1, 1 + KSN_LENGTH));
    }

    /**
     * Major, minor and patch from a KSN payload; an empty array when it is not one.
     */
    static String[] getFirmwareVersion(final byte[] data) {
        if (!isKsnFormat(data)) {
            return new String[0];
        }
        // The version bytes sit right after the KSN at offset 11 and are read unsigned, so 0xFF
        // gives "255".
        final int at = 1 + KSN_LENGTH;
        return new String[] {String.valueOf(data[at] & 0xFF), String.valueOf(data[at + 1] & 0xFF),
                String.valueOf(data[at + 2] & 0xFF)};
    }

    /**
     * The battery voltage in volts from a KSN payload: 0x0B 0xB8 gives 3.0. -1 when it is not one.
     */
    static double getBatteryVoltage(final byte[] data) {
        if (!isKsnFormat(data)) {
            return -1;
        }
        // Offset 14 holds big-endian millivolts: 0x10 0x68 is 4200, giving 4.2.
        final int at = 1 + KSN_LENGTH + 3;
        return (((data[at] & 0xFF) << 8) | (data[at + 1] & 0xFF)) / 1000.0;
    }

    /**
     * The format id the swiper acknowledges: its acknowledgement carries no id back, so there is
     * none to report.
     */
    static String emptyString() {
        return "";
    }

    /**
     * True when a card payload's track lengths fit inside it.
     */
    static boolean checkFormat(final byte[] data) {
        if (data == null || data.length < 1 + KSN_LENGTH + 2 || data[0] != FORMAT_CARD) {
            return false;
        }
        // Walks the two length-prefixed tracks. With a track 1 length of 3 at offset 11, the track
        // 2 length sits at 15, and the payload needs at least 16 plus that length in bytes.
        // Whatever follows is the encrypted part and may be empty.
        int at = 1 + KSN_LENGTH;
        at += 1 + (data[at] & 0xFF);
        return at < data.length && at + 1 + (data[at] & 0xFF) <= data.length;
    }

    /**
     * Adds the fields of a card payload to the map: formatID, ksn, maskedTrack1, maskedTrack2,
     * maskedPAN, expiryDate (YYMM), cardholderName and encTracks (hex). A payload that fails
     * checkFormat adds only what precedes the fault.
     */
    static void extractFields(final byte[] data, final HashMap<String, String> fields) {
        if (data == null || data.length == 0) {
            return;
        }
        // formatID is written for any non-empty payload, even one that is not a card payload, and
        // ksn is written whenever getKsn finds one.
        fields.put("formatID", ByteUtils.toHex(new byte[] {data[0]}));
        final String ksn = getKsn(data);
        if (ksn.length() > 0) {
            fields.put("ksn", ksn);
        }
        if (!checkFormat(data)) {
            return;
        }
        int at = 1 + KSN_LENGTH;
        // Lengths are unsigned, from 0 to 255. checkFormat has already shown that both tracks fit,
        // so these reads stay inside the array.
        final int track1Length = data[at++] & 0xFF;
        final String track1 = new String(data, at, track1Length, StandardCharsets.US_ASCII);
        at += track1Length;
        final int track2Length = data[at++] & 0xFF;
        final String track2 = new String(data, at, track2Length, StandardCharsets.US_ASCII);
        at += track2Length;
        fields.put("maskedTrack1", track1);
        fields.put("maskedTrack2", track2);
        // Track 1 fields are split on '^'. The name is the second field with spaces trimmed, so
        // "%B4000^HOLDER/NAME  ^2512" gives "HOLDER/NAME".
        final String[] track1Fields = track1.split("\\^");
        if (track1Fields.length >= 2) {
            fields.put("cardholderName", track1Fields[1].trim());
        }
        // separator > 0 skips a '=' at index 0. For ";400000=2512101", maskedPAN is "400000"
        // without the leading ';' and expiryDate is "2512". expiryDate is only set when four
        // characters follow '='.
        final int separator = track2.indexOf('=');
        if (separator > 0) {
            fields.put("maskedPAN", track2.substring(track2.startsWith(";") ? 1 : 0, separator));
            if (track2.length() >= separator + 5) {
                fields.put("expiryDate", track2.substring(separator + 1, separator + 5));
            }
        }
        // The bytes left after track 2 are the encrypted tracks; when there are none, the hex is
        // "".
        fields.put("encTracks", ByteUtils.toHex(Arrays.copyOfRange(data, at, data.length)));
    }

    private static boolean isErrorCode(final byte[] data, final byte code) {
        return data != null && data.length == 1 && data[0] == code;
    }

    /**
     * Bitwise CRC-8, most significant bit first, starting at 0 with no final XOR. Masking with
     * 0xFF after each shift keeps crc within one byte.
     */
    private static byte crc8(final byte[] data, final int offset, final int length) {
        int crc = 0;
        for (int i = offset; i < offset + length; i++) {
            crc ^= data[i] & 0xFF;
            for (int bit = 0; bit < 8; bit++) {
                crc = (crc & 0x80) != 0 ? ((crc << 1) ^ 0x07) & 0xFF : (crc << 1) & 0xFF;
            }
        }
        return (byte) crc;
    }
}
