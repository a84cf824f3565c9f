/*
 * Runs the accessory-display tip screen: three preset tip cards, a no-tip card and a number pad
 * for a custom amount, each ending in a SendTip command with the chosen amount. onCreate must set
 * the layout before startDisplayService looks up views and attaches listeners. It must also read
 * the command extra before bindDisplayService writes the subtotal, percentages and amounts into
 * those views. Keypad presses edit amountInput, whose watcher recomputes the percentage in
 * percentInput from the shared tipSubtotal.
 */
package com.selbetia.pos.ui.activity.accessorydisplay.register;

import android.os.Bundle;
import android.support.v7.widget.CardView;
import android.text.Editable;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.selbetia.pos.constants.AppConstants;
import com.selbetia.pos.constants.enums.RegisterAccessoryDisplayCommand;
import com.selbetia.pos.domainobjects.AccessoryDisplayCommand;
import com.selbetia.pos.library.utils.CurrencyFormatter;
import com.selbetia.pos.library.utils.CurrencyTextWatcher;
import com.selbetia.pos.library.utils.PercentFormatter;
import com.selbetia.pos.library.utils.PosLogger;
import com.selbetia.pos.receipt.ButtonSelectors;
import com.selbetia.pos.receipt.SimpleTextWatcher;
import com.selbetia.pos.ui.views.NumberPadLayout;
import com.tmobile.pospro.R;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.List;

public class RegisterAccTipActivity extends RegisterAccessoryDisplayActivity implements View.OnClickListener, NumberPadLayout.OnNumberPadClickListener {
    private TextView currencySymbolView;
    private TextView balanceView;
    private TextView tip1PercentView;
    private TextView tip2PercentView;
    private TextView tip3PercentView;
    private TextView tip1ValueView;
    private TextView tip2ValueView;
    private TextView tip3ValueView;
    private EditText percentInput;
    private EditText amountInput;

    private CardView tip1Container;
    private CardView tip2Container;
    private CardView tip3Container;
    private CardView noTipContainer;

