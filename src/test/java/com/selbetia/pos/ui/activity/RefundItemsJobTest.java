package com.selbetia.pos.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.selbetia.pos.JobRun;
import com.selbetia.pos.ui.dialog.QuantityDialogFragment;
import com.selbetia.pos.library.domainobjects.Cart;
import com.selbetia.pos.receipt.PrimaryCartManager;
import com.tmobile.pospro.R;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/**
 * A cash sale, found on the register's Completed page, refunded by items: RefundItemsMainActivity with its
 * quantity dialog, RefundItemsTenderActivity, the refund receipt, the upload to the back-end stand-in; and an item of
 * a tipped card sale refunded at the gateway as order amount, without the tip.
 */
public class RefundItemsJobTest extends RegisterOrderJobRun {

    @Test
    public void aCashSaleIsRefundedByItemsAndItsReceiptShows() throws Exception {
        RegisterMainActivity register = registerWithCoffeeAndMuffin();
        // The muffin row opens its quantity: one more muffin, Done.
        ListView cartRows = register.findViewById(R.id.receipt_list);
        // Row 1 is the muffin, which follows the coffee in row 0; the click opens its detail in
        // the register's detail container.
        cartRows.performItemClick(cartRows.getChildAt(1), 1, 1);
        JobRun.idle();
        View muffinDetail = register.findViewById(R.id.register_detail_container);
        JobRun.click(muffinDetail.findViewById(R.id.btn_increment));
        JobRun.click(muffinDetail.findViewById(R.id.btn_done));
        // After the increment and Done, the cart's second item has a quantity of 2.
        assertEquals(2, PrimaryCartManager.getPrimaryCart().getItems().get(1).getCartItem().getQuantity().intValue());
        long sale = checkoutSale(register, false);
        Intent toItems = refundStartedFromCompleted(register, sale, R.id.btn_refund_items, RefundItemsMainActivity.class);
        RefundItemsMainActivity items = JobRun.open(RefundItemsMainActivity.class, toItems);
        ListView list = items.findViewById(R.id.items_list);
        JobRun.await("the sale's items listed", () -> list.getAdapter() != null);
        JobRun.screenshot(items, "refund-items-1-items");

        // Calculate with nothing picked is refused; then one of the two muffins is picked in the quantity dialog.
        JobRun.click(items.findViewById(R.id.btn_calculate_refund));
        assertEquals(items.getString(R.string.refund_items_select_item), ShadowToast.getTextOfLatestToast());
        // The row at position 2 is the muffin's, as the picked amount checked below confirms.
        list.performItemClick(list.getChildAt(2), 2, 2);
        JobRun.idle();
        QuantityDialogFragment quantity = (QuantityDialogFragment) items.getSupportFragmentManager().findFragmentByTag(QuantityDialogFragment.TAG);
        View dialog = quantity.getDialog().getWindow().getDecorView();
        // The dialog starts at the sale's 2 muffins, and one decrement leaves 1.
        JobRun.click(dialog.findViewById(R.id.btn_decrement));
        assertEquals("1", ((TextView) dialog.findViewById(R.id.quantity)).getText().toString());
        GiftCardManagementJobTest.screenshot(quantity, "refund-items-2a-quantity");
        JobRun.click(dialog.findViewById(R.id.btn_continue));
        // The first row of the selected list shows the amount of the one picked muffin.
        assertEquals("the picked muffin's amount", "$3.25", ((TextView) ((ListView) items.findViewById(R.id.selected_items_list))
                .getChildAt(0).findViewById(R.id.item_amount)).getText().toString());
        JobRun.screenshot(items, "refund-items-2-picked");
        // The tap that was refused just above started the 4-second window, so the clock is moved
        // past it before Calculate is tapped again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4)); // the button takes one tap in 4 seconds
        JobRun.click(items.findViewById(R.id.btn_calculate_refund));
        Intent toTender = JobRun.awaitStart(items, RefundItemsTenderActivity.class);
        RefundItemsTenderActivity tender = JobRun.open(RefundItemsTenderActivity.class, toTender);
        JobRun.screenshot(tender, "refund-items-3-tender");
        JobRun.click(tender.findViewById(R.id.btn_refund));
        JobRun.await("the refund is done", tender::isFinishing);
        // The tender screen must finish with RESULT_OK before its result goes to the items screen,
        // whose own result then goes to the register.
        assertEquals(Activity.RESULT_OK, shadowOf(tender).getResultCode());
        shadowOf(items).receiveResult(toTender, Activity.RESULT_OK, shadowOf(tender).getResultIntent());
        shadowOf(register).receiveResult(toItems, shadowOf(items).getResultCode(), shadowOf(items).getResultIntent());

        Intent toReceipt = JobRun.awaitStart(register, CheckoutReceiptActivity.class);
        // The register's receipt intent carries the new refund's transaction number, which is used
        // for the cart and upload checks.
        long refundNumber = toReceipt.getLongExtra("refund_transaction_number", -1L);
        CheckoutReceiptActivity receipt = JobRun.open(CheckoutReceiptActivity.class, toReceipt);
        JobRun.screenshot(receipt, "refund-items-4-receipt");
        Cart refund = PrimaryCartManager.loadCart(refundNumber);
        assertEquals("Refund", refund.getTransactionType().name());
        assertEquals(1, refund.getItems().size());
        assertEquals("Muffin", refund.getItems().get(0).getCartItem().getTitle());
        // The refund holds only the muffin, and its total is negative.
        assertEquals("-3.41", refund.getGrandTotal().toPlainString());
        // The original sale is marked as partly refunded, because two of its items were not
        // refunded.
        assertEquals("PartiallyRefunded", PrimaryCartManager.loadCart(sale).getTransactionStatusType().name());
        // The receipt shows the refunded total in parentheses.
        assertTrue(JobRun.shown(receipt).contains("($3.41)"));
        tap(receipt, "Complete Refund");
        // Complete Refund returns the same refund transaction number in its result.
        assertEquals(refundNumber, shadowOf(receipt).getResultIntent().getLongExtra("refund_transaction_number", -1L));
        JobRun.await("the refund uploaded", () -> run.backend.getKept("v3/transaction/" + refundNumber + "/getbynumber").size() > 0);

        // A tipped card sale of a coffee and a muffin, its muffin refunded: the muffin's $3.41 goes to the gateway as
        // order amount; the tip stays on the sale.
        tap(register, register.getString(R.string.main_navigation_open));
        tap(register, register.getString(R.string.main_navigation_current));
        tap(register, "Hot drinks");
        tap(register, "Coffee");
        tap(register, "Bakery");
        tap(register, "Muffin");
        JobRun.await("coffee and muffin in the cart", () -> PrimaryCartManager.getPrimaryCart().getItems().size() == 2);
        // true makes checkoutSale pay by keyed card and return the card sale's number.
        long card = checkoutSale(register, true);
        Intent toCardItems = refundStartedFromCompleted(register, card, R.id.btn_refund_items, RefundItemsMainActivity.class);
        RefundItemsMainActivity cardItems = JobRun.open(RefundItemsMainActivity.class, toCardItems);
        ListView cardList = cardItems.findViewById(R.id.items_list);
        JobRun.await("the card sale's items listed", () -> cardList.getAdapter() != null);
        cardList.performItemClick(cardList.getChildAt(2), 2, 2);
        // The clock is moved 4 seconds again, so this first Calculate tap is not swallowed by the
        // button's window.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        JobRun.click(cardItems.findViewById(R.id.btn_calculate_refund));
        Intent toCardTender = JobRun.awaitStart(cardItems, RefundItemsTenderActivity.class);
        RefundItemsTenderActivity cardTender = JobRun.open(RefundItemsTenderActivity.class, toCardTender);
        JobRun.click(cardTender.findViewById(R.id.btn_refund));
        JobRun.await("the card refund is done", cardTender::isFinishing);
        // Reads the first request kept at the gateway refund path.
        JsonObject sent = run.backend.getKept("v3/gateway/refund").get(0).getAsJsonObject();
        assertEquals(3.41, sent.get("OrderAmount").getAsDouble(), 0.001);
        // A missing TipAmount counts as 0, so the check holds whether the request leaves the tip
        // out or sends zero.
        assertEquals(0, sent.has("TipAmount") ? sent.get("TipAmount").getAsDouble() : 0, 0.001);
        // The total equals the order amount, so only the muffin's $3.41 is refunded at the
        // gateway.
        assertEquals(3.41, sent.get("TotalAmount").getAsDouble(), 0.001);
        shadowOf(cardItems).receiveResult(toCardTender, Activity.RESULT_OK, shadowOf(cardTender).getResultIntent());
        // The register gets the result and then starts the card refund's receipt, which is opened
        // and captured.
        shadowOf(register).receiveResult(toCardItems, shadowOf(cardItems).getResultCode(), shadowOf(cardItems).getResultIntent());
        JobRun.screenshot(JobRun.open(CheckoutReceiptActivity.class, JobRun.awaitStart(register, CheckoutReceiptActivity.class)), "refund-items-5-card-receipt");
    }
}
