/*
 * Shows the result of a cash tender: the cash tendered, the remaining order balance and the change
 * due, or a summary of cash refunded. It also opens the cash drawer while it is shown. Callers set
 * the amounts and options through setters before showing it, and onSaveInstanceState and
 * restoreState carry them across recreation. onResume fills the views through updateViews, then
 * starts openCashDrawer once, unless training mode shows the drawer as disabled. The buttons
 * dismiss the dialog and hand the result to CashTenderCallbacks or to the
 * CashTenderNeutralListener.
 */
package com.selbetia.pos.ui.dialog;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.selbetia.pos.receipt.AppSettings;
import com.selbetia.pos.receipt.AuthSettings;
import com.selbetia.pos.receipt.DeviceHelper;
import com.selbetia.pos.devices.CashDrawerController;
import com.selbetia.pos.library.constants.enums.TenderAction;
import com.selbetia.pos.library.utils.CurrencyFormatter;
import com.selbetia.pos.library.utils.PosLogger;
import com.selbetia.pos.library.webservices.enums.PaymentType;
import com.selbetia.pos.library.webservices.gson.GsonHelper;
import com.selbetia.pos.library.webservices.transferobjects.CustomTenderFieldsDto;
import com.selbetia.pos.ui.activity.RefundItemsTenderActivity;
import com.selbetia.pos.ui.activity.RegisterMainActivity;
import com.selbetia.pos.ui.misc.FontSpan;
import com.tmobile.pospro.R;

import java.math.BigDecimal;
import java.util.logging.Level;

/**
 * Views and updateViews are protected, and the gift card close-out subclass uses them to relabel
 * this same layout.
 */
public class CheckoutCashTenderDialogFragment extends BaseDialogFragment implements View.OnClickListener {

    public static final String TAG = CheckoutCashTenderDialogFragment.class.getName();

    protected Button finishButton;
    protected Button cancelButton;
    protected Button neutralButton;
    protected TextView titleText;
    protected TextView cashTenderedLabel;
    protected TextView cashTenderedAmountText;
    protected TextView orderRemainingLabel;
    protected TextView orderRemainingAmountText;
    protected TextView cashDiscountAmountText;
    protected TextView changeLabel;
    protected TextView changeAmountText;
    protected TextView refundCountText;
    protected TextView refundAmountText;
    private LinearLayout detailsContainer;
    private LinearLayout cashTenderedContainer;
    private LinearLayout refundContainer;
    private LinearLayout cashDiscountContainer;
    private ProgressBar drawerProgress;
    private Button drawerRetryButton;
    private ImageView drawerIcon;
    private TextView drawerStatusText;
    /**
     * Cash given. When refundedCashTenderCount is zero, this and orderTotal must be non-null
     * before updateViews runs, because both are used in arithmetic there.
     */
    private BigDecimal cashTendered;
    private BigDecimal orderTotal;
    private boolean openRefund;
    private CashTenderCallbacks callbacks;
    private PaymentType paymentType;
    private BigDecimal cashDiscount;
    private CustomTenderFieldsDto fieldsRequest;
    /**
     * Above zero, updateViews switches to refund summary mode: the refund count and amount are
     * shown, and only the neutral button is visible.
     */
    private int refundedCashTenderCount;
    private BigDecimal refundedCashAmount;
    /**
     * Not used for display; saved across recreation and passed back unchanged in onTenderFinished.
     */
    private TenderAction queuedAction;
    /**
     * Set when openCashDrawer starts and never cleared here, so onResume opens the drawer
     * automatically only once per instance; the retry button calls openCashDrawer directly. It is
     * not saved, so a recreated dialog opens the drawer again.
     */
    private boolean drawerOpening;
    private CashTenderNeutralListener neutralListener;
    /**
     * Computed only in the non-refund branch of updateViews, as cashTendered minus orderTotal
     * floored at zero, and handed to onTenderFinished.
     */
    private BigDecimal changeDue;

    public static CheckoutCashTenderDialogFragment newInstance() {
        return new CheckoutCashTenderDialogFragment();
    }

    /**
     * The setters only store values; updateViews reads them on the next onResume, so they belong
     * before the dialog is shown.
     */
    public void setCashTendered(final BigDecimal pCashTendered) {
        cashTendered = pCashTendered;
    }

