package com.selbetia.pos.receipt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.selbetia.pos.MainApplication;
import com.selbetia.pos.async.cart.BatchReportLoader;
import com.selbetia.pos.library.domainobjects.BatchReportDetailed;
import com.selbetia.pos.library.domainobjects.Cart;
import com.selbetia.pos.library.domainobjects.CartTotalsTest;
import com.selbetia.pos.library.domainobjects.TxDbTender;
import com.selbetia.pos.library.services.receipt.ReceiptElement;
import com.selbetia.pos.library.utils.UniqueNumberGenerator;
import com.selbetia.pos.library.webservices.enums.AccountType;
import com.selbetia.pos.library.webservices.enums.PaymentType;
import com.selbetia.pos.library.constants.enums.TenderRecordStatus;
import com.selbetia.pos.library.webservices.enums.SignatureMethod;
import com.selbetia.pos.library.webservices.enums.TenderMethod;
import com.selbetia.pos.library.webservices.enums.TenderStatusType;
import com.selbetia.pos.library.webservices.enums.TipMethod;
import com.selbetia.pos.library.webservices.enums.TenderType;
import com.selbetia.pos.library.constants.enums.TransactionRecordStatus;
import com.selbetia.pos.library.webservices.enums.TransactionStatusType;
import com.selbetia.pos.ui.activity.CashCounterActivity;
import com.tmobile.pospro.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

/**
 * Receipts and reports as the screens build them: the sale receipt of CheckoutReceiptActivity, the refund
 * receipt of a refund made through RefundProcessor, the batch report of ReportsFragment (from BatchReportLoader)
 * and the cash count of CashCounterActivity. Each is rendered to text, one line an element.
 */
@RunWith(RobolectricTestRunner.class)
public class ReceiptBuilderTest {

    private static final long BATCH = 5001;
    private static final int USER = 7;

    private MainApplication app;

    @Before
    public void setUp() {
        app = MainApplication.getInstance();
        // A signed-in register: its id seeds the unique transaction numbers.
        AppSettings.setRegisterId(100);
        AppSettings.setRegisterName("Register 1");
        UniqueNumberGenerator.initialize(new Date());
        // What the data sync keeps (DataSyncTask), read back by the screens through AppSettings.
        PrefHelper.setInt("account_type", AccountType.Retail.key);
        PrefHelper.setString("timezone_id", "America/Chicago");
        PrefHelper.setString("location_name", "Main Street Deli");
        PrefHelper.setString("receipt_header", "Thanks for stopping by");
        PrefHelper.setString("receipt_footer", "See you soon");
        PrefHelper.setInt("user_id", USER);
        PrefHelper.setString("username", "clerk");
        PrefHelper.setLong("batch_current_number", BATCH);
    }

    /** The builder as CheckoutReceiptActivity sets it up. */
    private ReceiptBuilder checkoutBuilder() {
        return new ReceiptBuilder(app, AppSettings.getAccountType(),
                AppSettings.getTimeZone()).setStoreName(AppSettings.getReceiptImagePath()).
                setStoreAddress(AppSettings.getLocationName()).
                setStorePhone(AppSettings.getReceiptHeader()).
                setStoreFax(AppSettings.getReceiptContactInfo()).
                setStoreEmail(AppSettings.getReceiptFooter());
    }

    /** A completed sale of two burgers and fries at 8% tax (27.00), paid with 30.00 cash, kept in the database. */
    private Cart completedCashSale() {
        Cart cart = new Cart(app, FlavorUtils.getCartBehavior(), AppSettings.getRegisterId(), AppSettings.getRegisterName(), BATCH,
                "Dine In", null, null, USER, "clerk", PrimaryCartManager.buildTransactionPrefs());
        cart.addItem(CartTotalsTest.item("Burger", "10.00", "2"), Collections.singletonList(CartTotalsTest.tax(1, "0.08")));
        cart.addItem(CartTotalsTest.item("Fries", "5.00", "1"), Collections.singletonList(CartTotalsTest.tax(1, "0.08")));
        payCash(cart, "27.00", "30.00", -1);
        // The cart screen counts the items (CartFragment).
        cart.setItemCountWithQty(PrimaryCartManager.sumAbsoluteItemTotals(cart.getCartObjects()));
        cart.completeTransaction(12, TransactionStatusType.Completed, TransactionRecordStatus.ReadyToUpload);
        return cart;
    }

    /** A paid cash tender, as the cash tender dialog completes it (also used by the print job tests). */
    public static void payCash(Cart cart, String amount, String received, int group) {
        cart.initNewTender();
        TxDbTender cash = cart.getTender();
        cash.setPaymentType(PaymentType.Cash);
        cash.setTenderMethod(TenderMethod.Manual);
        cash.setTipMethod(TipMethod.None);
        cash.setSignatureMethod(SignatureMethod.None);
        cash.setTenderType(TenderType.Normal);
        cash.setTenderStatusType(TenderStatusType.Completed);
        cash.setTenderRecordStatus(TenderRecordStatus.Finalized);
        cash.setOrderAmount(new BigDecimal(amount));
        cash.setTotalAmount(new BigDecimal(amount));
        cash.setAmountReceived(new BigDecimal(received));
        cash.setChangeAmount(new BigDecimal(received).subtract(new BigDecimal(amount)));
        cart.addTender(cash, group);
    }

