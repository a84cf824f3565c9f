/*
 * Rings up a coffee and, from the Bakery tag, a muffin. It adds an Oat milk modifier to the coffee
 * through its receipt row and applies a $1.00 manual order discount on the number pad. It then
 * checks subtotal, tax and total. The cart reference is taken once at the start, so every await
 * reads that same primary cart.
 */
package com.selbetia.pos.ui.activity;

import static org.junit.Assert.assertEquals;

import android.widget.ListView;

import com.selbetia.pos.JobRun;
import com.selbetia.pos.library.domainobjects.Cart;
import com.selbetia.pos.receipt.PrimaryCartManager;
import com.tmobile.pospro.R;

import org.junit.Test;

/**
 * The register: from the home screen through Orders and Open Batch to RegisterMainActivity, where two
 * products, a modifier and a discount are rung up.
 */
public class RegisterJobTest extends RegisterScreens {

    @Test
    public void ringsUpTwoProductsAModifierAndADiscount() throws Exception {
        RegisterMainActivity register = openRegister();
        final Cart cart = PrimaryCartManager.getPrimaryCart();

        tap(register, "Coffee");
        JobRun.await("Coffee in the cart", () -> cart.getItems().size() == 1);
        // Tapping the Bakery tag first shows its products, so the Muffin tile can be found.
        tap(register, "Bakery");
        tap(register, "Muffin");
        JobRun.await("Muffin in the cart", () -> cart.getItems().size() == 2);
        JobRun.screenshot(register, "register-7-two-products");

        // The Coffee row opens its modifiers; Oat milk is added, Done closes the item.
        ListView rows = register.findViewById(R.id.receipt_list);
        // Row 0 is the coffee because it was rung up first; the item click opens its modifiers in
        // the detail container.
        rows.performItemClick(rows.getChildAt(0), 0, 0);
        // Lets the detail pane come up before Oat milk is looked for.
        JobRun.idle();
        tap(register, "Oat milk");
        JobRun.screenshot(register, "register-8-modifiers");
        JobRun.click(register.findViewById(R.id.register_detail_container).findViewById(R.id.btn_done));
        assertEquals("the modifier is on the coffee", 1, cart.getItems().get(0).getCartItem().getModifiers().size());

        // A manual order discount of $1.00.
        JobRun.click(register.findViewById(R.id.register_btn_discount));
        tap(register, register.getString(R.string.discount_manual));
        // Keys 1, 0, 0 enter the $1.00 amount.
        for (String key : new String[]{"1", "0", "0"}) {
            tap(register, key);
        }
        JobRun.screenshot(register, "register-9-discount");
        tap(register, register.getString(R.string.number_pad_enter));
        // Done closes the discount detail so the receipt totals are shown again.
        JobRun.click(register.findViewById(R.id.register_detail_container).findViewById(R.id.btn_done));
        JobRun.screenshot(register, "register-10-cart");

        // Coffee 2.50 + Oat milk 0.50 + Muffin 3.25 = 6.25; the $1.00 order discount falls on the coffee (the
        // muffin takes no discount), so the muffin's 5% tax stays 0.16: 6.25 - 1.00 + 0.16.
        assertEquals("6.25", text(register, R.id.receipt_subtotal_amount));
        assertEquals("0.16", text(register, R.id.receipt_tax_amount));
        assertEquals("$5.41", text(register, R.id.receipt_total_amount));
    }
}
