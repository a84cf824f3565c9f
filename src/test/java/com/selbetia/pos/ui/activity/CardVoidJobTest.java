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
 * Issue 20: A card sale of the open batch refunded in full: it goes to the gateway as a void.
 */
public class CardVoidJobTest extends RegisterOrderJobRun {

    @Test
    public void aFullRefundOfACardSaleInTheOpenBatchGoesAsAVoid() throws Exception {
        RegisterMainActivity register = registerWithCoffeeAndMuffin();
        long sale = checkoutSale(register, true);
        Intent toAmount = refundStartedFromCompleted(register, sale, R.id.btn_refund_amount, PartialAmountRefundMainActivity.class);
        PartialAmountRefundMainActivity amount = JobRun.open(PartialAmountRefundMainActivity.class, toAmount);
        JobRun.idle();
        for (String key : new String[]{"9", "9", "9"}) {
            tap(amount, key);
        }
        JobRun.screenshot(amount, "void-1-card");
        JobRun.click(amount.findViewById(R.id.btn_refund));
        JobRun.await("the void is done", amount::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(amount).getResultCode());

        assertEquals("the card tender is voided at the gateway", 1, run.backend.getKept("v3/gateway/void").size());
        assertEquals(0, run.backend.getKept("v3/gateway/refund").size());
        Cart voided = PrimaryCartManager.loadCart(sale);
        assertEquals("Refunded", voided.getTransactionStatusType().name());
        assertEquals("Refunded", voided.getAllTenders().get(0).getTenderStatusType().name());
        shadowOf(register).receiveResult(toAmount, Activity.RESULT_OK, shadowOf(amount).getResultIntent());
        JobRun.awaitStart(register, CheckoutReceiptActivity.class);
    }
}
