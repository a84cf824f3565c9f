/*
 * Drives a keyed card through checkout at a location with a flat non-cash fee, and follows the fee
 * from its own screen to the gateway and the upload. After Next, checkout starts the fee screen.
 * The test opens that screen itself and returns its result with receiveResult, because Robolectric
 * hands back no activity result on its own.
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
import com.selbetia.pos.ui.activity.NonCashAdjustmentActivity;
import com.tmobile.pospro.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.math.BigDecimal;

/** Checkout: the location's non-cash fee, offered before a keyed card and paid with it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
public class CheckoutNonCashFeeTest extends CheckoutJobBase {

    @Test
    public void theNonCashFeeIsOfferedBeforeACardAndPaidWithIt() throws Exception {
        // A flat $0.35 surcharge on non-cash payments.
        CheckoutMainActivity checkout = checkout("co-fee", dataWith("NCACDTypeId", 100000, "NCACDName", "Non-cash fee",
                "NCACDValueTypeId", 10000, "NCACDValue", 0.35));
        click(checkout.findViewById(R.id.btn_manual_entry));
        keyCard(checkout, "4111111111111111");
        click(checkout.findViewById(R.id.btn_next));

        // Next does not charge the card at once: with a non-cash fee set, checkout first starts
        // the fee screen, and awaitStart fails if it never does.
        Intent toFee = awaitStart(checkout, NonCashAdjustmentActivity.class);
        NonCashAdjustmentActivity fee = open(NonCashAdjustmentActivity.class, toFee);
        screenshot(fee, "co-fee-7-fee");
        // $6.85 is the $6.50 order plus the $0.35 fee; the shown text doubles as the failure
        // message.
        assertTrue(shown(fee), shown(fee).contains("$6.85"));
        click(fee.findViewById(R.id.btn_add));
        // Hands the result that Add set on the fee screen back to checkout, which only then goes
        // on to pay.
        shadowOf(checkout).receiveResult(toFee, shadowOf(fee).getResultCode(), shadowOf(fee).getResultIntent());

        finishWithReceipt(checkout, "co-fee");
        // The gateway charge already includes the fee: 6.50 + 0.35 = 6.85, compared within a tenth
        // of a cent since the amounts are doubles.
        assertEquals(6.85, run.backend.getKept("v3/gateway/sale").get(0).getAsJsonObject().get("TotalAmount").getAsDouble(), 0.001);
        JsonObject sale = uploaded();
        assertEquals(6.85, sale.get("GrandTotal").getAsDouble(), 0.001);
        // The fee is also recorded on the first tender, as its TotalFees.
        assertEquals(0.35, sale.getAsJsonArray("Tenders").get(0).getAsJsonObject().get("TotalFees").getAsDouble(), 0.001);
    }
}
