package com.gardatia.data;

import com.zalratec.core.util.ByteUtils;

/**
 * This enumeration lists all the languages that are supported by the underlying
 * card reader.
 */
public enum Language {

    ENGLISH("en"),
    FRENCH("fr");

    private String code;

    Language(String code) {
        this.code = code;
    }

    /**
     * Returns the two-letter code after ByteUtils.encode, not the raw "en" or "fr".
     */
    public String getLocalizedCode() {
        return ByteUtils.encode(code);
    }
}
