package com.selbetia.pos.print;

import static org.junit.Assert.assertTrue;

import com.selbetia.pos.JobRun;
import com.selbetia.pos.library.domainobjects.Cart;
import com.selbetia.pos.receipt.PrimaryCartManager;
import com.selbetia.pos.ui.activity.RegisterMainActivity;
import com.tmobile.pospro.R;

import org.junit.Test;

/**
 * The station ticket: the register's Hold, sent to the station (the order information's default), prints the held
 * order's items on the Kitchen station's printer.
 */
public class StationTicketPrintTest extends PrintJobs {

    @Test
    public void stationTicketListsTheStationsItems() throws Exception {
        openBatch("150.00");
        RegisterMainActivity screen = openRegister();
        // Search with nothing typed lists the products.
        tap(screen, "Search");
        JobRun.await("the products", () -> JobRun.find(screen.getWindow().getDecorView(), "Muffin\n$3.25") != null);
        Cart held = PrimaryCartManager.getPrimaryCart();
        tap(screen, "Coffee\n$2.50");
        JobRun.await("coffee in the cart", () -> held.getItems().size() == 1);
        tap(screen, "Muffin\n$3.25");
        JobRun.await("muffin in the cart", () -> held.getItems().size() == 2);
        JobRun.click(screen.findViewById(R.id.register_btn_hold));
        JobRun.await("the order information", () -> screen.findViewById(R.id.current_btn_order_info_done) != null);
        JobRun.screenshot(screen, "print-station-hold");
        JobRun.click(screen.findViewById(R.id.current_btn_order_info_done));
        String printed = awaitPrinted(kitchen);
        assertPrinted(printed, "Kitchen", "Order #" + PrimaryCartManager.loadCart(held.getTransactionNumber()).getBatchOrderNumber(),
                "Dine In", "1 Coffee", "1 Muffin");
        assertTrue("the ticket goes to the station only", register.getJobs().isEmpty());
        JobRun.await("the items are kept as printed", () -> !PrimaryCartManager.loadCart(held.getTransactionNumber()).hasUnprintedItems());
    }
}
