package com.selbetia.pos.print;

import com.selbetia.pos.library.domainobjects.Cart;
import com.selbetia.pos.library.domainobjects.TxDbTender;
import com.selbetia.pos.receipt.RefundProcessor;
import com.selbetia.pos.receipt.UserHelper;
import com.selbetia.pos.ui.activity.CheckoutReceiptActivity;

import org.junit.Test;

import java.util.Date;

/** The refund receipt: CheckoutReceiptActivity opened for a refund → Print. */
public class RefundReceiptPrintTest extends PrintJobs {

    @Test
    public void refundReceiptPrintsTheRefundedItemsAndTender() throws Exception {
        openBatch("150.00");
        Cart sale = cashSale();
        // The refund as RefundBaseActivity makes it; its tender screen (RefundItemsTenderActivity) is still missing,
        // so the receipt screen is opened with the intent a refund hands it.
        long refund = RefundProcessor.createRefundTransaction(sale.getTransactionNumber());
        TxDbTender paid = sale.getPaidTenders().get(0);
        RefundProcessor.createRefundNonAuthTender(refund, paid, RefundProcessor.getRefundStatus(paid.getTotalAmount(), paid),
                paid.getTotalAmount(), new Date(), UserHelper.getUserId());
        RefundProcessor.refundCartItems(refund, sale.getTransactionNumber(), new Date(), UserHelper.getUserId());
        CheckoutReceiptActivity screen = receiptScreen("refund_transaction_number", refund);
        tap(screen, "Print");
        String printed = awaitPrinted(register);
        assertPrinted(printed, "REFUND RECEIPT", "Item Count 3", "Refund # " + refund, "Transaction # " + sale.getTransactionNumber(),
                "Coffee x -2 @ 2.50 (5.00)T", "Muffin (3.25)T", "Subtotal (8.25)", "Tax Total (0.66)", "Total (8.91)", "Cash (8.91)");
    }
}
