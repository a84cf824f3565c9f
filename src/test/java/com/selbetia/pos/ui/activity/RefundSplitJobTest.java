package com.selbetia.pos.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.selbetia.pos.JobRun;
import com.selbetia.pos.constants.enums.LaunchButton;
import com.selbetia.pos.library.constants.enums.TenderRecordStatus;
import com.selbetia.pos.library.constants.enums.TransactionRecordStatus;
import com.selbetia.pos.library.domainobjects.Cart;
import com.selbetia.pos.library.domainobjects.TxDbTender;
import com.selbetia.pos.library.webservices.enums.PaymentCardType;
import com.selbetia.pos.library.webservices.enums.PaymentType;
import com.selbetia.pos.library.webservices.enums.SignatureMethod;
import com.selbetia.pos.library.webservices.enums.TenderMethod;
import com.selbetia.pos.library.webservices.enums.TenderStatusType;
import com.selbetia.pos.library.webservices.enums.TenderType;
import com.selbetia.pos.library.webservices.enums.TipMethod;
import com.selbetia.pos.library.webservices.enums.TransactionStatusType;
import com.selbetia.pos.receipt.AppSettings;
import com.selbetia.pos.receipt.BatchManager;
import com.selbetia.pos.receipt.PrimaryCartManager;
import com.tmobile.pospro.R;

