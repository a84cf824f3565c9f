/*
 * Initialization states: not initialized, not connected, unsupported host or terminal config,
 * invalid data, and terminal error.
 */
package com.norvivan.payments.library.enums;

public enum InitStatus {
    NOT_INITIALIZED,
    NOT_CONNECTED,
    HOST_CONFIG_NOT_SUPPORTED,
    INVALID_DATA,
    TERMINAL_CONFIG_NOT_SUPPORTED,
    TERMINAL_ERROR
}