    /** A full refund of the sale, as RefundBaseActivity makes it; returns the refund's number. */
    private long refund(Cart sale) {
        long refundNumber = RefundProcessor.createRefundTransaction(sale.getTransactionNumber());
        TxDbTender paid = sale.getPaidTenders().get(0);
        BigDecimal amount = paid.getTotalAmount();
        RefundProcessor.createRefundNonAuthTender(refundNumber, paid, RefundProcessor.getRefundStatus(amount, paid),
                amount, new Date(), UserHelper.getUserId());
        RefundProcessor.refundCartItems(refundNumber, sale.getTransactionNumber(), new Date(), UserHelper.getUserId());
        return refundNumber;
    }

    static String render(List<ReceiptElement> elements) {
        StringBuilder out = new StringBuilder();
        for (ReceiptElement e : elements) {
            for (String s : new String[]{e.getLeftText(), e.getText(), e.getLabel(), e.getValue(), e.getRightText()}) {
                if (s != null) {
                    out.append(s).append(' ');
                }
            }
            out.append('\n');
        }
        return out.toString();
    }

    private static void assertLines(String receipt, String... expected) {
        for (String line : expected) {
            assertTrue("no line \"" + line + "\" in\n" + receipt, receipt.contains(line + " \n"));
        }
    }

    @Test
    public void saleReceiptListsStoreItemsTaxTotalAndCashWithChange() {
        Cart sale = completedCashSale();
        String receipt = render(checkoutBuilder().buildItemizedReceipt(sale, true, -1));
        assertLines(receipt, "Main Street Deli", "Thanks for stopping by", "Sale # 12", "Item Count 3",
                "Transaction # " + sale.getTransactionNumber(), "Burger x 2 @ 10.00 20.00T", "Fries 5.00T",
                "Subtotal 25.00 ", "Tax Total 2.00 ", "Total 27.00", "Cash 30.00", "Change Due 3.00", "See you soon");
        // Dated in the store's time zone.
        SimpleDateFormat storeTime = new SimpleDateFormat("MMMM d, yyyy 'at' h:mm a");
        storeTime.setTimeZone(TimeZone.getTimeZone("America/Chicago"));
        assertLines(receipt, storeTime.format(sale.getTransactionCompletionDateTime()));
    }

    @Test
    public void refundReceiptNegatesTheSaleAndNamesBothNumbers() {
        Cart sale = completedCashSale();
        long refundNumber = refund(sale);
        // CheckoutReceiptActivity loads the refund and counts its items.
        Cart refund = PrimaryCartManager.loadCart(refundNumber);
        refund.setItemCountWithQty(PrimaryCartManager.sumAbsoluteItemTotals(refund.getCartObjects()));
        String receipt = render(checkoutBuilder().buildItemizedReceipt(refund, true, -1));
        assertLines(receipt, "REFUND RECEIPT", "Item Count 3", "Refund # " + refundNumber,
                "Transaction # " + sale.getTransactionNumber(), "Burger x -2 @ 10.00 (20.00)T",
                "Subtotal (25.00)", "Tax Total (2.00)", "Total (27.00)", "Cash (27.00)");
        assertFalse(receipt.contains("Sale #") || receipt.contains("Change Due"));
        assertEquals(TransactionStatusType.Refunded,
                PrimaryCartManager.loadCart(sale.getTransactionNumber()).getTransactionStatusType());
    }

    @Test
    public void batchReportListsTheBatchSalesAndRefundAndNetsThem() {
        PrefHelper.setInt("batch_current_local_number", 3);
        refund(completedCashSale());
        completedCashSale();
        // ReportsFragment's tender details report, from the batch's stored transactions.
        BatchReportDetailed report = new BatchReportLoader(app, BATCH).buildReport();
        ReceiptBuilder builder = new ReceiptBuilder(app, AppSettings.getAccountType(), AppSettings.getTimeZone());
        builder.setReportTitle("Tender Details");
        String text = render(builder.buildTransactionsReport(report));
        assertLines(text, "Tender Details", "Register Register 1", "Batch 3", "User clerk", "-- 27.00", "-- (27.00)", "Sales tax (8%) 2.00", "Subtotal 25.00", "Total 27.00");
        assertTrue(text.contains("\n12 Sale ") && text.contains("\n1 Refund "));
    }

