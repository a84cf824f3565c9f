/*
 * Lets the user enter how much to refund to one tender, choose whether to include its tip, and
 * optionally pay out in cash; it writes the amounts onto the TenderState and reports to the host
 * activity. The caller sets the tender state and the transaction's remaining refund total before
 * the view is created. applyData sets the tip controls from the tip state and computes maxAmount,
 * then fills in the starting value. A TextWatcher reads typed digits as cents, formats them in the
 * default locale's currency format and clamps the result between zero and maxAmount. submit
 * recomputes the tender's remaining refundable amount, adds the tip when the switch is on, and
 * calls back with a cash flag. The cash path needs a permission or an approved override.
 */
package com.selbetia.pos.ui.dialog;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.selbetia.pos.library.domainobjects.TxDbTender;
import com.selbetia.pos.library.utils.CurrencyFormatter;
import com.selbetia.pos.library.utils.PosLogger;
import com.selbetia.pos.library.webservices.enums.Permission;
import com.selbetia.pos.receipt.AppSettings;
import com.selbetia.pos.receipt.DialogHelper;
import com.selbetia.pos.receipt.DeviceHelper;
import com.selbetia.pos.receipt.TenderUtils;
import com.selbetia.pos.receipt.UserHelper;
import com.selbetia.pos.ui.misc.DiscountWrapper;
import com.selbetia.pos.ui.misc.TenderState;
import com.selbetia.pos.ui.views.CustomCheckBox;
import com.selbetia.pos.ui.views.NumberPadLayout;
import com.tmobile.pospro.R;

import java.math.BigDecimal;
import java.text.NumberFormat;

public class TenderDialogFragment extends TenderAmountFragment implements View.OnClickListener, NumberPadLayout.OnNumberPadClickListener{
    public static final String TAG = TenderDialogFragment.class.getName();

    private TextView titleView;
    private EditText amountInput;
    private LinearLayout tipContainer;
    private CustomCheckBox tipSwitch;
    private TextView tipLabel;
    private NumberPadLayout keypad;
    private Button backButton;
    private Button cashButton;
    private Button continueButton;

    private TenderState tenderItem;
    /**
     * The transaction-wide amount still to refund. applyData and the watcher compare it with the
     * tender's own remaining amount.
     */
    private BigDecimal remainingAmount;
    /**
     * Upper limit computed in applyData and used by the watcher to clamp the amount.
     */
    private BigDecimal maxAmount;
    private RefundItemsTenderAmountCallbacks callbacks;

    public static TenderDialogFragment newInstance() {
        return new TenderDialogFragment();
    }

    public void setTenderItem(TenderState tenderItem) {
        this.tenderItem = tenderItem;
    }

    public void setRemainingAmount(BigDecimal remainingAmount) {
        // Null is treated as zero, so the comparisons in applyData always have a value.
        if (null != remainingAmount) {
            this.remainingAmount = remainingAmount;
        } else {
            this.remainingAmount = BigDecimal.ZERO;
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            callbacks = (RefundItemsTenderAmountCallbacks)activity;
        } catch (ClassCastException e) {
            throw new IllegalStateException(activity.toString()+" doesn't implement RefundItemsTenderAmountCallbacks");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.refund_items_tender_amount_dialog_fragment, container, false);

        titleView = (TextView)rootView.findViewById(R.id.title);
        amountInput = (EditText)rootView.findViewById(R.id.amount);
        tipContainer = (LinearLayout)rootView.findViewById(R.id.include_tip_container);
        tipSwitch = (CustomCheckBox)rootView.findViewById(R.id.include_tip_switch);
        tipLabel = (TextView)rootView.findViewById(R.id.include_tip_label);
        backButton = (Button)rootView.findViewById(R.id.btn_back);
        continueButton = (Button)rootView.findViewById(R.id.btn_continue);
        cashButton = (Button)rootView.findViewById(R.id.btn_refund_with_cash);
        keypad = (NumberPadLayout)rootView.findViewById(R.id.keypad);
        // Makes the first keypad digit replace the starting amount instead of appending to it.
        keypad.setFirstClick(true);
        backButton.setOnClickListener(this);
        continueButton.setOnClickListener(this);
        cashButton.setOnClickListener(this);
        keypad.setOnNumberPadClickListener(this);
        applyData();

        getDialog().setCanceledOnTouchOutside(false);
        return rootView;
    }

