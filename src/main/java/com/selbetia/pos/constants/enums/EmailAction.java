/*
 * Six kinds of email action that callers choose between, such as ForgotPassword.
 */
package com.selbetia.pos.constants.enums;

public enum EmailAction {
    Immediate, UpdateRecord, AddressOnly, ForgotPassword, Loyalty, AddOrChangeEmail
}
