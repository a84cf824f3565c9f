/*
 * Four processing options, from a plain start to online or batch capture.
 */
package com.norvivan.payments.host.transit.enums;

public enum TransitProcessingOption {
    START,
    FORCE_ONLINE,
    BATCH_DATA_CAPTURE,
    ONLINE_DATA_CAPTURE;
}