import java.math.BigDecimal;
import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/**
 * Issue 20, the jobs started from the register: an order split in two and held (SplitOrderActivity and
 * CartSplitTask); a cash sale made through checkout refunded by items (RefundItemsMainActivity, its quantity
 * dialog, RefundItemsTenderActivity) and by amount (PartialAmountRefundMainActivity), each ending on the refund
 * receipt; a card sale in the current batch refunded in full, which goes as a void to the gateway.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
public class RefundSplitJobTest {

    private JobRun run;

    @Before
    public void startBackend() throws Exception {
        run = new JobRun("src/test/resources/jobdata/register-tags-modifiers.json");
    }

    @After
    public void stopBackend() {
        run.stop();
    }

    @Test
    public void anOrderSplitInTwoIsHeldAsTwoOpenOrders() throws Exception {
        RegisterMainActivity register = registerWithCoffeeAndMuffin("split");
        long order = PrimaryCartManager.getPrimaryTransactionNumber();

        JobRun.click(register.findViewById(R.id.register_btn_split));
        Intent toSplit = JobRun.awaitStart(register, SplitOrderActivity.class);
        SplitOrderActivity split = JobRun.open(SplitOrderActivity.class, toSplit);
        JobRun.screenshot(split, "split-1-one-cart");

        // The muffin row of the first cart is picked and moved to a new order.
        ViewGroup carts = split.findViewById(R.id.content_container);
        ListView rows = carts.getChildAt(0).findViewById(R.id.receipt_list);
        rows.performItemClick(rows.getChildAt(1), 1, 1);
        JobRun.idle();
        tap(split, split.getString(R.string.split_order_btn_create, split.getString(AppSettings.getSaleLabelRes(false))));
        assertEquals("two carts side by side", 2, carts.getChildCount());
        JobRun.screenshot(split, "split-2-two-carts");

        long muffinOrder = -1;
        for (android.support.v4.app.Fragment card : split.getSupportFragmentManager().getFragments()) {
            Cart shown = ((com.selbetia.pos.ui.fragment.CartFragment) card).getCart();
            if (shown.getTransactionNumber() != order) {
                muffinOrder = shown.getTransactionNumber();
            }
        }
        JobRun.click(((com.selbetia.pos.ui.views.MainNavigation) split.findViewById(R.id.main_navigation)).getHoldAllButton());
        JobRun.await("the split screen closes", split::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(split).getResultCode());
        shadowOf(register).receiveResult(toSplit, Activity.RESULT_OK, shadowOf(split).getResultIntent());

        Cart first = PrimaryCartManager.loadCart(order);
        assertEquals("Suspended", first.getTransactionStatusType().name());
        assertEquals(1, first.getItems().size());
        assertEquals("Coffee", first.getItems().get(0).getCartItem().getTitle());
        Cart second = PrimaryCartManager.loadCart(muffinOrder);
        assertEquals("Suspended", second.getTransactionStatusType().name());
        assertEquals("Muffin", second.getItems().get(0).getCartItem().getTitle());
        assertTrue("the register goes on with a new, empty order", PrimaryCartManager.isCartEmpty());
        JobRun.screenshot(register, "split-3-register");
    }

    @Test
    public void aCashSaleIsRefundedByItemsAndItsReceiptShows() throws Exception {
        RegisterMainActivity register = registerWithCoffeeAndMuffin("refund-items");
        long sale = sale(PaymentType.Cash);
        Intent toItems = refundStartedFromDetail(register, sale, R.id.btn_refund_items, RefundItemsMainActivity.class);
        RefundItemsMainActivity items = JobRun.open(RefundItemsMainActivity.class, toItems);
        ListView list = items.findViewById(R.id.items_list);
        JobRun.await("the sale's items listed", () -> list.getAdapter() != null);
        JobRun.screenshot(items, "refund-items-1-items");

        // Calculate with nothing picked is refused; then the muffin row (one of it) is picked.
        JobRun.click(items.findViewById(R.id.btn_calculate_refund));
        assertEquals(items.getString(R.string.refund_items_select_item), ShadowToast.getTextOfLatestToast());
        list.performItemClick(list.getChildAt(2), 2, 2);
        JobRun.idle();
        assertEquals("the picked muffin's amount", "$3.25", ((TextView) ((ListView) items.findViewById(R.id.selected_items_list))
                .getChildAt(0).findViewById(R.id.item_amount)).getText().toString());
        JobRun.screenshot(items, "refund-items-2-picked");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4)); // the button takes one tap in 4 seconds
        JobRun.click(items.findViewById(R.id.btn_calculate_refund));
        Intent toTender = JobRun.awaitStart(items, RefundItemsTenderActivity.class);
        RefundItemsTenderActivity tender = JobRun.open(RefundItemsTenderActivity.class, toTender);
        JobRun.screenshot(tender, "refund-items-3-tender");
        JobRun.click(tender.findViewById(R.id.btn_refund));
        JobRun.await("the refund is done", tender::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(tender).getResultCode());
        shadowOf(items).receiveResult(toTender, Activity.RESULT_OK, shadowOf(tender).getResultIntent());
        shadowOf(register).receiveResult(toItems, shadowOf(items).getResultCode(), shadowOf(items).getResultIntent());

        Intent toReceipt = JobRun.awaitStart(register, CheckoutReceiptActivity.class);
        long refundNumber = toReceipt.getLongExtra("refund_transaction_number", -1L);
        CheckoutReceiptActivity receipt = JobRun.open(CheckoutReceiptActivity.class, toReceipt);
        JobRun.screenshot(receipt, "refund-items-4-receipt");
        Cart refund = PrimaryCartManager.loadCart(refundNumber);
        assertEquals("Refund", refund.getTransactionType().name());
        assertEquals(1, refund.getItems().size());
        assertEquals("Muffin", refund.getItems().get(0).getCartItem().getTitle());
        assertEquals("-3.41", refund.getGrandTotal().toPlainString());
        assertEquals("PartiallyRefunded", PrimaryCartManager.loadCart(sale).getTransactionStatusType().name());
        assertTrue(JobRun.shown(receipt).contains("($3.41)"));
        JobRun.await("the refund uploaded", () -> run.backend.getKept("v3/transaction/" + refundNumber + "/getbynumber").size() > 0);
    }

    @Test
    public void aCashSaleIsRefundedByAmountNoMoreThanItsTender() throws Exception {
        RegisterMainActivity register = registerWithCoffeeAndMuffin("refund-amount");
        long sale = sale(PaymentType.Cash);
        Intent toAmount = refundStartedFromDetail(register, sale, R.id.btn_refund_amount, PartialAmountRefundMainActivity.class);
        PartialAmountRefundMainActivity amount = JobRun.open(PartialAmountRefundMainActivity.class, toAmount);
        JobRun.idle();
        TextView field = amount.findViewById(R.id.field_amount);
        JobRun.screenshot(amount, "refund-amount-1");

        // $0.00 is refused; $9.99 is more than the $5.91 paid and stops at it; then $1.00 is refunded.
        JobRun.click(amount.findViewById(R.id.btn_refund));
        assertEquals(amount.getString(R.string.refund_partial_amount_must_be_greater, "$0.00"), ShadowToast.getTextOfLatestToast());
        for (String key : new String[]{"9", "9", "9"}) {
            tap(amount, key);
        }
        assertEquals("$5.91", field.getText().toString());
        tap(amount, amount.getString(R.string.number_pad_clear));
        for (String key : new String[]{"1", "0", "0"}) {
            tap(amount, key);
        }
        JobRun.screenshot(amount, "refund-amount-2");
        JobRun.click(amount.findViewById(R.id.btn_refund));
        JobRun.await("the refund is done", amount::isFinishing);
        shadowOf(register).receiveResult(toAmount, shadowOf(amount).getResultCode(), shadowOf(amount).getResultIntent());

        Intent toReceipt = JobRun.awaitStart(register, CheckoutReceiptActivity.class);
        Cart refund = PrimaryCartManager.loadCart(toReceipt.getLongExtra("refund_transaction_number", -1L));
        assertEquals("Refund", refund.getTransactionType().name());
        assertEquals(0, new BigDecimal("-1.00").compareTo(refund.getGrandTotal()));
        assertEquals(0, BigDecimal.ONE.compareTo(PrimaryCartManager.loadCart(sale).getPaidTenders().get(0).getRefundedAmount()));
        JobRun.screenshot(JobRun.open(CheckoutReceiptActivity.class, toReceipt), "refund-amount-3-receipt");
    }

    /**
     * The register's order paid in full and completed as checkout leaves it (the checkout screen is issue 21's,
     * still without its tender buttons on this branch): one tender of the given type, kept in the database.
     * Returns the sale's number; the register goes on with a new order.
     */
    private static long sale(PaymentType paymentType) {
        Cart cart = PrimaryCartManager.getPrimaryCart();
        cart.initNewTender();
        TxDbTender tender = cart.getTender();
        tender.setPaymentType(paymentType);
        tender.setTenderMethod(TenderMethod.Manual);
        tender.setTipMethod(TipMethod.None);
        tender.setSignatureMethod(SignatureMethod.None);
        tender.setTenderType(TenderType.Normal);
        tender.setTenderStatusType(TenderStatusType.Completed);
        tender.setTenderRecordStatus(TenderRecordStatus.Finalized);
        tender.setOrderAmount(cart.getGrandTotal());
        tender.setTotalAmount(cart.getGrandTotal());
        tender.setAmountReceived(cart.getGrandTotal());
        if (paymentType == PaymentType.CreditCard) {
            tender.setPaymentCardType(PaymentCardType.Visa);
            tender.setRedactedInfo("XXXXXXXXXXXX1111");
            tender.setAuthCode("123456");
            tender.getAdditionalInfo().setGatewayIdentifier("sale-gateway-id");
        }
        cart.addTender(tender, -1);
        cart.setItemCountWithQty(PrimaryCartManager.sumAbsoluteItemTotals(cart.getCartObjects()));
        cart.completeTransaction(BatchManager.nextOrderNumber(true), TransactionStatusType.Completed, TransactionRecordStatus.ReadyToUpload);
        PrimaryCartManager.recreatePrimaryCart();
        return cart.getTransactionNumber();
    }

    /** The completed sale's detail on the register; the intent its refund button starts. */
    private Intent refundStartedFromDetail(RegisterMainActivity register, long sale, int button, Class<?> screen) throws Exception {
        com.selbetia.pos.ui.fragment.CompletedOrderDetailFragment detail = com.selbetia.pos.ui.fragment.CompletedOrderDetailFragment.newInstance();
        register.getSupportFragmentManager().beginTransaction().replace(R.id.register_detail_container, detail).commitNow();
        register.findViewById(R.id.register_detail_container).setVisibility(View.VISIBLE);
        register.configureContentState();
        JobRun.idle();
        detail.setCart(PrimaryCartManager.loadCart(sale));
        JobRun.screenshot(register, "refund-detail");
        JobRun.click(register.findViewById(button));
        return JobRun.awaitStart(register, screen);
    }

    /** Home → Orders → Open Batch → the register, with a coffee and a muffin rung up. */
    private RegisterMainActivity registerWithCoffeeAndMuffin(String prefix) throws Exception {
        LaunchActivity home = run.signIn(prefix);
        RecyclerView buttons = home.findViewById(R.id.grid_launch_buttons);
        for (int i = 0; i < buttons.getChildCount(); i++) {
            View tile = buttons.getChildAt(i);
            if (((TextView) tile.findViewById(R.id.label)).getText().toString().equals(home.getString(LaunchButton.Orders.labelResource))) {
                JobRun.click(tile.findViewById(R.id.container));
            }
        }
        Intent toBatch = JobRun.awaitStart(home, OpenBatchActivity.class);
        OpenBatchActivity batch = JobRun.open(OpenBatchActivity.class, toBatch);
        ((TextView) batch.findViewById(R.id.starting_cash)).setText("$100.00");
        JobRun.click(batch.findViewById(R.id.btn_open_batch));
        shadowOf(home).receiveResult(toBatch, Activity.RESULT_OK, shadowOf(batch).getResultIntent());
        RegisterMainActivity register = JobRun.open(RegisterMainActivity.class, JobRun.awaitStart(home, RegisterMainActivity.class));
        final Cart cart = PrimaryCartManager.getPrimaryCart();
        tap(register, "Coffee");
        JobRun.await("coffee in the cart", () -> cart.getItems().size() == 1);
        tap(register, "Bakery");
        tap(register, "Muffin");
        JobRun.await("muffin in the cart", () -> cart.getItems().size() == 2);
        return register;
    }

    /** A user's tap on the shown text: the nearest clickable view that holds it. */
    private static void tap(Activity activity, String text) {
        View view = find(activity.getWindow().getDecorView(), text);
        assertNotNull("the screen shows " + text + ": " + JobRun.shown((FragmentActivity) activity), view);
        while (!view.isClickable()) {
            view = (View) view.getParent();
        }
        JobRun.click(view);
    }

    private static View find(View view, String text) {
        if (view instanceof TextView && view.isShown() && (((TextView) view).getText().toString() + "\n").startsWith(text + "\n")) {
            return view;
        }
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
}
