package com.selbetia.toolkit.network;

/**
 * Media types that iM3HttpClient sends as both the Accept and the Content-Type header.
 */
public enum ContentType {
    JSON("application/json"),
    XML("application/xml"),
    FORM_URL_ENCODED("application/x-www-form-urlencoded"),
    TEXT_PLAIN("text/plain");

    private final String mValue;

    ContentType(String pValue) {
        mValue = pValue;
    }

    /**
     * @return the header value, e.g. "application/json".
     */
    public String getValue() {
        return mValue;
    }
}
