package com.selbetia.pos.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.selbetia.pos.JobRun;
import com.selbetia.pos.library.domainobjects.Cart;
import com.selbetia.pos.receipt.PrimaryCartManager;
import com.tmobile.pospro.R;

import java.math.BigDecimal;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/**
 * A cash sale, found on the register's Completed page, refunded by amount (PartialAmountRefundMainActivity).
 */
public class RefundAmountJobTest extends RegisterOrderJobRun {

    @Test
    public void aCashSaleIsRefundedByAmountNoMoreThanItsTender() throws Exception {
        RegisterMainActivity register = registerWithCoffeeAndMuffin();
        long sale = checkoutSale(register, false);
        Intent toAmount = refundStartedFromCompleted(register, sale, R.id.btn_refund_amount, PartialAmountRefundMainActivity.class);
        PartialAmountRefundMainActivity amount = JobRun.open(PartialAmountRefundMainActivity.class, toAmount);
        JobRun.idle();
        TextView field = amount.findViewById(R.id.field_amount);
        JobRun.screenshot(amount, "refund-amount-1");

        // $0.00 is refused; $9.99 is more than the $5.91 paid and stops at it; then $1.00 is refunded.
        JobRun.click(amount.findViewById(R.id.btn_refund));
        assertEquals(amount.getString(R.string.refund_partial_amount_must_be_greater, "$0.00"), ShadowToast.getTextOfLatestToast());
        keys(amount, "9", "9", "9");
        assertEquals("$5.91", field.getText().toString());
        tap(amount, amount.getString(R.string.number_pad_clear));
        keys(amount, "1", "0", "0");
        JobRun.screenshot(amount, "refund-amount-2");
        JobRun.click(amount.findViewById(R.id.btn_refund));
        JobRun.await("the refund is done", amount::isFinishing);
        shadowOf(register).receiveResult(toAmount, shadowOf(amount).getResultCode(), shadowOf(amount).getResultIntent());

        Intent toReceipt = JobRun.awaitStart(register, CheckoutReceiptActivity.class);
        Cart refund = PrimaryCartManager.loadCart(toReceipt.getLongExtra("refund_transaction_number", -1L));
        assertEquals("Refund", refund.getTransactionType().name());
        assertEquals(0, new BigDecimal("-1.00").compareTo(refund.getGrandTotal()));
        assertEquals(0, BigDecimal.ONE.compareTo(PrimaryCartManager.loadCart(sale).getPaidTenders().get(0).getRefundedAmount()));
        JobRun.screenshot(JobRun.open(CheckoutReceiptActivity.class, toReceipt), "refund-amount-3-receipt");
    }
}
