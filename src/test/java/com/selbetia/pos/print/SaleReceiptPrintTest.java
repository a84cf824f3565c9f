/*
 * Pays a sale in cash through the checkout screens, prints its receipt before Done and checks the
 * printed text. The text is captured right after printing, but the order number to check is read
 * only after Done and the result hand-back, from the cart stored under the sale's transaction
 * number. Subtotal is 8.25, tax 0.66 and total 8.91, and 10.00 in cash leaves 1.09 change.
 */
package com.selbetia.pos.print;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.DialogFragment;

import com.selbetia.pos.JobRun;
import com.selbetia.pos.library.domainobjects.Cart;
import com.selbetia.pos.receipt.PrimaryCartManager;
import com.selbetia.pos.ui.activity.CheckoutMainActivity;
import com.selbetia.pos.ui.activity.CheckoutReceiptActivity;
import com.tmobile.pospro.R;

import org.junit.Test;

/** The sale receipt: checkout in cash → CheckoutReceiptActivity → Print, before Done completes the sale. */
public class SaleReceiptPrintTest extends PrintJobs {

    @Test
    public void saleReceiptPrintsItsItemsTotalsAndTender() throws Exception {
        openBatch("150.00");
        Cart sale = sale();
        // Checkout reads the sale as the primary cart, so it is set before the screen opens.
        PrimaryCartManager.setPrimaryCart(sale);
        // The register's Check Out starts the checkout with a plain intent.
        CheckoutMainActivity checkout = JobRun.open(CheckoutMainActivity.class, new Intent(run.app, CheckoutMainActivity.class));
        // The tender buttons show only after loading, so the wait is for a "Cash" view to exist.
        JobRun.await("the tenders", () -> JobRun.find(checkout.getWindow().getDecorView(), "Cash") != null);
        tap(checkout, "Cash");
        // Taps the 10.00 amount, then Finish in the cash tender dialog looked up by its tag.
        tap(checkout, "10.00");
        JobRun.click(((DialogFragment) checkout.getSupportFragmentManager().findFragmentByTag("cash_tender")).getDialog()
                .findViewById(R.id.btn_finish));
        Intent toReceipt = JobRun.awaitStart(checkout, CheckoutReceiptActivity.class);
        CheckoutReceiptActivity screen = JobRun.open(CheckoutReceiptActivity.class, toReceipt);
        JobRun.screenshot(screen, "print-sale-receipt");
        tap(screen, "Print");
        String printed = awaitPrinted(register);
        // Done is pressed only after Print is enabled again, once the print work is over.
        JobRun.await("the screen takes taps again", () -> screen.findViewById(R.id.btn_print).isEnabled());
        JobRun.click(screen.findViewById(R.id.btn_done));
        // Checkout receives the receipt screen's result by hand, because both activities are
        // driven directly.
        shadowOf(checkout).receiveResult(toReceipt, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        // The receipt bears the order number that the completed sale keeps.
        int order = PrimaryCartManager.loadCart(sale.getTransactionNumber()).getBatchOrderNumber();
        // The "\n" after the number makes it match whole, so "Order #1" cannot match inside "Order
        // #12".
        assertPrinted(printed, "Main Street", "Corner Shop", "Order #" + order + "\n", "Transaction # " + sale.getTransactionNumber(),
                "Coffee x 2 @ 2.50 5.00T", "Muffin 3.25T", "Subtotal 8.25", "Tax Total 0.66", "Total 8.91", "Cash 10.00",
                "Change Due 1.09", "Thank you");
        // Exactly one job was printed: the receipt.
        assertEquals(1, register.count("CUT"));
    }
}
