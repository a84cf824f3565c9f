/*
 * Lets the user pick how many units of one cart item to refund, using a keypad, plus and minus
 * buttons and a text field. It then writes the chosen quantity, the quantity left and a price
 * adjustment back into the wrapper before passing the wrapper to the host. populate sets the upper
 * limit, fills in the starting value and installs a TextWatcher. The watcher rewrites every edit
 * and clamps it to that limit. When the item allows partial quantities, typed digits are read as
 * thousandths and the plus/minus step becomes 0.001. confirm stores its results in the wrapper, so
 * a later reopen reads back the previous choice.
 */
package com.selbetia.pos.ui.dialog;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.selbetia.pos.library.utils.TextFormatUtils;
import com.selbetia.pos.receipt.DeviceHelper;
import com.selbetia.pos.ui.misc.CartItemWrapper;
import com.selbetia.pos.ui.views.NumberPadLayout;
import com.tmobile.pospro.R;

import java.math.BigDecimal;

/**
 * Dialog for choosing how much of one cart item to refund. The host activity must implement
 * QuantityDialogCallbacks, and setItem must be called before the view is created.
 */
public class QuantityDialogFragment extends BaseDialogFragment implements View.OnClickListener, NumberPadLayout.OnNumberPadClickListener{
    public static final String TAG = QuantityDialogFragment.class.getName();

    private TextView titleView;
    private EditText quantityInput;
    private ImageView decrementButton;
    private ImageView incrementButton;
    private Button backButton;
    private Button continueButton;
    private NumberPadLayout keypad;

    /**
     * confirm stores the chosen refund quantity in this wrapper through setExtendedPrice and the
     * quantity left through setQuantity. populate reads both values back from the same fields.
     */
    private CartItemWrapper refundItem;
    private boolean allowPartial;
    /**
     * Set in populate and used by canIncrement and by the watcher's clamp.
     */
    private BigDecimal maxQuantity;
    /**
     * One whole unit by default; populate switches it to 0.001 for items that allow partial
     * quantities.
     */
    private BigDecimal step = BigDecimal.ONE;
    private QuantityDialogCallbacks callbacks;

    private static final BigDecimal ZERO_QUANTITY = BigDecimal.ZERO;

    public static QuantityDialogFragment newInstance() {
        return new QuantityDialogFragment();
    }

    public void setItem(CartItemWrapper refundItem) {
        this.refundItem = refundItem;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            callbacks = (QuantityDialogCallbacks)activity;
        } catch (ClassCastException e) {
            throw new IllegalStateException(activity.toString()+" doesn't implement QuantityDialogCallbacks");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.refund_items_quantity_dialog_fragment, container, false);

        titleView = (TextView)rootView.findViewById(R.id.title);
        quantityInput = (EditText)rootView.findViewById(R.id.quantity);
        decrementButton = (ImageView)rootView.findViewById(R.id.btn_decrement);
        incrementButton = (ImageView)rootView.findViewById(R.id.btn_increment);
        backButton = (Button)rootView.findViewById(R.id.btn_back);
        continueButton = (Button)rootView.findViewById(R.id.btn_continue);
        keypad = (NumberPadLayout)rootView.findViewById(R.id.keypad);
        // Makes the first keypad digit replace the starting value instead of appending to it.
        keypad.setFirstClick(true);
        decrementButton.setOnClickListener(this);
        incrementButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        continueButton.setOnClickListener(this);
        keypad.setOnNumberPadClickListener(this);
        populate();

