package com.selbetia.pos.ui.activity;

import static org.junit.Assert.assertEquals;

import android.support.v4.app.DialogFragment;

import com.selbetia.pos.JobRun;
import com.selbetia.pos.constants.enums.LaunchButton;
import com.selbetia.pos.library.domainobjects.CartItem;
import com.selbetia.pos.library.domainobjects.CartItemMetaData;
import com.selbetia.pos.library.webservices.enums.GiftCardMetaDataType;

import java.math.BigDecimal;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * A gift card sold in the cart is activated at the back-end stand-in's gateway once checkout is paid, and Gift
 * Cards then shows its balance (data ../shared/jobdata/giftcards.json).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
public class GiftCardActivateJobTest {

    private JobRun run;

    @Before
    public void startBackend() throws Exception {
        run = new JobRun("../shared/jobdata/giftcards.json");
    }

    @After
    public void stopBackend() {
        run.stop();
    }

    /**
     * A gift card in the cart is activated by GiftCardFlowActivity once checkout is paid; the payment goes in
     * through CheckoutMainActivity's cash callback, as its (issue 21's) method form hands it on.
     */
    @Test
    public void aGiftCardSoldIsActivatedAndHoldsItsBalance() throws Exception {
        CartItem giftCard = CheckoutGatewayJobTest.item(-1, "Gift card", "30.00");
        giftCard.setGiftCard(true);
        CartItemMetaData metaData = giftCard.getMetaData();
        metaData.setGiftCardMetaDataType(GiftCardMetaDataType.Activate);
        metaData.setGiftCardNumber("6035710000000046");
        metaData.setGiftCardAmount(new BigDecimal("30.00"));
        giftCard.setMetaData(metaData);
        LaunchActivity home = run.signIn("activate");
        CheckoutMainActivity checkout = CheckoutGatewayJobTest.openCheckout(run, home, "activate", giftCard, CheckoutGatewayJobTest.item(1, "Coffee", "2.50"));

        checkout.onCashSubmitted(new BigDecimal("40.00"));
        // Cash above the balance shows the change screen (issue 21); its Finish records the cash.
        JobRun.idle();
        JobRun.click(((DialogFragment) checkout.getSupportFragmentManager().findFragmentByTag("cash_tender")).getDialog().findViewById(com.tmobile.pospro.R.id.btn_finish));
        JobRun.await("the activation", () -> JobRun.shown(checkout).contains("Activated"));
        GiftCardManagementJobTest.screenshot((DialogFragment) checkout.getSupportFragmentManager().findFragmentByTag("general_alert"), "activate-6-activated");
        assertEquals("30.00", run.backend.getKept("v3/gateway/giftcard-activate").get(0).getAsJsonObject().get("Amount").getAsString());

        JobRun.click(CheckoutGatewayJobTest.homeButton(home, LaunchButton.GiftCards));
        GiftCardManagementActivity cards = JobRun.open(GiftCardManagementActivity.class, JobRun.awaitStart(home, GiftCardManagementActivity.class));
        assertEquals("$30.00", GiftCardManagementJobTest.checkBalance(cards, "6035710000000046", "activate-7-balance"));
    }
}
