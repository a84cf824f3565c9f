/*
 * Rings up one coffee and holds it, checking that holding swaps in a new, empty cart. It then
 * takes the order up again from the Open page and checks that the same transaction comes back with
 * its item and total.
 */
package com.selbetia.pos.ui.activity;

import static org.junit.Assert.assertEquals;

import com.selbetia.pos.JobRun;
import com.selbetia.pos.library.domainobjects.Cart;
import com.selbetia.pos.receipt.PrimaryCartManager;
import com.tmobile.pospro.R;

import org.junit.Test;

/**
 * Holding an order on the register and taking it up again from the Open page.
 */
public class RegisterHoldTest extends RegisterScreens {

    @Test
    public void aHeldOrderIsListedOnTheOpenPageAndTakenUpAgain() throws Exception {
        RegisterMainActivity register = openRegister();
        tap(register, "Coffee");
        JobRun.await("Coffee in the cart", () -> PrimaryCartManager.getPrimaryCart().getItems().size() == 1);
        // The Cart object is kept so the test can tell when the primary cart is replaced and can
        // compare transaction numbers later.
        final Cart held = PrimaryCartManager.getPrimaryCart();

        // Hold asks for the order information first (station send); Continue holds the order.
        JobRun.click(register.findViewById(R.id.register_btn_hold));
        JobRun.screenshot(register, "orders-1-hold");
        JobRun.click(register.findViewById(R.id.current_btn_order_info_done));
        // Compared by identity, not contents: Hold is done once PrimaryCartManager returns a
        // different Cart object.
        JobRun.await("a new order", () -> PrimaryCartManager.getPrimaryCart() != held);
        assertEquals("$0.00", text(register, R.id.receipt_total_amount));

        tap(register, register.getString(R.string.main_navigation_open));
        JobRun.screenshot(register, "orders-2-open");
        // The held order is picked on the Open page by its $2.50 total.
        tap(register, "$2.50");
        // Compared by transaction number rather than by object, so a reloaded cart for the same
        // order also counts.
        JobRun.await("the held order is the current one", () -> PrimaryCartManager.getPrimaryCart().getTransactionNumber() == held.getTransactionNumber());
        JobRun.screenshot(register, "orders-3-taken-up");
        assertEquals("Coffee", PrimaryCartManager.getPrimaryCart().getItems().get(0).getCartItem().getTitle());
        assertEquals("$2.50", text(register, R.id.receipt_total_amount));
    }
}
