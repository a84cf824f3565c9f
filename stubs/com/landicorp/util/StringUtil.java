package com.landicorp.util;

import java.nio.charset.StandardCharsets;

/**
 * Stand-in for the Landi SDK's string helper (com.landicorp.util), which can't be had here.
 */
public class StringUtil {
    /** The text's bytes as upper-case hex pairs separated by spaces: "AB" gives "41 42". */
    public static String str2HexStr(String text) {
        StringBuilder hex = new StringBuilder();
        for (byte b : text.getBytes(StandardCharsets.UTF_8)) {
            if (hex.length() > 0) {
                hex.append(' ');
            }
            hex.append(String.format("%02X", b & 0xFF));
        }
        return hex.toString();
    }
}
