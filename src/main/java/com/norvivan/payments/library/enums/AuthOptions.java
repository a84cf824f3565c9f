/*
 * Two authorization choices: none, or letting the gateway approve only part of the amount.
 */
package com.norvivan.payments.library.enums;

/**
 * What the gateway may do with an authorization beyond a plain approve or decline.
 */
public enum AuthOptions {
    NONE,
    ALLOW_PARTIAL_APPROVAL
}
