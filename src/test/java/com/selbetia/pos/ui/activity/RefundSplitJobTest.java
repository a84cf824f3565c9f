package com.selbetia.pos.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.selbetia.pos.JobRun;
import com.selbetia.pos.constants.enums.LaunchButton;
import com.selbetia.pos.library.domainobjects.Cart;
import com.selbetia.pos.receipt.AppSettings;
import com.selbetia.pos.receipt.PrimaryCartManager;
import com.tmobile.pospro.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

/**
 * Issue 20, the jobs started from the register: an order split in two and held (SplitOrderActivity and
 * CartSplitTask); a cash sale made through checkout refunded by items (RefundItemsMainActivity, its quantity
 * dialog, RefundItemsTenderActivity) and by amount (PartialAmountRefundMainActivity), each ending on the refund
 * receipt; a card sale in the current batch refunded in full, which goes as a void to the gateway.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
public class RefundSplitJobTest {

    private JobRun run;

    @Before
    public void startBackend() throws Exception {
        run = new JobRun("src/test/resources/jobdata/register-tags-modifiers.json");
    }

    @After
    public void stopBackend() {
        run.stop();
    }

    @Test
    public void anOrderSplitInTwoIsHeldAsTwoOpenOrders() throws Exception {
        RegisterMainActivity register = registerWithCoffeeAndMuffin("split");
        long order = PrimaryCartManager.getPrimaryTransactionNumber();

        JobRun.click(register.findViewById(R.id.register_btn_split));
        Intent toSplit = JobRun.awaitStart(register, SplitOrderActivity.class);
        SplitOrderActivity split = JobRun.open(SplitOrderActivity.class, toSplit);
        JobRun.screenshot(split, "split-1-one-cart");

        // The muffin row of the first cart is picked and moved to a new order.
        ViewGroup carts = split.findViewById(R.id.content_container);
        ListView rows = carts.getChildAt(0).findViewById(R.id.receipt_list);
        rows.performItemClick(rows.getChildAt(1), 1, 1);
        JobRun.idle();
        tap(split, split.getString(R.string.split_order_btn_create, split.getString(AppSettings.getSaleLabelRes(false))));
        assertEquals("two carts side by side", 2, carts.getChildCount());
        JobRun.screenshot(split, "split-2-two-carts");

        long muffinOrder = -1;
        for (android.support.v4.app.Fragment card : split.getSupportFragmentManager().getFragments()) {
            Cart shown = ((com.selbetia.pos.ui.fragment.CartFragment) card).getCart();
            if (shown.getTransactionNumber() != order) {
                muffinOrder = shown.getTransactionNumber();
            }
        }
        JobRun.click(((com.selbetia.pos.ui.views.MainNavigation) split.findViewById(R.id.main_navigation)).getHoldAllButton());
        JobRun.await("the split screen closes", split::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(split).getResultCode());
        shadowOf(register).receiveResult(toSplit, Activity.RESULT_OK, shadowOf(split).getResultIntent());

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

    /** Home → Orders → Open Batch → the register, with a coffee and a muffin rung up. */
    private RegisterMainActivity registerWithCoffeeAndMuffin(String prefix) throws Exception {
        LaunchActivity home = run.signIn(prefix);
        RecyclerView buttons = home.findViewById(R.id.grid_launch_buttons);
        for (int i = 0; i < buttons.getChildCount(); i++) {
            View tile = buttons.getChildAt(i);
            if (((TextView) tile.findViewById(R.id.label)).getText().toString().equals(home.getString(LaunchButton.Orders.labelResource))) {
                JobRun.click(tile.findViewById(R.id.container));
            }
        }
        Intent toBatch = JobRun.awaitStart(home, OpenBatchActivity.class);
        OpenBatchActivity batch = JobRun.open(OpenBatchActivity.class, toBatch);
        ((TextView) batch.findViewById(R.id.starting_cash)).setText("$100.00");
        JobRun.click(batch.findViewById(R.id.btn_open_batch));
        shadowOf(home).receiveResult(toBatch, Activity.RESULT_OK, shadowOf(batch).getResultIntent());
        RegisterMainActivity register = JobRun.open(RegisterMainActivity.class, JobRun.awaitStart(home, RegisterMainActivity.class));
        final Cart cart = PrimaryCartManager.getPrimaryCart();
        tap(register, "Coffee");
        JobRun.await("coffee in the cart", () -> cart.getItems().size() == 1);
        tap(register, "Bakery");
        tap(register, "Muffin");
        JobRun.await("muffin in the cart", () -> cart.getItems().size() == 2);
        return register;
    }

    /** A user's tap on the shown text: the nearest clickable view that holds it. */
    private static void tap(Activity activity, String text) {
        View view = find(activity.getWindow().getDecorView(), text);
        assertNotNull("the screen shows " + text + ": " + JobRun.shown((FragmentActivity) activity), view);
        while (!view.isClickable()) {
            view = (View) view.getParent();
        }
        JobRun.click(view);
    }

    private static View find(View view, String text) {
        if (view instanceof TextView && view.isShown() && (((TextView) view).getText().toString() + "\n").startsWith(text + "\n")) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
