package com.zalratec.core.util;

import java.nio.charset.StandardCharsets;

/**
 * Conversions between bytes, hex text and numbers used by the card reader library. Hex output is
 * upper case.
 */
public final class ByteUtils {
	private static final char[] HEX_DIGITS = "0123456789ABCDEF".toCharArray();

	private ByteUtils() {
	}

	/**
	 * Reads the bytes as one unsigned big-endian number: {0x01, 0x10} gives 272. Null or empty
	 * gives 0; only the last four bytes fit an int.
	 */
	public static int toInt(byte[] bytes) {
		int value = 0;
		if (bytes != null) {
			for (byte b : bytes) {
				value = (value << 8) | (b & 0xFF);
			}
		}
		return value;
	}

	/**
	 * Two hex digits per byte, upper case: {0x0A, -1} gives "0AFF". Null gives null.
	 */
	public static String toHex(byte[] bytes) {
		if (bytes == null) {
			return null;
		}
		char[] hex = new char[bytes.length * 2];
		for (int i = 0; i < bytes.length; i++) {
			hex[i * 2] = HEX_DIGITS[(bytes[i] >> 4) & 0x0F];
			hex[i * 2 + 1] = HEX_DIGITS[bytes[i] & 0x0F];
		}
		return new String(hex);
	}

	/**
	 * "0a1F" gives {0x0A, 0x1F}. Null gives null; odd-length or non-hex text throws
	 * IllegalArgumentException.
	 */
	public static byte[] hexToBytes(String hex) {
		if (hex == null) {
			return null;
		}
		if (hex.length() % 2 != 0) {
			throw new IllegalArgumentException("odd hex length: " + hex.length());
		}
		byte[] bytes = new byte[hex.length() / 2];
		for (int i = 0; i < bytes.length; i++) {
			int high = Character.digit(hex.charAt(i * 2), 16);
			int low = Character.digit(hex.charAt(i * 2 + 1), 16);
			if (high < 0 || low < 0) {
				throw new IllegalArgumentException("not hex: " + hex);
			}
			bytes[i] = (byte) ((high << 4) | low);
		}
		return bytes;
	}

	/**
	 * Decodes hex text as ISO-8859-1 characters, one per byte: "3B31" gives ";1".
	 */
	public static String hexToString(String hex) {
		byte[] bytes = hexToBytes(hex);
		return bytes == null ? null : new String(bytes, StandardCharsets.ISO_8859_1);
	}

	/**
	 * The reverse of hexToString: "en" gives "656E".
	 */
	public static String encode(String text) {
		return text == null ? null : toHex(text.getBytes(StandardCharsets.ISO_8859_1));
	}
}
