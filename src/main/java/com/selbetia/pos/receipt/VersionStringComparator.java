/*
 * Orders version strings by splitting each into runs of digits and runs of other characters and
 * comparing the runs pairwise. Digit runs compare numerically, first by length and then digit by
 * digit, and other runs compare with String.compareTo; for example "1.10" is greater than "1.9"
 * because "10" is longer than "9".
 */
package com.selbetia.pos.receipt;

import java.util.Comparator;

public class VersionStringComparator implements Comparator {

    @Override
    public int compare(Object o1, Object o2) {
        String version1 = (String) o1;
        String version2 = (String) o2;

        return compareVersions(version1, version2);
    }

    private final boolean isDigit(char ch) {
        // 48 to 57 are the ASCII codes for '0' to '9', so only ASCII digits count.
        return ch >= 48 && ch <= 57;
    }

    /**
     * Returns the longest run of one kind, digit or non-digit, starting at i; the caller advances
     * its index by the run's length.
     */
    private final String nextChunk(String s, int slen, int i) {
        StringBuilder ret = new StringBuilder();
        char c = s.charAt(i);
        ret.append(c);
        i++;

        if (isDigit(c)) {
            while (i < slen) {
                c = s.charAt(i);
                if (!isDigit(c)) break;
                ret.append(c);
                i++;
            }
        } else {
            while (i < slen) {
                c = s.charAt(i);
                if (isDigit(c)) break;
                ret.append(c);
                i++;
            }
        }

        return ret.toString();
    }

    public int compareVersions(String s1, String s2) {
        int result = 0;
        int t1 = 0;
        int t2 = 0;

        if (s1 != null && s2 != null) {
            int s1len = s1.length();
            int s2len = s2.length();

            while (t1 < s1len && t2 < s2len) {
                String sub1 = nextChunk(s1, s1len, t1);
                t1 += sub1.length();
                String sub2 = nextChunk(s2, s2len, t2);
                t2 += sub2.length();

                if (isDigit(sub1.charAt(0)) && isDigit(sub2.charAt(0))) {
                    int len1 = sub1.length();
                    // The longer digit run is larger, so "01" ranks above "1", since leading zeros
                    // are not stripped.
                    result = len1 - sub2.length();
                    if (result == 0) {
                        for (int i = 0; i < len1; i++) {
                            result = sub1.charAt(i) - sub2.charAt(i);
                            if (result != 0) {
                                return result;
                            }
                        }
                    }
                } else {
                    // Runs of different kinds, or two non-digit runs, fall back to lexicographic
                    // order.
                    result = sub1.compareTo(sub2);
                }

                if (result != 0) {
                    return result;
                }
            }

            // When all compared runs match, the longer string ranks higher, so "1.2" versus
            // "1.2.1" is negative.
            return s1len - s2len;
        }

        // A null on either side leaves result at 0, so it compares as equal.
        return result;
    }
}
