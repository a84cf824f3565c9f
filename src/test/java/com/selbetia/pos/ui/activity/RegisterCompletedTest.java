/*
 * Builds the same combined order as RegisterCombineTest, but keeps the tea order's transaction
 * number before it is held. It then checks that the Completed page's cancelled option lists that
 * number. It also checks that a search by the number finds the order and that opening it puts it
 * in the cart. The search field is reached through the view of the CompletedOrdersFragment, which
 * is found among the activity's fragments by type.
 */
package com.selbetia.pos.ui.activity;

import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.selbetia.pos.JobRun;
import com.selbetia.pos.receipt.PrimaryCartManager;
import com.selbetia.pos.ui.fragment.CompletedOrdersFragment;
import com.tmobile.pospro.R;

import org.junit.Test;

/**
 * The register's Completed page: its options and search list the orders that are done.
 */
public class RegisterCompletedTest extends RegisterScreens {

    @Test
    public void completedOrdersAreListedAndSearched() throws Exception {
        RegisterMainActivity register = openRegister();
        RegisterCombineTest.hold(register, "Coffee");
        tap(register, "Tea");
        JobRun.await("Tea in the cart", () -> PrimaryCartManager.getPrimaryCart().getItems().size() == 1);
        // Read while the tea is still the primary cart, because Hold replaces the primary cart;
        // the Completed page shows this number after '#'.
        final long tea = PrimaryCartManager.getPrimaryCart().getTransactionNumber();
        JobRun.click(register.findViewById(R.id.register_btn_hold));
        JobRun.click(register.findViewById(R.id.current_btn_order_info_done));
        JobRun.await("Tea held", () -> PrimaryCartManager.getPrimaryCart().getItems().isEmpty());
        JobRun.click(register.findViewById(R.id.register_btn_combine));
        JobRun.click(register.findViewById(R.id.register_btn_combine));
        tap(register, "$2.50");
        tap(register, "$2.00");
        JobRun.click(register.findViewById(R.id.register_btn_combine));
        JobRun.await("combined", () -> PrimaryCartManager.getPrimaryCart().getItems().size() == 2);

        // The Completed page is reached from the Open page's navigation, so Open is tapped first.
        tap(register, register.getString(R.string.main_navigation_open));
        tap(register, register.getString(R.string.main_navigation_completed));
        // The tea, combined into the coffee, is a cancelled order.
        tap(register, register.getString(R.string.completed_order_option_cancelled));
        JobRun.screenshot(register, "completed-1-cancelled");
        assertTrue(JobRun.shown(register).contains("#" + tea));

        // Search by its number, and open it: the cart shows it.
        tap(register, register.getString(R.string.completed_order_option_search));
        // Every fragment is scanned; if more than one CompletedOrdersFragment is attached, the
        // last one's view is used.
        View completed = null;
        for (Fragment fragment : register.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof CompletedOrdersFragment) {
                completed = fragment.getView();
            }
        }
        ((TextView) completed.findViewById(R.id.search_items)).setText(String.valueOf(tea));
        JobRun.screenshot(register, "completed-3-search");
        JobRun.click(completed.findViewById(R.id.btn_search_for_order));
        JobRun.screenshot(register, "completed-2-found");
        // The found order is picked by its $2.00 total, and the receipt total then confirms the
        // tea order became the current cart.
        tap(register, "$2.00");
        JobRun.await("the tea order in the cart", () -> "$2.00".equals(text(register, R.id.receipt_total_amount)));
        JobRun.screenshot(register, "completed-3-opened");
    }
}
