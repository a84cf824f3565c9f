/*
 * Shows a dialog that asks for a non-negative amount, either a quantity kept as typed or a price
 * rounded to cents. The caller sets the title, message, type, starting amount and listener before
 * the dialog is shown, because onCreateView reads them once. The positive button parses the text.
 * A valid amount dismisses the dialog and is passed to onAmountSet. Text that does not parse
 * leaves the dialog open with a field error. The negative button, back and touching outside all
 * dismiss and call onCancel.
 */
package com.selbetia.pos.ui.dialog;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.tmobile.pospro.R;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Asks for an amount: a quantity, as typed, or a price, rounded to cents. The entered amount goes to the
 * listener; cancelling, or leaving the field empty, tells the listener it was cancelled.
 */
public class AmountPromptDialog extends BaseDialogFragment implements View.OnClickListener {

    public static final String TAG = AmountPromptDialog.class.getName();

    public enum AmountPromptType {
        Quantity,
        Price
    }

    public interface AmountPromptListener {
        void onCancel();

        void onAmountSet(BigDecimal amount);
    }

    private String title;
    private String message;
    /**
     * Price is the default when setType is never called, so amounts are rounded to cents unless
     * the caller asks for a quantity.
     */
    private AmountPromptType type = AmountPromptType.Price;
    /**
     * The starting amount only fills the field; a null amount leaves it empty.
     */
    private BigDecimal amount;
    private AmountPromptListener listener;

    private EditText amountEdit;
    private Button positiveButton;
    private Button negativeButton;

    public static AmountPromptDialog newInstance() {
        return new AmountPromptDialog();
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setType(AmountPromptType type) {
        this.type = type;
    }

    public void setAmount(BigDecimal amount) {
        this.amount = amount;
    }

    public void setListener(AmountPromptListener listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.amount_prompt_dialog_fragment, container, false);
        TextView titleText = (TextView) view.findViewById(R.id.amount_prompt_title);
        TextView messageText = (TextView) view.findViewById(R.id.amount_prompt_message);
        amountEdit = (EditText) view.findViewById(R.id.amount_prompt_amount);
        positiveButton = (Button) view.findViewById(R.id.btn_positive);
        negativeButton = (Button) view.findViewById(R.id.btn_negative);
        positiveButton.setOnClickListener(this);
        negativeButton.setOnClickListener(this);

        // With no explicit title, the type chooses the title string.
        titleText.setText(title != null ? title : getString(type == AmountPromptType.Quantity ? R.string.amount_prompt_quantity_title : R.string.amount_prompt_price_title));
        messageText.setText(message);
        // A null message hides the message view entirely, so it takes no space in the layout.
        messageText.setVisibility(message == null ? View.GONE : View.VISIBLE);
        // The decimal flag is set but not the signed flag, so the number keyboard offers a decimal
        // point and no minus sign.
        amountEdit.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        if (amount != null) {
            // Trailing zeros are stripped, so 2.50 shows as "2.5" and 3.00 as "3". toPlainString
            // keeps 10, which strips to 1E+1, showing as "10".
            amountEdit.setText(amount.stripTrailingZeros().toPlainString());
            // The cursor goes to the end so typing extends the amount.
            amountEdit.setSelection(amountEdit.getText().length());
        }
        return view;
    }

    @Override
    public void onClick(View v) {
        // Clicks that the base class's isClickAllowed rejects do nothing.
        if (!isClickAllowed()) {
            return;
        }
        if (v == positiveButton) {
            BigDecimal entered = parseAmount(amountEdit.getText().toString());
            // An invalid entry keeps the dialog open and calls neither listener method.
            if (entered == null) {
                amountEdit.setError(getString(R.string.amount_prompt_invalid));
                return;
            }
            // The dialog is dismissed before the listener runs, so the listener can open another
            // dialog.
            dismiss();
            if (listener != null) {
                listener.onAmountSet(entered);
            }
        } else if (v == negativeButton) {
            dismiss();
            if (listener != null) {
                listener.onCancel();
            }
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        if (listener != null) {
            listener.onCancel();
        }
    }

    /**
     * @return the amount (a price rounded to cents), or null when the text is not a non-negative number
     */
    BigDecimal parseAmount(String text) {
        try {
            // Text that is not a number, empty or blank text included, throws
            // NumberFormatException and yields null.
            BigDecimal value = new BigDecimal(text.trim());
            // Only a sign below zero is rejected, so "0" and "-0" are both accepted as zero.
            if (value.signum() < 0) {
                return null;
            }
            // A price rounds half-up to cents, so 2.345 gives 2.35 and 2.344 gives 2.34. A
            // quantity keeps its scale, so 1.5 stays 1.5.
            return type == AmountPromptType.Quantity ? value : value.setScale(2, RoundingMode.HALF_UP);
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
