/*
 * Maps a terminal decision to a void reason code.
 */
package com.norvivan.payments.sdk;

import com.norvivan.payments.library.enums.VoidReasonCode;
import com.norvivan.payments.library.terminal.types.TerminalDecisionType;

public class ResultMapper {

    static VoidReasonCode mapTransactionResult(TerminalDecisionType result) {
        // A null decision is handled like a cancellation and gives VOIDED_BY_CUSTOMER.
        if (result == null) {
            return VoidReasonCode.VOIDED_BY_CUSTOMER;
        } else {
            switch(result) {
                // Online and offline approvals share one branch and both give CHIP_DECLINED.
                case APPROVED_ONLINE:
                case APPROVED_OFFLINE:
                    return VoidReasonCode.CHIP_DECLINED;

                case TRANSACTION_CANCELLED:
                    return VoidReasonCode.VOIDED_BY_CUSTOMER;

                case HOST_UNREACHABLE:
                    return VoidReasonCode.DEVICE_TIMEOUT;

                // Any decision not listed above falls back to DEVICE_UNAVAILABLE.
                default:
                    return VoidReasonCode.DEVICE_UNAVAILABLE;

            }
        }
    }
}
