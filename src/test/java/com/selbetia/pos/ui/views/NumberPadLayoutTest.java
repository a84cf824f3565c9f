/*
 * Checks the NumberPadLayout view on its own and as each screen's layout inflates it. A pad built
 * before each test sends every press into the pressed list. The per-screen check inflates a layout
 * by name and hooks a listener to the same list. It then presses the four special keys, compares
 * the codes they send, and draws the pad to a PNG under target. Each screen's listener reads its
 * own set of codes, so every layout is pinned to the set it expects.
 */
package com.selbetia.pos.ui.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;

import com.tmobile.pospro.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(application = android.app.Application.class)
public class NumberPadLayoutTest {

    private NumberPadLayout pad;
    /**
     * Collects every code any listener in the test receives, in order. expectPad clears it before
     * each key it presses.
     */
    private final List<Integer> pressed = new ArrayList<>();

    @Before
    public void setUp() {
        // Built in code with the application context, with no theme wrapper, unlike the inflated
        // pads below.
        pad = new NumberPadLayout(RuntimeEnvironment.getApplication());
        pad.setOnNumberPadClickListener(new NumberPadLayout.OnNumberPadClickListener() {
            @Override
            public void onNumberPadClick(int value) {
                pressed.add(value);
            }
        });
    }

    private void press(int id) {
        pad.findViewById(id).performClick();
    }

    @Test
    public void keysSendDigitsAndTheCodesForDoubleZeroDeleteAndEnter() {
        press(R.id.number_pad_7);
        press(R.id.number_pad_0);
        press(R.id.number_pad_double_zero);
        press(R.id.number_pad_delete);
        press(R.id.number_pad_enter);

        // Digits send their own value. 00, Del and Enter send the pad's constants, compared by
        // name, not by number.
        assertEquals(Arrays.asList(7, 0, NumberPadLayout.DOUBLE_ZERO, NumberPadLayout.DELETE, NumberPadLayout.ENTER), pressed);
    }

    @Test
    public void disabledEntryDropsPressesUntilEnabledAgain() {
        pad.disableEntry();
        press(R.id.number_pad_5);
        pad.enableEntry();
        press(R.id.number_pad_6);

        // Presses made while disabled are dropped, not queued: only 6, pressed after enableEntry,
        // arrives.
        assertEquals(Arrays.asList(6), pressed);
    }

    /**
     * The pad of each screen: the codes its Clear, 00, Del and Enter keys send, as that screen's onNumberPadClick
     * reads them (NO_KEY: the key is not on the pad). Each pad is drawn to target/pad-LAYOUT.png.
     */
    @Test
    public void eachScreensPadSendsTheCodesItsListenerReads() throws Exception {
        // NO_KEY marks a key that must be hidden and is not pressed.
        final int no = NumberPadLayout.NO_KEY;
        // clear 13, delete 14, double zero 15
        expectPad("open_batch_activity", R.id.keypad, no, 15, 14, no);
        // The arguments are clear, double zero, delete and enter, in that order. These pads hide
        // clear and enter.
        expectPad("refund_items_tender_amount_dialog_fragment", R.id.keypad, no, 15, 14, no);
        expectPad("time_clock_cash_tips_dialog_fragment", R.id.keypad, no, 15, 14, no);
        expectPad("refund_items_quantity_dialog_fragment", R.id.keypad, no, 15, 14, no);
        expectPad("discount_details_activity", R.id.keypad, no, 15, 14, no);
        expectPad("gift_card_replace_activity", R.id.keypad, no, 15, 14, no);
        expectPad("cash_drawer_fragment", R.id.keypad, no, 15, 14, no);
        expectPad("time_clock_edit_shift_fragment", R.id.keypad, no, 15, 14, no);
        // These pads also show a clear key that sends 13.
        expectPad("gift_card_management_activity", R.id.keypad, 13, 15, 14, no);
        expectPad("adjust_tips_fragment", R.id.keypad, 13, 15, 14, no);
        expectPad("checkout_method_details_fragment", R.id.payment_method_keypad, 13, 15, 14, no);
        // The PIN pad shows no 00, only clear and delete.
        expectPad("pin_fragment", R.id.pin_keypad, 13, no, 14, no);
        // and 11 enter in the partial refund
        expectPad("partial_amount_refund_activity", R.id.refund_amount_keypad, 13, 15, 14, 11);
        // double zero 10, delete 11, enter 12
        expectPad("cash_counter_activity", R.id.keypad, no, 10, 11, 12);
        // These use the second convention, with every pad showing 00, Del and Enter but no clear.
        expectPad("count_drawer_activity", R.id.keypad, no, 10, 11, 12);
        expectPad("checkout_tip_activity", R.id.custom_tip_keypad, no, 10, 11, 12);
        expectPad("accessorydisplay_register_tip_activity", R.id.custom_tip_keypad, no, 10, 11, 12);
        expectPad("current_order_fragment", R.id.manual_entry_keypad, no, 10, 11, 12);
        expectPad("discount_fragment", R.id.manual_entry_keypad, no, 10, 11, 12);
        // phone numbers: delete 16, submit 17
        expectPad("enter_phone_number_activity", R.id.phone_number_keypad, no, no, 16, 17);
        // Phone-number pads show only delete and submit.
        expectPad("legacy_loyalty_main_activity", R.id.phone_number_keypad, no, no, 16, 17);
    }