    @Test
    public void cashCountReportListsEachDenominationAndTheCountedTotal() throws Exception {
        // The screen's own denominations (CashCounterViewModel), counted: seven quarters and two fives.
        CashCounterActivity.CashCounterViewModel model = new CashCounterActivity.CashCounterViewModel(app);
        Field field = CashCounterActivity.CashCounterViewModel.class.getDeclaredField("denominations");
        field.setAccessible(true);
        @SuppressWarnings("unchecked")
        List<CashCounterActivity.CashCounterDenomination> denominations = (List<CashCounterActivity.CashCounterDenomination>) field.get(model);
        denominations.get(3).setQuantity("7");
        denominations.get(7).setQuantity("2");
        ReceiptBuilder builder = new ReceiptBuilder(app, AppSettings.getAccountType(), AppSettings.getTimeZone())
                .setStoreAddress(AppSettings.getLocationName())
                .setCopyCount(AppSettings.getRegisterId())
                .setCashierName(AppSettings.getRegisterName());
        String text = render(builder.buildCashCountReceipt(new Date(), denominations, "$11.75", "3", "clerk"));
        assertLines(text, "Cash Count", "Register: 100 (Register 1)", "Batch: 3", "clerk",
                denominations.get(3).getName2() + " x 7 $1.75", denominations.get(7).getName2() + " x 2 $10.00",
                denominations.get(0).getName2() + " x 0 $0.00", "Total $11.75");
    }

    @Test
    public void splitBalanceReceiptTotalsAndListsOnlyItsOwnGroupAndCanLeaveTendersOut() {
        Cart cart = new Cart(app, FlavorUtils.getCartBehavior(), AppSettings.getRegisterId(), AppSettings.getRegisterName(), BATCH,
                "Dine In", null, null, USER, "clerk", PrimaryCartManager.buildTransactionPrefs());
        cart.addItem(CartTotalsTest.item("Burger", "10.00", "2"), Collections.singletonList(CartTotalsTest.tax(1, "0.08")));
        payCash(cart, "10.00", "10.00", 0);
        payCash(cart, "11.60", "20.00", 1);
        String second = render(checkoutBuilder().buildItemizedReceipt(cart, true, 1));
        assertLines(second, "Total 11.60", "Cash 20.00", "Change Due 8.40");
        assertFalse(second.contains("Cash 10.00"));
        String noTenders = render(checkoutBuilder().buildItemizedReceipt(cart, false, -1));
        assertLines(noTenders, "Total 21.60");
        assertFalse(noTenders.contains("Cash "));
    }

    @Test
    public void trainingModeReceiptOpensAndClosesWithTheBanner() {
        Cart sale = completedCashSale();
        AuthSettings.setTrainingMode(true);
        try {
            List<ReceiptElement> lines = checkoutBuilder().buildItemizedReceipt(sale, true, -1);
            assertEquals("TRAINING MODE", lines.get(0).getText());
            assertEquals("TRAINING MODE", lines.get(lines.size() - 2).getText());
        } finally {
            AuthSettings.setTrainingMode(false);
        }
        assertFalse(render(checkoutBuilder().buildItemizedReceipt(sale, true, -1)).contains("TRAINING MODE"));
    }

    @Test
    public void zReportPairsEachTenderWithItsDepositRegisterAndOverShortAndSumsThem() {
        // The lists as EndOfDayFragment builds them, in the same tender order.
        List<String> labels = Arrays.asList(app.getString(R.string.management_end_of_day_total_deposit_total),
                app.getString(R.string.management_end_of_day_total_register_total),
                app.getString(R.string.management_end_of_day_total_over_short_amount));
        ReceiptBuilder builder = new ReceiptBuilder(app, AppSettings.getAccountType(), AppSettings.getTimeZone())
                .setStoreAddress(AppSettings.getLocationName())
                .setCashierName(AppSettings.getRegisterName());
        String text = render(builder.buildBatchCloseReceipt("Z Report", "$125.00", labels,
                Arrays.asList("Credit Card", "Cash"), Arrays.asList("$100.00", "$25.00"),
                Arrays.asList("$100.00", "$20.00"), Arrays.asList("$0.00", "-$5.00"),
                new String[]{"$50.00", "$25.00", "$0.00", "$0.00", "$0.00", "$0.00", "$75.00"}, null));
        String deposit = labels.get(0) + " ", register = labels.get(1) + " ", overShort = labels.get(2) + " ";
        assertTrue(text, text.contains("Credit Card \n" + deposit + "$100.00 \n" + register + "$100.00 \n" + overShort + "$0.00 \n"));
        assertTrue(text, text.contains("Cash \n" + deposit + "$20.00 \n" + register + "$25.00 \n" + overShort + "-$5.00 \n"));
        assertTrue(text, text.contains(deposit + "$120.00 \n" + register + "$125.00 \n" + overShort
                + app.getString(R.string.printer_receipt_cash_counter_total) + " ($5.00) \n"));
        assertLines(text, "Z Report", "Starting Cash $50.00", "Expected Cash $75.00");
    }

    @Test
    public void aTenderIsRefundedOnlyWhenItsRefundsReachItsTotal() {
        TxDbTender paid = completedCashSale().getPaidTenders().get(0);
        assertEquals(TenderStatusType.PartiallyRefunded, RefundProcessor.getRefundStatus(new BigDecimal("10.00"), paid));
        paid.setRefundedAmount(RefundProcessor.addRefundedAmount(new BigDecimal("10.00"), paid));
        assertEquals(TenderStatusType.PartiallyRefunded, RefundProcessor.getRefundStatus(new BigDecimal("10.00"), paid));
        assertEquals(TenderStatusType.Refunded, RefundProcessor.getRefundStatus(new BigDecimal("17"), paid));
    }
}