    /**
     * Filled from the command extra; both lists need at least three entries, since the cards read
     * indices 0 to 2.
     */
    private List<BigDecimal> tipPercentages;
    private List<BigDecimal> tipAmounts;
    /**
     * Divisor for the percentage watcher, so a zero subtotal makes each amount change throw an
     * ArithmeticException from divide.
     */
    private BigDecimal tipSubtotal;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.accessorydisplay_register_tip_activity);

        // Looks up views and attaches listeners, so it has to follow setContentView, which
        // inflates the layout that findViewById searches.
        startDisplayService();

        AccessoryDisplayCommand command = getCommandExtra();
        tipSubtotal = command.getTipSubtotal();
        tipPercentages = command.getTipPercentages();
        tipAmounts = command.getTipAmounts();

        bindDisplayService();
    }

    private void startDisplayService() {
        balanceView = (TextView) findViewById(R.id.balance);
        tip1PercentView = (TextView) findViewById(R.id.tip_1_percent);
        tip2PercentView = (TextView) findViewById(R.id.tip_2_percent);
        tip3PercentView = (TextView) findViewById(R.id.tip_3_percent);
        tip1ValueView = (TextView) findViewById(R.id.tip_1_value);
        tip2ValueView = (TextView) findViewById(R.id.tip_2_value);
        tip3ValueView = (TextView) findViewById(R.id.tip_3_value);
        tip1Container = (CardView) findViewById(R.id.tip_1_container);
        tip2Container = (CardView) findViewById(R.id.tip_2_container);
        tip3Container = (CardView) findViewById(R.id.tip_3_container);
        noTipContainer = (CardView) findViewById(R.id.no_tip_container);
        tip1Container.setOnClickListener(this);
        tip2Container.setOnClickListener(this);
        tip3Container.setOnClickListener(this);
        noTipContainer.setOnClickListener(this);

        NumberPadLayout keypad = (NumberPadLayout) findViewById(R.id.custom_tip_keypad);
        keypad.setEnterBackground(ButtonSelectors.mintDimPressedStates(this));

        currencySymbolView = (TextView) findViewById(R.id.currency_symbol);
        percentInput = (EditText) findViewById(R.id.percent_value);
        amountInput = (EditText) findViewById(R.id.amount);
        keypad.setOnNumberPadClickListener(this);
        // The currency watcher is added before the percentage watcher, and TextView notifies
        // watchers in the order added, so the percentage is computed after the currency watcher
        // has run on the same change.
        CurrencyTextWatcher cc2 = new CurrencyTextWatcher(amountInput, 1,
                AppConstants.maxAmount,
                false, false, 6);
        amountInput.addTextChangedListener(cc2);
        amountInput.setSelection(amountInput.getText().length());

        SimpleTextWatcher textWatcher = new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                BigDecimal value = CurrencyFormatter.parse(amountInput.getText().toString());
                // Percent is amount divided by subtotal at three decimals with half-even rounding;
                // e.g. 5.00 over 40.00 gives 0.125, which PercentFormatter turns into the shown
                // percentage.
                BigDecimal percentageValue = value
                        .divide(tipSubtotal, 3, RoundingMode.HALF_EVEN);
                percentInput.setText(PercentFormatter.formatPercent(percentageValue));
            }
        };
        amountInput.addTextChangedListener(textWatcher);


        CurrencyTextWatcher pc2 = new CurrencyTextWatcher(percentInput, 2, null,
                false, true, 6);
        percentInput.addTextChangedListener(pc2);
    }

    private void bindDisplayService() {
        balanceView.setText(String.format(getString(R.string.common_checkout_balance), CurrencyFormatter.format(true, tipSubtotal)));

        // Only the first three entries are shown; any further entries in the lists are ignored.
        tip1PercentView.setText(String.format(getString(R.string.checkout_tip_percentage_string), tipPercentages.get(0)));
        tip2PercentView.setText(String.format(getString(R.string.checkout_tip_percentage_string), tipPercentages.get(1)));
        tip3PercentView.setText(String.format(getString(R.string.checkout_tip_percentage_string), tipPercentages.get(2)));

        tip1ValueView.setText(CurrencyFormatter.format(true, tipAmounts.get(0)));
        tip2ValueView.setText(CurrencyFormatter.format(true, tipAmounts.get(1)));
        tip3ValueView.setText(CurrencyFormatter.format(true, tipAmounts.get(2)));

        currencySymbolView.setText(CurrencyFormatter.getCurrencySymbol());
        // Setting a zero amount also fires the amount watchers, so the percent field starts with
        // the value computed for zero.
        amountInput.setText(CurrencyFormatter.format(true, BigDecimal.ZERO));
    }

    @Override
    public void onClick(View view) {
        PosLogger.logConfigWithTag(logTag, "ONCLICK: " + getResources().getResourceEntryName(view.getId()));
        // Each preset card sends the amount at the same list index as the value shown on it, so
        // what the customer sees is what is sent.
        if (view == tip1Container) {
            sendTip(tipAmounts.get(0));
        } else if (view == tip2Container) {
            sendTip(tipAmounts.get(1));
        } else if (view == tip3Container) {
            sendTip(tipAmounts.get(2));
        } else if (view == noTipContainer) {
            sendTip(BigDecimal.ZERO);
        }
    }

    @Override
    public void onNumberPadClick(int buttonId) {
        // 10: double zero, 11: backspace, 12: enter, anything else: a digit
        if (buttonId == 10) {
            amountInput.append("00");
        } else if (buttonId == 11) {
            // Backspace is simulated as a soft-keyboard DEL key press, so the EditText deletes as
            // if typed and its watchers run on the change.
            KeyEvent event = new KeyEvent(0, 0, KeyEvent.ACTION_DOWN,
                    KeyEvent.KEYCODE_DEL, 0, 0,
                    0, 0, KeyEvent.FLAG_SOFT_KEYBOARD | KeyEvent.FLAG_KEEP_TOUCH_MODE);
            amountInput.dispatchKeyEvent(event);
        } else if (buttonId == 12) {
            BigDecimal enteredAmount = CurrencyFormatter.parse(amountInput.getText().toString());
            // A zero amount is not sent from the keypad; a zero tip goes only through the no-tip
            // card.
            if (enteredAmount.compareTo(BigDecimal.ZERO) > 0) {
                sendTip(enteredAmount);
            }
        }
        else {
            // Any other id is appended as its number, e.g. button 7 adds "7" to the amount text.
            amountInput.append(String.valueOf(buttonId));
        }
    }

    /**
     * Builds a new command on each call and hands it to sendCommand from the parent activity; the
     * cards, the no-tip card and the keypad all take this path.
     */
    public void sendTip(BigDecimal tipAmount) {
        AccessoryDisplayCommand command = new AccessoryDisplayCommand();
        command.setCommandType(RegisterAccessoryDisplayCommand.SendTip);
        command.setTipAmountSelected(tipAmount);
        sendCommand(command);
    }
}