    public void setAmount(final BigDecimal pOrderTotal) {
        orderTotal = pOrderTotal;
    }

    public void setOpenRefund(final boolean pOpenRefund) {
        openRefund = pOpenRefund;
    }

    public void setPaymentType(final PaymentType pPaymentType) {
        paymentType = pPaymentType;
    }

    public void setCashDiscount(final BigDecimal pCashDiscount) {
        cashDiscount = pCashDiscount;
    }

    public void setFieldsRequest(final CustomTenderFieldsDto pFieldsRequest) {
        fieldsRequest = pFieldsRequest;
    }

    public void setRefundedCashTenderCount(final int pRefundedCashTenderCount) {
        refundedCashTenderCount = pRefundedCashTenderCount;
    }

    public void setRefundedCashAmount(final BigDecimal pRefundedCashAmount) {
        refundedCashAmount = pRefundedCashAmount;
    }

    public void setNeutralListener(final CashTenderNeutralListener pNeutralListener) {
        neutralListener = pNeutralListener;
    }

    public void setQueuedAction(final TenderAction pQueuedAction) {
        queuedAction = pQueuedAction;
    }

    @Override
    public void onAttach(final android.app.Activity pActivity) {
        super.onAttach(pActivity);

        // RegisterMainActivity and RefundItemsTenderActivity do not provide these callbacks
        if ((getActivity() instanceof RegisterMainActivity) || (getActivity() instanceof RefundItemsTenderActivity)) {
            // no callbacks to set
            return;
        }

        // The activity or fragment must implement our interface so we can communicate with it.  Throw an exception
        // if the parent class isn't using the proper callback.
        try {
            callbacks = (CashTenderCallbacks) pActivity;
        }
        catch (final ClassCastException cce) {
            throw new IllegalStateException(pActivity.toString()
                    + " doesn't implement CheckoutCashTenderDialogFragmentCallbacks");
        }
    }

    @Override
    public View onCreateView(final LayoutInflater pInflater, final ViewGroup pContainer, final Bundle pSavedInstanceState) {
        View view = pInflater.inflate(R.layout.checkout_cash_tender_dialog_fragment, pContainer, false);

        // Restored before any view is bound, so a recreated dialog has its amounts back before
        // onResume calls updateViews. A null bundle keeps whatever the setters stored.
        restoreState(pSavedInstanceState);

        drawerProgress = (ProgressBar) view.findViewById(R.id.drawer_progress);
        drawerIcon = (ImageView) view.findViewById(R.id.drawer_icon);
        drawerStatusText = (TextView) view.findViewById(R.id.drawer_status);

        cashTenderedAmountText = (TextView) view.findViewById(R.id.cash_tendered_amount);
        orderRemainingLabel = (TextView) view.findViewById(R.id.order_remaining_label);
        orderRemainingAmountText = (TextView) view.findViewById(R.id.order_remaining_amount);
        changeLabel = (TextView) view.findViewById(R.id.change_label);
        changeAmountText = (TextView) view.findViewById(R.id.change_amount);
        refundCountText = (TextView) view.findViewById(R.id.refund_count_detail);
        refundAmountText = (TextView) view.findViewById(R.id.refund_amount);
        titleText = (TextView) view.findViewById(R.id.title);
        cashDiscountAmountText = (TextView) view.findViewById(R.id.cash_discount_amount);
        cashTenderedLabel = (TextView) view.findViewById(R.id.cash_tendered_label);

        cashTenderedContainer = (LinearLayout) view.findViewById(R.id.cash_tendered_container);
        detailsContainer = (LinearLayout) view.findViewById(R.id.details_container);
        refundContainer = (LinearLayout) view.findViewById(R.id.refund_container);
        cashDiscountContainer = (LinearLayout) view.findViewById(R.id.cash_discount_container);
        finishButton = (Button) view.findViewById(R.id.btn_finish);
        drawerRetryButton = (Button) view.findViewById(R.id.btn_drawer_retry);
        cancelButton = (Button) view.findViewById(R.id.btn_cancel);
        neutralButton = (Button) view.findViewById(R.id.btn_neutral);
        cancelButton.setOnClickListener(this);
        finishButton.setOnClickListener(this);
        neutralButton.setOnClickListener(this);

        // isAppLocked comes from the base class. When it is true, the retry button gets no
        // listener, the drawer icon takes the default color, and openCashDrawer also returns
        // early.
        if (!isAppLocked()) {
            // Drawer Actions
            drawerRetryButton.setOnClickListener(this);
        }
        else {
            drawerIcon.setColorFilter(ContextCompat.getColor(getActivity(), R.color.drawable_default));
        }

        // disable cancel on outside clicks
        getDialog().setCanceledOnTouchOutside(false);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // updateViews runs on every resume and before the training-mode check, so the amounts
        // appear even when the drawer is shown as disabled.
        updateViews();

        if (AuthSettings.isTrainingMode()) {
            showDrawerDisabled();
            return;
        }

        // make sure the cash drawer is opened only once
        if (!drawerOpening) {
            openCashDrawer();
        }
    }

