/*
 * Two named fallback conditions: an ICC terminal error or no candidate list.
 */
package com.norvivan.payments.host.transit.enums;

public enum TransitFallbackCondition {
    ICC_TERMINAL_ERROR,
    NO_CANDIDATE_LIST;
}
