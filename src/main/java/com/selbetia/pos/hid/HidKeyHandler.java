/*
 * Routes each key event by the vendor and product ids of the device that sent it. A device that
 * ScannerManager.matchesScanner accepts feeds a lazily created HidInputBuffer, which turns keys
 * ending in Enter into one onTextSubmitted call. If the caller allows it, a device reporting ids
 * 0000/0000 has every raw event passed to onKey2. For any other device, an Enter key-up triggers
 * onEnterPressed. onKeyEvent returns false for a null event or device and for listed non-Enter
 * keys from such devices, and true otherwise.
 */
package com.selbetia.pos.hid;

import android.view.KeyEvent;

import com.selbetia.pos.devices.ScannerManager;
import com.selbetia.pos.library.utils.PosLogger;

/**
 * Handles KeyEvents from one or more connected Human Interface Devices (HID)
 * such as keyboards and barcode scanners.
 */
public class HidKeyHandler {

    private final static String TAG = HidKeyHandler.class.getName();
    private HidHandlerCallbacks callbacks;

    /**
     * Besides navigation-style keys this list holds letters, digits, numpad keys, punctuation and
     * system keys, so typed characters from an ordinary device make onKeyEvent return false.
     */
    private int[] navigationKeyCodes = new int[] {
            KeyEvent.KEYCODE_0, KeyEvent.KEYCODE_1, KeyEvent.KEYCODE_2, KeyEvent.KEYCODE_3, KeyEvent.KEYCODE_4,
            KeyEvent.KEYCODE_5, KeyEvent.KEYCODE_6, KeyEvent.KEYCODE_7, KeyEvent.KEYCODE_8, KeyEvent.KEYCODE_9,

            KeyEvent.KEYCODE_NUMPAD_0, KeyEvent.KEYCODE_NUMPAD_1, KeyEvent.KEYCODE_NUMPAD_2, KeyEvent.KEYCODE_NUMPAD_3, KeyEvent.KEYCODE_NUMPAD_4,
            KeyEvent.KEYCODE_NUMPAD_5, KeyEvent.KEYCODE_NUMPAD_6, KeyEvent.KEYCODE_NUMPAD_7, KeyEvent.KEYCODE_NUMPAD_8, KeyEvent.KEYCODE_NUMPAD_9,
            KeyEvent.KEYCODE_NUMPAD_DIVIDE, KeyEvent.KEYCODE_NUMPAD_MULTIPLY, KeyEvent.KEYCODE_NUMPAD_SUBTRACT, KeyEvent.KEYCODE_NUMPAD_ADD,
            KeyEvent.KEYCODE_NUMPAD_DOT,

            KeyEvent.KEYCODE_A, KeyEvent.KEYCODE_B, KeyEvent.KEYCODE_C, KeyEvent.KEYCODE_D, KeyEvent.KEYCODE_E,
            KeyEvent.KEYCODE_F, KeyEvent.KEYCODE_G,KeyEvent.KEYCODE_H,KeyEvent.KEYCODE_I,KeyEvent.KEYCODE_J,
            KeyEvent.KEYCODE_K, KeyEvent.KEYCODE_L, KeyEvent.KEYCODE_M, KeyEvent.KEYCODE_N, KeyEvent.KEYCODE_O,
            KeyEvent.KEYCODE_P, KeyEvent.KEYCODE_Q,KeyEvent.KEYCODE_R,KeyEvent.KEYCODE_S,KeyEvent.KEYCODE_T,
            KeyEvent.KEYCODE_U, KeyEvent.KEYCODE_V, KeyEvent.KEYCODE_W, KeyEvent.KEYCODE_X, KeyEvent.KEYCODE_Y,
            KeyEvent.KEYCODE_Z, KeyEvent.KEYCODE_SPACE,

            KeyEvent.KEYCODE_GRAVE, KeyEvent.KEYCODE_MINUS, KeyEvent.KEYCODE_EQUALS, KeyEvent.KEYCODE_AT, KeyEvent.KEYCODE_BACKSLASH,
            KeyEvent.KEYCODE_LEFT_BRACKET, KeyEvent.KEYCODE_RIGHT_BRACKET, KeyEvent.KEYCODE_APOSTROPHE, KeyEvent.KEYCODE_SEMICOLON,
            KeyEvent.KEYCODE_COMMA, KeyEvent.KEYCODE_PERIOD, KeyEvent.KEYCODE_SLASH, KeyEvent.KEYCODE_CAPS_LOCK,

            KeyEvent.KEYCODE_SHIFT_LEFT, KeyEvent.KEYCODE_SHIFT_RIGHT, KeyEvent.KEYCODE_TAB, KeyEvent.KEYCODE_DEL,
            KeyEvent.KEYCODE_ENTER, KeyEvent.KEYCODE_NUMPAD_ENTER,

            KeyEvent.KEYCODE_BACK, KeyEvent.KEYCODE_HOME, KeyEvent.KEYCODE_APP_SWITCH};

