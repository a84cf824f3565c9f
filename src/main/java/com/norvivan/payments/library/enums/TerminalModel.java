package com.norvivan.payments.library.enums;

/**
 * List of supported terminal models
 */
public enum TerminalModel {

    /**
     * Ingenico RP350
     */
    INGENICO_RP350(true),

    /**
     * Ingenico RP450c
     */
    INGENICO_RP450C(true),

    /**
     * Ingenico RP45BT
     */
    INGENICO_RP45BT(true),

    /**
     * RoaM G5x
     */
    ROAM_G5X_TSYS_DECRYPTION(false),

    /**
     * Ingenico Moby 3000
     */
    INGENICO_MOBY_3000(true),

    /**
     * Ingenico Moby 8500
     */
    INGENICO_MOBY_8500(true);

    /**
     * This flag is fixed for each model. ROAM_G5X_TSYS_DECRYPTION is the only model marked as not
     * EMV capable, so code that checks emvCapable treats it differently.
     */
    public final boolean emvCapable;

    TerminalModel(boolean emvCapable) {
        this.emvCapable = emvCapable;
    }
}
