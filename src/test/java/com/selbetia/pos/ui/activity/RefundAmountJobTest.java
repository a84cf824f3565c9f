/*
 * Checks refunds by amount on two cash sales rung up with RegisterOrderJobRun's helpers: the first
 * paid in one tender, the second split into two cash tenders. Each refund is started from the
 * register's Completed page and keyed on PartialAmountRefundMainActivity. Its results are then
 * checked against the saved carts, which are loaded by transaction number. In both sales, the
 * amount entered stops at the first tender's amount, and the refunded sum is recorded on that
 * tender.
 */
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
        // checkoutSale returns the sale's transaction number, which is used later to find it on
        // Completed and to load its saved cart.
        long sale = checkoutSale(register, false);
        Intent toAmount = refundStartedFromCompleted(register, sale, R.id.btn_refund_amount, PartialAmountRefundMainActivity.class);
        PartialAmountRefundMainActivity amount = JobRun.open(PartialAmountRefundMainActivity.class, toAmount);
        // Lets the screen finish loading before its amount field is read or keyed.
        JobRun.idle();
        TextView field = amount.findViewById(R.id.field_amount);
        JobRun.screenshot(amount, "refund-amount-1");

        // $0.00 is refused; $9.99 is more than the $5.91 paid and stops at it; then $1.00 is refunded.
        JobRun.click(amount.findViewById(R.id.btn_refund));
        // Refund with nothing entered is refused with a toast that quotes $0.00.
        assertEquals(amount.getString(R.string.refund_partial_amount_must_be_greater, "$0.00"), ShadowToast.getTextOfLatestToast());
        keys(amount, "9", "9", "9");
        // The keys 9, 9, 9 would make $9.99, but the field shows the $5.91 that was paid.
        assertEquals("$5.91", field.getText().toString());
        tap(amount, amount.getString(R.string.number_pad_clear));
        // After Clear, the keys 1, 0, 0 make $1.00.
        keys(amount, "1", "0", "0");
        JobRun.screenshot(amount, "refund-amount-2");
        JobRun.click(amount.findViewById(R.id.btn_refund));
        JobRun.await("the refund is done", amount::isFinishing);
        // The refund screen's result is passed to the register by hand, and the register then
        // starts the refund receipt.
        shadowOf(register).receiveResult(toAmount, shadowOf(amount).getResultCode(), shadowOf(amount).getResultIntent());

        Intent toReceipt = JobRun.awaitStart(register, CheckoutReceiptActivity.class);
        Cart refund = PrimaryCartManager.loadCart(toReceipt.getLongExtra("refund_transaction_number", -1L));
        assertEquals("Refund", refund.getTransactionType().name());
        // compareTo ignores scale, so -1.00 matches whatever scale the grand total has; a refund's
        // total is negative.
        assertEquals(0, new BigDecimal("-1.00").compareTo(refund.getGrandTotal()));
        // The refunded $1 is recorded on the sale's first tender.
        assertEquals(0, BigDecimal.ONE.compareTo(PrimaryCartManager.loadCart(sale).getPaidTenders().get(0).getRefundedAmount()));
        JobRun.screenshot(JobRun.open(CheckoutReceiptActivity.class, toReceipt), "refund-amount-3-receipt");

        // A second sale, paid $3.00 cash and then the $2.91 left: the entry stops at the first tender's $3.00, and
        // $1.00 is refunded once, from that tender alone.
        tap(register, register.getString(R.string.main_navigation_open));
        tap(register, register.getString(R.string.main_navigation_current));
        tap(register, "Hot drinks");
        tap(register, "Coffee");
        tap(register, "Bakery");
        tap(register, "Muffin");
        JobRun.await("coffee and muffin in the cart", () -> PrimaryCartManager.getPrimaryCart().getItems().size() == 2);
        long split = PrimaryCartManager.getPrimaryTransactionNumber();
        tap(register, register.getString(R.string.cart_checkout_confirm));
        Intent toCheckout = JobRun.awaitStart(register, CheckoutMainActivity.class);
        CheckoutMainActivity checkout = JobRun.open(CheckoutMainActivity.class, toCheckout);
        tap(checkout, "Cash");
        ((TextView) checkout.findViewById(R.id.amount)).setText("");
        keys(checkout, "3", "0", "0");
        JobRun.click(checkout.findViewById(R.id.btn_enter));
        // Exact then pays the $2.91 still owed as a second cash tender.
        tap(checkout, "Exact");
        Intent toSaleReceipt = JobRun.awaitStart(checkout, CheckoutReceiptActivity.class);
        CheckoutReceiptActivity saleReceipt = JobRun.open(CheckoutReceiptActivity.class, toSaleReceipt);
        tap(saleReceipt, "Complete Order");
        // Results are passed back innermost first: from the receipt to checkout, then from
        // checkout to the register.
        shadowOf(checkout).receiveResult(toSaleReceipt, shadowOf(saleReceipt).getResultCode(), shadowOf(saleReceipt).getResultIntent());
        shadowOf(register).receiveResult(toCheckout, shadowOf(checkout).getResultCode(), shadowOf(checkout).getResultIntent());
        // The sale counts as complete once its saved cart holds two paid tenders.
        JobRun.await("the split sale completed", () -> PrimaryCartManager.loadCart(split).getPaidTenders().size() == 2);
        Intent toPart = refundStartedFromCompleted(register, split, R.id.btn_refund_amount, PartialAmountRefundMainActivity.class);
        PartialAmountRefundMainActivity part = JobRun.open(PartialAmountRefundMainActivity.class, toPart);
        JobRun.idle();
        keys(part, "9", "9", "9");
        // The cap is the first tender's $3.00, not the sale's $5.91 total.
        assertEquals("$3.00", ((TextView) part.findViewById(R.id.field_amount)).getText().toString());
        tap(part, part.getString(R.string.number_pad_clear));
        keys(part, "1", "0", "0");
        JobRun.click(part.findViewById(R.id.btn_refund));
        JobRun.await("the split sale's refund is done", part::isFinishing);
        Cart paid = PrimaryCartManager.loadCart(split);
        assertEquals(0, BigDecimal.ONE.compareTo(paid.getPaidTenders().get(0).getRefundedAmount()));
        // A tender that was never refunded holds null, not zero.
        assertEquals("the second tender is not refunded", null, paid.getPaidTenders().get(1).getRefundedAmount());
    }
}
