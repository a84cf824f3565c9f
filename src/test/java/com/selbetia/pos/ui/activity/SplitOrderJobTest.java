/*
 * Splits a two-item register order and holds both halves. registerWithCoffeeAndMuffin, from
 * RegisterOrderJobRun, supplies the register and its order. The split button's started intent is
 * captured and opened by hand as SplitOrderActivity. There one row is moved to a new cart and
 * every cart is held. The split's result is then passed back to the register, because Robolectric
 * does not deliver activity results itself. Both carts are finally reloaded through
 * PrimaryCartManager.
 */
package com.selbetia.pos.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ListView;

import com.selbetia.pos.JobRun;
import com.selbetia.pos.library.domainobjects.Cart;
import com.selbetia.pos.receipt.AppSettings;
import com.selbetia.pos.receipt.PrimaryCartManager;
import com.tmobile.pospro.R;

import org.junit.Test;

/**
 * An order split in two from the register (SplitOrderActivity, CartSplitTask) and held as two open orders.
 */
public class SplitOrderJobTest extends RegisterOrderJobRun {

    @Test
    public void anOrderSplitInTwoIsHeldAsTwoOpenOrders() throws Exception {
        RegisterMainActivity register = registerWithCoffeeAndMuffin();
        // The transaction number before the split. The original cart keeps it, which is how the
        // loop below tells the new cart apart.
        long order = PrimaryCartManager.getPrimaryTransactionNumber();

        JobRun.click(register.findViewById(R.id.register_btn_split));
        Intent toSplit = JobRun.awaitStart(register, SplitOrderActivity.class);
        SplitOrderActivity split = JobRun.open(SplitOrderActivity.class, toSplit);
        JobRun.screenshot(split, "split-1-one-cart");

        // The muffin row of the first cart is picked and moved to a new order.
        ViewGroup carts = split.findViewById(R.id.content_container);
        // Child 0 is the original cart. Position 1 is its second row, and idle lets the selection
        // reach the screen before the create button is tapped.
        ListView rows = carts.getChildAt(0).findViewById(R.id.receipt_list);
        rows.performItemClick(rows.getChildAt(1), 1, 1);
        JobRun.idle();
        // The button text is built from the same string resource and sale label the screen uses,
        // so tap finds it whatever the sale label is.
        tap(split, split.getString(R.string.split_order_btn_create, split.getString(AppSettings.getSaleLabelRes(false))));
        assertEquals("two carts side by side", 2, carts.getChildCount());
        JobRun.screenshot(split, "split-2-two-carts");

        long muffinOrder = -1;
        // Every fragment is cast to CartFragment. Whichever cart carries a number other than the
        // original is the new one; muffinOrder stays -1 if none does.
        for (android.support.v4.app.Fragment card : split.getSupportFragmentManager().getFragments()) {
            Cart shown = ((com.selbetia.pos.ui.fragment.CartFragment) card).getCart();
            if (shown.getTransactionNumber() != order) {
                muffinOrder = shown.getTransactionNumber();
            }
        }
        JobRun.click(((com.selbetia.pos.ui.views.MainNavigation) split.findViewById(R.id.main_navigation)).getHoldAllButton());
        JobRun.await("the split screen closes", split::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(split).getResultCode());
        // The split's result code and intent are handed to the register as its onActivityResult
        // would receive them.
        shadowOf(register).receiveResult(toSplit, Activity.RESULT_OK, shadowOf(split).getResultIntent());

        // Both carts are read back from storage: the original keeps only the coffee, the new one
        // holds the muffin, and both are Suspended.
        Cart first = PrimaryCartManager.loadCart(order);
        assertEquals("Suspended", first.getTransactionStatusType().name());
        assertEquals(1, first.getItems().size());
        assertEquals("Coffee", first.getItems().get(0).getCartItem().getTitle());
        Cart second = PrimaryCartManager.loadCart(muffinOrder);
        assertEquals("Suspended", second.getTransactionStatusType().name());
        assertEquals("Muffin", second.getItems().get(0).getCartItem().getTitle());
        assertTrue("the register goes on with a new, empty order", PrimaryCartManager.isCartEmpty());
        JobRun.screenshot(register, "split-3-register");
    }
}
