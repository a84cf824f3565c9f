/*
 * Address verification choices: ZIP only, ZIP plus street address, or none.
 */
package com.norvivan.payments.library.enums;

public enum AddressVerificationType {
    ZIP,
    ZIP_ADDRESS,
    NONE
}
