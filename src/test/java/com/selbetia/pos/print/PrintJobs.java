/*
 * Base class for the print-job tests. Before each test it loads print-jobs.json, adds two
 * StandInPrinters printers and signs in; after each test it stops the run and then clears the
 * printers. Subclasses drive screens with tap and tapTile, which find views by their visible text,
 * read the output back with awaitPrinted and check it with assertPrinted. openBatch, cashSale and
 * sale build the usual state, an open batch with one completed sale in it, so openBatch has to run
 * before a sale is built.
 */
package com.selbetia.pos.print;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Rect;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.epson.eposprint.StandInPrinters;
import com.selbetia.pos.JobRun;
import com.selbetia.pos.library.cache.store.ProductCache;
import com.selbetia.pos.library.domainobjects.Cart;
import com.selbetia.pos.library.domainobjects.CartItem;
import com.selbetia.pos.library.domainobjects.CartTotalsTest;
import com.selbetia.pos.library.constants.enums.TransactionRecordStatus;
import com.selbetia.pos.library.webservices.enums.TransactionStatusType;
import com.selbetia.pos.library.webservices.transferobjects.ProductResponseDto;
import com.selbetia.pos.receipt.AppSettings;
import com.selbetia.pos.receipt.BatchManager;
import com.selbetia.pos.receipt.FlavorUtils;
import com.selbetia.pos.receipt.PrimaryCartManager;
import com.selbetia.pos.receipt.ReceiptBuilderTest;
import com.selbetia.pos.receipt.UserHelper;
import com.selbetia.pos.ui.activity.CheckoutReceiptActivity;
import com.selbetia.pos.ui.activity.LaunchActivity;
import com.selbetia.pos.ui.activity.ManagementMainActivity;
import com.selbetia.pos.ui.activity.OpenBatchActivity;
import com.selbetia.pos.ui.activity.RegisterMainActivity;
import com.tmobile.pospro.R;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.util.Collections;

