/*
 * Holds a one-item order on RegisterMainActivity and takes it up again from the Open page by its
 * total. It then holds the order once more and drives OpenOrdersFragment directly inside
 * OrdersHost, to check that selecting an already selected order again and then switching to My
 * Orders leaves no order selected. OrdersHost supplies the callbacks the fragment requires and
 * does nothing in them, so only the fragment's own selection state is observed.
 */
package com.selbetia.pos.ui.activity;

import static org.junit.Assert.assertEquals;

import android.database.Cursor;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.selbetia.pos.JobRun;
import com.selbetia.pos.library.domainobjects.Cart;
import com.selbetia.pos.receipt.PrimaryCartManager;
import com.selbetia.pos.ui.adapters.CursorRecyclerAdapter;
import com.selbetia.pos.ui.fragment.OpenOrdersFragment;
import com.tmobile.pospro.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Collections;

/**
 * Holding an order on the register and taking it up again from the Open page.
 */
public class RegisterHoldTest extends RegisterScreens {

    @Test
    public void aHeldOrderIsListedOnTheOpenPageAndTakenUpAgain() throws Exception {
        RegisterMainActivity register = openRegister();
        tap(register, "Coffee");
        JobRun.await("Coffee in the cart", () -> PrimaryCartManager.getPrimaryCart().getItems().size() == 1);
        // Kept so that after the hold the test can compare the primary cart by identity and by
        // transaction number.
        final Cart held = PrimaryCartManager.getPrimaryCart();

        // Hold asks for the order information first (station send); Continue holds the order.
        JobRun.click(register.findViewById(R.id.register_btn_hold));
        JobRun.screenshot(register, "orders-1-hold");
        JobRun.click(register.findViewById(R.id.current_btn_order_info_done));
        JobRun.await("a new order", () -> PrimaryCartManager.getPrimaryCart() != held);
        // A $0.00 total shows a new empty order is on the receipt.
        assertEquals("$0.00", text(register, R.id.receipt_total_amount));

        tap(register, register.getString(R.string.main_navigation_open));
        JobRun.screenshot(register, "orders-2-open");
        tap(register, "$2.50");
        // Taken up means the primary cart carries the held order's number again, not that it is
        // the same object.
        JobRun.await("the held order is the current one", () -> PrimaryCartManager.getPrimaryCart().getTransactionNumber() == held.getTransactionNumber());
        JobRun.screenshot(register, "orders-3-taken-up");
        assertEquals("Coffee", PrimaryCartManager.getPrimaryCart().getItems().get(0).getCartItem().getTitle());
        assertEquals("$2.50", text(register, R.id.receipt_total_amount));

        // held again and shown by a screen that keeps a tapped order selected: the Open page is asked to
        // select again the order it has selected, and the user then picks My Orders
        JobRun.click(register.findViewById(R.id.register_btn_hold));
        JobRun.click(register.findViewById(R.id.current_btn_order_info_done));
        JobRun.await("held again", () -> PrimaryCartManager.getPrimaryCart().getItems().isEmpty());
        OrdersHost host = Robolectric.buildActivity(OrdersHost.class).setup().get();
        final OpenOrdersFragment open = OpenOrdersFragment.newInstance();
        // commitNow attaches the fragment synchronously, so its view exists before
        // selectDefaultOption and the taps below.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, open).commitNow();
        open.selectDefaultOption(false);
        tap(host, "$2.50");
        // One tap on the total selects exactly the held order.
        assertEquals(Collections.singletonList(held.getTransactionNumber()), open.getSelectedTransactionNumbers());
        open.reselectTransaction(held.getTransactionNumber());
        final RecyclerView list = open.getView().findViewById(R.id.orders_grid_view);
        // The current cursor is kept so the wait below can tell when reloadTransactions has
        // swapped in a new one.
        final Cursor listed = ((CursorRecyclerAdapter) list.getAdapter()).getCursor();
        open.reloadTransactions();
        JobRun.await("the list reloaded", () -> ((CursorRecyclerAdapter) list.getAdapter()).getCursor() != listed);
        tap(host, "My Orders");
        // The progress container turning GONE marks that the My Orders list has finished loading.
        JobRun.await("the My Orders list", () -> open.getView().findViewById(R.id.orders_progress_container).getVisibility() == View.GONE);
        JobRun.screenshot(host, "orders-4-my-orders");
        // Switching to My Orders clears the selection, including the order selected again through
        // reselectTransaction.
        assertEquals(Collections.emptyList(), open.getSelectedTransactionNumbers());
    }

    /** A screen that shows the Open page and keeps what is tapped there selected. */
    public static class OrdersHost extends FragmentActivity implements OpenOrdersFragment.OpenOrdersFragmentCallbacks {
        public void onTransactionSelected(boolean addToExisting, long transactionNumber) {}
        public void onCartSelected(boolean addToExisting, Cart cart) {}
        public void onOpenOrdersEmpty(boolean addToExisting) {}
        public void onOptionChanged(boolean addToExisting) {}
        public void onSelectionChanged(boolean addToExisting) {}
    }
}
