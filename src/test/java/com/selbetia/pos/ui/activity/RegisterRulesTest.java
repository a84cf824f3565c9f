/*
 * Drives one long run over the register's totals, each step building on the cart the step before
 * left. The cart ends up holding, in order, the $0.00 manual item, the $4.00 item, the muffin, the
 * coffee and the tea. The receipt-list row indexes used below depend on that order.
 */
package com.selbetia.pos.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.selbetia.pos.JobRun;
import com.selbetia.pos.constants.enums.LaunchButton;
import com.selbetia.pos.library.domainobjects.Cart;
import com.selbetia.pos.receipt.PrimaryCartManager;
import com.tmobile.pospro.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/**
 * The register's rules that can break: manual items, scans, tax, modifier prices, item discounts.
 */
public class RegisterRulesTest extends RegisterScreens {

    /**
     * The register's rules, in one run: a $0.00 manual item asks first; a scanned code brings its product with its
     * tax, an unknown code says so; a modifier's price follows the item's quantity; an item discount through
     * DiscountDetailsActivity takes off its amount; a deleted line leaves the totals; the order name is kept;
     * History opens on the completed orders alone.
     */
    @Test
    public void totalsFollowManualItemsScansModifiersAndItemDiscounts() throws Exception {
        RegisterMainActivity register = openRegister();
        final Cart cart = PrimaryCartManager.getPrimaryCart();

        tap(register, register.getString(R.string.current_order_tag_name_manual_entry));
        // Enter with nothing keyed is a $0.00 amount, which asks for confirmation before any item
        // is added.
        tap(register, register.getString(R.string.number_pad_enter));
        assertTrue("a $0.00 item asks first", JobRun.shown(register).contains(register.getString(R.string.manual_entry_zero_confirmation_message)));
        assertEquals(0, cart.getItems().size());
        tap(register, register.getString(R.string.yes));
        JobRun.await("the $0.00 item", () -> cart.getItems().size() == 1);
        for (String key : new String[]{"4", "0", "0"}) {
            tap(register, key);
        }
        tap(register, register.getString(R.string.number_pad_enter));
        JobRun.await("the $4.00 item", () -> cart.getItems().size() == 2);

        // A scanner hands its code to the register as submitted text.
        register.onTextSubmitted("2001");
        JobRun.await("the scanned muffin", () -> cart.getItems().size() == 3);
        assertEquals("the muffin's 5% tax", "0.16", text(register, R.id.receipt_tax_amount));
        // An unknown code adds no item, which the later count of 4 confirms; only the toast built
        // from register_product_not_found with the code reports it.
        register.onTextSubmitted("9999");
        JobRun.await("an unknown code is told", () -> register.getString(R.string.register_product_not_found, "9999").equals(ShadowToast.getTextOfLatestToast()));

        // Coffee with Oat milk, quantity 2: the modifier counts twice.
        tap(register, "Hot drinks");
        tap(register, "Coffee");
        JobRun.await("the coffee", () -> cart.getItems().size() == 4);
        ListView rows = register.findViewById(R.id.receipt_list);
        // Row 3 is the coffee, the fourth line after the two manual items and the muffin.
        rows.performItemClick(rows.getChildAt(3), 3, 3);
        JobRun.idle();
        tap(register, "Oat milk");
        // The qty/notes section holds the increment button, which raises the coffee's quantity
        // from 1 to 2.
        tap(register, register.getString(R.string.item_information_qty_notes));
        JobRun.click(register.findViewById(R.id.btn_increment));
        JobRun.click(register.findViewById(R.id.register_detail_container).findViewById(R.id.btn_done));
        assertEquals("0 + 4.00 + 3.25 + 2 x (2.50 + 0.50)", "13.25", text(register, R.id.receipt_subtotal_amount));
        // The modifier line shows 1.00, its 0.50 times the quantity of 2.
        assertTrue(JobRun.shown(register).contains("Oat milk | 1.00"));

        // Dollar off item, on a tea (the coffee's quantity of 2 is more than the discount's one item).
        tap(register, "Tea");
        JobRun.await("the tea", () -> cart.getItems().size() == 5);
        JobRun.click(register.findViewById(R.id.register_btn_discount));
        tap(register, register.getString(R.string.discount_item));
        tap(register, "Dollar off item");
        // The item discount opens DiscountDetailsActivity for a result; its intent is kept so the
        // result can be handed back.
        ShadowActivity.IntentForResult forDetails = shadowOf(register).getNextStartedActivityForResult();
        DiscountDetailsActivity details = JobRun.open(DiscountDetailsActivity.class, forDetails.intent);
        JobRun.screenshot(details, "register-rules-item-discount");
        ListView items = details.findViewById(R.id.items_list_view);
        assertEquals("only the coffee and the tea take this discount", 2, items.getCount());
        // Row 1 is the tea, the second of the two lines offered.
        items.performItemClick(items.getChildAt(1), 1, 1);
        JobRun.click(details.findViewById(R.id.btn_save_discount));
        // Without passing this result back, the register would never see the saved discount.
        shadowOf(register).receiveResult(forDetails.intent, shadowOf(details).getResultCode(), shadowOf(details).getResultIntent());
        JobRun.click(register.findViewById(R.id.register_detail_container).findViewById(R.id.btn_done));
        assertEquals("(1.00)", text(register, R.id.receipt_discounttotal_amount));
        assertEquals("13.25 + 2.00 - 1.00 + 0.16", "$14.41", text(register, R.id.receipt_total_amount));

        // The $0.00 line is deleted; the order gets a name.
        JobRun.click(rows.getChildAt(0).findViewById(R.id.receipt_item_delete_image));
        assertEquals(4, cart.getItems().size());
        assertEquals("$14.41", text(register, R.id.receipt_total_amount));
        JobRun.click(register.findViewById(R.id.register_btn_order_information));
        ((TextView) register.findViewById(R.id.order_name)).setText("Table 4");
        JobRun.click(register.findViewById(R.id.current_btn_order_info_done));
        assertEquals("Table 4", cart.getTransactionOrderName());
        // Done on the order information closes the detail container.
        assertEquals(View.GONE, register.findViewById(R.id.register_detail_container).getVisibility());
        JobRun.screenshot(register, "register-rules-cart");

        // History from the home screen: the completed orders alone.
        Intent history = new Intent(run.app, RegisterMainActivity.class).putExtra("register_main_mode", LaunchButton.History);
        RegisterMainActivity completed = JobRun.open(RegisterMainActivity.class, history);
        ViewPager pages = completed.findViewById(R.id.view_pager);
        // History mode has two pages and opens on Completed.
        assertEquals(2, pages.getAdapter().getCount());
        assertEquals(register.getString(R.string.main_navigation_completed), pages.getAdapter().getPageTitle(pages.getCurrentItem()));
    }
}
