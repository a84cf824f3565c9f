/*
 * Holds decrypt, which always throws IllegalArgumentException whatever key and data it gets, so no
 * caller ever receives decrypted bytes.
 */
package com.dalravik.swipe;

/**
 * The swiper's cipher for its bundled settings file. That file hides a vendor's settings and is
 * not part of this build, and its cipher is not reproduced: decrypt refuses, which SettingsLoader
 * reports as a settings failure, so its default settings stay in force.
 */
final class ByteUtil {
    private ByteUtil() {
    }

    static byte[] decrypt(final byte[] key, final byte[] data) {
        throw new IllegalArgumentException("Settings decryption is not available");
    }
}
