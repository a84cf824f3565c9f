package com.selbetia.pos.constants.enums;

/**
 * Enum used to track which setup flow path the user is in
 */
public enum SetupFlowType {
    /** Onboarding */
    Onboarding,
    /** Update the user's profile */
    UpdateUserProfile,
    /** Pair an accessory display device from the device pairing settings panel */
    SettingsDevicePairing,
}
