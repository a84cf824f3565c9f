/*
 * Shows the result of replacing a gift card. One label names the old card as replaced and one
 * names the new card and its balance, with the number and balance in bold. The caller sets the
 * three strings before the view is created; on recreation, onCreateView restores them from the
 * saved state and then builds both labels. Done, the only button, dismisses and notifies the host
 * through ReplaceCardListener, which onAttach requires the activity to implement.
 */
package com.selbetia.pos.ui.dialog;

import android.app.Activity;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.selbetia.pos.ui.misc.FontSpan;
import com.tmobile.pospro.R;

public class GiftCardReplaceCardDialog extends BaseDialogFragment implements View.OnClickListener {

    public static final String TAG = GiftCardReplaceCardDialog.class.getName();

    /**
     * Bundle keys for the three display strings; onSaveInstanceState and onCreateView must use the
     * same keys.
     */
    private static final String STATE_OLD_CARD_NUMBER = "old_card_number";
    private static final String STATE_NEW_CARD_NUMBER = "new_card_number";
    private static final String STATE_NEW_CARD_BALANCE = "new_card_balance";

    private TextView oldCardLabel, newCardLabel;
    private Button doneButton;

    private ReplaceCardListener listener;

    private String oldCardNumber;
    private String newCardNumber;
    /**
     * The balance is held as an already formatted string and is inserted into the message as-is.
     */
    private String newCardBalance;

    public void setOldCardNumber(String cardNumber) {
        this.oldCardNumber = cardNumber;
    }
    public void setNewCardNumber(String cardNumber) {
        this.newCardNumber = cardNumber;
    }
    public void setNewCardBalance(String balance) {
        this.newCardBalance = balance;
    }

    public static GiftCardReplaceCardDialog newInstance() {
        return new GiftCardReplaceCardDialog();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // This makes sure that the container activity has implemented the callback interface. If not, it throws an exception
        try {
            // Fails fast when the host lacks ReplaceCardListener, so onClick can notify it without
            // a check.
            listener = (ReplaceCardListener)activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement GiftCardReplaceCardCallbacks");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.gift_card_replace_card_dialog_fragment, container, false);

        // Saved values replace anything set through the setters, so a recreated dialog shows the
        // same strings as before.
        if (savedInstanceState != null) {
            oldCardNumber = savedInstanceState.getString(STATE_OLD_CARD_NUMBER);
            newCardNumber = savedInstanceState.getString(STATE_NEW_CARD_NUMBER);
            newCardBalance = savedInstanceState.getString(STATE_NEW_CARD_BALANCE);
        }

        oldCardLabel = (TextView)view.findViewById(R.id.old_gift_card_label);
        newCardLabel = (TextView)view.findViewById(R.id.new_gift_card_label);
        doneButton = (Button)view.findViewById(R.id.btn_done);

        doneButton.setOnClickListener(this);

        // This dialog shouldn't be cancelable
        getDialog().setCanceledOnTouchOutside(false);
        setCancelable(false);

        // Display card numbers
        showOldCardLabel();
        // Both builders read the lengths of the card numbers and the balance, so all three must be
        // non-null by this point.
        showNewCardLabel();

        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Null values are stored too, so a restore reproduces exactly what was set.
        outState.putString(STATE_OLD_CARD_NUMBER, oldCardNumber);
        outState.putString(STATE_NEW_CARD_NUMBER, newCardNumber);
        outState.putString(STATE_NEW_CARD_BALANCE, newCardBalance);
    }

    @Override
    public void onClick(View v) {
        // Only Done is handled, and a click refused by isClickAllowed is ignored.
        if (isClickAllowed() && v == doneButton) {
            dismiss();
            listener.onReplaceDone();
        }
    }

    private void showOldCardLabel() {

        String label = getString(R.string.gift_card_management_gift_card);
        String hasBeen = getString(R.string.gift_card_management_has_been_replaced);

        // Arguments are passed as label, number, suffix; the span below relies on the label coming
        // first.
        String fullMessage = String.format(getString(R.string.gift_card_management_replaced_old_card_label), label, oldCardNumber, hasBeen);

        SpannableString textSpan = new SpannableString(fullMessage);
        int length, index;

        // Bold Card Number
        length = oldCardNumber.length();
        // The span starts one character past the label, which assumes the format puts a single
        // separator between the label and the number.
        index = label.length() + 1;
        textSpan.setSpan(new FontSpan(FontSpan.loadBoldTypeface(getContext())), index, index + length, Spannable
                .SPAN_EXCLUSIVE_EXCLUSIVE);

        oldCardLabel.setText(textSpan);
    }

    private void showNewCardLabel() {

        String label = getString(R.string.gift_card_management_new_gift_card);
        String hasBalance = getString(R.string.gift_card_management_has_balance);

        // Arguments are passed as label, number, balance phrase, balance; the two spans below rely
        // on that order with single separators.
        String fullMessage = String.format(getString(R.string.gift_card_management_replaced_new_card_label), label, newCardNumber, hasBalance, newCardBalance);

        SpannableString textSpan = new SpannableString(fullMessage);
        int length, index;

        // Bold Card Number
        length = newCardNumber.length();
        index = label.length() + 1;
        textSpan.setSpan(new FontSpan(FontSpan.loadBoldTypeface(getContext())), index, index + length, Spannable
                .SPAN_EXCLUSIVE_EXCLUSIVE);

        // Bold Gift Card Balance
        length = newCardBalance.length();
        // Moves past the number, the balance phrase and two separators. For example, with a
        // 13-character label, a 16-digit number and an 11-character phrase, the number spans 14 to
        // 30 and the balance starts at 14 + 16 + 11 + 2 = 43.
        index += newCardNumber.length() + hasBalance.length() + 2;
        textSpan.setSpan(new FontSpan(FontSpan.loadBoldTypeface(getContext())), index, index + length, Spannable
                .SPAN_EXCLUSIVE_EXCLUSIVE);

        newCardLabel.setText(textSpan);
    }

    // Callback interface for listening for gift card replacement events
    public interface ReplaceCardListener {
        /**
         * Called after Done has closed the dialog.
         */
        void onReplaceDone();
    }
}
