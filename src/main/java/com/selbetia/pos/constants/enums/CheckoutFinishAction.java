package com.selbetia.pos.constants.enums;

/**
 * Enum used to indicate what to do after the checkout order is finished
 */
public enum CheckoutFinishAction {
    /** Nothing special needs to happen after finishing */
    None,
    /** Cancel the current order after finishing */
    Cancel,
    /** Reset the current order after finishing */
    Reset,
    /** Reset the current order and show the order complete dialog after finishing */
    ResetShowOrderComplete
}
