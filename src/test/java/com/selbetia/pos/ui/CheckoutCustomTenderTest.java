package com.selbetia.pos.ui;

import static com.selbetia.pos.JobRun.click;
import static com.selbetia.pos.JobRun.screenshot;
import static com.selbetia.pos.JobRun.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.ViewGroup;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.selbetia.pos.receipt.PrimaryCartManager;
import com.selbetia.pos.ui.activity.CheckoutMainActivity;
import com.tmobile.pospro.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;

/** Checkout: two custom tenders of the location, one with a required field. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
public class CheckoutCustomTenderTest extends CheckoutJobBase {

    @Test
    public void customTendersEachTakeTheirPartWithTheirFields() throws Exception {
        CheckoutMainActivity checkout = checkout("co-custom");
        View screen = checkout.getWindow().getDecorView();
        click(withText(screen, "Voucher"));
        key(checkout, "200");
        pay(checkout);
        assertTrue(shown(checkout), shown(checkout).startsWith("Checkout | Balance due | $4.50"));

        click(withText(screen, "House account"));
        assertEquals("$4.50", ((TextView) checkout.findViewById(R.id.amount)).getText().toString());
        pay(checkout);
        screenshot(checkout, "co-custom-6-fields");
        TextView account = (TextView) ((ViewGroup) checkout.findViewById(R.id.dynamic_fields_container)).getChildAt(0).findViewById(R.id.field_value);
        // The harmless mistake: Continue with the required account number left empty records nothing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        click(checkout.findViewById(R.id.btn_dynamic_tender_continue));
        assertEquals(1, PrimaryCartManager.getPrimaryCart().getPaidTenders().size());
        account.setText("A1234");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        click(checkout.findViewById(R.id.btn_dynamic_tender_continue));

        finishWithReceipt(checkout, "co-custom");
        JsonArray tenders = uploaded().getAsJsonArray("Tenders");
        assertEquals(2, tenders.size());
        assertEquals(100007, tenders.get(0).getAsJsonObject().get("PaymentTypeId").getAsInt());
        assertEquals("Voucher", tenders.get(0).getAsJsonObject().get("TenderName").getAsString());
        assertEquals(2.0, tenders.get(0).getAsJsonObject().get("TotalAmount").getAsDouble(), 0);
        assertEquals("House account", tenders.get(1).getAsJsonObject().get("TenderName").getAsString());
        assertEquals(4.5, tenders.get(1).getAsJsonObject().get("TotalAmount").getAsDouble(), 0);
        assertTrue(tenders.get(1).toString(), tenders.get(1).toString().contains("A1234"));
    }
}
