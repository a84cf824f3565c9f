/*
 * Sells a gift card at the register and checks that paying activates it and that Gift Cards then
 * shows its balance. Orders first opens a batch, whose result is returned to home before the
 * register starts. In the register, Coffee is added and then the gift card product, whose prompt
 * takes the card's number and amount. The shared cart is polled for its size after each step,
 * because items arrive asynchronously. Checkout is paid in cash, the activation request body is
 * checked, and the balance is read through GiftCardManagementJobTest's helper.
 */
package com.selbetia.pos.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.selbetia.pos.JobRun;
import com.selbetia.pos.constants.enums.LaunchButton;
import com.selbetia.pos.library.domainobjects.Cart;
import com.selbetia.pos.receipt.PrimaryCartManager;
import com.selbetia.pos.ui.dialog.GiftCardItemDialog;
import com.tmobile.pospro.R;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * A gift card sold at the register is activated at the back-end stand-in's gateway once checkout is paid, and Gift
 * Cards then shows its balance (data: src/test/resources/jobdata/giftcards-register.json, gift cards on with a gift card product beside Coffee).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
public class GiftCardActivateJobTest {

    private JobRun run;

    /**
     * Each test starts its own JobRun on the gift-card data file and stops it afterwards, so
     * requests kept in one test never show up in another.
     */
    @Before
    public void startBackend() throws Exception {
        run = new JobRun("src/test/resources/jobdata/giftcards-register.json");
    }

    @After
    public void stopBackend() {
        run.stop();
    }

    /**
     * Home → Orders → Open Batch → the register: Coffee and the gift card product, whose prompt (GiftCardItemDialog)
     * takes the card's number and amount; checkout paid in cash activates the card (GiftCardFlowActivity).
     */
    @Test
    public void aGiftCardSoldIsActivatedAndHoldsItsBalance() throws Exception {
        LaunchActivity home = run.signIn("activate");
        JobRun.click(CheckoutGatewayJobTest.homeButton(home, LaunchButton.Orders));
        // Orders starts the open-batch screen for a result; home starts the register only after
        // this screen's RESULT_OK is handed back.
        Intent toBatch = JobRun.awaitStart(home, OpenBatchActivity.class);
        OpenBatchActivity batch = JobRun.open(OpenBatchActivity.class, toBatch);
        ((TextView) batch.findViewById(R.id.starting_cash)).setText("$150.00");
        JobRun.click(batch.findViewById(R.id.btn_open_batch));
        shadowOf(home).receiveResult(toBatch, Activity.RESULT_OK, shadowOf(batch).getResultIntent());
        RegisterMainActivity register = JobRun.open(RegisterMainActivity.class, JobRun.awaitStart(home, RegisterMainActivity.class));
        // The primary cart is read once and polled by the waits below. This assumes the register
        // keeps adding to this same Cart object.
        final Cart cart = PrimaryCartManager.getPrimaryCart();

        RegisterScreens.tap(register, "Coffee");
        JobRun.await("Coffee in the cart", () -> cart.getItems().size() == 1);
        RegisterScreens.tap(register, "Gift card");
        // The failure message includes what the register shows and the item count, which helps
        // diagnose why no prompt appeared.
        JobRun.await("the gift card's prompt: " + JobRun.shown(register) + cart.getItems().size(),
                () -> register.getSupportFragmentManager().findFragmentByTag(GiftCardItemDialog.TAG) != null);
        DialogFragment prompt = (DialogFragment) register.getSupportFragmentManager().findFragmentByTag(GiftCardItemDialog.TAG);
        View form = prompt.getDialog().getWindow().getDecorView();
        ((TextView) form.findViewById(R.id.gift_card_amount)).setText("30.00");
        // The harmless mistake: Activate with no card number is refused, and the prompt stays.
        JobRun.click(form.findViewById(R.id.btn_activate));
        // The refusal shows as an error on the number field, and the cart still holds only Coffee.
        assertEquals(register.getString(R.string.gift_card_management_enter_gift_card_number),
                String.valueOf(((TextView) form.findViewById(R.id.gift_card_number)).getError()));
        assertEquals(1, cart.getItems().size());
        ((TextView) form.findViewById(R.id.gift_card_number)).setText("6035710000000046");
        GiftCardManagementJobTest.screenshot(prompt, "activate-5-gift-card-prompt");
        JobRun.click(form.findViewById(R.id.btn_activate));
        JobRun.await("the gift card in the cart", () -> cart.getItems().size() == 2);
        JobRun.screenshot(register, "activate-6-register");
        // The $30.00 card plus Coffee gives $32.50, so Coffee costs $2.50 in this data.
        assertEquals("$32.50", RegisterScreens.text(register, R.id.receipt_total_amount));

        JobRun.click(register.findViewById(R.id.current_btn_checkout_lite));
        CheckoutMainActivity checkout = JobRun.open(CheckoutMainActivity.class, JobRun.awaitStart(register, CheckoutMainActivity.class));
        RegisterScreens.tap(checkout, "Cash");
        // On this keypad the digits 4, 0, 0, 0 enter $40.00, which is more than the $32.50 due and
        // so leads to the change screen.
        for (String key : new String[]{"4", "0", "0", "0"}) {
            RegisterScreens.tap(checkout, key);
        }
        // Pay takes a tap at most every four seconds; cash above the balance shows the change screen, whose Finish
        // records the cash.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        JobRun.click(checkout.findViewById(R.id.btn_enter));
        // The change screen is the dialog tagged cash_tender; the cash is recorded only when its
        // Finish button is tapped.
        JobRun.click(((DialogFragment) checkout.getSupportFragmentManager().findFragmentByTag("cash_tender")).getDialog().findViewById(R.id.btn_finish));
        JobRun.await("the activation", () -> JobRun.shown(checkout).contains("Activated"));
        GiftCardManagementJobTest.screenshot((DialogFragment) checkout.getSupportFragmentManager().findFragmentByTag("general_alert"), "activate-7-activated");
        // The figure in the message is the card's balance, and it says so.
        assertTrue(JobRun.shown(checkout), JobRun.shown(checkout).contains("Activated 6035 7100 0000 0046. Card balance: $30.00"));
        // The activation body keeps the amount as the string "30.00", not as a number.
        JsonObject activation = run.backend.getKept("v3/gateway/giftcard-activate").get(0).getAsJsonObject();
        assertEquals("6035710000000046", activation.get("CardNumber").getAsString());
        assertEquals("30.00", activation.get("Amount").getAsString());

        // Home is still the activity in use, so Gift Cards is opened from it directly without
        // going back through the register.
        JobRun.click(CheckoutGatewayJobTest.homeButton(home, LaunchButton.GiftCards));
        GiftCardManagementActivity cards = JobRun.open(GiftCardManagementActivity.class, JobRun.awaitStart(home, GiftCardManagementActivity.class));
        assertEquals("$30.00", GiftCardManagementJobTest.checkBalance(cards, "6035710000000046", "activate-8-balance"));
    }
}