    private void applyData() {
        // After the system recreates the dialog the setter-only fields are not restored.
        if (tenderItem == null || remainingAmount == null) {
            dismiss();
            return;
        }
        TxDbTender rootTender = tenderItem.getTender();
        if (rootTender == null) {
            PosLogger.logConfigWithTag(TAG, "applyData - Tender is NULL");
            return;
        }

        // The cash button is made visible only here, when the cash-refund setting is on and the
        // tender is not cash.
        if (AppSettings.isCashRefundEnabled() && TenderUtils.isNonCashTender(rootTender)) {
            cashButton.setVisibility(View.VISIBLE);
        }

        // populate the tender description
        titleView.setText(formatTenderLabel(rootTender));

        // show/hide tip selection based on the tip state
        BigDecimal tipAmount = rootTender.getTipAmount();
        // An already refunded tip is shown only as a label, and the switch is hidden.
        if (rootTender.isTipRefunded()) {
            tipLabel.setText(String.format(getString(R.string.refund_items_tender_amount_dialog_tip_refunded), CurrencyFormatter.format(true, tipAmount)));
            tipSwitch.setVisibility(View.GONE);
            tipContainer.setVisibility(View.VISIBLE);
        }
        else if (tipAmount != null && tipAmount.compareTo(BigDecimal.ZERO) > 0) {
            tipLabel.setText(String.format(getString(R.string.refund_items_tender_amount_dialog_include_tip), CurrencyFormatter.format(true, tipAmount)));
            // The switch starts in the state of whether the tip is already included in this
            // tender's refund.
            if (tenderItem.isReady()) {
                tipSwitch.setChecked(true);
            }
            else {
                tipSwitch.setChecked(false);
            }
            tipContainer.setVisibility(View.VISIBLE);
        }
        else {
            tipContainer.setVisibility(View.GONE);
        }

        // populate the maximum amount available for refund
        BigDecimal amountPaid = tenderItem.getRefundAmount();
        if (tenderItem.isReady()) {
            // Removes an included tip so that amountPaid is only the base amount.
            amountPaid = amountPaid.subtract(tenderItem.getTender().getTipAmount());
        }
        // The limit is the smaller of the two remaining amounts plus the base already chosen.
        // Example: transaction remaining 30, tender remaining 20, base 10 gives 20 + 10 = 30. With
        // transaction remaining 15 it gives 25.
        if (remainingAmount.compareTo(tenderItem.getRemainingAmount()) >= 0) {
            maxAmount = tenderItem.getRemainingAmount().add(amountPaid);
        }
        else {
            maxAmount = remainingAmount.add(amountPaid);
        }
        // Shows the previous choice when one exists; otherwise shows the full limit.
        if (tenderItem.getRefundAmount().compareTo(BigDecimal.ZERO) > 0) {
            amountInput.setText(CurrencyFormatter.format(true, amountPaid));
        }
        else {
            amountInput.setText(CurrencyFormatter.format(true, maxAmount));
        }
        // The watcher is attached after the starting text is set, so that text is not rewritten.
        amountInput.addTextChangedListener(textWatcher);
        amountInput.setSelection(amountInput.getText().length());
    }

