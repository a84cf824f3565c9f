package com.norvivan.payments.library.enums;

/// <summary>
/// The error type.
/// </summary>
public enum ErrorType {
    /**
     * BATTERY_TOO_LOW is reported separately from general errors.
     */
    INITIALIZATION_ERROR,
    CONFIGURATION_ERROR,
    TRANSACTION_ERROR,
    INVALID_REQUEST,
    GENERAL_ERROR,
    BATTERY_TOO_LOW
}
