/*
 * Prints the three batch reports in turn from the management Reports screen after one cash sale,
 * and checks the text of each job. The print helper counts the jobs cut so far and remembers all
 * text printed before the current job, so each call returns only the new job's text. Because of
 * this shared state, the calls must run in order against the one register printer.
 */
package com.selbetia.pos.print;

import com.selbetia.pos.JobRun;
import com.selbetia.pos.ui.activity.ManagementMainActivity;

import org.junit.Test;

/** The batch reports: Management → Reports → Tender Details / Tender Summary / Tips → Print, on a batch with a sale. */
public class BatchReportsPrintTest extends PrintJobs {

    /**
     * Number of jobs printed so far; each print call waits for the CUT count to reach the next
     * value.
     */
    private int jobs;
    /**
     * All text the printer had produced before the current job; it is cut off the front of the
     * next result.
     */
    private String before = "";

    /** Picks the report, waits until the screen shows it (under its title), prints it and returns what that job printed. */
    private String print(ManagementMainActivity screen, String report, String title) throws Exception {
        tap(screen, report);
        JobRun.await("the screen shows the " + report, () -> JobRun.shown(screen).contains(title + " | Register"));
        tap(screen, "Print");
        // Copied into a final local so the lambda can use it; for example, the second report waits
        // for two cuts.
        int job = ++jobs;
        JobRun.await(report + " prints", () -> register.count("CUT") == job);
        JobRun.await("the progress closes", () -> !JobRun.shown(screen).contains("Printing"));
        // The printer's text is cumulative, so the new job is whatever follows the previous
        // length.
        String printed = register.getPrintedText().substring(before.length());
        before = register.getPrintedText();
        return printed;
    }

    @Test
    public void eachBatchReportPrintsTheBatchSale() throws Exception {
        openBatch("150.00");
        cashSale();
        ManagementMainActivity screen = management();
        tap(screen, "Reports");
        // Every report must show the single sale's 8.91: 8.25 subtotal plus 8% tax of 0.66.
        assertPrinted(print(screen, "Tender Details", "Payment Details"), "Payment Details", "Register Register 1", "User Morgan L.",
                "1 Sale", "Cash --", "-- 8.91", "Sales tax (8%) 0.66", "Subtotal 8.25", "Total 8.91");
        assertPrinted(print(screen, "Tender Summary", "Payment Summary"), "Payment Summary", "Cash", "Payments 1", "% of Payments 100%",
                "Total 8.91", "% of Total 100%");
        JobRun.screenshot(screen, "print-reports");
        assertPrinted(print(screen, "Tips", "Tips"), "Tips", "Employee Totals", "Morgan L.", "Sales 8.91", "Tips 0.00",
                "% of Sales 100%");
    }
}
