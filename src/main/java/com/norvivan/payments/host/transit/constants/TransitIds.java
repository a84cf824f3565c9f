/*
 * Shared integer notification identifiers, with -1 meaning undefined, plus a fixed string given
 * for maximum PIN length.
 */
package com.norvivan.payments.host.transit.constants;

public class TransitIds {
    public static final int UNDEFINED = -1;
    public static final int PUSH_NOTIFICATION_ID = 1;
    public static final int REGISTER_ACCESSORY_DISPLAY_SERVICE_NOTIFICATION_ID= 2;

    public static final String MAX_PIN_LENGTH = "NOT_SUPPORTED";
}
