package com.selbetia.pos.print;

import static org.junit.Assert.assertEquals;

import com.selbetia.pos.JobRun;
import com.selbetia.pos.library.domainobjects.Cart;
import com.selbetia.pos.ui.activity.CheckoutReceiptActivity;
import com.tmobile.pospro.R;

import org.junit.Test;

/** The sale receipt: CheckoutReceiptActivity → Print. */
public class SaleReceiptPrintTest extends PrintJobs {

    @Test
    public void saleReceiptPrintsItsItemsTotalsAndTender() throws Exception {
        openBatch("150.00");
        Cart sale = cashSale();
        // CheckoutMainActivity is the receipt screen's caller; it is opened with the intent that builds.
        CheckoutReceiptActivity screen = receiptScreen("checkout_transaction_number", sale.getTransactionNumber());
        JobRun.screenshot(screen, "print-sale-receipt");
        tap(screen, "Print");
        String printed = awaitPrinted(register);
        assertPrinted(printed, "Main Street", "Corner Shop", "Order #1", "Transaction # " + sale.getTransactionNumber(),
                "Coffee x 2 @ 2.50 5.00T", "Muffin 3.25T", "Subtotal 8.25", "Tax Total 0.66", "Total 8.91", "Cash 10.00",
                "Change Due 1.09", "Thank you");
        assertEquals(1, register.count("CUT"));
        JobRun.await("the screen takes taps again", () -> screen.findViewById(R.id.btn_print).isEnabled());
    }
}
