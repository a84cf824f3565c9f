package com.gardatia.data;

/**
 * indicates the status of a completed execution pass.
 */
public enum ResultStatus {
    /**
     * Indicates that EMV processing is complete and successful.
     */
    Success,
    /**
     * Indicates that the EMV request has suspended because of a PIN entry request.
     */
    Suspended,
    /**
     * Indicates an error has occurred.
     */
    Error,
}