        getDialog().setCanceledOnTouchOutside(false);
        return rootView;
    }

    private void populate() {
        String title = String.format(getString(R.string.refund_items_quantity_dialog_title), refundItem.getCartItem().getTitle());

        SpannableString str = new SpannableString(title);
        // Tints the title in the mint color from character index 20 to the end of the formatted
        // string.
        str.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getActivity(), R.color.color_mint)), 20, title.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        titleView.setText(str);
        // After a confirm, quantity plus extended price adds up to the quantity still available.
        // Example: item quantity 5, already refunded 1, entered 2 gives quantity 2 and extended
        // price 2, so the limit is 4.
        maxQuantity = refundItem.getQuantity().add(refundItem.getExtendedPrice());

        // On a reopen the previously chosen refund quantity is shown; on a first open the
        // wrapper's quantity is shown.
        if (refundItem.getExtendedPrice().compareTo(BigDecimal.ZERO) > 0) {
            quantityInput.setText(TextFormatUtils.toPlainDecimal(refundItem.getExtendedPrice()));
        } else {
            quantityInput.setText(TextFormatUtils.toPlainDecimal(refundItem.getQuantity()));
        }

        allowPartial = refundItem.getCartItem().isAllowPartial();
        if (allowPartial) {
            // Partial mode also makes the watcher read digits as thousandths.
            step = new BigDecimal("0.001");
        }
        // The watcher is attached after the starting text is set, so that text is not rewritten.
        quantityInput.addTextChangedListener(textWatcher);
        // Putting the cursor at the end makes keypad digits append and the backspace key delete
        // the last character.
        quantityInput.setSelection(quantityInput.getText().length());
    }

    @Override
    public void onNumberPadClick(int value) {
        if (value == 14) {
            //trigger for backspace
            KeyEvent event = new KeyEvent(0L, 0L, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL, 0, 0, 0, 0,
                    KeyEvent.FLAG_SOFT_KEYBOARD | KeyEvent.FLAG_KEEP_TOUCH_MODE);
            // The synthetic key goes through the EditText's normal key handling. It deletes the
            // character before the cursor, and afterTextChanged keeps the cursor at the end.
            quantityInput.dispatchKeyEvent(event);

        }
        else {
            // The field is first reset to "0", so the typed digit replaces the old value. Example
            // in whole mode: "3", then key 7, gives "0", then "07", which the watcher rewrites as
            // "7".
            if(keypad.isFirstClick()) {
                keypad.setFirstClick(false);
                quantityInput.setText(String.valueOf(ZERO_QUANTITY));
                appendDigit(value);
            } else {
                appendDigit(value);
            }
        }
    }

    private void appendDigit(int value) {
        // 15 is the double zero key
        if(value == 15) {
            // Both zeros arrive in a single append, so the watcher runs only once for them.
            quantityInput.append("00");
        } else {
            quantityInput.append(String.valueOf(value));
        }
    }

    @Override
    public void onClick(View source) {
        // Back only dismisses, so nothing is written to the wrapper and no callback fires.
        if (source == decrementButton) {
            decrement();
        }
        else if (source == incrementButton) {
            increment();
        }
        else if (source == backButton) {
            dismiss();
        }
        else if (source == continueButton) {
            confirm();
        }
    }

    private void confirm() {
        // store the quantity returned, quantity adjustment for the remaining quantity,
        // and adjustment of the price as a result of the adjusted quantity
        refundItem.setExtendedPrice(getEnteredQuantity());

        // the quantity actually refundable is limited by any quantities previously refunded
        BigDecimal refundedQuantity = refundItem.getCartItem().getRefundedQuantity();
        // A null refunded quantity means nothing has been refunded yet.
        if (null == refundedQuantity) {
            refundedQuantity = BigDecimal.ZERO;
        }
        BigDecimal remainingAvailableQuantity = refundItem.getCartItem().getQuantity().subtract(refundedQuantity);
        // Example: cart quantity 5, refunded 1, entered 2 leaves 5 − 1 − 2 = 2.
        refundItem.setQuantity(remainingAvailableQuantity.subtract(getEnteredQuantity()));

        BigDecimal newItemPrice = refundItem.getCartItem().getUnitPrice().add(refundItem.getModifierTotal());
        // The adjustment is the entered quantity times the unit price plus the modifier total.
        // Example: 2 × (4.50 + 0.50) = 10.00.
        BigDecimal qty = new BigDecimal(String.valueOf(getEnteredQuantity()));
        BigDecimal adjPrice = qty.multiply(newItemPrice);
        refundItem.setAdjustment(adjPrice);
        // The host receives the updated wrapper before the dialog closes.
        callbacks.toggleItem(refundItem);
        dismiss();
    }

    private BigDecimal getEnteredQuantity() {
        String text = quantityInput.getText().toString().trim();
        // An empty or blank field reads as zero.
        return !TextUtils.isEmpty(text) ? new BigDecimal(text) : BigDecimal.ZERO;
    }

    private void decrement() {
        if (canDecrement()) {
            BigDecimal qty = getEnteredQuantity().subtract(step);
            // setText runs the watcher, which formats the new value and clamps it to the limit.
            quantityInput.setText(String.valueOf(qty));
        }
        else {
            // Shown when the value is already zero or below.
            DeviceHelper.showToast(getString(R.string.refund_items_quantity_dialog_qty_greater_than_zero), Toast.LENGTH_SHORT);
        }
    }

    private void increment() {
        if (canIncrement()) {
            BigDecimal qty = getEnteredQuantity().add(step);
            quantityInput.setText(String.valueOf(qty));
        }
        else {
            // Shown when the value is already at or above maxQuantity.
            DeviceHelper.showToast(String.format(getString(R.string.refund_items_quantity_dialog_qty_greater_than_maxium), maxQuantity.toString()), Toast.LENGTH_SHORT);
        }
    }

    private boolean canDecrement() {
        // compareTo ignores scale, so "0.000" counts as zero.
        return getEnteredQuantity().compareTo(ZERO_QUANTITY) > 0;
    }

    private boolean canIncrement() {
        return getEnteredQuantity().compareTo(maxQuantity) < 0;
    }


    public interface QuantityDialogCallbacks {
        void toggleItem(CartItemWrapper refundItem);
    }

    /**
     * Rewrites the field after every change. Each rewrite calls setText, which runs this watcher
     * again, and the comparisons below end that repetition.
     */
    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Used only when the field has been emptied, to put "0" back.
            String value = s.length() > 0 ? s.toString() : String.valueOf(ZERO_QUANTITY);
            if (s.length() > 0) {
                String newValue;
                BigDecimal newQty;
                if (allowPartial) {
                    // Keeps only the digits, so the decimal point is placed again each time.
                    newValue = "" + s.toString().replaceAll("[^\\d]", "");

                    StringBuilder sb = new StringBuilder(newValue);
                    // Leading zeros are removed only while more than four digits remain, and
                    // shorter strings are padded to four digits. This leaves at least one whole
                    // digit and exactly three fractional digits. Example: "0.000" plus 7 gives
                    // "00007", which becomes "0007" and then "0.007".
                    while (sb.length() > 4 && sb.charAt(0) == '0') {
                        sb.deleteCharAt(0);
                    }
                    while (sb.length() < 4) {
                        sb.insert(0, '0');
                    }
                    // Example: "10005" becomes "10.005", so each new digit shifts the value one
                    // place to the left.
                    sb.insert(sb.length()-3, '.');
                    newQty = new BigDecimal(sb.toString());

                } else {
                    // Whole mode parses the text exactly as typed.
                    newValue = s.toString();
                    newQty = new BigDecimal(newValue);
                }

                // A value over the limit is replaced by the limit and a toast is shown. Resetting
                // first-click makes the next digit start over.
                if (newQty.compareTo(maxQuantity) > 0) {
                    if (!newValue.equals(String.valueOf(maxQuantity))) {
                        quantityInput.setText(String.valueOf(maxQuantity));
                        DeviceHelper.showToast(String.format(getString(R.string.refund_items_quantity_dialog_qty_greater_than_maxium), maxQuantity), Toast.LENGTH_SHORT);
                        keypad.setFirstClick(true);
                    }
                } else {
                    // setText runs only when the text differs from the parsed value's string. The
                    // second pass sees equal text, which stops the repetition.
                    if (!quantityInput.getText().toString().equals(String.valueOf(newQty))) {
                        quantityInput.setText(String.valueOf(newQty));
                    }
                }
            } else {
                // Setting "0" runs the watcher once more; that pass finds the text already
                // matches.
                quantityInput.setText(value); //set the default value
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Keeps the cursor at the end after each rewrite.
            quantityInput.setSelection(quantityInput.getText().length());
        }
    };

}
