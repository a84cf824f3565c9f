/*
 * Outcome of AidConfigLoader.load: onLoaded carries nothing, and onError carries a message.
 */
package com.norvivan.payments.library.terminal;

public interface LoadCallback {
    void onLoaded();

    void onError(String error);
}
