/*
 * Three EMV flow steps: application selection, final amount confirmation, and commercial card data
 * entry.
 */
package com.norvivan.payments.library.enums;

public enum EmvStep {
    EMV_APPLICATION_SELECTION,
    FINAL_AMOUNT_CONFIRMATION,
    COMMERCIAL_CARD_DATA_ENTRY
}
