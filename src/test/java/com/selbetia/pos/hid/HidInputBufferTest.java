/*
 * Sends HidInputBuffer key presses the way a barcode scanner sends them, as a down event followed
 * by an up event, and records each text passed to onTextSubmitted. The tests check that Enter
 * closes a scan and that the buffer starts empty again after each one.
 */
package com.selbetia.pos.hid;

import static org.junit.Assert.assertEquals;

import android.view.KeyEvent;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class HidInputBufferTest {

    private final List<String> scans = new ArrayList<>();

    /**
     * Only submitted text is recorded; onEnterPressed and onKey2 are left empty, so those paths
     * are not checked here.
     */
    private final HidInputBuffer buffer = new HidInputBuffer(new HidHandlerCallbacks() {
        @Override
        public void onTextSubmitted(String text) {
            scans.add(text);
        }

        @Override
        public void onEnterPressed() {
        }

        @Override
        public void onKey2(KeyEvent ke) {
        }
    });

    /** A key press as a scanner sends it: down, then up. */
    private void press(int keyCode, int metaState) {
        // The KeyEvent arguments are down time, event time, action, key code, repeat count and
        // meta state; both times are 0.
        buffer.handleKeyEvent(new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, keyCode, 0, metaState));
        buffer.handleKeyEvent(new KeyEvent(0, 0, KeyEvent.ACTION_UP, keyCode, 0, metaState));
    }

    @Test
    public void scannerKeystrokesUpToEnterBecomeOneBarcode() {
        for (int keyCode : new int[] {KeyEvent.KEYCODE_0, KeyEvent.KEYCODE_7, KeyEvent.KEYCODE_1, KeyEvent.KEYCODE_2}) {
            press(keyCode, 0);
        }
        // Enter ends the scan and is not part of the submitted text.
        press(KeyEvent.KEYCODE_ENTER, 0);

        assertEquals(1, scans.size());
        assertEquals("0712", scans.get(0));
    }

    @Test
    public void shiftKeyIsSkippedAndEachScanStartsEmpty() {
        // The shift key itself adds nothing, but its meta state on the next key gives "A", while B
        // pressed without it gives "b".
        press(KeyEvent.KEYCODE_SHIFT_LEFT, KeyEvent.META_SHIFT_ON | KeyEvent.META_SHIFT_LEFT_ON);
        press(KeyEvent.KEYCODE_A, KeyEvent.META_SHIFT_ON | KeyEvent.META_SHIFT_LEFT_ON);
        press(KeyEvent.KEYCODE_9, 0);
        press(KeyEvent.KEYCODE_ENTER, 0);
        press(KeyEvent.KEYCODE_B, 0);
        press(KeyEvent.KEYCODE_ENTER, 0);
        // An Enter straight after another still submits, with an empty string, so the buffer was
        // cleared by the previous scan.
        press(KeyEvent.KEYCODE_ENTER, 0);

        assertEquals(3, scans.size());
        assertEquals("A9", scans.get(0));
        assertEquals("b", scans.get(1));
        assertEquals("", scans.get(2));
    }
}
