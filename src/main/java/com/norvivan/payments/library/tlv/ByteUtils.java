/*
 * Static helpers the TLV code uses to slice buffers, turn hex text into bytes and read bytes as an
 * unsigned number.
 */
package com.norvivan.payments.library.tlv;

import java.util.Arrays;

/**
 * Byte helpers for the TLV classes.
 */
public final class ByteUtils {

    private ByteUtils() {
    }

    /**
     * Copies count bytes starting at offset.
     */
    public static byte[] copyRange(byte[] data, int offset, int count) {
        // Arrays.copyOfRange pads with zero bytes when offset + count runs past the end. It throws
        // when offset is past the end or count is negative.
        return Arrays.copyOfRange(data, offset, offset + count);
    }

    /**
     * "9F02" gives {0x9F, 0x02}; an odd digit count or a non-hex digit throws
     * IllegalArgumentException.
     */
    public static byte[] hexToBytes(String hex) {
        if (hex.length() % 2 != 0) {
            throw new IllegalArgumentException("Odd number of hex digits: " + hex);
        }
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            // Character.digit accepts both cases, so "9f02" gives the same bytes as "9F02". It
            // returns -1 for any other character.
            int high = Character.digit(hex.charAt(2 * i), 16);
            int low = Character.digit(hex.charAt(2 * i + 1), 16);
            if (high < 0 || low < 0) {
                throw new IllegalArgumentException("Not a hex string: " + hex);
            }
            bytes[i] = (byte) ((high << 4) | low);
        }
        return bytes;
    }

    /**
     * Reads the bytes as one unsigned big-endian number: {0x9F, 0x02} gives 0x9F02.
     */
    public static int toInt(byte[] bytes) {
        int value = 0;
        for (byte b : bytes) {
            // b & 0xff stops sign extension, so 0x9F adds 159 rather than -97. With more than four
            // bytes the first ones shift out, and a four-byte value starting at 0x80 or above
            // comes out negative.
            value = (value << 8) | (b & 0xff);
        }
        return value;
    }
}
