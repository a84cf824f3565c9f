/*
 * Checks out two card sales from the register and refunds each one from the completed orders list
 * through the amount refund screen. After the first refund the gateway gets a void, and both the
 * sale and its tender are marked Refunded. The second refund is smaller than the captured total,
 * so the gateway gets a refund and the sale becomes PartiallyRefunded. Gateway counts add up
 * across the test, so each assertion depends on the steps before it.
 */
package com.selbetia.pos.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.selbetia.pos.JobRun;
import com.selbetia.pos.library.domainobjects.Cart;
import com.selbetia.pos.receipt.PrimaryCartManager;
import com.tmobile.pospro.R;

import org.junit.Test;

/**
 * A card sale of the open batch (authorized, tipped and captured) refunded in full goes to the gateway as a void; one
 * refunded in part, up to its captured total, goes as a refund.
 */
public class CardVoidJobTest extends RegisterOrderJobRun {

    @Test
    public void aFullRefundOfACardSaleInTheOpenBatchGoesAsAVoidAPartialOneAsARefund() throws Exception {
        RegisterMainActivity register = registerWithCoffeeAndMuffin();
        long sale = checkoutSale(register, true);
        Intent toAmount = refundStartedFromCompleted(register, sale, R.id.btn_refund_amount, PartialAmountRefundMainActivity.class);
        PartialAmountRefundMainActivity amount = JobRun.open(PartialAmountRefundMainActivity.class, toAmount);
        // Lets the refund screen finish loading before any key is pressed.
        JobRun.idle();
        // Keys 9, 9, 9 enter $9.99, and the checks below expect this refund to go to the gateway
        // as a void.
        keys(amount, "9", "9", "9");
        JobRun.screenshot(amount, "void-1-card");
        JobRun.click(amount.findViewById(R.id.btn_refund));
        // The screen finishes itself once the void has gone through.
        JobRun.await("the void is done", amount::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(amount).getResultCode());

        assertEquals("the card tender is voided at the gateway", 1, run.backend.getKept("v3/gateway/void").size());
        assertEquals(0, run.backend.getKept("v3/gateway/refund").size());
        Cart voided = PrimaryCartManager.loadCart(sale);
        assertEquals("Refunded", voided.getTransactionStatusType().name());
        assertEquals("Refunded", voided.getAllTenders().get(0).getTenderStatusType().name());
        // Returning the result to the register makes it start the receipt screen.
        shadowOf(register).receiveResult(toAmount, Activity.RESULT_OK, shadowOf(amount).getResultIntent());
        JobRun.awaitStart(register, CheckoutReceiptActivity.class);

        // A second card sale, refunded in part ($2.75 of the $2.88 captured with its tip, more than the $2.50
        // authorized), goes to the gateway as a refund.
        tap(register, register.getString(R.string.main_navigation_open));
        tap(register, register.getString(R.string.main_navigation_current));
        tap(register, "Hot drinks");
        tap(register, "Coffee");
        JobRun.await("coffee in the cart", () -> PrimaryCartManager.getPrimaryCart().getItems().size() == 1);
        long second = checkoutSale(register, true);
        // The second capture is the coffee's $2.50 auth plus its tip, $2.88 in all, so the tip is
        // $0.38.
        assertEquals(2.88, run.backend.getKept("v3/gateway/capture").get(1).getAsJsonObject().get("TotalAmount").getAsDouble(), 0.001);
        Intent toPart = refundStartedFromCompleted(register, second, R.id.btn_refund_amount, PartialAmountRefundMainActivity.class);
        PartialAmountRefundMainActivity part = JobRun.open(PartialAmountRefundMainActivity.class, toPart);
        JobRun.idle();
        // $2.75 is below the $2.88 captured, so this is a partial refund even though it is above
        // the $2.50 authorized.
        keys(part, "2", "7", "5");
        JobRun.click(part.findViewById(R.id.btn_refund));
        JobRun.await("the refund is done", part::isFinishing);
        assertEquals(1, run.backend.getKept("v3/gateway/refund").size());
        // The void count is still the first sale's one, so the partial refund added none.
        assertEquals(1, run.backend.getKept("v3/gateway/void").size());
        assertEquals("PartiallyRefunded", PrimaryCartManager.loadCart(second).getTransactionStatusType().name());
    }
}
