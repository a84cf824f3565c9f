package com.selbetia.pos.receipt;

import android.content.Context;
import android.text.Editable;
import android.widget.EditText;
import android.widget.Toast;

import com.selbetia.pos.constants.AppConstants;
import com.selbetia.pos.library.utils.PosLogger;
import com.tmobile.pospro.R;

import java.math.BigDecimal;

/**
 * Filters quantity input to digits and a decimal point. It keeps the last accepted value and
 * rewrites the field when input is over the limit or is a malformed zero.
 */
public class QuantityTextWatcher extends SimpleTextWatcher {

    private final String logTag = getClass().getName();
    private final EditText editText;
    private final Context context;
    private BigDecimal quantity;
    private long lastToastTime;


    public QuantityTextWatcher(Context context, EditText editText) {
        super();

        this.context = context;
        this.editText = editText;
        quantity = BigDecimal.ZERO;
        lastToastTime = 0;
    }

    @Override public void afterTextChanged(Editable editable) {
        // Keeping it "simple" with simple digits and decimal point wise filtered input
        String value = editable.toString().replaceAll("[^\\d.]", "");

        // The empty and lone "." states leave the quantity unchanged so typing can continue.
        if (value.isEmpty()) {
            // Basically, the user has deleted all characters and is about to start entering
            // digits and decimal point characters.  This is, of course, "allowed" but does
            // not represent a value.  So we do nothing and leave the quantity as it was.
        } else if (value.equals(".")) {
            // Much like the deletion of all digits and decimal point characters, this is
            // "allowed" but is a not capable of identifying a numeric value.  This is
            // different from deleting that last character(s) and having an empty String
            // representing a "blank" state.
        } else if (value.equals("0")) {
            // Sure, it's a number and permitted...but we'll opt for the standard format
            // and set the value ourselves.
            quantity = BigDecimal.ZERO;
        } else {
            BigDecimal currentQty;
            try {
                // A filtered value can still be malformed, such as "1.2.3". Such input is logged
                // and ignored, and the text is left as typed.
                currentQty = new BigDecimal(value);
            } catch (NumberFormatException e) {
                PosLogger.logThrowableWithTag(logTag, e);
                return;
            }

            // Zero-valued input is normalised. "00" becomes "0", and "0.000" becomes "0.00". "0."
            // and "0.0" pass through unchanged.
            if (currentQty.compareTo(BigDecimal.ZERO) == 0) {
                // Right...I have to explicitly handle most of these entry scenarios because
                // I've removed all multi-styles from the String.  I cannot allow, say,
                // "0-decimal-digits" or "a lonely 0."
                if (!value.contains(".") && value.length() > 1) {
                    // "0" is a special case.  Ignore decimal point scenarios.
                    quantity = BigDecimal.ZERO;
                    setTextSilently(quantity);
                    return;
                } else if (value.contains(".") && currentQty.scale() > 2) {
                    // Man, what is he up to...I'll only allow 2 decimals is he gets
                    // here.  It doesn't matter how many (0) digits was used before
                    // the decimal point (.)
                    quantity = new BigDecimal("0.00");
                    setTextSilently(quantity);
                    return;
                }
            }

            BigDecimal decimalQtyLimit = AppConstants.maxDecimalQuantity;

            // Rejects input larger than maxDecimalQuantity or with more decimals than its scale.
            // The field reverts to the last accepted quantity.
            if (currentQty.compareTo(decimalQtyLimit) > 0 || currentQty.scale() > decimalQtyLimit.scale()) {
                setTextSilently(quantity);
                showQuantityLimitToast(decimalQtyLimit);
            } else {
                quantity = currentQty;
            }
        }
    }

    /**
     * The listener is detached while the text is set so setText does not re-enter
     * afterTextChanged. The cursor then moves to the end.
     */
    private void setTextSilently(BigDecimal quantity) {
        editText.removeTextChangedListener(this);
        editText.setText(String.valueOf(quantity));
        editText.setSelection(editText.getText().length());
        editText.addTextChangedListener(this);
    }

    private void showQuantityLimitToast(BigDecimal decimalQtyLimit) {
        // Allow for the toast to be "dismissed" and only allow it to "go off" once
        // every 1.5-sec.
        if (System.currentTimeMillis() - lastToastTime > 1500) {
            DeviceHelper.showToast(String.format(context.getString(R.string.item_information_qty_increment_denied), String.valueOf(decimalQtyLimit)), Toast.LENGTH_SHORT);
            lastToastTime = System.currentTimeMillis();
        }
    }

}
