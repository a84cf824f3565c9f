/*
 * Callback passed to ReceiptService.createPrinter, carrying status text and start and finish
 * notifications.
 */
package com.selbetia.pos.library.services.receipt;

public interface ReceiptCallback {
    void onStatus(String text);
    void onStart2();
    void onFinish();
}
