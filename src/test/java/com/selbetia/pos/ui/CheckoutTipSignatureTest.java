/*
 * Takes a keyed card through retail tipping. The card is authorized for the order before any tip,
 * captured with the chosen tip on top, and then the signature screen follows. Each screen is
 * started by checkout, opened by the test and answered with receiveResult, and the next screen is
 * awaited only after the previous result is delivered. The sign helper draws a stroke so the
 * signature screen has something to accept.
 */
package com.selbetia.pos.ui;

import static com.selbetia.pos.JobRun.click;
import static com.selbetia.pos.JobRun.screenshot;
import static com.selbetia.pos.JobRun.shown;
import static com.selbetia.pos.JobRun.awaitStart;
import static com.selbetia.pos.JobRun.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.selbetia.pos.receipt.PrimaryCartManager;
import com.selbetia.pos.ui.activity.CheckoutBaseActivity;
import com.selbetia.pos.ui.activity.CheckoutMainActivity;
import com.selbetia.pos.ui.activity.EnterSignatureActivity;
import com.selbetia.pos.ui.activity.EnterTipActivity;
import com.tmobile.pospro.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.math.BigDecimal;

/** Checkout: a keyed card under retail tipping: auth, tip, capture, then the signature. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
public class CheckoutTipSignatureTest extends CheckoutJobBase {

    @Test
    public void aKeyedCardIsAuthorizedTippedCapturedAndSigned() throws Exception {
        // Retail tipping (TipMethodId 100001) with on-screen signature.
        CheckoutMainActivity checkout = checkout("co-tip", dataWith("TipMethodId", 100001));
        click(checkout.findViewById(R.id.btn_manual_entry));
        keyCard(checkout, "4111111111111111");
        click(checkout.findViewById(R.id.btn_next));

        Intent toTip = awaitStart(checkout, EnterTipActivity.class);
        // The auth is sent before the tip is chosen, for the untipped $6.50 only.
        assertEquals(6.5, run.backend.getKept("v3/gateway/auth").get(0).getAsJsonObject().get("TotalAmount").getAsDouble(), 0);
        EnterTipActivity tip = open(EnterTipActivity.class, toTip);
        screenshot(tip, "co-tip-7-tip");
        click(tip.findViewById(R.id.tip_1_container));
        shadowOf(checkout).receiveResult(toTip, shadowOf(tip).getResultCode(), shadowOf(tip).getResultIntent());
        // The tip is read back from the same result intent checkout received, so the capture is
        // checked against whatever the first preset came to.
        BigDecimal tipAmount = (BigDecimal) shadowOf(tip).getResultIntent().getSerializableExtra(CheckoutBaseActivity.EXTRA_CHECKOUT_TIP_AMOUNT);
        assertTrue(tipAmount.signum() > 0);

        Intent toSignature = awaitStart(checkout, EnterSignatureActivity.class);
        // Capture is the auth plus the tip; a $1.00 tip, for example, gives 6.50 + 1.00 = 7.50.
        assertEquals(6.5 + tipAmount.doubleValue(), run.backend.getKept("v3/gateway/capture").get(0).getAsJsonObject().get("TotalAmount").getAsDouble(), 0.001);
        EnterSignatureActivity signature = open(EnterSignatureActivity.class, toSignature);
        // The harmless mistake: Next on a blank signature stays on the screen.
        click(signature.findViewById(R.id.next_button));
        // A blank pad keeps the screen open, so this Next gives checkout no result.
        assertFalse(signature.isFinishing());
        sign(signature.findViewById(R.id.signatureview));
        screenshot(signature, "co-tip-8-signature");
        click(signature.findViewById(R.id.next_button));
        // Delivers the signature screen's result, which lets checkout finish the payment.
        shadowOf(checkout).receiveResult(toSignature, shadowOf(signature).getResultCode(), shadowOf(signature).getResultIntent());

        finishWithReceipt(checkout, "co-tip");
        JsonObject card = uploaded().getAsJsonArray("Tenders").get(0).getAsJsonObject();
        assertEquals(tipAmount.doubleValue(), card.get("TipAmount").getAsDouble(), 0.001);
        assertEquals(100001, card.get("TipMethodId").getAsInt());
        // The card tender keeps the tip, the tipping method set in the data, the signature method
        // and the drawn signature.
        assertEquals("signed on screen", 100002, card.get("SignatureMethodId").getAsInt());
        assertTrue("the signature is stored", card.has("Signature"));
    }

    /** A stroke across the signature pad. */
    private static void sign(View pad) {
        // Every event shares the down time now, and each event time is offset by its x, so the
        // stroke moves forward in time.
        long now = SystemClock.uptimeMillis();
        pad.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 20, 40, 0));
        // Moves run from x 30 to 290 in steps of 10, with y = 40 + x % 40 moving between 40 and
        // 70: x 30 gives 70, x 40 gives 40, x 50 gives 50.
        for (int x = 30; x < 300; x += 10) {
            pad.dispatchTouchEvent(MotionEvent.obtain(now, now + x, MotionEvent.ACTION_MOVE, x, 40 + (x % 40), 0));
        }
        // The stroke ends with an up at (300, 60), 300 ms after the down.
        pad.dispatchTouchEvent(MotionEvent.obtain(now, now + 300, MotionEvent.ACTION_UP, 300, 60, 0));
    }
}
