package com.norvivan.payments.host.transit.enums;

/**
 * Each constant maps to a two-character code; codes compare case-insensitively when parsed.
 */
public enum TransitCvmResult {
    UNKNOWN("00"),
    FAILED("01"),
    SUCCESS("02");

    private String mValue;

    /**
     * CVM Model
     * @param value Value.
     */
    TransitCvmResult(String value) {
        mValue = value;
    }

    /**
     * Gets Value.
     * @return Value.
     */
    public String getValue() {
        return mValue;
    }

    /**
     * Parses Transit Cvm Result from value.
     * @param value Value.
     * @return CVM Result.
     */
    public static TransitCvmResult cvmResultFromString(String value) {
        // A null value throws NullPointerException here; any unmatched string, such as "03", falls
        // back to UNKNOWN.
        for (TransitCvmResult result : TransitCvmResult.values()) {
            if (value.equalsIgnoreCase(result.getValue())) {
                return result;
            }
        }
        return UNKNOWN;
    }
}
