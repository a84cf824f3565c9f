package com.selbetia.pos.print;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import com.selbetia.pos.JobRun;
import com.selbetia.pos.ui.activity.ManagementMainActivity;
import com.tmobile.pospro.R;

import org.junit.Test;

/** The Z report: Management → End of Day → Print, on a batch with a cash sale and a safe drop. */
public class ZReportPrintTest extends PrintJobs {

    @Test
    public void zReportPrintsTheTendersAndCashAndMarksTheStepDone() throws Exception {
        openBatch("150.00");
        cashSale();
        ManagementMainActivity screen = management();
        JobRun.click(screen.findViewById(R.id.safe_drop));
        ((TextView) screen.findViewById(R.id.amount)).setText("100.00");
        JobRun.click(screen.findViewById(R.id.btn_save));
        JobRun.click(screen.findViewById(R.id.x_report));
        JobRun.await("the batch has the drop", () -> JobRun.shown(screen).contains("$58.91"));
        tap(screen, "End of Day");
        JobRun.screenshot(screen, "print-end-of-day");
        JobRun.click(screen.findViewById(R.id.btn_print));
        String printed = awaitPrinted(register);
        assertPrinted(printed, "Z Report", "Cash", "Starting Cash $150.00", "Order Total $8.91", "Safe Drop ($100.00)",
                "Expected Cash $58.91");
        JobRun.await("the progress closes", () -> !JobRun.shown(screen).contains("Printing"));
        assertEquals("the Z report step is done", R.drawable.end_of_day_bg_common_completed,
                shadowOf(screen.findViewById(R.id.img_z_report).getBackground()).getCreatedFromResId());
    }
}
