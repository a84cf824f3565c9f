/*
 * Shared steps for order tests that start from a paid sale. They chain:
 * registerWithCoffeeAndMuffin rings up two items, and checkoutSale pays that order by cash or
 * keyed card and returns its transaction number. refundStartedFromCompleted then finds that number
 * on the Completed page and presses a refund button. Each step needs the state the one before
 * leaves, and the register activity is passed along. Activity results are handed back by hand with
 * shadowOf(...).receiveResult, because Robolectric does not return them on its own.
 */
package com.selbetia.pos.ui.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.selbetia.pos.JobRun;
import com.selbetia.pos.library.domainobjects.Cart;
import com.selbetia.pos.library.utils.CurrencyFormatter;
import com.selbetia.pos.library.webservices.enums.TipMethod;
import com.selbetia.pos.receipt.AppSettings;
import com.selbetia.pos.receipt.PrimaryCartManager;
import com.selbetia.pos.ui.fragment.CompletedOrdersFragment;
import com.tmobile.pospro.R;

import org.junit.Before;

/**
 * The way the order job tests (SplitOrderJobTest, RefundItemsJobTest, RefundAmountJobTest, CardVoidJobTest) reach
 * their jobs from the register: two items rung up, a sale checked out, and the sale found on the Completed page,
 * whose refund buttons start the refund screens. Each test class runs in its own JVM, as the app's static state
 * asks.
 */
abstract class RegisterOrderJobRun extends RegisterScreens {

    /**
     * The register's data with cash and keyed cards through the gateway taken, retail tips (a card is authorized,
     * tipped and captured), and receipts offered.
     */
    @Override
    @Before
    public void startBackend() throws Exception {
        // Overriding the base setup means the base's register-tags-modifiers data is never loaded;
        // stopBackend from RegisterScreens still stops this run.
        run = new JobRun("src/test/resources/jobdata/register-orders.json");
    }

    /** Home → Orders → Open Batch → the register, with a coffee and a muffin rung up. */
    protected RegisterMainActivity registerWithCoffeeAndMuffin() throws Exception {
        RegisterMainActivity register = openRegister();
        final Cart cart = PrimaryCartManager.getPrimaryCart();
        tap(register, "Coffee");
        JobRun.await("coffee in the cart", () -> cart.getItems().size() == 1);
        tap(register, "Bakery");
        tap(register, "Muffin");
        JobRun.await("muffin in the cart", () -> cart.getItems().size() == 2);
        return register;
    }

    /**
     * The register's order checked out and paid in full, up to the receipt; returns the sale's number: cash with
     * the Exact button, or a keyed card (sent through the gateway; under retail tips, with the first tip offered).
     */
    protected long checkoutSale(RegisterMainActivity register, boolean card) throws Exception {
        // Read before checkout, while the order is still the primary cart; the number identifies
        // the sale later in loadCart.
        long sale = PrimaryCartManager.getPrimaryTransactionNumber();
        tap(register, register.getString(R.string.cart_checkout_confirm));
        // The intent started by the confirm tap is kept so the checkout result can be routed back
        // to the register with it.
        Intent toCheckout = JobRun.awaitStart(register, CheckoutMainActivity.class);
        CheckoutMainActivity checkout = JobRun.open(CheckoutMainActivity.class, toCheckout);
        if (card) {
            tap(checkout, "Credit");
            JobRun.click(checkout.findViewById(R.id.btn_manual_entry));
            ((TextView) checkout.findViewById(R.id.card_number)).setText("4111111111111111");
            ((TextView) checkout.findViewById(R.id.expiration_month_edit_text)).setText("12");
            ((TextView) checkout.findViewById(R.id.expiration_year_edit_text)).setText("30");
            ((TextView) checkout.findViewById(R.id.cvv)).setText("123");
            JobRun.click(checkout.findViewById(R.id.btn_next));
            // A card payment opens EnterTipActivity only under retail tips; with other tip methods
            // it goes straight on to the receipt.
            if (AppSettings.getTipMethod() == TipMethod.Retail) {
                Intent toTip = JobRun.awaitStart(checkout, EnterTipActivity.class);
                EnterTipActivity tip = JobRun.open(EnterTipActivity.class, toTip);
                // The first tip choice is taken, then its result is passed back to checkout by
                // hand.
                JobRun.click(tip.findViewById(R.id.tip_1_container));
                shadowOf(checkout).receiveResult(toTip, shadowOf(tip).getResultCode(), shadowOf(tip).getResultIntent());
            }
        } else {
            tap(checkout, "Cash");
            tap(checkout, "Exact");
        }
        Intent toReceipt = JobRun.awaitStart(checkout, CheckoutReceiptActivity.class);
        CheckoutReceiptActivity receipt = JobRun.open(CheckoutReceiptActivity.class, toReceipt);
        tap(receipt, "Complete Order");
        // Results flow back in reverse order: receipt to checkout here, then checkout to register
        // once checkout is finishing.
        shadowOf(checkout).receiveResult(toReceipt, shadowOf(receipt).getResultCode(), shadowOf(receipt).getResultIntent());
        // Waiting for isFinishing makes sure checkout has set its result before it is read on the
        // next line.
        JobRun.await("checkout closes", checkout::isFinishing);
        shadowOf(register).receiveResult(toCheckout, shadowOf(checkout).getResultCode(), shadowOf(checkout).getResultIntent());
        // The sale is loaded by number and its status compared by enum name, so completion is
        // checked on the stored sale, not on the current cart.
        JobRun.await("the sale completed", () -> PrimaryCartManager.loadCart(sale).getTransactionStatusType().name().equals("Completed"));
        return sale;
    }

    /** The sale searched by its number on the Completed page and opened; its refund button's screen is started. */
    protected Intent refundStartedFromCompleted(RegisterMainActivity register, long sale, int button, Class<?> screen) throws Exception {
        tap(register, register.getString(R.string.main_navigation_open));
        tap(register, register.getString(R.string.main_navigation_completed));
        tap(register, register.getString(R.string.completed_order_option_search));
        // If several CompletedOrdersFragment instances are attached, the last one's view is used.
        View completed = null;
        for (Fragment fragment : register.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof CompletedOrdersFragment) {
                completed = fragment.getView();
            }
        }
        ((TextView) completed.findViewById(R.id.search_items)).setText(String.valueOf(sale));
        JobRun.click(completed.findViewById(R.id.btn_search_for_order));
        // The found row is tapped by the sale's grand total, formatted with CurrencyFormatter as
        // the list shows it.
        tap(register, CurrencyFormatter.format(true, PrimaryCartManager.loadCart(sale).getGrandTotal()));
        // Waiting until the refund items button is shown keeps the click below from landing on a
        // view that is not yet displayed.
        JobRun.await("the sale in the cart with its refund buttons", () -> register.findViewById(R.id.btn_refund_items).isShown());
        JobRun.screenshot(register, "refund-completed-sale");
        JobRun.click(register.findViewById(button));
        // Returns the refund screen's intent so the caller can open that activity and later pass
        // its result back.
        return JobRun.awaitStart(register, screen);
    }

    /** The keys of a screen's number pad, tapped one after the other. */
    protected static void keys(Activity screen, String... keys) {
        // Each key goes through tap, so the screen settles before every press.
        for (String key : keys) {
            tap(screen, key);
        }
    }
}
