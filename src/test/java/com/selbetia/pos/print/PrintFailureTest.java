/*
 * Takes the register printer offline after a cash sale, then prints once from the receipt screen
 * and once from End of Day. Both screens must show the "Printer error" toast and become usable
 * again. At the end the printer must hold no jobs.
 */
package com.selbetia.pos.print;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.selbetia.pos.JobRun;
import com.selbetia.pos.library.domainobjects.Cart;
import com.selbetia.pos.ui.activity.CheckoutReceiptActivity;
import com.selbetia.pos.ui.activity.ManagementMainActivity;
import com.tmobile.pospro.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** A print to a register printer that is offline: the screen tells the user and takes taps again. */
public class PrintFailureTest extends PrintJobs {

    @Test
    public void anOfflinePrinterIsReportedAndNothingCountsAsPrinted() throws Exception {
        openBatch("150.00");
        Cart sale = cashSale();
        // Set after the sale, so only the prints meet the offline printer.
        register.setOnline(false);

        CheckoutReceiptActivity receipt = receiptScreen("checkout_transaction_number", sale.getTransactionNumber());
        tap(receipt, "Print");
        JobRun.await("the receipt screen tells the user", () -> "Printer error".equals(ShadowToast.getTextOfLatestToast()));
        // The Print button becomes enabled again once the failure has been handled.
        JobRun.await("the receipt screen takes taps again", () -> receipt.findViewById(R.id.btn_print).isEnabled());

        ManagementMainActivity management = management();
        tap(management, "End of Day");
        // Clears the receipt screen's toast so the next wait can only be met by the End of Day
        // toast.
        ShadowToast.reset();
        JobRun.click(management.findViewById(R.id.btn_print));
        JobRun.await("the end of day tells the user", () -> "Printer error".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue("the progress closes", !JobRun.shown(management).contains("Printing"));
        // The Z report step's background is not the completed one, so a failed print does not mark
        // the step done.
        assertNotEquals("the Z report step stays open", R.drawable.end_of_day_bg_common_completed,
                shadowOf(management.findViewById(R.id.img_z_report).getBackground()).getCreatedFromResId());
        // Neither attempt left a job on the printer.
        assertEquals(0, register.getJobs().size());
    }
}
