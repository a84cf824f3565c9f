package com.selbetia.pos.constants.enums;

/**
 * Enum used to designate what type of app we need to run
 */
public enum AppDesignation {
    /** Normal/main register app */
    Register,
    /** Register app is running as a full register as an Accessory Display */
    RegisterAccessoryDisplay,
}
