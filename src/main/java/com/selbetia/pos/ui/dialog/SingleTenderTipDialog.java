/*
 * Yes/no dialog that shows one tender's label and tip and records on the TenderState whether that
 * tip is added to the tender's refund. applyData fills the views and dismisses the dialog when no
 * tender state was set. On a click, submitTip starts from the refund amount without any tip
 * already included. It adds the tip back only on yes, sets the ready flag to match, stores the
 * total as the amount paid and passes the state to the host activity.
 */
package com.selbetia.pos.ui.dialog;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.selbetia.pos.library.domainobjects.TxDbTender;
import com.selbetia.pos.library.utils.CurrencyFormatter;
import com.selbetia.pos.library.utils.PosLogger;
import com.selbetia.pos.ui.misc.TenderState;
import com.tmobile.pospro.R;

import java.math.BigDecimal;

/**
 * Dialog asking whether or not the tip of a single tender should be refunded.
 */
public class SingleTenderTipDialog extends TenderAmountFragment implements View.OnClickListener {
    public static final String TAG = SingleTenderTipDialog.class.getName();

    private TextView titleView;
    private TextView amountView;
    private Button noButton;
    private Button yesButton;

    /**
     * Its ready flag marks whether the tender's tip is already counted in its refund amount;
     * getBaseAmount and submitTip both rely on that meaning.
     */
    private TenderState tenderItem;
    private RefundItemsSingleTenderTipCallbacks callbacks;

    /**
     * setTenderItem must be called before the view is created, because applyData dereferences
     * it.
     */
    public static SingleTenderTipDialog newInstance() {
        return new SingleTenderTipDialog();
    }

    public void setTenderItem(TenderState tenderItem) {
        this.tenderItem = tenderItem;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The host activity must implement RefundItemsSingleTenderTipCallbacks; a host that
            // does not fails with IllegalStateException.
            callbacks = (RefundItemsSingleTenderTipCallbacks)activity;
        } catch (ClassCastException e) {
            throw new IllegalStateException(activity.toString()+" doesn't implement RefundItemsSingeTenderTipCallbacks");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.refund_items_single_tender_tip_dialog_fragment, container, false);

        titleView = (TextView)rootView.findViewById(R.id.title);
        amountView = (TextView)rootView.findViewById(R.id.amount);
        noButton = (Button)rootView.findViewById(R.id.btn_no);
        yesButton = (Button)rootView.findViewById(R.id.btn_yes);
        noButton.setOnClickListener(this);
        yesButton.setOnClickListener(this);
        applyData();

        getDialog().setCanceledOnTouchOutside(false);
        return rootView;
    }

    private void applyData() {
        // After the system recreates the dialog the setter-only field is not restored.
        if (tenderItem == null) {
            dismiss();
            return;
        }
        TxDbTender rootTender = tenderItem.getTender();
        // With no tender the views stay empty and the dialog stays open.
        if (rootTender == null) {
            PosLogger.logConfigWithTag(TAG, "applyData - Tender is NULL");
            return;
        }

        titleView.setText(formatTenderLabel(rootTender));
        amountView.setText(CurrencyFormatter.format(true, rootTender.getTipAmount()));
    }

    @Override
    public void onClick(View v) {
        if (v == noButton) {
            submitTip(false);
        }
        else if (v == yesButton) {
            submitTip(true);
        }
    }

    private void submitTip(boolean includeTip) {
        BigDecimal amountPaid = getBaseAmount();
        // The tip is added only on yes and when a tender is present; in every other case ready is
        // cleared.
        if (includeTip && tenderItem.getTender() != null) {
            tenderItem.setReady(true);
            amountPaid = amountPaid.add(tenderItem.getTender().getTipAmount());
        }
        else {
            tenderItem.setReady(false);
        }
        // The amount paid is replaced outright, which is why the base amount first removes any tip
        // counted before.
        tenderItem.setAmountPaid(amountPaid);
        // The host receives the updated state before the dialog closes.
        callbacks.onTenderSelected(tenderItem);
        dismiss();
    }

    private BigDecimal getBaseAmount() {
        BigDecimal baseAmount = tenderItem.getRefundAmount();
        // Example: refund amount 25.00 with ready set and a 5.00 tip gives a base of 20.00. Yes
        // then stores 25.00, and no stores 20.00.
        if (tenderItem.isReady()) {
            baseAmount = baseAmount.subtract(tenderItem.getTender().getTipAmount());
        }
        return baseAmount;
    }

    public interface RefundItemsSingleTenderTipCallbacks {
        void onTenderSelected(TenderState tenderItem);
    }
}
