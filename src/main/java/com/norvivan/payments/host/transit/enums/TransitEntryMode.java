package com.norvivan.payments.host.transit.enums;

/**
 * Combined constants list every reader allowed at once; EntryMode defers the choice to the
 * initialize call.
 */
public enum TransitEntryMode {
    /**
     * MSR entry
     */
    SWIPE,

    /**
     * ICC entry
     */
    INSERT,

    /**
     * NFC entry
     */
    TAP,

    /**
     * Manual entry
     */
    MANUAL,

    /**
     * Swipe or Insert entry
     */
    SWIPE_OR_INSERT,

    /**
     * Tap or Swipe entry
     */
    SWIPE_OR_TAP,

    /**
     * All Digital entry types.
     * NOTE: Does not allow manual entry
     */
    SWIPE_TAP_OR_INSERT,

    /**
     * Use this to let initialize call to generate what entry modes it wants to use.
     */
    EntryMode;
}
