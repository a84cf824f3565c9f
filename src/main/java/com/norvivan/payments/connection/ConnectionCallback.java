package com.norvivan.payments.connection;

import com.norvivan.payments.library.enums.ErrorType;

/**
 * Receives connection events.
 */
interface ConnectionCallback {
    /**
     * Called when the connection to the target device has been established.
     */
    void onConnected();
    /**
     * Called when the connection to the target device has been lost.
     */
    void onDisconnected();

    /**
     * Called to report status.
     */
    void onStatus(ErrorType error, String message);

    /**
     * Called to confirm that a cancellation has taken place.
     */
    void onCancelled();
}
