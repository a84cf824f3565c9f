/*
 * Four ways a transaction can end: complete, cancel, refund or fail.
 */
package com.selbetia.pos.constants.enums;

public enum TransactionCompletionAction {
    Complete, Cancel, Refund, Fail
}
