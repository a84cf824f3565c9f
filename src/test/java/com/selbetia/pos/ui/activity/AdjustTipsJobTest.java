/*
 * The Adjust Tips page is reached through the management pager and found through the fragment
 * manager. Its payment list and totals are awaited because they fill in after the page appears.
 * The capture kept by the backend shows that finalizing charges the sale plus the tip.
 */
package com.selbetia.pos.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.selbetia.pos.JobRun;
import com.selbetia.pos.ui.fragment.AdjustTipsFragment;
import com.tmobile.pospro.R;

import org.junit.Test;

/**
 * Adjust tips on a card tender of the batch: a $20.00 keyed card sale (restaurant tips: an auth) from the register,
 * then Management → Adjust Tips: the payment picked, a $3.00 tip keyed on the pad and added, then finalized, which
 * captures $23.00 at the gateway (v3/gateway/capture). The data has no printer (see ManagementScreens): with
 * pro-timeclock-printer.json's, the keyed sale stops at CheckoutBaseActivity.printCreditSlip (the tender has no
 * redacted card number).
 */
public class AdjustTipsJobTest extends ManagementScreens {

    @Test
    public void aTipAddedToACardPaymentIsCapturedWhenFinalized() throws Exception {
        LaunchActivity home = run.signIn("tips");
        // The digits 2, 0, 0, 0 are read as cents and key $20.00.
        sale(home, "tips", true, "2", "0", "0", "0");
        assertEquals("restaurant tips authorize the card", 1, run.backend.getKept("v3/gateway/auth").size());

        ManagementMainActivity mgmt = management(home);
        ((ViewPager) mgmt.findViewById(R.id.view_pager)).setCurrentItem(1);
        View page = page(mgmt);
        ListView payments = page.findViewById(R.id.tender_list_view);
        // The list fills after the page appears, and exactly one row means only this sale's tender
        // is waiting for a tip.
        JobRun.await("the payment to tip", () -> payments.getAdapter() != null && payments.getChildCount() == 1);
        JobRun.screenshot(mgmt, "tips-6-payments");
        payments.performItemClick(payments.getChildAt(0), 0, payments.getAdapter().getItemId(0));
        View pad = page.findViewById(R.id.keypad);
        // Keys 3, 5, delete, 0, 0 take the amount through 3, 35, 3, 30 and 300 cents, so the
        // delete key is used and the pad ends at $3.00.
        for (int key : new int[] {R.id.number_pad_3, R.id.number_pad_5, R.id.number_pad_delete, R.id.number_pad_0, R.id.number_pad_0}) {
            JobRun.click(pad.findViewById(key));
        }
        assertEquals("$3.00", ((TextView) page.findViewById(R.id.amount)).getText().toString());
        JobRun.screenshot(mgmt, "tips-7-tip");
        JobRun.click(page.findViewById(R.id.btn_add_tip));
        // The added tip shows beside the payment before anything is sent; finalizing is a separate
        // step.
        JobRun.await("the tip shown on the payment", () -> JobRun.shown(mgmt).contains("$20.00 | + | $3.00"));

        JobRun.click(page.findViewById(R.id.btn_finalize));
        DialogFragment confirm = (DialogFragment) mgmt.getSupportFragmentManager().findFragmentByTag("general_alert");
        assertTrue(JobRun.shown(mgmt).contains("Finalize the tip on this payment?"));
        JobRun.click(confirm.getDialog().findViewById(R.id.btn_positive));
        // The capture is $20.00 + $3.00 = $23.00, with the $3.00 tip also given on its own.
        JobRun.await("the capture", () -> run.backend.getKept("v3/gateway/capture").size() == 1);
        JsonObject capture = run.backend.getKept("v3/gateway/capture").get(0).getAsJsonObject();
        assertEquals(3.0, capture.get("TipAmount").getAsDouble(), 0.001);
        assertEquals(23.0, capture.get("TotalAmount").getAsDouble(), 0.001);
        // Once finalized, the payment leaves the list and the empty view is shown.
        JobRun.await("no payment left to finalize", () -> page.findViewById(R.id.no_tenders).isShown());
        JobRun.screenshot(mgmt, "tips-8-finalized");
    }

    /**
     * Returns the view of the first AdjustTipsFragment the activity's fragment manager holds, and
     * fails the test if the pager has not created one.
     */
    private static View page(ManagementMainActivity mgmt) {
        for (Fragment fragment : mgmt.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof AdjustTipsFragment) {
                return fragment.getView();
            }
        }
        throw new AssertionError("no Adjust Tips page");
    }
}
