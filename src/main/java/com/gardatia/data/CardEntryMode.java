package com.gardatia.data;

/**
 * How the card was read by the reader.
 */
public enum CardEntryMode {
    /**
     * The ways a card can be read: contact chip, contactless or magnetic stripe.
     */
    ContactEMV,
    ContactlessEMV,
    MagneticStripe,
}
