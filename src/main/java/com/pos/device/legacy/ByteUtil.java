/*
 * Static helpers that turn hex text into bytes, bytes into upper-case hex or a string, and strip
 * zero bytes from both ends of an array. hexToBytes decodes each pair of characters through
 * hexNibble, and the other methods each work on their own. Null, empty or unusable input gives
 * null, except in bytesToHex, which returns an empty string when conversion fails.
 */
package com.pos.device.legacy;

import com.zalratec.core.util.Logger2;

import java.util.ArrayList;
import java.util.List;

final class ByteUtil {

    /**
     * Returns null for null or odd-length input, and also returns null as soon as any pair holds a
     * non-hex character; for example "0aFF" gives [0x0A, (byte) 0xFF].
     */
    static List<Byte> hexToBytes(String binary) {

        List<Byte> byteList = null;

        if (binary != null && binary.length() % 2 == 0) {
            byteList = new ArrayList<Byte>();

            int k = binary.length() / 2;

            for (int i = 0; i < k; i++) {
                char c1 = binary.charAt(i * 2);
                char c2 = binary.charAt(i * 2 + 1);

                byte f = hexNibble(c1);
                byte b = hexNibble(c2);

                if (f < 0 || b < 0) {
                    return null;
                }

                // The high nibble is shifted by four and added to the low one, so "FF" gives 15 *
                // 16 + 15 = 255, which the cast wraps to -1.
                byteList.add((byte) ((f << 4) + b));

            }
        }

        return byteList;
    }

	/**
	 * Accepts both upper and lower case, and returns -1 as the marker for any other character.
	 */
	private static byte hexNibble(char c) {
		if (c >= '0' && c <= '9') {
			return (byte) (c - '0');
		} else if (c >= 'a' && c <= 'f') {
			return (byte) ((c - 'a') + 10);
		} else if (c >= 'A' && c <= 'F') {
			return (byte) ((c - 'A') + 10);
		} else {
			return -1;
		}
	}

    static String toAsciiString(byte[] value) {
        String result = null;
        // An empty array gives null rather than an empty string, and the bytes are decoded with
        // the platform default charset.
        if (value != null && value.length > 0) {
            result = new String(value, 0, value.length);
        }
        return result;
    }

    static String bytesToHex(byte[] buffer) {
        StringBuilder hexString = new StringBuilder();
        String string2;
        try {
            for (int i = 0; i < buffer.length; i++) {
                // The mask keeps negative bytes from sign-extending, and the padding keeps every
                // byte at two characters, so -1 becomes "ff" and 5 becomes "05".
                String hex = Integer.toHexString(0xFF & buffer[i]);
                if (hex.length() < 2) {
                    hex = "0" + hex;
                }
                hexString.append(hex);
            }

            string2 = hexString.toString().toUpperCase();

        } catch (Exception e) {
            Logger2.log("ByteUtil", e);
            string2 = "";

        }

        return string2;
    }

    /**
     * max walks back from the end and min walks forward to the first non-zero byte, and the span
     * between them is copied out; {0,5,0,7,0,0} gives max 3 and min 1, so the result is {5,0,7}.
     * An all-zero array returns null.
     */
    static byte[] trimZeroBytes(byte[] value) {
        byte[] result = null;
        if (value != null && value.length > 0) {

            int limitMax = value.length - 1, max = limitMax, min = 0;

            for (int i = max; i >= 0; i--) {
                if (value[i] != 0) {
                    break;
                }

                max--;
            }

            for (int i = min; i <= limitMax; i++) {
                if (value[i] != 0) {
                    break;
                }

                min++;
            }

            if (max < 0 && min > limitMax) {
                return result;
            }

            if (max >= 0) {
                if (min > limitMax) {
                    min = 0;
                }
            }

            byte[] trimed = new byte[max - min + 1];
            System.arraycopy(value, min, trimed, 0, trimed.length);
            result = trimed;

        }
        return result;
    }
}
