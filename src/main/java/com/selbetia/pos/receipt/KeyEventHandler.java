/*
 * Translates hardware key presses into small integer indices for a KeyListener, so top-row and
 * numeric-keypad keys are treated alike. handleKeyEvent forwards one index per recognised press
 * and returns whether it did, so the caller can tell which events were consumed.
 */
package com.selbetia.pos.receipt;

import android.view.KeyEvent;

import com.selbetia.pos.library.utils.PosLogger;

import java.util.logging.Level;

public final class KeyEventHandler {

    /* ---------------------------------------------------------------------------------------------------------- */
    /* - Variables                                                                                              - */
    /* ---------------------------------------------------------------------------------------------------------- */

    private static final String TAG = KeyEventHandler.class.getSimpleName();

    /**
     * No instances are needed, because all behaviour is static.
     */
    private KeyEventHandler() {
    }

    /* ---------------------------------------------------------------------------------------------------------- */
    /* - Methods                                                                                                - */
    /* ---------------------------------------------------------------------------------------------------------- */

    public static boolean handleKeyEvent(KeyEvent event, KeyListener listener) {
        // Stays false for any action other than ACTION_DOWN, including the release of a recognised
        // key, and for any key without a case below.
        boolean handled = false;

        int keyCode = event.getKeyCode();

        // Every key, Enter included, is forwarded only on ACTION_DOWN, so a single press reaches
        // the listener once.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            PosLogger.logNested(Level.FINE, TAG, "Handling KeyEvent: " + KeyEvent.keyCodeToString(keyCode));
            // Each digit key and its keypad twin map to the same index; for example,
            // KEYCODE_NUMPAD_7 and KEYCODE_7 both call onKey(7) and return true.
            switch (keyCode) {
                case KeyEvent.KEYCODE_0:
                case KeyEvent.KEYCODE_NUMPAD_0:
                    listener.onKey(0);
                    handled = true;
                    break;
                case KeyEvent.KEYCODE_1:
                case KeyEvent.KEYCODE_NUMPAD_1:
                    listener.onKey(1);
                    handled = true;
                    break;
                case KeyEvent.KEYCODE_2:
                case KeyEvent.KEYCODE_NUMPAD_2:
                    listener.onKey(2);
                    handled = true;
                    break;
                case KeyEvent.KEYCODE_3:
                case KeyEvent.KEYCODE_NUMPAD_3:
                    listener.onKey(3);
                    handled = true;
                    break;
                case KeyEvent.KEYCODE_4:
                case KeyEvent.KEYCODE_NUMPAD_4:
                    listener.onKey(4);
                    handled = true;
                    break;
                case KeyEvent.KEYCODE_5:
                case KeyEvent.KEYCODE_NUMPAD_5:
                    listener.onKey(5);
                    handled = true;
                    break;
                case KeyEvent.KEYCODE_6:
                case KeyEvent.KEYCODE_NUMPAD_6:
                    listener.onKey(6);
                    handled = true;
                    break;
                case KeyEvent.KEYCODE_7:
                case KeyEvent.KEYCODE_NUMPAD_7:
                    listener.onKey(7);
                    handled = true;
                    break;
                case KeyEvent.KEYCODE_8:
                case KeyEvent.KEYCODE_NUMPAD_8:
                    listener.onKey(8);
                    handled = true;
                    break;
                case KeyEvent.KEYCODE_9:
                case KeyEvent.KEYCODE_NUMPAD_9:
                    listener.onKey(9);
                    handled = true;
                    break;
                // DEL, the enter keys and BACK/CLEAR use 14, 15 and 13, outside the digit range 0
                // to 9, so listeners can tell them apart from digits.
                case KeyEvent.KEYCODE_DEL:
                    listener.onKey(14);
                    handled = true;
                    break;
                case KeyEvent.KEYCODE_ENTER:
                case KeyEvent.KEYCODE_NUMPAD_ENTER:
                    listener.onKey(15);
                    handled = true;
                    break;
                // BACK and CLEAR share index 13, so the listener cannot tell which of the two was
                // pressed.
                case KeyEvent.KEYCODE_BACK:
                case KeyEvent.KEYCODE_CLEAR:
                    listener.onKey(13);
                    handled = true;
                    break;
            }
        }

        return handled;
    }

    /* ---------------------------------------------------------------------------------------------------------- */
    /* - Listener: KeyListener                                                                                    */
    /* ---------------------------------------------------------------------------------------------------------- */

    public interface KeyListener {
        /**
         * Receives 0 to 9 for digits and 13, 14 or 15 for the other handled keys, once per press.
         */
        void onKey(int index);
    }
}
