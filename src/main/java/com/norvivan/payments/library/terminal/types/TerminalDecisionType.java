/*
 * Outcome, from approval to an unreachable host, that a TerminalResponse carries.
 */
package com.norvivan.payments.library.terminal.types;

public enum TerminalDecisionType {
    APPROVED_ONLINE,
    APPROVED_OFFLINE,
    DECLINED_ONLINE,
    DECLINED_OFFLINE,
    REVERSAL_REQUIRED,
    TRANSACTION_CANCELLED,
    HOST_UNREACHABLE
}
