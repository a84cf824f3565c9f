package com.selbetia.pos.ui;

import static com.selbetia.pos.JobRun.click;
import static com.selbetia.pos.JobRun.screenshot;
import static com.selbetia.pos.JobRun.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.selbetia.pos.receipt.PrimaryCartManager;
import com.selbetia.pos.ui.activity.CheckoutMainActivity;
import com.tmobile.pospro.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** Issue 21: part cash, the rest on a keyed card through the gateway. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
public class CheckoutSplitCardTest extends CheckoutJobBase {

    @Test
    public void splitCashAndKeyedCardGoesThroughTheGatewaySale() throws Exception {
        CheckoutMainActivity checkout = checkout("co-split");
        click(withText(checkout.getWindow().getDecorView(), "Cash"));
        key(checkout, "200");
        pay(checkout);
        click(withText(checkout.getWindow().getDecorView(), "Credit"));
        assertEquals("$4.50", ((TextView) checkout.findViewById(R.id.amount)).getText().toString());
        click(checkout.findViewById(R.id.btn_manual_entry));
        // The harmless mistake: a number that fails the Luhn check goes nowhere.
        keyCard(checkout, "4111111111111112");
        screenshot(checkout, "co-split-7-keyed-card");
        click(checkout.findViewById(R.id.btn_next));
        assertEquals(0, run.backend.getKept("v3/gateway/sale").size());
        keyCard(checkout, "4111111111111111");
        click(checkout.findViewById(R.id.btn_next));
        finishWithReceipt(checkout, "co-split");
        assertEquals(4.5, run.backend.getKept("v3/gateway/sale").get(0).getAsJsonObject().get("TotalAmount").getAsDouble(), 0);
        JsonArray tenders = uploaded().getAsJsonArray("Tenders");
        assertEquals(2, tenders.size());
        assertEquals(100002, tenders.get(1).getAsJsonObject().get("PaymentTypeId").getAsInt());
        assertEquals(4.5, tenders.get(1).getAsJsonObject().get("TotalAmount").getAsDouble(), 0);
    }
}