    @Override
    public void onNumberPadClick(int value) {
        if (value == 14) {
            //trigger for backspace
            KeyEvent event = new KeyEvent(0L, 0L, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL, 0, 0, 0, 0,
                    KeyEvent.FLAG_SOFT_KEYBOARD | KeyEvent.FLAG_KEEP_TOUCH_MODE);
            // The synthetic key deletes the last character, and the watcher then shifts the cents
            // one place to the right.
            amountInput.dispatchKeyEvent(event);

        }
        else {
            // Resetting to "0" makes the watcher show zero in the currency format before the typed
            // digit is appended.
            if(keypad.isFirstClick()) {
                keypad.setFirstClick(false);
                amountInput.setText(String.valueOf(BigDecimal.ZERO));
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
            amountInput.append("00");
        } else {
            amountInput.append(String.valueOf(value));
        }
    }

    @Override
    public void onClick(View source) {
        if (source == backButton) {
            // Back only dismisses, so the tender state is left untouched.
            dismiss();
        }
        else if (source == continueButton) {
            submit(false);
        }
        else if (source == cashButton) {
            onCashRefundClick();
        }
    }


    private void submit(boolean isCashRefund) {
        BigDecimal baseAmountToRefund = getEnteredAmount();
        BigDecimal refundedAmount = tenderItem.getTender().getRefundedAmount();
        if (null == refundedAmount) {
            refundedAmount = BigDecimal.ZERO;
        }

        // if tip has been refunded then we have to subtract the tip from the refund amount
        // (value reverses) for calculation
        if (tenderItem.getTender().isTipRefunded()) {
            refundedAmount = refundedAmount.subtract(tenderItem.getTender().getTipAmount());
        }

        // calculate the remaining available refund amount (order - all refunds)
        BigDecimal remainingRefundableAmount = tenderItem.getTender().getOrderAmount().subtract(refundedAmount);

        // if new refunding the full remaining available reimbursement then remaining
        // is simply 0.  Otherwise we take the remaining available refund and subtract
        // the amount newly chosen for refund
        tenderItem.setRemainingAmount(remainingRefundableAmount.subtract(baseAmountToRefund));

        // Example: entered 20 with the switch on and a 5 tip stores 25 as the amount paid and sets
        // ready.
        if (tipSwitch.isChecked()) {
            tenderItem.setReady(true);
            baseAmountToRefund = baseAmountToRefund.add(tenderItem.getTender().getTipAmount());
        }
        else {
            tenderItem.setReady(false);
        }
        tenderItem.setAmountPaid(baseAmountToRefund);

        // The host receives the state and the cash flag before the dialog closes.
        callbacks.onTenderAmountConfirmed(tenderItem, isCashRefund);
        dismiss();
    }

    private void onCashRefundClick() {
        // Without the permission, a prompt is shown, and submit runs only from its
        // onOverrideGranted callback. Declining the prompt leaves this dialog open and unchanged.
        if (UserHelper.hasPermission(Permission.RefundAnyWithCash)) {
            submit(true);
        }
        else {
            DialogHelper.showPermissionPromptWithCallback(getActivity(), Permission.RefundAnyWithCash, new PermissionOverrideDialogFragment.OverrideListener() {
                @Override
                public void onOverrideGranted(DiscountWrapper discountWrapper) {
                    submit(true);
                }
            });
        }
    }

    private BigDecimal getEnteredAmount() {
        String text = amountInput.getText().toString().trim();
        return CurrencyFormatter.parse(text);
    }


    public interface RefundItemsTenderAmountCallbacks {
        void onTenderAmountConfirmed(TenderState tenderItem, boolean isCashRefund);
    }

    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Keeps only the digits and reads them as cents. Example: "$12.34" plus key 5 gives
            // "12345", which becomes 123.45.
            String newValue = "" + s.toString().replaceAll("[^\\d]", "");
            StringBuilder sb = new StringBuilder(newValue);
            // Leading zeros are removed only while more than three digits remain, and shorter
            // strings are padded to three digits. This keeps at least one whole digit and exactly
            // two decimal digits, as in "0.07".
            while (sb.length() > 3 && sb.charAt(0) == '0') {
                sb.deleteCharAt(0);
            }
            while (sb.length() < 3) {
                sb.insert(0, '0');
            }
            sb.insert(sb.length()-2, '.');

            BigDecimal newAmount = new BigDecimal(sb.toString());
            NumberFormat format = NumberFormat.getCurrencyInstance();
            // Rounds to the default currency's number of fraction digits; a currency with none
            // would round 1.23 to 1.
            newAmount = newAmount.setScale(format.getMaximumFractionDigits(), BigDecimal.ROUND_HALF_UP);

            // A zero result stays zero. A result over the limit is replaced by the limit and a
            // toast is shown, and the toast text is chosen by the same comparison that set
            // maxAmount.
            if (newAmount.compareTo(BigDecimal.ZERO) > 0) {
                if(newAmount.compareTo(maxAmount) > 0) {
                    newAmount = maxAmount;
                    String message = remainingAmount.compareTo(tenderItem.getRemainingAmount()) >= 0 ?
                            getString(R.string.refund_items_tender_amount_dialog_remaining_amount_exceeded) :
                            getString(R.string.refund_items_tender_amount_dialog_remaining_balance_exceeded);
                    DeviceHelper.showToast(message, Toast.LENGTH_SHORT);
                }
            } else {
                newAmount = BigDecimal.ZERO;
            }

            // The value is formatted through a double in the default locale's currency format.
            String value = format.format(newAmount.doubleValue());

            // setText runs only when the formatted text differs, because setText runs this watcher
            // again; the second pass finds matching text and stops.
            if (!amountInput.getText().toString().equals(value)) {
                amountInput.setText(value);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Keeps the cursor at the end so the next digit or backspace acts on the last cent.
            amountInput.setSelection(amountInput.getText().length());
        }
    };
}
