/*
 * Completes a cash sale, finds it on the register's Completed page by transaction number, refunds
 * its muffin by items and prints the refund receipt. Each screen is opened from the intent its
 * parent started. Results are handed back by hand, tender to items and then items to register,
 * before the register starts the receipt screen. The refund is the muffin's share: 3.25 plus 8%
 * tax of 0.26 makes 3.51, printed in parentheses.
 */
package com.selbetia.pos.print;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.widget.ListView;
import android.widget.TextView;

import com.selbetia.pos.JobRun;
import com.selbetia.pos.library.domainobjects.Cart;
import com.selbetia.pos.ui.activity.CheckoutReceiptActivity;
import com.selbetia.pos.ui.activity.RefundItemsMainActivity;
import com.selbetia.pos.ui.activity.RefundItemsTenderActivity;
import com.selbetia.pos.ui.activity.RegisterMainActivity;
import com.selbetia.pos.ui.fragment.CompletedOrdersFragment;
import com.tmobile.pospro.R;

import org.junit.Test;

import java.time.Duration;

/**
 * The refund receipt: the sale found on the register's Completed page, its muffin refunded by items (Refund Items,
 * the refund's tender screen), then Print on the receipt screen the register opens for the refund.
 */
public class RefundReceiptPrintTest extends PrintJobs {

    @Test
    public void refundReceiptPrintsTheRefundedItemsAndTender() throws Exception {
        openBatch("150.00");
        Cart sale = cashSale();
        RegisterMainActivity screen = openRegister();
        ((ViewPager) screen.findViewById(R.id.view_pager)).setCurrentItem(2, false); // the Completed page
        JobRun.idle();
        tap(screen, "Search");
        // The search field and button belong to the CompletedOrdersFragment, which is found among
        // the register's fragments.
        for (Fragment fragment : screen.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof CompletedOrdersFragment) {
                ((TextView) fragment.getView().findViewById(R.id.search_items)).setText(String.valueOf(sale.getTransactionNumber()));
                JobRun.click(fragment.getView().findViewById(R.id.btn_search_for_order));
            }
        }
        // Taps the found sale's row by its total.
        tap(screen, "$8.91");
        JobRun.await("the sale's refund buttons", () -> screen.findViewById(R.id.btn_refund_items).isShown());
        JobRun.click(screen.findViewById(R.id.btn_refund_items));
        Intent toItems = JobRun.awaitStart(screen, RefundItemsMainActivity.class);
        RefundItemsMainActivity items = JobRun.open(RefundItemsMainActivity.class, toItems);
        ListView list = items.findViewById(R.id.items_list);
        JobRun.await("the sale's items listed", () -> list.getAdapter() != null);
        // Selects the row at position 2; the receipt expects only the muffin refunded, so that row
        // must be the muffin's.
        list.performItemClick(list.getChildAt(2), 2, 2);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4)); // the button takes one tap in 4 seconds
        JobRun.click(items.findViewById(R.id.btn_calculate_refund));
        Intent toTender = JobRun.awaitStart(items, RefundItemsTenderActivity.class);
        RefundItemsTenderActivity tender = JobRun.open(RefundItemsTenderActivity.class, toTender);
        JobRun.click(tender.findViewById(R.id.btn_refund));
        // The tender screen finishes once the refund is done, and its result is read only after
        // that.
        JobRun.await("the refund is done", tender::isFinishing);
        // Results go back innermost first: tender to items, then items to the register.
        shadowOf(items).receiveResult(toTender, shadowOf(tender).getResultCode(), shadowOf(tender).getResultIntent());
        shadowOf(screen).receiveResult(toItems, shadowOf(items).getResultCode(), shadowOf(items).getResultIntent());

        Intent toReceipt = JobRun.awaitStart(screen, CheckoutReceiptActivity.class);
        CheckoutReceiptActivity receipt = JobRun.open(CheckoutReceiptActivity.class, toReceipt);
        JobRun.screenshot(receipt, "print-refund-receipt");
        tap(receipt, "Print");
        String printed = awaitPrinted(register);
        // The refund number is read from the extra the register set on the receipt intent; -1 is
        // only the default when that extra is absent.
        assertPrinted(printed, "REFUND RECEIPT", "Item Count 1", "Refund # " + toReceipt.getLongExtra("refund_transaction_number", -1L),
                "Transaction # " + sale.getTransactionNumber(), "Muffin (3.25)T", "Subtotal (3.25)", "Tax Total (0.26)", "Total (3.51)",
                "Cash (3.51)");
    }
}
