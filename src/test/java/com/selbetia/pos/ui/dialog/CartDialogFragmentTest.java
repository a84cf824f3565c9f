/*
 * Shows CartDialogFragment for one cart and recreates its host activity. It then checks that the
 * new dialog, which is never configured, still loads that cart's order and shows its identifier
 * without raising an exception.
 */
package com.selbetia.pos.ui.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.support.v4.app.FragmentActivity;
import android.widget.TextView;

import com.selbetia.pos.JobRun;
import com.selbetia.pos.MainApplication;
import com.selbetia.pos.library.domainobjects.Cart;
import com.selbetia.pos.library.domainobjects.CartBehavior;
import com.selbetia.pos.library.domainobjects.CartTotalsTest;
import com.selbetia.pos.library.utils.AppState;
import com.selbetia.pos.library.utils.UniqueNumberGenerator;
import com.tmobile.pospro.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class CartDialogFragmentTest {

    @Test
    public void aRecreatedDialogLoadsTheSameOrder() throws Exception {
        AppState.setRetryCount(1);
        UniqueNumberGenerator.initialize(new Date());
        // The cart's identifier is Table 4, which is what the recreated dialog must show.
        Cart cart = new Cart(MainApplication.getInstance(), new CartBehavior(), 1, "Register 1", 1, "Dine In", "Table 4", "Table 4", 7, "clerk", null);
        cart.addItem(CartTotalsTest.item("Burger", "10.00", "1"));

        ActivityController<FragmentActivity> host = Robolectric.buildActivity(FragmentActivity.class).setup();
        CartDialogFragment dialog = CartDialogFragment.newInstance();
        dialog.configure("Order", null, cart.getTransaction().getTransactionNumber(), null);
        dialog.show(host.get().getSupportFragmentManager(), CartDialogFragment.TAG);

        // the system recreates the screen (a turn): the new dialog gets no configure call; the
        // app's crash handler would end the test's process, so a crash of the load is kept instead
        final Throwable[] crash = new Throwable[1];
        // A one-element array lets the lambda record the exception, since a captured local must be
        // effectively final.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crash[0] = e);
        host.recreate();
        // Ends on whichever comes first, so a crash stops the wait at once instead of running into
        // the timeout.
        JobRun.await("the order or a crash", () -> crash[0] != null || identifier(host.get()).isShown());
        assertNull(crash[0]);
        assertEquals("Table 4", identifier(host.get()).getText().toString());
    }

    private static TextView identifier(FragmentActivity host) {
        // Looks the dialog up by tag in the current activity, since after the recreation the
        // dialog built in the test is no longer the one shown.
        return host.getSupportFragmentManager().findFragmentByTag(CartDialogFragment.TAG).getView().findViewById(R.id.transaction_identifier);
    }
}
