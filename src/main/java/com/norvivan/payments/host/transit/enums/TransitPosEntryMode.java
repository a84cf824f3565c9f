/*
 * Pairs each POS entry mode with its two-character code and turns a code back into a constant,
 * giving UNKNOWN when nothing matches.
 */
package com.norvivan.payments.host.transit.enums;

/**
 * Transit POS Entry Mode Enum.
 */
public enum TransitPosEntryMode {

    MANUAL("01"),
    MSR("02"),
    BAR_CODE("03"),
    OCR("04"),
    ICC("05"),
    CONTACTLESS_ICC("07"),
    ICC_FALLBACK_TO_MSR("80"),
    E_COMMERCE("81"),
    MSR_COMPLETE("90"),
    CONTACTLESS_MSR("91"),
    UNKNOWN("");

    private final String mPosEntryMode;

    TransitPosEntryMode(String posEntryMode) {
        mPosEntryMode = posEntryMode;
    }

    /**
     * Searches all constants in declaration order for an exact, case-sensitive match, so "07"
     * gives CONTACTLESS_ICC while "7" or "07 " gives UNKNOWN; a null argument throws
     * NullPointerException.
     */
    public static TransitPosEntryMode fromCode(String posEntryMode) {
        for (TransitPosEntryMode entry : TransitPosEntryMode.values()) {
            if (posEntryMode.compareTo(entry.mPosEntryMode) == 0) {
                return entry;
            }
        }
        return UNKNOWN;
    }
}
