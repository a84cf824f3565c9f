/*
 * Builds the refund plan from two carts. onCartPrinted takes the original order (cart2) and the
 * refund transaction (refundCart), and turns the refund total into one TenderState per tender that
 * still has money on it. updateTotalPaid and setupItemsList render the total and that list. The
 * refund button is guarded by the processing flag and starts proceedToRefund, and the loyalty
 * step's callback ends the flow in continueWithRefund.
 */
package com.selbetia.pos.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;

import com.selbetia.pos.constants.enums.LoyaltyAction;
import com.selbetia.pos.library.domainobjects.Cart;
import com.selbetia.pos.library.domainobjects.TxDbTender;
import com.selbetia.pos.library.utils.CurrencyFormatter;
import com.selbetia.pos.library.webservices.enums.PaymentType;
import com.selbetia.pos.library.webservices.enums.TenderType;
import com.selbetia.pos.receipt.DialogHelper;
import com.selbetia.pos.receipt.PaymentMethodHelper;
import com.selbetia.pos.receipt.PrimaryCartManager;
import com.selbetia.pos.ui.misc.TenderState;
import com.tmobile.pospro.R;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * Tenders an itemized refund. RefundItemsMainActivity has already written the refund transaction
 * for the chosen items; this screen spreads its total over the order's tenders in order, and the
 * refund button refunds or voids each of them, returns the loyalty and finalizes the refund. The
 * caller gets RESULT_OK with the refund totals, or RESULT_CANCELED from the back button.
 */
public class RefundItemsTenderActivity extends RefundBaseActivity implements View.OnClickListener {

    public static final String TAG = RefundItemsTenderActivity.class.getName();

    /**
     * Compared by identity in onClick, so clicks from any other view are ignored.
     */
    private View refundButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.refund_items_tender_activity);

        setupNavigation();
        setupViews();
        refundButton = findViewById(R.id.btn_refund);
        refundButton.setOnClickListener(this);

        // Loads the original order, whose tenders the refund is spread over.
        loadCart(parentTransactionNumber);
    }

    @Override
    protected void showProgress() {
        DialogHelper.showProgress(this);
    }

    @Override
    protected void onCartPrinted(final Cart cart) {
        // The order has arrived, so the busy dialog from showProgress is closed before the lists
        // are built.
        DialogHelper.dismissProgress2(this);
        cart2 = cart;
        // The refund transaction written earlier; its grand total is the amount spread over the
        // tenders.
        refundCart = PrimaryCartManager.loadCart(refundTransactionNumber);

        // The refund total is taken from the tenders in their order, each up to what is left on
        // it, so 30.00 over tenders of 20.00 and 50.00 refunds 20.00 and 10.00.
        BigDecimal left = refundCart.getGrandTotal().abs();
        // Rebuilt from scratch on each call, so loading the order again does not duplicate
        // tenders.
        tenderStates = new ArrayList<>();
        for (TxDbTender tender : cart.getAllTenders()) {
            // A tender with nothing refunded yet has a null refunded amount, counted as zero, so a
            // tender of 20.00 leaves 20.00 to refund.
            BigDecimal refunded = tender.getRefundedAmount() != null ? tender.getRefundedAmount() : BigDecimal.ZERO;
            BigDecimal remaining = tender.getTotalAmount().subtract(refunded);
            // Refund tenders, tenders already fully refunded, and every tender after the total is
            // used up get no share.
            if (tender.getTenderType() == TenderType.Refund || remaining.signum() <= 0 || left.signum() <= 0) {
                continue;
            }
            BigDecimal amount = remaining.min(left);
            TenderState tenderState = new TenderState(false, tender, true, false, false, false);
            tenderState.setAmountPaid(amount);
            tenderStates.add(tenderState);
            left = left.subtract(amount);
        }

        showHeader(cart.getTransactionUsername(), cart.getTransactionRegisterName());
    }

    @Override
    protected void updateTotalPaid() {
        amountLabel.setText(getString(R.string.refund_items_tender_total));
        // abs() shows the refund total as a positive amount whatever its sign.
        amountValue.setText(CurrencyFormatter.format(true, refundCart.getGrandTotal().abs()));
    }

    @Override
    protected void setupItemsList() {
        List<String> rows = new ArrayList<>();
        for (TenderState tenderState : tenderStates) {
            TxDbTender tender = tenderState.getTender();
            // Only custom tenders carry a name; the others show their payment method.
            String name = tender.getTenderName() != null ? tender.getTenderName() : tender.getPaymentType() == PaymentType.Cash
                    ? getString(R.string.payment_method_cash) : PaymentMethodHelper.getPaymentMethodLabel(this, tender.getPaymentType());
            rows.add(name + "  "
                    + CurrencyFormatter.format(true, tenderState.getRefundAmount()));
        }
        itemsList.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, rows));
        // The empty label shows when no tender had anything left to refund.
        emptyItemsLabel.setVisibility(rows.isEmpty() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClick(View v) {
        // processing is set before proceeding and is not cleared here, so another tap while the
        // refund runs does nothing.
        if (v == refundButton && isClickAllowed() && !processing) {
            processing = true;
            proceedToRefund();
        }
    }

    @Override
    protected void proceedWithAction(LoyaltyAction action) {
        // The loyalty return is done (or not needed): the refund is finalized.
        continueWithRefund();
    }
}
