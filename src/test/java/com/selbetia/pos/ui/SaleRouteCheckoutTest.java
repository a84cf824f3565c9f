/*
 * Starts at the sign-in of a terminal register and takes the Sale tile to the transaction
 * information form, whose custom fields must be filled before checkout opens. The values typed
 * there are expected in the primary cart as soon as checkout starts, and in the uploaded sale
 * after a cash payment. The run here comes from its own job data and starts at sign-in, not
 * through the checkout helper.
 */
package com.selbetia.pos.ui;

import static com.selbetia.pos.JobRun.awaitStart;
import static com.selbetia.pos.JobRun.click;
import static com.selbetia.pos.JobRun.open;
import static com.selbetia.pos.JobRun.screenshot;
import static com.selbetia.pos.JobRun.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.selbetia.pos.JobRun;
import com.selbetia.pos.library.webservices.transferobjects.TransactionCustomFieldDto;
import com.selbetia.pos.receipt.PrimaryCartManager;
import com.selbetia.pos.ui.activity.CheckoutMainActivity;
import com.selbetia.pos.ui.activity.LaunchActivity;
import com.selbetia.pos.ui.activity.TransactionInformationActivity;
import com.tmobile.pospro.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.List;

/** Checkout: the Sale route of a Terminal register (a phone held landscape), with custom transaction fields, through checkout in cash. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w891dp-h411dp-notlong-land-xhdpi")
public class SaleRouteCheckoutTest extends CheckoutJobBase {

    @Test
    public void theSaleRouteReachesCheckoutWithACartThatKeepsTheFields() throws Exception {
        // Replaces the run with one loaded from the terminal job data, whose home has the Sale
        // tile and whose form has the two custom fields.
        run = new JobRun("src/test/resources/jobdata/terminal-sale-fields.json");
        LaunchActivity home = run.signIn("co-sale");
        click(withText(home.findViewById(R.id.grid_launch_buttons), "Sale"));
        Intent toInfo = awaitStart(home, TransactionInformationActivity.class);
        TransactionInformationActivity info = open(TransactionInformationActivity.class, toInfo);
        ViewGroup fields = info.findViewById(R.id.custom_fields_container);
        // Each field row is a group whose second child is the input: row 0 is the PO number, row 1
        // the note.
        TextView poNumber = (TextView) ((ViewGroup) fields.getChildAt(0)).getChildAt(1);
        TextView note = (TextView) ((ViewGroup) fields.getChildAt(1)).getChildAt(1);
        // The harmless mistake: Continue with the required PO number left empty stays on the form.
        click(info.findViewById(R.id.btn_continue));
        // No started activity means the empty required field kept the form open.
        assertEquals(null, shadowOf(info).getNextStartedActivity());
        poNumber.setText("PO-77");
        note.setText("Back door");
        screenshot(info, "co-sale-5-fields");
        click(info.findViewById(R.id.btn_continue));

        CheckoutMainActivity checkout = open(CheckoutMainActivity.class, awaitStart(info, CheckoutMainActivity.class));
        // Both fields are on the primary cart once checkout is open, and they are checked through
        // their JSON form.
        List<TransactionCustomFieldDto> stored = PrimaryCartManager.getPrimaryCart().getTransactionCustomFields();
        assertEquals(2, stored.size());
        String storedJson = new Gson().toJson(stored);
        assertTrue(storedJson, storedJson.contains("\"DataString\":\"PO-77\""));
        // The amount keyed on a terminal is the sale's manual item; Cash then takes it.
        key(checkout, "850");
        click(withText(checkout.getWindow().getDecorView(), "Cash"));
        screenshot(checkout, "co-sale-6-checkout");
        // The keyed 850 is read as cents, so $8.50 is both the balance due and the amount shown
        // for cash.
        assertTrue(shown(checkout), shown(checkout).startsWith("Checkout | Balance due | $8.50"));
        assertEquals("$8.50", ((TextView) checkout.findViewById(R.id.amount)).getText().toString());
        pay(checkout);

        finishWithReceipt(checkout, "co-sale");
        JsonObject sale = uploaded();
        assertEquals(8.5, sale.get("GrandTotal").getAsDouble(), 0);
        // The PO number typed on the form travels with the uploaded sale.
        assertTrue(sale.toString(), sale.toString().contains("PO-77"));
    }
}
