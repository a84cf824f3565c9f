package com.selbetia.pos.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selbetia.pos.JobRun;
import com.selbetia.pos.constants.enums.LaunchButton;
import com.selbetia.pos.library.domainobjects.Cart;
import com.selbetia.pos.library.webservices.enums.PaymentType;
import com.selbetia.pos.receipt.PrimaryCartManager;
import com.tmobile.pospro.R;

import org.junit.After;
import org.junit.Before;

/**
 * The way issue 20's job tests (SplitOrderJobTest, RefundItemsJobTest, RefundAmountJobTest, CardVoidJobTest) reach
 * their jobs: the back-end stand-in, home, Open Batch and the register with two items rung up, a sale checked out,
 * and the completed sale's detail whose refund buttons start the refund screens. Each test class runs in its own
 * JVM, as the app's static state asks.
 */
abstract class RegisterOrderJobRun {

    protected JobRun run;

    @Before
    public void startBackend() throws Exception {
        run = new JobRun("src/test/resources/jobdata/register-tags-modifiers.json");
    }

    @After
    public void stopBackend() {
        run.stop();
    }

    /**
     * The register's order checked out and paid in full, up to the receipt; returns the sale's number. The tender
     * goes in as checkout's payment form hands it on (the form's buttons are issue 21's to mend): cash as its
     * exact-cash button does, a card as its card form does (encrypted, through the gateway).
     */
    protected long checkoutSale(RegisterMainActivity register, boolean card) throws Exception {
        long sale = PrimaryCartManager.getPrimaryTransactionNumber();
        tap(register, register.getString(R.string.cart_checkout_confirm));
        Intent toCheckout = JobRun.awaitStart(register, CheckoutMainActivity.class);
        CheckoutMainActivity checkout = JobRun.open(CheckoutMainActivity.class, toCheckout);
        if (card) {
            checkout.onCardPaymentSubmitted(PaymentType.CreditCard, "4111111111111111", 12, 30, "123", null, null, true, false, null);
        } else {
            checkout.onCashSubmitted(checkout.getRemainingBalance());
        }
        Intent toReceipt = JobRun.awaitStart(checkout, CheckoutReceiptActivity.class);
        // The receipt's Done (its layout is issue 21/22's) hands back what finishWithResult does.
        shadowOf(checkout).receiveResult(toReceipt, Activity.RESULT_OK, new Intent());
        JobRun.await("checkout closes", checkout::isFinishing);
        shadowOf(register).receiveResult(toCheckout, shadowOf(checkout).getResultCode(), shadowOf(checkout).getResultIntent());
        JobRun.await("the sale completed", () -> PrimaryCartManager.loadCart(sale).getTransactionStatusType().name().equals("Completed"));
        return sale;
    }

    /** The completed sale's detail on the register; the intent its refund button starts. */
    protected Intent refundStartedFromDetail(RegisterMainActivity register, long sale, int button, Class<?> screen) throws Exception {
        com.selbetia.pos.ui.fragment.CompletedOrderDetailFragment detail = com.selbetia.pos.ui.fragment.CompletedOrderDetailFragment.newInstance();
        register.getSupportFragmentManager().beginTransaction().replace(R.id.register_detail_container, detail).commitNow();
        register.findViewById(R.id.register_detail_container).setVisibility(View.VISIBLE);
        register.configureContentState();
        JobRun.idle();
        detail.setCart(PrimaryCartManager.loadCart(sale));
        JobRun.screenshot(register, "refund-detail");
        JobRun.click(register.findViewById(button));
        return JobRun.awaitStart(register, screen);
    }

    /** Home → Orders → Open Batch → the register, with a coffee and a muffin rung up. */
    protected RegisterMainActivity registerWithCoffeeAndMuffin(String prefix) throws Exception {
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
    protected static void tap(Activity activity, String text) {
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
