package com.selbetia.pos.hid;

import android.view.KeyEvent;

/**
 * Callbacks for key input handled by {@link HidKeyHandler}.
 */

public interface HidHandlerCallbacks {
    /**
     * Receives the text a scanner buffered up to its Enter key.
     */
    void onTextSubmitted(String text);
    void onEnterPressed();
    /**
     * Gets raw events, both down and up, from devices treated as Bluetooth scanners.
     */
    void onKey2(KeyEvent ke);
}
