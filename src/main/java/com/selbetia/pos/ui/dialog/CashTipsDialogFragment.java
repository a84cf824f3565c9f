/*
 * Lets the user key in a cash tip amount on an on-screen number pad and passes the parsed amount
 * to the hosting activity. onAttach keeps the activity as the listener, and onCreateView connects
 * the pad to the amount field. The save button dismisses the dialog, shows a confirmation toast,
 * and then calls the listener with the field text parsed back into a BigDecimal.
 */
package com.selbetia.pos.ui.dialog;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.selbetia.pos.constants.AppConstants;
import com.selbetia.pos.library.utils.CurrencyFormatter;
import com.selbetia.pos.library.utils.CurrencyTextWatcher;
import com.selbetia.pos.receipt.DeviceHelper;
import com.selbetia.pos.ui.views.NumberPadLayout;
import com.tmobile.pospro.R;

import java.math.BigDecimal;

/**
 * Cash tips dialog
 */
public class CashTipsDialogFragment extends BaseDialogFragment {
    public static final String TAG = CashTipsDialogFragment.class.getName();

    /**
     * The hosting activity must implement this callback. It receives the amount parsed from the
     * field each time a permitted save tap happens.
     */
    public interface TipAmountListener {
        void onAmountSet(BigDecimal amount);
    }

    private TipAmountListener tipListener;

    public static CashTipsDialogFragment newInstance() {
        CashTipsDialogFragment frag = new CashTipsDialogFragment();
        return frag;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        try {
            // The cast makes attaching fail at once with IllegalStateException when the activity
            // lacks TipAmountListener, so tipListener is set before the save button can be
            // pressed.
            tipListener = (TipAmountListener) activity;
        } catch (ClassCastException e) {
            throw new IllegalStateException(activity.toString() + " doesn't implement TimeClockCashTipsDialogFragmentCallbacks");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.time_clock_cash_tips_dialog_fragment, container, false);
        final EditText amountField = (EditText) view.findViewById(R.id.amount);
        final NumberPadLayout keypad = (NumberPadLayout) view.findViewById(R.id.keypad);
        keypad.setOnNumberPadClickListener(new NumberPadLayout.OnNumberPadClickListener() {
            @Override
            public void onNumberPadClick(int number) {
                // 14 deletes the last character, 15 appends a double zero
                if (number == 14) {
                    // Sends a delete key press to the field instead of cutting the string, so the
                    // field and its text watcher handle the removal as if it were typed.
                    KeyEvent event = new KeyEvent(0L, 0L, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL, 0, 0, 0, 0,
                            KeyEvent.FLAG_SOFT_KEYBOARD | KeyEvent.FLAG_KEEP_TOUCH_MODE);
                    amountField.dispatchKeyEvent(event);
                } else if (number == 15) {
                    amountField.append("00");
                } else {
                    amountField.append(String.valueOf(number));
                }
            }
        });

        Button saveButton = (Button) view.findViewById(R.id.btn_save);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When the base class reports that clicks are not allowed, the tap is ignored and
                // no amount is delivered.
                if (!isClickAllowed()) {
                    return;
                }

                dismiss();

                DeviceHelper.showToast(getString(R.string.time_clock_cash_tip_amount_saved), Toast.LENGTH_SHORT);

                // The listener runs after dismiss and the toast. CurrencyFormatter.parse must
                // accept whatever formatted text the watcher left in the field.
                tipListener.onAmountSet(CurrencyFormatter.parse(amountField.getText().toString()));
            }
        });

        CurrencyTextWatcher watcher = new CurrencyTextWatcher(amountField, 1, AppConstants.maxAmount, false, true, 6);
        // The zero amount is written before the watcher is attached, so this first text does not
        // pass through the watcher. The cursor then moves to the end, so a delete key event
        // removes the last character.
        amountField.setText(CurrencyFormatter.format(true, BigDecimal.ZERO));
        amountField.addTextChangedListener(watcher);
        amountField.setSelection(amountField.getText().length());

        // Touches outside the dialog do not cancel it.
        getDialog().setCanceledOnTouchOutside(false);

        return view;
    }

}
