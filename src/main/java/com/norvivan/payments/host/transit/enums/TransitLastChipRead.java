/*
 * Four states for the last chip read, including non-chip and unknown.
 */
package com.norvivan.payments.host.transit.enums;

/**
 * TransitLastChipRead Enum.
 */
public enum TransitLastChipRead {

    SUCCESSFUL,
    FAILED,
    NOT_A_CHIP_TRANSACTION,
    UNKNOWN;
}
