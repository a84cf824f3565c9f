package com.selbetia.pos.print;

import static org.junit.Assert.assertTrue;

import com.selbetia.pos.JobRun;
import com.selbetia.pos.async.tasks.StationPrinter;
import com.selbetia.pos.library.domainobjects.Cart;
import com.selbetia.pos.receipt.PrimaryCartManager;

import org.junit.Test;

/**
 * The station ticket. Its callers, checkout's continueFlow (CheckoutBaseActivity, issue 21) and the open orders'
 * print (OpenOrdersTransactionFragment, which no screen hosts yet), are not reachable; the ticket is started as
 * checkout starts it, for the paid sale, and read from the Kitchen station's printer.
 */
public class StationTicketPrintTest extends PrintJobs {

    @Test
    public void stationTicketListsTheStationsItems() throws Exception {
        openBatch("150.00");
        Cart sale = cashSale();
        new StationPrinter(sale, null);
        String printed = awaitPrinted(kitchen);
        assertPrinted(printed, "Kitchen", "Order #1", "Dine In", "2 Coffee", "1 Muffin");
        assertTrue("the ticket goes to the station only", register.getJobs().isEmpty());
        JobRun.await("the items are kept as printed", () -> !PrimaryCartManager.loadCart(sale.getTransactionNumber()).hasUnprintedItems());
    }
}
