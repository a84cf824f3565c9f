/*
 * Kinds of interaction, set on both CardTransactionState and TerminalInteractionResult.
 */
package com.norvivan.payments.library.terminal.types;

public enum InteractionType {
    EMV_APPLICATION_SELECTION,
    FINAL_AMOUNT_CONFIRMATION,
    HOST_PROCESSING
}
