/*
 * Holds two single-item orders on RegisterMainActivity, then combines them from the Open page. It
 * checks that the current cart then holds both items with their summed total. It uses
 * openRegister, tap and text from RegisterScreens; its static hold helper has package visibility.
 */
package com.selbetia.pos.ui.activity;

import static org.junit.Assert.assertEquals;

import com.selbetia.pos.JobRun;
import com.selbetia.pos.receipt.PrimaryCartManager;
import com.tmobile.pospro.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/**
 * Combining two held orders on the register's Open page.
 */
public class RegisterCombineTest extends RegisterScreens {

    @Test
    public void twoHeldOrdersBecomeOne() throws Exception {
        RegisterMainActivity register = openRegister();
        hold(register, "Coffee");
        hold(register, "Tea");

        // Combine opens the Open page, a second tap lets it take several orders, a third combines them.
        JobRun.click(register.findViewById(R.id.register_btn_combine));
        JobRun.click(register.findViewById(R.id.register_btn_combine));
        // Combine with no order chosen yet only asks for more
        JobRun.click(register.findViewById(R.id.register_btn_combine));
        assertEquals(register.getString(R.string.open_orders_transaction_container_combine_incomplete), ShadowToast.getTextOfLatestToast());
        // Held orders are picked by their totals, $2.50 and $2.00, which add up to the $4.50
        // checked at the end.
        tap(register, "$2.50");
        tap(register, "$2.00");
        JobRun.screenshot(register, "combine-1-selected");
        JobRun.click(register.findViewById(R.id.register_btn_combine));
        JobRun.await("the combined order is the current one", () -> PrimaryCartManager.getPrimaryCart().getItems().size() == 2);
        JobRun.screenshot(register, "combine-2-combined");
        assertEquals("$4.50", text(register, R.id.receipt_total_amount));
    }

    /**
     * Taps a product into an empty cart, holds it and confirms the order information. It then
     * waits until the primary cart is empty again, so each call leaves a fresh cart for the next.
     */
    static void hold(RegisterMainActivity register, String product) throws Exception {
        tap(register, product);
        JobRun.await(product + " in the cart", () -> PrimaryCartManager.getPrimaryCart().getItems().size() == 1);
        JobRun.click(register.findViewById(R.id.register_btn_hold));
        JobRun.click(register.findViewById(R.id.current_btn_order_info_done));
        JobRun.await(product + " held", () -> PrimaryCartManager.getPrimaryCart().getItems().isEmpty());
    }
}
