/*
 * The card entry methods a terminal may support, from swipe only to keyed entry only.
 */
package com.norvivan.payments.library.enums;

/**
 * How the terminal can take card data.
 */
public enum InputCapability {
    MAGSTRIPE_ONLY,
    MAGSTRIPE_KEYED_ENTRY_ONLY,
    MAGSTRIPE_ICC_KEYED_ENTRY_ONLY,
    ICC_CHIP_CONTACT_ONLY,
    ICC_CHIP_CONTACT_CONTACTLESS,
    KEYED_ENTRY_ONLY
}
