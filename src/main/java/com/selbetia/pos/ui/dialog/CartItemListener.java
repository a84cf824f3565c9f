/*
 * Shows a non-cancellable yes/no dialog with a donation amount formatted as currency, and reports
 * the user's answer to the host activity. The amount comes from setDonationAmount before display
 * and is written to the saved-instance bundle, so a recreated dialog can show it again.
 * onCreateView reads the bundle only when no amount was set. onAttach binds the host activity as
 * the callback receiver, and each click on a button dismisses the dialog before it forwards the
 * amount or the decline.
 */
package com.selbetia.pos.ui.dialog;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.selbetia.pos.library.utils.CurrencyFormatter;
import com.selbetia.pos.receipt.ButtonSelectors;
import com.tmobile.pospro.R;

import java.math.BigDecimal;

/**
 * Dialog used for registering automatic donations.  This dialog has a simple
 * yes/no button layout and a message string showing the donation amount.
 */

public class CartItemListener extends BaseDialogFragment implements View.OnClickListener {
    public static final String TAG = CartItemListener.class.getName();

    /**
     * The host activity must implement this interface, because onAttach casts the activity to it.
     */
    public interface RegisterAutomaticDonationCallbacks {
        void onDonationAccepted(BigDecimal amount);
        void onDonationDeclined();
    }

    private Button noButton;
    private Button yesButton;

    /**
     * Bundle key shared by onSaveInstanceState and onCreateView.
     */
    private static final String STATE_DONATION_AMOUNT = "donationAmount";

    private BigDecimal donationAmount;
    private RegisterAutomaticDonationCallbacks callbacks;

    /**
     * Set the amount of the donation
     */
    @SuppressWarnings("unused")
    public void setDonationAmount(BigDecimal donationAmount) {
        this.donationAmount = donationAmount;
    }

    public static CartItemListener newInstance() {
        return new CartItemListener();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // A host that does not implement the interface fails here with a ClassCastException
            // whose message includes the activity's string form.
            callbacks = (RegisterAutomaticDonationCallbacks)activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()+" RegisterAutomaticDonationCallbacks");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A fresh instance recreated by the system has no amount, so it falls back to the saved
        // value. An amount set through the setter takes priority over the bundle.
        if (donationAmount == null && savedInstanceState != null) {
            donationAmount = (BigDecimal)savedInstanceState.getSerializable(STATE_DONATION_AMOUNT);
        }
        View rootView = inflater.inflate(R.layout.register_automatic_donation_dialog_fragment, container, false);

        TextView amount = (TextView)rootView.findViewById(R.id.donation_amount);
        amount.setText(String.format(getString(R.string.register_automatic_donation_amount), CurrencyFormatter.format(true, donationAmount)));

        noButton = (Button)rootView.findViewById(R.id.btn_no);
        yesButton = (Button)rootView.findViewById(R.id.btn_yes);

        noButton.setOnClickListener(this);
        yesButton.setOnClickListener(this);

        noButton.setTextColor(ButtonSelectors.scarletColors(getActivity()));

        // With both back-press and outside-touch cancelling turned off, the dialog closes through
        // the two buttons, and each of them fires a callback.
        this.setCancelable(false);
        getDialog().setCanceledOnTouchOutside(false);
        return rootView;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable(STATE_DONATION_AMOUNT, donationAmount);
    }

    @Override
    public void onClick(View v) {
        // A click is acted on only when the isClickAllowed check inherited from BaseDialogFragment
        // passes.
        if (isClickAllowed()) {
            dismiss();
            // Only the two buttons use this listener, so any view other than yesButton counts as a
            // decline.
            if (v == yesButton) {
                callbacks.onDonationAccepted(donationAmount);
            }
            else {
                callbacks.onDonationDeclined();
            }
        }
    }
}