    @Override
    public void onSaveInstanceState(final Bundle pOutState) {
        super.onSaveInstanceState(pOutState);
        pOutState.putSerializable("checkout_cash_tendered", cashTendered);
        pOutState.putSerializable("checkout_order_total", orderTotal);
        pOutState.putSerializable("checkout_payment_type", paymentType);
        pOutState.putSerializable("checkout_cash_discount", cashDiscount);
        // fieldsRequest is stored as JSON text and parsed back in restoreState. A missing or empty
        // string leaves fieldsRequest as it was.
        pOutState.putString("checkout_tender_fields_request_json", GsonHelper.createGsonWithExclusion(false).toJson(fieldsRequest));
        pOutState.putInt("checkout_refunded_cash_tender_count", refundedCashTenderCount);
        pOutState.putSerializable("checkout_refunded_cash_amount", refundedCashAmount);
        pOutState.putSerializable("checkout_tender_action", queuedAction);
    }

    /**
     * Reads back each value under the same key onSaveInstanceState wrote, then logs all of them at
     * FINE level.
     */
    private void restoreState(final Bundle pBundle) {
        if (pBundle != null) {
            cashTendered = (BigDecimal) pBundle.getSerializable("checkout_cash_tendered");
            orderTotal = (BigDecimal) pBundle.getSerializable("checkout_order_total");
            paymentType = (PaymentType) pBundle.getSerializable("checkout_payment_type");
            cashDiscount = (BigDecimal) pBundle.getSerializable("checkout_cash_discount");
            String fieldsRequestJson = pBundle.getString("checkout_tender_fields_request_json");
            if (!TextUtils.isEmpty(fieldsRequestJson)) {
                fieldsRequest = GsonHelper.createGson().fromJson(fieldsRequestJson, CustomTenderFieldsDto.class);
            }
            refundedCashTenderCount = pBundle.getInt("checkout_refunded_cash_tender_count");
            refundedCashAmount = (BigDecimal) pBundle.getSerializable("checkout_refunded_cash_amount");
            queuedAction = (TenderAction) pBundle.getSerializable("checkout_tender_action");

            PosLogger.logNested(Level.FINE, TAG, "Restored state..." +
                    "\nmCashTenderedValue = " + cashTendered +
                    "\nmOrderTotalValue = " + orderTotal +
                    "\nmPaymentType = " + paymentType +
                    "\nmCashDiscountValue = " + cashDiscount +
                    "\nmFieldsRequest = " + fieldsRequest +
                    "\nmRefundedCashTenderCount = " + refundedCashTenderCount +
                    "\nmRefundedCashAmount = " + refundedCashAmount +
                    "\nmQueuedAction = " + queuedAction);
        }
    }

