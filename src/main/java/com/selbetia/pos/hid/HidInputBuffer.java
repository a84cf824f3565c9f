/*
 * Collects characters from key-down events and, when Enter arrives, passes the gathered text to
 * onTextSubmitted and clears the buffer for the next input.
 */
package com.selbetia.pos.hid;

import android.view.KeyEvent;

public class HidInputBuffer {

    private StringBuilder buffer;
    private HidHandlerCallbacks callbacks;

    public HidInputBuffer(HidHandlerCallbacks callbacks) {
        this.callbacks = callbacks;
        buffer = new StringBuilder();

    }

    public void handleKeyEvent(KeyEvent ke) {
        // getUnicodeChar applies the event's meta state, so a shifted letter already arrives
        // upper-case and the left shift key itself adds nothing.
        if (ke.getAction() != KeyEvent.ACTION_DOWN || ke.getKeyCode() == KeyEvent.KEYCODE_SHIFT_LEFT) {
            // ignore non-down events and left shift
        } else if (ke.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
            flush();
        } else {
            buffer.append((char) ke.getUnicodeChar());
        }
    }

    private void flush() {
        // Enter on an empty buffer still submits an empty string.
        callbacks.onTextSubmitted(buffer.toString());
        reset();
    }

    private void reset() {
        buffer.setLength(0);
    }
}
