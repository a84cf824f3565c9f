/*
 * Holds no state and answers two kinds of question: whether the device looks rooted or has
 * developer options on, and whether a typed password matches a stored hash. For a password,
 * checkPassword decodes the Base64 hash, chooses the layout from its first byte, derives PBKDF2
 * again with the stored salt and parameters, and compares the two hashes in constant time.
 */
package com.selbetia.pos.receipt;

import android.os.Build;
import android.provider.Settings;
import android.util.Base64;

import com.selbetia.pos.MainApplication;

import java.io.File;
import java.security.MessageDigest;
import java.util.Arrays;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

/**
 * Checks of the user's password against its cached hash, and of the device state reported with
 * the login and register requests.
 */
public class PasswordUtils {

    /**
     * isRooted checks these in order; a path that exists counts, whatever kind of file it is.
     */
    private static final String[] SU_PATHS = {
            "/system/bin/su", "/system/xbin/su", "/sbin/su", "/system/su", "/system/bin/.ext/su",
            "/system/app/Superuser.apk", "/data/local/su", "/data/local/bin/su", "/data/local/xbin/su" };

    /**
     * A device counts as rooted when it runs a test-keys build or carries an su binary.
     */
    public static boolean isRooted() {
        // Build.TAGS can be null, so it is checked before contains is called.
        if (Build.TAGS != null && Build.TAGS.contains("test-keys")) {
            return true;
        }
        for (String path : SU_PATHS) {
            if (new File(path).exists()) {
                return true;
            }
        }
        return false;
    }

    public static boolean isDeveloperMode() {
        // Reads the global setting with 0 as the default, so a missing setting counts as off; the
        // application instance from MainApplication must already exist.
        return Settings.Global.getInt(MainApplication.getInstance().getContentResolver(),
                Settings.Global.DEVELOPMENT_SETTINGS_ENABLED, 0) != 0;
    }

    /**
     * Checks a password against a hashed password (PasswordFormat 1): the Base64 of a PBKDF2 hash
     * that carries its own salt. Format 0x00 is HMAC-SHA1 with 1000 iterations, a 16-byte salt and a
     * 32-byte key; format 0x01 names its PRF (0 SHA1, 1 SHA256, 2 SHA512), iteration count and salt
     * length in big-endian ints before the salt. Anything else does not match.
     */
    public static boolean checkPassword(String password, String hashedPassword) {
        if (password == null || hashedPassword == null) {
            return false;
        }
        try {
            // Base64.decode throws IllegalArgumentException on malformed input, and the catch
            // below turns that into a mismatch.
            byte[] decoded = Base64.decode(hashedPassword, Base64.DEFAULT);
            // 49 bytes is 1 format byte, 16 salt bytes and 32 hash bytes.
            if (decoded.length == 49 && decoded[0] == 0x00) {
                byte[] salt = Arrays.copyOfRange(decoded, 1, 17);
                byte[] expected = Arrays.copyOfRange(decoded, 17, 49);
                return MessageDigest.isEqual(expected, pbkdf2("PBKDF2WithHmacSHA1", password, salt, 1000, 32));
            }
            // The header is 13 bytes, the format byte followed by three 4-byte ints at offsets 1,
            // 5 and 9, so more than 13 bytes are needed before readInt is called.
            if (decoded.length > 13 && decoded[0] == 0x01) {
                int prf = readInt(decoded, 1);
                int iterations = readInt(decoded, 5);
                int saltLength = readInt(decoded, 9);
                // Requiring 13 + saltLength to be below the length leaves at least one hash byte:
                // a 61-byte array with saltLength 16 keeps 32 bytes of hash.
                if (prf < 0 || prf > 2 || iterations <= 0 || saltLength < 0 || 13 + saltLength >= decoded.length) {
                    return false;
                }
                String algorithm = (prf == 0) ? "PBKDF2WithHmacSHA1" : (prf == 1) ? "PBKDF2WithHmacSHA256" : "PBKDF2WithHmacSHA512";
                byte[] salt = Arrays.copyOfRange(decoded, 13, 13 + saltLength);
                byte[] expected = Arrays.copyOfRange(decoded, 13 + saltLength, decoded.length);
                return MessageDigest.isEqual(expected, pbkdf2(algorithm, password, salt, iterations, expected.length));
            }
        } catch (Exception e) {
            // Any failure, such as an algorithm the device does not provide, is treated as a wrong
            // password rather than passed on.
            return false;
        }
        return false;
    }

    private static byte[] pbkdf2(String algorithm, String password, byte[] salt, int iterations, int keyLength) throws Exception {
        // PBEKeySpec takes the key length in bits, hence the multiplication by 8: 32 bytes asks
        // for 256 bits.
        PBEKeySpec spec = new PBEKeySpec(password.toCharArray(), salt, iterations, keyLength * 8);
        return SecretKeyFactory.getInstance(algorithm).generateSecret(spec).getEncoded();
    }

    private static int readInt(byte[] bytes, int offset) {
        // Big-endian: bytes 00 00 03 E8 give 1000. Each byte is masked with 0xff so that its sign
        // does not spread into the higher bits.
        return ((bytes[offset] & 0xff) << 24) | ((bytes[offset + 1] & 0xff) << 16) | ((bytes[offset + 2] & 0xff) << 8) | (bytes[offset + 3] & 0xff);
    }
}