    protected void updateViews() {
        // Chooses between two layouts: a refund summary when any refunded cash tenders exist,
        // otherwise the tender details with an optional cash discount line.
        if (refundedCashTenderCount > 0) {
            refundContainer.setVisibility(View.VISIBLE);
            neutralButton.setVisibility(View.VISIBLE);
            // Cancel and finish become INVISIBLE rather than GONE, so they keep their space in the
            // button row while only the neutral button can be pressed.
            cancelButton.setVisibility(View.INVISIBLE);
            finishButton.setVisibility(View.INVISIBLE);

            final String refund;
            final String detailsCount;
            final String youHaveSelected = getString(R.string.checkout_cash_refund_you_have_selected);
            // A count of one is shown plain with the single-tender wording, for example 1. Larger
            // counts are bracketed with the plural wording, so 3 shows as [3].
            if (refundedCashTenderCount == 1) {
                refund = getString(R.string.checkout_cash_refund_single_tender);
                detailsCount = String.valueOf(refundedCashTenderCount);
            }
            else {
                refund = getString(R.string.checkout_cash_refund_multiple_tenders);
                detailsCount = "[" + String.valueOf(refundedCashTenderCount) + "]";
            }

            String details = String.format(getString(R.string.checkout_cash_refund_details), youHaveSelected, detailsCount, refund);
            SpannableString ss = new SpannableString(details);
            // The bold span covers only the count, which relies on the details format placing the
            // selected text, one separator character, then the count. For example, a 16-character
            // lead and "[3]" give a span from 17 to 20.
            final int startSpan = youHaveSelected.length() + 1;
            final int endSpan = startSpan + detailsCount.length();
            ss.setSpan(new FontSpan(FontSpan.loadBoldTypeface(getContext())), startSpan, endSpan, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            refundCountText.setText(ss);

            refundAmountText.setText(CurrencyFormatter.format(true, refundedCashAmount));
            titleText.setText(getString(R.string.checkout_cash_refund_total));
        }
        else {
            if (cashDiscount != null) {
                cashDiscountContainer.setVisibility(View.VISIBLE);
                cashDiscountAmountText.setText(CurrencyFormatter.format(true, cashDiscount));
            }
            detailsContainer.setVisibility(View.VISIBLE);
            cashTenderedAmountText.setText(CurrencyFormatter.format(true, cashTendered));
            // Remaining is floored at zero. Total 20.00 with 25.00 tendered gives -5.00, so 0.00
            // is shown; with 15.00 tendered, 5.00 is shown.
            if (orderTotal.subtract(cashTendered).compareTo(BigDecimal.ZERO) < 0) {
                orderRemainingAmountText.setText(CurrencyFormatter.format(true, BigDecimal.ZERO));
            }
            else {
                orderRemainingAmountText.setText(CurrencyFormatter.format(true, orderTotal.subtract(cashTendered)));
            }
            // Change mirrors that: 25.00 tendered on 20.00 gives 5.00, while 15.00 tendered gives
            // -5.00, which is floored to 0.
            changeDue = cashTendered.subtract(orderTotal);
            if (changeDue.compareTo(BigDecimal.ZERO) < 0) {
                changeDue = BigDecimal.ZERO;
            }
            // For an open refund, the labels and title switch to refund wording and the change
            // line shows the full amount tendered. changeDue is still what onTenderFinished passes
            // on.
            if (openRefund) {
                orderRemainingLabel.setText(getString(R.string.checkout_cash_open_refund_remaining));
                changeLabel.setText(getString(R.string.checkout_cash_open_refund_amount));
                changeAmountText.setText(CurrencyFormatter.format(true, cashTendered));
                titleText.setText(getString(R.string.refund));
                cashTenderedLabel.setText(getString(R.string.checkout_cash_tender_refunded_label));
            }
            else {
                changeAmountText.setText(CurrencyFormatter.format(true, changeDue));
            }
        }
    }

    @Override
    public void onClick(final View pView) {
        // A click has effect only when the base class allows it, and the clicked view's resource
        // entry name is logged first. Retry reopens the drawer and keeps the dialog open; every
        // other button dismisses before notifying.
        if (super.isClickAllowed()) {
            PosLogger.logConfigWithTag(TAG, "ONCLICK: " + getResources().getResourceEntryName(pView.getId()));

            if (pView == drawerRetryButton) {
                openCashDrawer();
            }
            else if (pView == cancelButton) {
                dismiss();
                callbacks.onTenderCancelled();
            }
            else if (pView == finishButton) {
                dismiss();
                callbacks.onTenderFinished(cashTendered, changeDue, paymentType, fieldsRequest, queuedAction);
            }
            else if (pView == neutralButton) {
                dismiss();
                if (neutralListener != null) {
                    neutralListener.onNeutralClicked();
                }
            }
        }
    }

    /**
     * Shows the opening state, then asks CashDrawerController to open the drawer for this
     * activity. The outcome arrives later through onOpened, onError or onUnavailable.
     */
    private void openCashDrawer() {
        if (isAppLocked()) {
            PosLogger.logConfigWithTag(TAG, "openCashDrawer - skipping Drawer Actions based on Device Type (" + AppSettings.getDeviceType().name() + ")");
            return;
        }

        // Marked before the request, so later resumes skip the automatic open even if this attempt
        // fails.
        drawerOpening = true;
        drawerRetryButton.setVisibility(View.GONE);
        drawerIcon.setVisibility(View.GONE);
        drawerProgress.setVisibility(View.VISIBLE);
        drawerStatusText.setVisibility(View.VISIBLE);
        drawerStatusText.setText(getString(R.string.checkout_cash_tender_cashdrawer_opening));

        CashDrawerController cdc = new CashDrawerController();
        cdc.openCashDrawer(getActivity(), new CashDrawerController.CashDrawerCallbacks() {
            @Override
            public void onOpened() {
                // isResumed comes from the base class. A result that arrives while the dialog is
                // not resumed touches no views.
                if (!isResumed) {
                    return;
                }

                drawerProgress.setVisibility(View.GONE);
                drawerRetryButton.setVisibility(View.GONE);
                drawerIcon.setColorFilter(ContextCompat.getColor(getActivity(), R.color.color_mint));
                drawerIcon.setVisibility(View.VISIBLE);
                drawerStatusText.setText(getString(R.string.checkout_cash_tender_cashdrawer_opened));
                drawerStatusText.setTextColor(ContextCompat.getColor(getActivity(), R.color.color_mint));
            }

            @Override
            public void onError() {
                if (!isResumed) {
                    return;
                }

                // On error the status text is hidden and the retry button shown, and a short toast
                // reports the failure.
                drawerProgress.setVisibility(View.GONE);
                drawerStatusText.setVisibility(View.GONE);
                drawerIcon.setColorFilter(ContextCompat.getColor(getActivity(), R.color.drawable_default));
                drawerIcon.setVisibility(View.VISIBLE);
                drawerRetryButton.setVisibility(View.VISIBLE);
                DeviceHelper.showToast(getString(R.string.checkout_cash_tender_cashdrawer_error), Toast.LENGTH_SHORT);
            }

            @Override
            public void onUnavailable() {
                if (!isResumed) {
                    return;
                }

                // An unavailable drawer gets the same disabled display used in training mode.
                showDrawerDisabled();
            }
        });
    }

    /**
     * The progress, retry and status views are null-checked, while the icon is updated and
     * recolored to the default shade every time this runs.
     */
    private void showDrawerDisabled() {
        if (drawerProgress != null) {
            drawerProgress.setVisibility(View.GONE);
        }
        if (drawerRetryButton != null) {
            drawerRetryButton.setVisibility(View.GONE);
        }
        if (drawerStatusText != null) {
            drawerStatusText.setText(getString(R.string.checkout_cash_tender_cashdrawer_disabled));
            drawerStatusText.setTextColor(ContextCompat.getColor(getActivity(), R.color.drawable_default));
        }
        drawerIcon.setColorFilter(ContextCompat.getColor(getActivity(), R.color.drawable_default));
        drawerIcon.setVisibility(View.VISIBLE);
    }

    /**
     * Implemented by the host activity and cast in onAttach. onTenderFinished receives the
     * configured values plus changeDue, and onTenderCancelled reports the cancel button.
     */
    public interface CashTenderCallbacks {

        void onTenderFinished(final BigDecimal pCashTendered, final BigDecimal pChangeDue, final PaymentType pPaymentType, final CustomTenderFieldsDto pFieldsRequest, final TenderAction pQueuedAction);

        void onTenderCancelled();

    }

    /**
     * Optional listener for the neutral button, which is shown only in refund mode; when unset,
     * that button only dismisses.
     */
    public interface CashTenderNeutralListener {

        void onNeutralClicked();

    }

}
