package com.selbetia.pos.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.selbetia.pos.JobRun;
import com.google.gson.JsonObject;
import com.selbetia.pos.library.domainobjects.CartItem;
import com.selbetia.pos.library.webservices.enums.PaymentType;
import com.selbetia.pos.receipt.PrimaryCartManager;
import com.selbetia.pos.constants.enums.LaunchButton;
import com.tmobile.pospro.R;

import java.math.BigDecimal;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** A keyed card at checkout, sent encrypted with the register's key: a number failing the Luhn check is declined. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
public class KeyedCardJobTest {

    private JobRun run;

    @Before
    public void startBackend() throws Exception {
        run = new JobRun("stubs/backend/data.json");
    }

    @After
    public void stopBackend() {
        run.stop();
    }

    /**
     * Home → Orders → Open Batch, then the register's part: two items in the primary cart as the register adds
     * them (the register screen itself is issue 19/20's), and checkout opened with the register's intent.
     */
    private CheckoutMainActivity openCheckout() throws Exception {
        LaunchActivity home = run.signIn("keyed");
        RecyclerView buttons = home.findViewById(R.id.grid_launch_buttons);
        View orders = null;
        for (int i = 0; i < buttons.getChildCount(); i++) {
            TextView label = buttons.getChildAt(i).findViewById(R.id.label);
            if (label.getText().toString().equals(home.getString(LaunchButton.Orders.labelResource))) {
                orders = buttons.getChildAt(i).findViewById(R.id.container);
            }
        }
        assertNotNull("home shows Orders", orders);
        JobRun.click(orders);
        Intent toBatch = JobRun.awaitStart(home, OpenBatchActivity.class);
        OpenBatchActivity batch = JobRun.open(OpenBatchActivity.class, toBatch);
        ((TextView) batch.findViewById(R.id.starting_cash)).setText("$150.00");
        JobRun.click(batch.findViewById(R.id.btn_open_batch));
        shadowOf(home).receiveResult(toBatch, Activity.RESULT_OK, shadowOf(batch).getResultIntent());
        JobRun.awaitStart(home, RegisterMainActivity.class);

        PrimaryCartManager.recreatePrimaryCart();
        String[] titles = {"Coffee", "Tea"};
        String[] prices = {"2.50", "2.00"};
        for (int i = 0; i < titles.length; i++) {
            CartItem item = new CartItem();
            item.setQuantity(BigDecimal.ONE);
            item.setInventoryId(i + 1);
            item.setTitle(titles[i]);
            item.setUnitPrice(new BigDecimal(prices[i]));
            PrimaryCartManager.getPrimaryCart().addItem(item);
        }
        CheckoutMainActivity checkout = JobRun.open(CheckoutMainActivity.class, new Intent(run.app, CheckoutMainActivity.class));
        JobRun.screenshot(checkout, "keyed-5-checkout");
        return checkout;
    }

    /**
     * The card form of CheckoutMethodDetailsFragment is issue 21's to mend (its Next throws), so the card goes in
     * as that form hands it on: through CheckoutMainActivity's onCardPaymentSubmitted, which encrypts it
     * (TenderAuth) and sends it through TenderActivity's TenderActionTask.
     */
    @Test
    public void aKeyedCardFailingTheLuhnCheckIsDeclined() throws Exception {
        CheckoutMainActivity checkout = openCheckout();
        checkout.onCardPaymentSubmitted(PaymentType.CreditCard, "4111111111111112", 12, 30, "123", null, null, true, false, null);
        JobRun.await("the gateway's answer", () -> JobRun.shown(checkout).contains("Declined"));
        JobRun.screenshot(checkout, "keyed-6-declined");
        assertTrue(JobRun.shown(checkout), JobRun.shown(checkout).contains("the card number is not valid"));
        JsonObject sent = run.backend.getKept("v3/gateway/sale").get(0).getAsJsonObject().getAsJsonObject("KeyedCard");
        assertFalse("the number travels encrypted", sent.get("CardNumber").getAsString().contains("4111"));
    }
}