/**
 * What the print job tests share: each printed document is printed from the screen that prints it and read back from
 * the Epson stand-in, the register printer (TM-T20II with drawer, "localhost") or the Kitchen station's printer of
 * print-jobs.json (pro-timeclock-printer.json with the Print receipt type, a Kitchen station with its printer, and
 * Coffee and Muffin sent to it). Each test class has one test: the app's databases live as long as the JVM.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
public abstract class PrintJobs {

    /**
     * The job-data run; its app supplies the context for carts, the product cache and intents.
     */
    protected JobRun run;
    /**
     * Register printer at "localhost"; every receipt and report test reads from it.
     */
    protected StandInPrinters.Printer register;
    /**
     * Printer at "kitchen", for the Kitchen station of print-jobs.json.
     */
    protected StandInPrinters.Printer kitchen;
    /**
     * The screen shown after sign-in; tiles are tapped on it and the activities it starts are read
     * from it.
     */
    protected LaunchActivity home;

    @Before
    public void signIn() throws Exception {
        run = new JobRun("src/test/resources/jobdata/print-jobs.json");
        // Printers are added before sign-in, so they already exist when the signed-in app starts.
        register = StandInPrinters.add(StandInPrinters.TCP, "localhost");
        kitchen = StandInPrinters.add(StandInPrinters.TCP, "kitchen");
        home = run.signIn("print");
    }

    @After
    public void stop() {
        run.stop();
        // Cleared after the run stops, so the next test starts with no printers.
        StandInPrinters.clear();
    }

    /** Taps the view showing the text (or the nearest tappable view around it). */
    protected static void tap(FragmentActivity screen, String text) {
        // Searches from the activity's decor view, so views in a dialog's own window are not
        // found.
        View view = find(screen.getWindow().getDecorView(), text);
        assertNotNull("no \"" + text + "\" in " + JobRun.shown(screen), view);
        // Walks up from the text view to the first clickable ancestor; if it reaches a
        // RecyclerView item first, it looks down inside that item for a view with a click listener
        // instead.
        while (!view.isClickable()) {
            if (view.getParent() instanceof RecyclerView) {
                view = clickable(view);
                break;
            }
            view = (View) view.getParent();
        }
        JobRun.click(view);
    }

    /** The tappable view inside a list item. */
    private static View clickable(View view) {
        // Depth-first: the item itself first, then its children in order; the result is null if
        // nothing has a listener.
        if (view.hasOnClickListeners()) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = clickable(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static View find(View view, String text) {
        // Only what is on the screen: not the pages of a pager scrolled away.
        if (view instanceof TextView && view.isShown() && view.getGlobalVisibleRect(new Rect())
                && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        // Children are searched in layout order, so when the same text appears twice the first one
        // found wins.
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

    /** Waits until the printer has finished a job (fed and cut) and returns all it printed. */
    protected static String awaitPrinted(StandInPrinters.Printer printer) throws InterruptedException {
        // Returns once any cut is counted, which suits a printer's first job; later jobs need
        // their own cut count, as BatchReportsPrintTest keeps.
        JobRun.await(printer.deviceName + " prints a job", () -> printer.count("CUT") > 0);
        // All text printed since the printer was added, not only the last job.
        return printer.getPrintedText();
    }

    /** Each line is found in the printed text, its columns' padding read as one space. */
    protected static void assertPrinted(String printed, String... lines) {
        // Runs of spaces collapse to one, so "Total      8.91" reads as "Total 8.91"; newlines
        // stay, so an expected string may end in "\n".
        String text = printed.replaceAll(" +", " ");
        for (String line : lines) {
            // Each string is checked on its own as a substring; the order in which the strings
            // appear in the print is not checked.
            assertTrue("no \"" + line + "\" in\n" + printed, text.contains(line));
        }
    }

    /** A tile of the home screen's button grid. */
    protected void tapTile(String label) {
        RecyclerView grid = home.findViewById(R.id.grid_launch_buttons);
        for (int i = 0; i < grid.getChildCount(); i++) {
            // A tile matches if any visible text inside it equals the label; the click then goes
            // to the tile's container view.
            if (find(grid.getChildAt(i), label) != null) {
                JobRun.click(grid.getChildAt(i).findViewById(R.id.container));
                return;
            }
        }
        // Only grid children that are currently attached are searched, so a tile scrolled out of
        // view is reported as missing.
        throw new AssertionError("no " + label + " tile");
    }

    /** Home → Orders: the batch opens with the starting cash the user keys in. */
    protected void openBatch(String startingCash) throws Exception {
        tapTile("Orders");
        // Home starts the batch screen for a result, and that entry is kept so the result can be
        // handed back.
        ShadowActivity.IntentForResult toBatch = shadowOf(home).getNextStartedActivityForResult();
        OpenBatchActivity batch = JobRun.open(OpenBatchActivity.class, toBatch.intent);
        ((TextView) batch.findViewById(R.id.starting_cash)).setText(startingCash);
        JobRun.click(batch.findViewById(R.id.btn_open_batch));
        // Home receives the batch screen's result code and intent by hand, since the batch
        // activity was opened directly.
        shadowOf(home).receiveResult(toBatch.intent, shadowOf(batch).getResultCode(), shadowOf(batch).getResultIntent());
        // Clears the rest of home's started activities, so later reads see only what starts after
        // this point.
        shadowOf(home).clearNextStartedActivities();
    }

    /** Home → Orders, with the batch open: the register. */
    protected RegisterMainActivity openRegister() throws Exception {
        tapTile("Orders");
        // awaitStart waits until home starts the register activity, and the register is then
        // opened from that intent.
        return JobRun.open(RegisterMainActivity.class, JobRun.awaitStart(home, RegisterMainActivity.class));
    }

    protected ManagementMainActivity management() throws Exception {
        tapTile("Management");
        ManagementMainActivity management = JobRun.open(ManagementMainActivity.class, shadowOf(home).getNextStartedActivity());
        // The text "payments to finalize" appears once the batch report has loaded.
        JobRun.await("the batch report loads", () -> JobRun.shown(management).contains("payments to finalize"));
        return management;
    }

    /**
     * A paid sale of the data file's Coffee (2 x 2.50) and Muffin (3.25), both sent to the Kitchen station, at 8% tax,
     * 8.91, paid with 10.00 cash, as the register and checkout keep it in the current batch.
     */
    protected Cart cashSale() {
        // Totals work out as 2 × 2.50 + 3.25 = 8.25, plus 8% tax of 0.66, giving 8.91.
        Cart cart = sale();
        // Pays 8.91 with 10.00 in cash.
        ReceiptBuilderTest.payCash(cart, "8.91", "10.00", -1);
        // The item count is set from PrimaryCartManager's sum over the cart objects before
        // completing.
        cart.setItemCountWithQty(PrimaryCartManager.sumAbsoluteItemTotals(cart.getCartObjects()));
        // Completed with the status ReadyToUpload, so it stays in the current batch like a sale
        // finished at checkout.
        cart.completeTransaction(1, TransactionStatusType.Completed, TransactionRecordStatus.ReadyToUpload);
        return cart;
    }

    /** The sale's items, not yet paid. */
    protected Cart sale() {
        // Takes the register, current batch number and signed-in user from app state at the time
        // of the call, so the batch must already be open.
        Cart cart = new Cart(run.app, FlavorUtils.getCartBehavior(), AppSettings.getRegisterId(), AppSettings.getRegisterName(),
                BatchManager.getCurrentBatchNumber(), "Dine In", null, null, UserHelper.getUserId(), UserHelper.getDisplayName(),
                PrimaryCartManager.buildTransactionPrefs());
        // Product 1 at quantity 2 and product 3 at quantity 1, each with a single 8% tax.
        cart.addItem(product(1, "2"), Collections.singletonList(CartTotalsTest.tax(1, "0.08")));
        cart.addItem(product(3, "1"), Collections.singletonList(CartTotalsTest.tax(1, "0.08")));
        return cart;
    }

    /** A cart line of the synced product, sent to the product's print station. */
    private CartItem product(int id, String quantity) {
        // Read from the synced product cache, so name, price and station all come from the data
        // file.
        ProductResponseDto product = new ProductCache(run.app).getProductById(id);
        CartItem item = CartTotalsTest.item(product.getProductName(), product.getUnitPrice().toPlainString(), quantity);
        item.setInventoryId(id);
        // The product's station is what sends the line to the Kitchen station.
        item.setPrintStationId(product.getStationId());
        return item;
    }

    /** The receipt screen as CheckoutBaseActivity starts it after a paid sale. */
    protected CheckoutReceiptActivity receiptScreen(String extra, long transactionNumber) {
        Intent intent = new Intent(run.app, CheckoutReceiptActivity.class);
        intent.putExtra(extra, transactionNumber);
        // Together with the next extra, marks the sale as not split and with no balance remaining.
        intent.putExtra("checkout_current_split_balance_pass", -1);
        intent.putExtra("checkout_is_split_balance_remaining", false);
        return JobRun.open(CheckoutReceiptActivity.class, intent);
    }
}
