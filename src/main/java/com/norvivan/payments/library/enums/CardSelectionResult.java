package com.norvivan.payments.library.enums;

/**
 * Card Selection result after interacting with card
 */
public enum CardSelectionResult {
    /**
     * Card or Application not supported
     */
    EMPTY_CANDIDATE_LIST,
    /**
     * ICC contains invalid data
     */
    ICC_ERROR,
    /**
     * Other errors (e.g. transaction not accepted)
     */
    OTHER
}
