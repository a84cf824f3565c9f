/*
 * Each instance fixes its alphabet once: the constructor permutes the 56 base characters by the
 * salt, and hash writes a number in base 56 using that order. A null or empty salt keeps the base
 * order.
 */
package com.selbetia.pos.library.utils;

/**
 * Turns a number into a short, case-sensitive code such as a receipt identifier. The alphabet is
 * shuffled by the salt, so the same salt always gives the same code for a number, and different
 * numbers always give different codes.
 */
public class SaltedHasher {
    private static final String ALPHABET = "abcdefghijkmnpqrstuvwxyzABCDEFGHJKLMNPQRSTUVWXYZ23456789";

    private final char[] alphabet;

    public SaltedHasher(String salt) {
        alphabet = ALPHABET.toCharArray();
        if (salt == null || salt.isEmpty()) {
            return;
        }
        // Deterministic shuffle: each position swaps with one picked from the salt's characters.
        for (int i = alphabet.length - 1, v = 0, p = 0; i > 0; i--, v++) {
            v %= salt.length();
            int integer = salt.charAt(v);
            p += integer;
            // j stays in 0..i-1, and p sums every salt character used so far, so each character's
            // effect depends on those before it.
            int j = (integer + v + p) % i;
            char temp = alphabet[j];
            alphabet[j] = alphabet[i];
            alphabet[i] = temp;
        }
    }

    /**
     * Writes the number in the shuffled alphabet's base; 0 gives the alphabet's first character.
     * Negative numbers are not expected and are hashed by their absolute value with a leading "-".
     */
    public String hash(long number) {
        StringBuilder hash = new StringBuilder();
        long value = Math.abs(number);
        do {
            // Lowest digit first, each put in front; e.g. 57 is 1×56 + 1, giving alphabet[1]
            // twice.
            hash.insert(0, alphabet[(int) (value % alphabet.length)]);
            value /= alphabet.length;
        } while (value > 0);
        return (number < 0) ? "-" + hash : hash.toString();
    }
}