    // Escape and back keys (currently unused)
    private int[] exitKeyCodes = new int[] {
            KeyEvent.KEYCODE_ESCAPE,KeyEvent.KEYCODE_BACK
    };

    /**
     * Created on the first scanner event and reused after that, so a partial scan carries across
     * calls until Enter flushes it; every matched scanner shares this one buffer.
     */
    private HidInputBuffer buffer;

    /**
     * Fails fast on null because the buffer, onKey2 and onEnterPressed paths all call the
     * callbacks without checking.
     */
    public HidKeyHandler(HidHandlerCallbacks callbacks) {
        if (callbacks == null) {
            throw new IllegalArgumentException("HidHandlerCallbacks cannot be null");
        }
        this.callbacks = callbacks;
    }

    public boolean onKeyEvent(KeyEvent ke, boolean isAllowBluetoothScanner) {
        boolean success = true;
        // getDevice() returns null when an event has no associated input device, and such events
        // are logged and rejected before any id lookup.
        if (ke == null || ke.getDevice() == null) {
            // Handle the case where the ke is null or device is not connected.
            PosLogger.logConfigWithTag(TAG, "KeyEvent is null");
            success = false;
            return success;
        }

        if(ke != null && ke.getDevice() != null) {
            // Renders each id as lowercase hex, left-padded with zeros to at least four
            // characters, so 42 becomes "002a" and 0 becomes "0000", the form that isUnknownDevice
            // compares against.
            String vendor = String.format("%4s", Integer.toHexString(ke.getDevice().getVendorId())).replace(' ', '0');
            String product = String.format("%4s", Integer.toHexString(ke.getDevice().getProductId())).replace(' ', '0');
            // The scanner check runs first, so Enter from a scanner goes into the buffer and never
            // reaches onEnterPressed.
            if (ScannerManager.matchesScanner(vendor, product)) {
                if (buffer == null) {
                    buffer = new HidInputBuffer(callbacks);
                }
                buffer.handleKeyEvent(ke);
            } else if(isAllowBluetoothScanner && isUnknownDevice(vendor, product)) {
                callbacks.onKey2(ke);
            }else if (isNavigationKey(ke)) {
                if (ke.getKeyCode() == KeyEvent.KEYCODE_ENTER
                        || ke.getKeyCode() == KeyEvent.KEYCODE_NUMPAD_ENTER) {
                    // Acting only on the key-up gives one call per press, while the matching
                    // key-down does nothing and returns true.
                    if (ke.getAction() == KeyEvent.ACTION_UP) {
                        callbacks.onEnterPressed();
                    }
                } else {
                    // Any other listed key, whether down or up, returns false.
                    success = false;
                }
            }

        }

        return success;
    }


    private boolean isUnknownDevice(String vendor, String product){
        if(vendor.equals("0000") && product.equals("0000")){
            return true;
        }
        return false;
    }

    /**
     * Scans the list in order and stops at the first match.
     */
    private boolean isNavigationKey(KeyEvent ke) {
        boolean isNavigationKey = false;
        for (int kc : navigationKeyCodes) {
            if (kc == ke.getKeyCode()) {
                isNavigationKey = true;
                break;
            }
        }
        return isNavigationKey;
    }


}
