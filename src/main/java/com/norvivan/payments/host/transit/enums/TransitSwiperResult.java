/*
 * Outcomes a card reader transaction can report: approvals and declines, offline decisions,
 * cancellation, reversal, blocked cards, interface errors, timeouts, and results asking for chip
 * or swipe.
 */
package com.norvivan.payments.host.transit.enums;

public enum TransitSwiperResult {
    APPROVED,
    DECLINED,
    POST_AUTH_DECLINE,
    APPLICATION_BLOCKED,
    CARD_BLOCKED,
    CANCELLED,
    REVERSAL_REQUIRED,
    ICC_REMOVED,
    NOT_ICC,
    USE_ICC,
    OFFLINE_DECLINED,
    OFFLINE_APPROVED,
    ERROR,
    CARD_INTERFACE_GENERAL_ERROR,
    NO_MUTUALLY_SUPPORTED_AIDS,
    PRESENT_CARD_TIMEOUT,
    NON_EMV_CARD_OR_CARD_ERROR,
    ICC_ERROR_SWIPE_CARD,
    SWIPE_CARD;
}