    /**
     * Inflates the layout under AppTheme so themed attributes resolve. getIdentifier returns 0 for
     * an unknown name, and inflating id 0 throws, so a misspelled layout name stops the test.
     */
    private void expectPad(String layout, int padId, int clear, int doubleZero, int delete, int enter) throws Exception {
        ContextThemeWrapper themed = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme);
        int layoutId = themed.getResources().getIdentifier(layout, "layout", themed.getPackageName());
        // The layout is inflated with no parent. The view with padId is taken as a NumberPadLayout
        // through the generic findViewById.
        NumberPadLayout screenPad = LayoutInflater.from(themed).inflate(layoutId, null).findViewById(padId);
        screenPad.setOnNumberPadClickListener(new NumberPadLayout.OnNumberPadClickListener() {
            @Override
            public void onNumberPadClick(int value) {
                pressed.add(value);
            }
        });
        int[] keys = {R.id.number_pad_clear, R.id.number_pad_double_zero, R.id.number_pad_delete, R.id.number_pad_enter};
        int[] codes = {clear, doubleZero, delete, enter};
        for (int i = 0; i < keys.length; i++) {
            View key = screenPad.findViewById(keys[i]);
            // A key must be visible exactly when a code is expected for it. A shown key marked
            // NO_KEY fails, and so does a hidden key that has a code.
            assertEquals(layout + " key " + i + " shown", codes[i] != NumberPadLayout.NO_KEY, key.getVisibility() == View.VISIBLE);
            if (codes[i] != NumberPadLayout.NO_KEY) {
                // Clearing before each press proves each key sends exactly one code, its own.
                pressed.clear();
                key.performClick();
                assertEquals(layout + " key " + i, Arrays.asList(codes[i]), pressed);
            }
        }
        // An inflated view has no size until it is measured and laid out, so it is fixed at 400 ×
        // 300 pixels to match the bitmap.
        screenPad.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        screenPad.layout(0, 0, 400, 300);
        Bitmap bitmap = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        screenPad.draw(new Canvas(bitmap));
        // target is created if it is missing. The file name carries the layout name, so each
        // screen's drawing is kept separate.
        new File("target").mkdirs();
        try (OutputStream os = new FileOutputStream("target/pad-" + layout + ".png")) {
            // compress must report success. PNG is lossless, so the quality of 100 does not change
            // the result.
            assertTrue(bitmap.compress(Bitmap.CompressFormat.PNG, 100, os));
        }
    }
}
