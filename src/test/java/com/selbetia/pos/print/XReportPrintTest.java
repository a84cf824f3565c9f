/*
 * Drives ManagementMainActivity through a $100.00 safe drop from a batch opened with $150.00, then
 * the X report and its printout, then Open Drawer across a recreation of the screen. It uses
 * helpers inherited from PrintJobs (openBatch, management, awaitPrinted, assertPrinted and the
 * register field that records what was printed) and JobRun for clicks, waits and screenshots.
 */
package com.selbetia.pos.print;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import com.selbetia.pos.JobRun;
import com.selbetia.pos.ui.activity.ManagementMainActivity;
import com.tmobile.pospro.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** The X report: Management → Cash Drawer → X Report → Print, after a safe drop; then the drawer is opened. */
public class XReportPrintTest extends PrintJobs {

    @Test
    public void xReportPrintsStartingCashSafeDropAndTransfers() throws Exception {
        openBatch("150.00");
        ManagementMainActivity screen = management();
        JobRun.click(screen.findViewById(R.id.safe_drop));
        ((TextView) screen.findViewById(R.id.amount)).setText("100.00");
        ((TextView) screen.findViewById(R.id.transfer_reason)).setText("to the safe");
        JobRun.click(screen.findViewById(R.id.btn_save));
        JobRun.click(screen.findViewById(R.id.x_report));
        // Expected cash is $150.00 starting cash minus the $100.00 drop, so seeing $50.00 shows
        // the drop was counted.
        JobRun.await("the X report shows the drop", () -> JobRun.shown(screen).contains("$50.00"));
        JobRun.screenshot(screen, "print-x-report");
        JobRun.click(screen.findViewById(R.id.btn_print_x_report));
        String printed = awaitPrinted(register);
        assertPrinted(printed, "X Report", "Register 1", "Starting Cash", "$150.00", "Safe Drop", "($100.00)",
                "Expected Cash", "$50.00", "Transfers");
        JobRun.await("the progress closes", () -> !JobRun.shown(screen).contains("Printing"));

        // Open Drawer, and the screen is turned before the drawer answers: the answer is still told.
        JobRun.click(screen.findViewById(R.id.safe_drop));
        // One simulated second lets the safe drop screen settle before its Open Drawer button is
        // pressed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        screen.findViewById(R.id.btn_open_drawer).performClick();
        screen.recreate();
        // Exactly one PULSE shows the recreated screen did not send the drawer command a second
        // time.
        JobRun.await("the drawer opens", () -> register.count("PULSE") == 1);
        JobRun.await("the user is told", () -> "Cash drawer opened".equals(ShadowToast.getTextOfLatestToast()));
    }
}
