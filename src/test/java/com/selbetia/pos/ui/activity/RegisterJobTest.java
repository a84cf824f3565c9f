package com.selbetia.pos.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.selbetia.pos.JobRun;
import com.selbetia.pos.constants.enums.LaunchButton;
import com.selbetia.pos.library.domainobjects.Cart;
import com.selbetia.pos.receipt.PrimaryCartManager;
import com.tmobile.pospro.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The register (issue 19): from the home screen through Orders and Open Batch to RegisterMainActivity.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
public class RegisterJobTest {

    private JobRun run;

    @Before
    public void startBackend() throws Exception {
        run = new JobRun("src/test/resources/jobdata/register-tags-modifiers.json");
    }

    @After
    public void stopBackend() {
        run.stop();
    }

    /** Home → Orders → Open Batch → the register. */
    private RegisterMainActivity openRegister() throws Exception {
        LaunchActivity home = run.signIn("register");
        RecyclerView buttons = home.findViewById(R.id.grid_launch_buttons);
        View orders = null;
        for (int i = 0; i < buttons.getChildCount(); i++) {
            TextView label = buttons.getChildAt(i).findViewById(R.id.label);
            if (label.getText().toString().equals(home.getString(LaunchButton.Orders.labelResource))) {
                orders = buttons.getChildAt(i).findViewById(R.id.container);
            }
        }
        assertNotNull("home shows Orders", orders);
        JobRun.click(orders);
        Intent toBatch = JobRun.awaitStart(home, OpenBatchActivity.class);
        OpenBatchActivity batch = JobRun.open(OpenBatchActivity.class, toBatch);
        ((TextView) batch.findViewById(R.id.starting_cash)).setText("$150.00");
        JobRun.screenshot(batch, "register-5-open-batch");
        JobRun.click(batch.findViewById(R.id.btn_open_batch));
        shadowOf(home).receiveResult(toBatch, Activity.RESULT_OK, shadowOf(batch).getResultIntent());
        Intent toRegister = JobRun.awaitStart(home, RegisterMainActivity.class);
        RegisterMainActivity register = JobRun.open(RegisterMainActivity.class, toRegister);
        JobRun.screenshot(register, "register-6-register");
        return register;
    }

    @Test
    public void ringsUpTwoProductsAModifierAndADiscount() throws Exception {
        RegisterMainActivity register = openRegister();
        final Cart cart = PrimaryCartManager.getPrimaryCart();

        tap(register, "Coffee");
        JobRun.await("Coffee in the cart", () -> cart.getItems().size() == 1);
        tap(register, "Bakery");
        tap(register, "Muffin");
        JobRun.await("Muffin in the cart", () -> cart.getItems().size() == 2);
        JobRun.screenshot(register, "register-7-two-products");

        // The Coffee row opens its modifiers; Oat milk is added, Done closes the item.
        ListView rows = register.findViewById(R.id.receipt_list);
        rows.performItemClick(rows.getChildAt(0), 0, 0);
        JobRun.idle();
        tap(register, "Oat milk");
        JobRun.screenshot(register, "register-8-modifiers");
        JobRun.click(register.findViewById(R.id.register_detail_container).findViewById(R.id.btn_done));
        assertEquals("the modifier is on the coffee", 1, cart.getItems().get(0).getCartItem().getModifiers().size());

        // A manual order discount of $1.00.
        JobRun.click(register.findViewById(R.id.register_btn_discount));
        JobRun.screenshot(register, "register-9a-discounts");
        tap(register, register.getString(R.string.discount_manual));
        for (String key : new String[]{"1", "0", "0"}) {
            tap(register, key);
        }
        JobRun.screenshot(register, "register-9-discount");
        tap(register, register.getString(R.string.number_pad_enter));
        JobRun.click(register.findViewById(R.id.register_detail_container).findViewById(R.id.btn_done));
        JobRun.screenshot(register, "register-10-cart");

        // Coffee 2.50 + Oat milk 0.50 + Muffin 3.25 = 6.25; the $1.00 order discount falls on the coffee (the
        // muffin takes no discount), so the muffin's 5% tax stays 0.16: 6.25 - 1.00 + 0.16.
        assertEquals("6.25", ((TextView) register.findViewById(R.id.receipt_subtotal_amount)).getText().toString());
        assertEquals("0.16", ((TextView) register.findViewById(R.id.receipt_tax_amount)).getText().toString());
        assertEquals("$5.41", ((TextView) register.findViewById(R.id.receipt_total_amount)).getText().toString());
    }

    /** A user's tap on the shown text: the nearest clickable view that holds it. */
    private static void tap(Activity activity, String text) {
        View view = find(activity.getWindow().getDecorView(), text);
        assertNotNull("the screen shows " + text + ": " + JobRun.shown((android.support.v4.app.FragmentActivity) activity), view);
        while (!view.isClickable()) {
            view = (View) view.getParent();
        }
        JobRun.click(view);
    }

    private static View find(View view, String text) {
        // A tile's label may carry its price on a second line.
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
