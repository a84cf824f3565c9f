/*
 * Pays one order in two equal shares: the split screen's result goes back to checkout, the first
 * share is paid in cash and its receipt continues the order, and the second share is paid with a
 * keyed card. Each screen checkout starts is opened by the test and answered with receiveResult,
 * so these steps follow the order in which the app starts its screens. The end checks that the
 * gateway saw a card sale for the second share alone, and that the upload carries both tenders.
 */
package com.selbetia.pos.ui;

import static com.selbetia.pos.JobRun.click;
import static com.selbetia.pos.JobRun.screenshot;
import static com.selbetia.pos.JobRun.shown;
import static com.selbetia.pos.JobRun.awaitStart;
import static com.selbetia.pos.JobRun.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.selbetia.pos.receipt.PrimaryCartManager;
import com.selbetia.pos.ui.activity.CheckoutMainActivity;
import com.selbetia.pos.ui.activity.CheckoutReceiptActivity;
import com.selbetia.pos.ui.activity.SplitBalanceActivity;
import com.tmobile.pospro.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** Checkout: the balance split two ways, paid in cash and then with a keyed card through the gateway. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
public class CheckoutSplitCardTest extends CheckoutJobBase {

    @Test
    public void aSplitBalanceIsPaidInCashThenWithAKeyedCard() throws Exception {
        CheckoutMainActivity checkout = checkout("co-split");
        // Taken once and reused: the Cash, Exact and Credit buttons are all found by their text
        // under this checkout's window.
        View screen = checkout.getWindow().getDecorView();
        click(checkout.findViewById(R.id.btn_checkout_split_balance));
        Intent toSplit = awaitStart(checkout, SplitBalanceActivity.class);
        SplitBalanceActivity split = open(SplitBalanceActivity.class, toSplit);
        screenshot(split, "co-split-6-ways");
        click(split.findViewById(R.id.btn_save));
        shadowOf(checkout).receiveResult(toSplit, shadowOf(split).getResultCode(), shadowOf(split).getResultIntent());
        // Split two ways, the balance due is half the order: $3.25 of $6.50.
        assertTrue(shown(checkout), shown(checkout).startsWith("Checkout | Balance due | $3.25"));

        // The first half in cash, then its receipt, which continues the order.
        click(withText(screen, "Cash"));
        // Exact tenders the share's own amount, and checkout then starts the receipt screen.
        click(withText(screen, "Exact"));
        Intent toReceipt = awaitStart(checkout, CheckoutReceiptActivity.class);
        CheckoutReceiptActivity receipt = open(CheckoutReceiptActivity.class, toReceipt);
        screenshot(receipt, "co-split-7-first-receipt");
        assertTrue(shown(receipt), shown(receipt).contains("$3.25 | Email | Print | Continue Order"));
        click(withText(receipt.getWindow().getDecorView(), "Continue Order"));
        // Returns the receipt's Continue Order result to checkout, which must stay open for the
        // second share.
        shadowOf(checkout).receiveResult(toReceipt, shadowOf(receipt).getResultCode(), shadowOf(receipt).getResultIntent());
        assertFalse(checkout.isFinishing());
        // The second share is again $3.25, so the cash paid only the first half.
        assertTrue(shown(checkout), shown(checkout).startsWith("Checkout | Balance due | $3.25"));

        // The second half on a keyed card; the harmless mistake: a number that fails the Luhn check goes nowhere.
        click(withText(screen, "Credit"));
        click(checkout.findViewById(R.id.btn_manual_entry));
        keyCard(checkout, "4111111111111112");
        screenshot(checkout, "co-split-8-keyed-card");
        click(checkout.findViewById(R.id.btn_next));
        // The failing number is stopped before any request: the backend has kept no gateway sale.
        assertEquals(0, run.backend.getKept("v3/gateway/sale").size());
        // The valid number is keyed into the same form over the failing one, and Next now sends
        // it.
        keyCard(checkout, "4111111111111111");
        click(checkout.findViewById(R.id.btn_next));
        finishWithReceipt(checkout, "co-split");
        // Only the second share went to the gateway, so the sale is $3.25, not the order's $6.50.
        assertEquals(3.25, run.backend.getKept("v3/gateway/sale").get(0).getAsJsonObject().get("TotalAmount").getAsDouble(), 0);
        JsonArray tenders = uploaded().getAsJsonArray("Tenders");
        assertEquals(2, tenders.size());
        // Tenders come in the order they were paid: the cash tender first, then the card tender,
        // which alone carries the $3.25.
        assertEquals(100000, tenders.get(0).getAsJsonObject().get("PaymentTypeId").getAsInt());
        assertEquals(100002, tenders.get(1).getAsJsonObject().get("PaymentTypeId").getAsInt());
        assertEquals(3.25, tenders.get(1).getAsJsonObject().get("TotalAmount").getAsDouble(), 0);
    }
}
