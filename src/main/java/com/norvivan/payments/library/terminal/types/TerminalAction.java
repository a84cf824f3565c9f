/*
 * Operation named by a TerminalRequest and repeated in a TerminalResponse.
 */
package com.norvivan.payments.library.terminal.types;

public enum TerminalAction {
    SETUP,
    INFO,
    TENDER_GOODS,
    TENDER_SERVICES,
    TENDER_REFUND
}
