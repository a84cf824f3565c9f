/*
 * Printer handle from ReceiptService.createPrinter with section, text and flush calls.
 */
package com.selbetia.pos.library.services.receipt;

public interface ReceiptPrinter {
    void printSections(ReceiptSection section);
    void printText(String text, boolean disableSkipAfter);
    void flush();
}
