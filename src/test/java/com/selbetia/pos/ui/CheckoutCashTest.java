package com.selbetia.pos.ui;

import static com.selbetia.pos.JobRun.click;
import static com.selbetia.pos.JobRun.screenshot;
import static com.selbetia.pos.JobRun.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.DialogFragment;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.selbetia.pos.receipt.PrimaryCartManager;
import com.selbetia.pos.ui.activity.CheckoutMainActivity;
import com.selbetia.pos.ui.activity.CheckoutReceiptActivity;
import com.selbetia.pos.ui.activity.EnterEmailActivity;
import com.tmobile.pospro.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/** Checkout: cash below the balance leaves the rest, cash above it shows the change. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
public class CheckoutCashTest extends CheckoutJobBase {

    @Test
    public void cashAboveTheBalanceShowsTheChange() throws Exception {
        CheckoutMainActivity checkout = checkout("co-cash");
        assertTrue(shown(checkout), shown(checkout).startsWith("Checkout | Balance due | $6.50 | Credit | Cash | Check | House account | Voucher | Split balance"));
        click(withText(checkout.getWindow().getDecorView(), "Cash"));
        screenshot(checkout, "co-cash-6-cash");
        assertTrue("quick-cash buttons carry amounts: " + shown(checkout), shown(checkout).contains("Exact | 7.00 | 10.00"));
        // The harmless mistake: Pay with nothing keyed in records nothing.
        pay(checkout);
        assertEquals(0, PrimaryCartManager.getPrimaryCart().getPaidTenders().size());

        key(checkout, "300");
        pay(checkout);
        assertTrue(shown(checkout), shown(checkout).startsWith("Checkout | Balance due | $3.50"));
        screenshot(checkout, "co-cash-7-rest");
        assertTrue("quick-cash amounts follow the balance: " + shown(checkout), shown(checkout).contains("Exact | 4.00 | 5.00"));
        click(withText(checkout.getWindow().getDecorView(), "5.00"));
        assertTrue(shown(checkout), shown(checkout).contains("Cash tendered | $5.00 | Remaining | $0.00 | Change | $1.50"));
        View change = ((DialogFragment) checkout.getSupportFragmentManager().findFragmentByTag("cash_tender")).getDialog().getWindow().getDecorView();
        snap(change, "co-cash-8-change-dialog");
        click(change.findViewById(R.id.btn_finish));
        finishWithReceipt(checkout, "co-cash");
        JsonObject sale = uploaded();
        assertEquals(1.5, sale.get("TotalChange").getAsDouble(), 0);
        JsonArray tenders = sale.getAsJsonArray("Tenders");
        assertEquals(2, tenders.size());
        assertEquals(3.0, tenders.get(0).getAsJsonObject().get("OrderAmount").getAsDouble(), 0);
        assertEquals(3.5, tenders.get(1).getAsJsonObject().get("OrderAmount").getAsDouble(), 0);
        assertEquals(5.0, tenders.get(1).getAsJsonObject().get("AmountReceived").getAsDouble(), 0);
    }

    @Override
    protected void onReceiptScreen(CheckoutReceiptActivity receipt) {
        // Email opens the email entry for this sale; Print, with no register printer set up, asks for one.
        click(withText(receipt.getWindow().getDecorView(), "Email"));
        Intent toEmail = shadowOf(receipt).getNextStartedActivity();
        assertEquals(EnterEmailActivity.class.getName(), toEmail.getComponent().getClassName());
        assertEquals(PrimaryCartManager.getPrimaryCart().getTransactionNumber(), toEmail.getLongExtra("enter_email_transaction_number", -1));
        click(withText(receipt.getWindow().getDecorView(), "Print"));
        assertEquals(receipt.getString(R.string.register_printer_setup_required), ShadowToast.getTextOfLatestToast());
    }
}
