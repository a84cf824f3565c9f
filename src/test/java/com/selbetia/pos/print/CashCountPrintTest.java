/*
 * Opens the cash counter from End of Day, keys counts for the first two coin rows and checks the
 * printed cash count. The keys work out as follows: 8 is typed and then deleted, 7 is entered for
 * pennies, Enter moves to nickels, and 2 is entered. The total is therefore 7 × $0.01 + 2 × $0.05
 * = $0.17, and the other rows stay at 0.
 */
package com.selbetia.pos.print;

import static org.robolectric.Shadows.shadowOf;

import com.selbetia.pos.JobRun;
import com.selbetia.pos.ui.activity.CashCounterActivity;
import com.selbetia.pos.ui.activity.CountDrawerActivity;
import com.selbetia.pos.ui.activity.ManagementMainActivity;
import com.tmobile.pospro.R;

import org.junit.Test;

/** The cash count: Management → End of Day → Count → cash counter → Print. */
public class CashCountPrintTest extends PrintJobs {

    @Test
    public void cashCountPrintsEachDenominationAndTheTotal() throws Exception {
        openBatch("150.00");
        cashSale();
        ManagementMainActivity management = management();
        tap(management, "End of Day");
        JobRun.click(management.findViewById(R.id.btn_count));
        // Count is started for a result, so its intent comes from the management activity's next
        // started-for-result entry.
        CountDrawerActivity count = JobRun.open(CountDrawerActivity.class, shadowOf(management).getNextStartedActivityForResult().intent);
        JobRun.click(count.findViewById(R.id.btn_manual_cash_counter));
        // The cash counter is likewise started for a result, this time from the count screen.
        CashCounterActivity screen = JobRun.open(CashCounterActivity.class, shadowOf(count).getNextStartedActivityForResult().intent);
        tap(screen, "8");
        tap(screen, "Del");
        tap(screen, "7");
        tap(screen, "Enter");
        tap(screen, "2");
        tap(screen, "Enter");
        JobRun.screenshot(screen, "print-cash-counter");
        tap(screen, "Print");
        String printed = awaitPrinted(register);
        // The first coin is selected; Enter moves down the coins column.
        assertPrinted(printed, "Cash Count", "Register: 100 (Register 1)", "Morgan L.", "Pennies x 7 $0.07",
                "Nickels x 2 $0.10", "Dimes x 0 $0.00", "$100 bills x 0 $0.00", "Total $0.17");
        // Waits for the progress to close so the test ends with no print work still shown.
        JobRun.await("the progress closes", () -> !JobRun.shown(screen).contains("Printing"));
    }
}
