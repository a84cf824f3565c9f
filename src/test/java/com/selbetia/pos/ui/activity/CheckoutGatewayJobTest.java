/*
 * Builds a run from the backend job data before each test and stops it afterwards, so every test
 * gets a fresh backend that keeps the requests it receives. The static helpers reach checkout the
 * short way, for this and other job tests: open a batch from home, fill the primary cart directly
 * and open checkout with a plain intent. The test itself submits a keyed card straight to
 * checkout, once with a number failing the Luhn check and once with the valid number. It then
 * reads the gateway's answers and the requests the backend kept.
 */
package com.selbetia.pos.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.selbetia.pos.JobRun;
import com.selbetia.pos.constants.enums.LaunchButton;
import com.selbetia.pos.library.domainobjects.CartItem;
import com.selbetia.pos.library.webservices.enums.PaymentType;
import com.selbetia.pos.receipt.PrimaryCartManager;
import com.tmobile.pospro.R;

import java.math.BigDecimal;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * A keyed card at checkout, sent encrypted with the register's key to the back-end stand-in, is declined when its
 * number fails the Luhn check. Also the way to checkout for the gateway job tests (GiftCardActivateJobTest).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
public class CheckoutGatewayJobTest {

    /**
     * One run per test: built in startBackend and stopped in stopBackend, so no state carries over
     * between tests.
     */
    private JobRun run;

    @Before
    public void startBackend() throws Exception {
        run = new JobRun("stubs/backend/data.json");
    }

    @After
    public void stopBackend() {
        run.stop();
    }

    /** The home screen's button with the given label. */
    static View homeButton(LaunchActivity home, LaunchButton button) {
        // Only rows the RecyclerView has laid out are its children, so a button scrolled out of
        // view is not found.
        RecyclerView buttons = home.findViewById(R.id.grid_launch_buttons);
        for (int i = 0; i < buttons.getChildCount(); i++) {
            TextView label = buttons.getChildAt(i).findViewById(R.id.label);
            // Labels are compared with the button's label resource read as a string, so the match
            // follows the strings of the current configuration.
            if (label.getText().toString().equals(home.getString(button.labelResource))) {
                // Returns the row's container, the view that takes the click, rather than the
                // label.
                return buttons.getChildAt(i).findViewById(R.id.container);
            }
        }
        throw new AssertionError("home shows no " + button);
    }

    /**
     * Home → Orders → Open Batch, then the register's part: the items put in the primary cart as the register
     * adds them (the register screen itself is RegisterJobTest's), and checkout opened with the register's intent.
     */
    static CheckoutMainActivity openCheckout(JobRun run, LaunchActivity home, String prefix, CartItem... items) throws Exception {
        JobRun.click(homeButton(home, LaunchButton.Orders));
        Intent toBatch = JobRun.awaitStart(home, OpenBatchActivity.class);
        OpenBatchActivity batch = JobRun.open(OpenBatchActivity.class, toBatch);
        ((TextView) batch.findViewById(R.id.starting_cash)).setText("$150.00");
        JobRun.click(batch.findViewById(R.id.btn_open_batch));
        // Hands the batch screen's result back to home, which then starts the register; awaitStart
        // only checks that it did, and the register is never opened.
        shadowOf(home).receiveResult(toBatch, Activity.RESULT_OK, shadowOf(batch).getResultIntent());
        JobRun.awaitStart(home, RegisterMainActivity.class);

        // A fresh primary cart, so items from an earlier sale are not counted; the items are added
        // in the order given.
        PrimaryCartManager.recreatePrimaryCart();
        for (CartItem item : items) {
            PrimaryCartManager.getPrimaryCart().addItem(item);
        }
        // Checkout opens with a plain intent that carries no extras.
        CheckoutMainActivity checkout = JobRun.open(CheckoutMainActivity.class, new Intent(run.app, CheckoutMainActivity.class));
        JobRun.screenshot(checkout, prefix + "-5-checkout");
        return checkout;
    }

    /**
     * Each item is one unit at the given price, parsed as a BigDecimal so the cents are exact.
     */
    static CartItem item(int id, String title, String price) {
        CartItem item = new CartItem();
        item.setQuantity(BigDecimal.ONE);
        item.setInventoryId(id);
        item.setTitle(title);
        item.setUnitPrice(new BigDecimal(price));
        return item;
    }

    /**
     * The card goes in as the card form of CheckoutMethodDetailsFragment hands it on (its Next is tapped in
     * CheckoutSplitCardTest): through CheckoutMainActivity's onCardPaymentSubmitted, which encrypts it
     * (TenderAuth) and sends it through TenderActivity's TenderActionTask.
     */
    @Test
    public void aKeyedCardFailingTheLuhnCheckIsDeclined() throws Exception {
        // Coffee at 2.50 and Tea at 2.00 make a $4.50 order.
        CheckoutMainActivity checkout = openCheckout(run, run.signIn("keyed"), "keyed", item(1, "Coffee", "2.50"), item(2, "Tea", "2.00"));
        // Calls the card form's callback directly, so the form's own check never runs and the
        // failing number reaches the gateway, unlike Next in CheckoutSplitCardTest.
        checkout.onCardPaymentSubmitted(PaymentType.CreditCard, "4111111111111112", 12, 30, "123", null, null, true, false, null);
        // The decline is the gateway's answer, shown in the general_alert dialog.
        JobRun.await("the gateway's answer", () -> JobRun.shown(checkout).contains("Declined"));
        GiftCardManagementJobTest.screenshot((DialogFragment) checkout.getSupportFragmentManager().findFragmentByTag("general_alert"), "keyed-6-declined");
        assertTrue(JobRun.shown(checkout), JobRun.shown(checkout).contains("The card number is not valid"));
        JsonObject sent = run.backend.getKept("v3/gateway/sale").get(0).getAsJsonObject().getAsJsonObject("KeyedCard");
        // The number is sent encrypted, so its plain 4111 prefix does not appear in what the
        // gateway got.
        assertFalse("the number travels encrypted", sent.get("CardNumber").getAsString().contains("4111"));
        // The declined attempt left the cart with no paid tender.
        assertEquals("a declined card pays nothing", 0, PrimaryCartManager.getPrimaryCart().getPaidTenders().size());

        // The card's real number is approved.
        JobRun.click(((DialogFragment) checkout.getSupportFragmentManager().findFragmentByTag("general_alert")).getDialog().findViewById(R.id.btn_positive));
        // The same call with the valid number, made after the alert is dismissed.
        checkout.onCardPaymentSubmitted(PaymentType.CreditCard, "4111111111111111", 12, 30, "123", null, null, true, false, null);
        JobRun.await("the approval", () -> PrimaryCartManager.getPrimaryCart().getPaidTenders().size() == 1);
        // Both attempts reached the gateway: the declined one and the approved one.
        assertEquals(2, run.backend.getKept("v3/gateway/sale").size());
    }
}
