/*
 * Collects a tip for a checkout whose order amount arrives as an intent extra, and returns it to
 * the caller. The tip can come from four sources: the three preset percentage cards and the no-tip
 * card, the custom-amount keypad, a payment terminal response, or a SendTip command from the
 * accessory display. Every source funnels into applyTipAmount. If the cart's tender is a gift card
 * that cannot cover order plus tip, applyTipAmount opens GiftCardDialog and waits for its
 * callbacks. Otherwise it calls finishWithResult, which sends back the tip, payment type, tender
 * method and fee with RESULT_OK.
 */
package com.selbetia.pos.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.CardView;
import android.text.Editable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.selbetia.pos.audits.logging.AuditLogger;
import com.selbetia.pos.audits.constants.enums.AuditEvent;
import com.selbetia.pos.constants.AppConstants;
import com.selbetia.pos.constants.enums.RegisterAccessoryDisplayCommand;
import com.selbetia.pos.devices.EmptyPaymentTerminalListener;
import com.selbetia.pos.library.constants.enums.PaymentTerminalAction;
import com.selbetia.pos.library.services.paymentterminal.PaymentTerminalListener;
import com.selbetia.pos.library.domainobjects.CartFee;
import com.selbetia.pos.library.domainobjects.PaymentTerminalRequest;
import com.selbetia.pos.library.domainobjects.PaymentTerminalResponse;
import com.selbetia.pos.library.domainobjects.TxDbTender;
import com.selbetia.pos.library.utils.CurrencyFormatter;
import com.selbetia.pos.library.utils.CurrencyTextWatcher;
import com.selbetia.pos.library.utils.PercentFormatter;
import com.selbetia.pos.library.utils.PosLogger;
import com.selbetia.pos.library.webservices.enums.PaymentType;
import com.selbetia.pos.library.webservices.enums.TenderMethod;
import com.selbetia.pos.receipt.AppSettings;
import com.selbetia.pos.receipt.PrimaryCartManager;
import com.selbetia.pos.receipt.SimpleTextWatcher;
import com.selbetia.pos.domainobjects.AccessoryDisplayCommand;
import com.selbetia.pos.ui.dialog.GiftCardDialog;
import com.selbetia.pos.ui.views.MainNavigation;
import com.selbetia.pos.ui.views.NumberPadLayout;
import com.tmobile.pospro.R;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class EnterTipActivity extends BaseSessionActivity implements View.OnClickListener, GiftCardDialog.TenderOperationListener, NumberPadLayout.OnNumberPadClickListener {

	//EXTERNAL INPUTS
	private BigDecimal orderAmount;
	private PaymentType paymentType;
	private TenderMethod tenderMethod;
	private CartFee checkoutFee;

	/**
	 * Last tip chosen, read by finishWithResult; onPartialTender can overwrite it with the
	 * dialog's overage amount.
	 */
	private BigDecimal tipAmount;
	private TextView tip1PercentView;
	private TextView tip2PercentView;
	private TextView tip3PercentView;
	private TextView tip1ValueView;
	private TextView tip2ValueView;
	private TextView tip3ValueView;
	private CardView tip1Container;
	private CardView tip2Container;
	private CardView tip3Container;
	private CardView noTipContainer;
	private TextView currencySymbolView;
	private EditText amountInput;
	private EditText percentInput;
	private TextView balanceView;

	private PaymentTerminalListener paymentTerminal;

	/**
	 * Maps a payment terminal reply to a tip: a non-empty custom amount string takes priority over
	 * the button number.
	 */
	private EmptyPaymentTerminalListener terminalListener = new EmptyPaymentTerminalListener() {

		@Override
		public void onResponse(PaymentTerminalResponse response) {
			String customTipAmount = response.getTipAmount();
			String tipButtonNumber = response.getTipButtonNumber();
			if (!TextUtils.isEmpty(customTipAmount)) {
				applyTipAmount(new BigDecimal(customTipAmount));
			} else {
				// Buttons 1 to 3 use the same three rates as the on-screen cards, so for a 40.00
				// order each button yields the same amount its card would. Button 4 is no tip; any
				// other button number leaves the tip unapplied.
				if (tipButtonNumber.equals("1")) {
					applyTipAmount(CurrencyFormatter.calculatePercentage(orderAmount, AppConstants.taxRates[0]));
				} else if (tipButtonNumber.equals("2")) {
					applyTipAmount(CurrencyFormatter.calculatePercentage(orderAmount, AppConstants.taxRates[1]));
				} else if (tipButtonNumber.equals("3")) {
					applyTipAmount(CurrencyFormatter.calculatePercentage(orderAmount, AppConstants.taxRates[2]));
				} else if (tipButtonNumber.equals("4")) {
					applyTipAmount(BigDecimal.ZERO);
				}
			}
		}

		@Override
		public void onAction(PaymentTerminalAction action) {
			PosLogger.logConfigWithTag(logTag, "iM3TerminalOnCancel: " + action);
		}

		@Override
		public void onMessage(String code, String message) {
			PosLogger.logConfigWithTag(logTag, "iM3TerminalOnError:" + code);
			if (!TextUtils.isEmpty(message)) {
				AuditLogger.logDebug(logTag, AuditEvent.Generic, "iM3TerminalOnError:" + message);
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.checkout_tip_activity);
		readIntentExtras();
		setupNavigation();
		setupViews();
		// Runs after setupViews so the views exist and the text watchers are already
		// attached; setting the amount to zero here then also fills the percent field.
		populateViews();
	}

	@Override
	public void onDestroy() {
		// Drops the anonymous listener, which holds a reference to this activity, before the
		// activity is torn down.
		terminalListener = null;
		super.onDestroy();
	}

	/**
	 * Only the order amount is required; payment type, tender method and fee may be absent and
	 * then pass through as null, with the fee omitted from the result.
	 */
	private void readIntentExtras() {
		// Define the input from extras
		if (getIntent().getSerializableExtra("checkout_order_amount") == null) {
			throw new IllegalStateException("CHECKOUT_ORDER_AMOUNT intent extra is null");
		}
		// Must not be zero, because the percent watcher in setupViews divides by it and BigDecimal
		// division by zero throws ArithmeticException.
		orderAmount = (BigDecimal) getIntent().getSerializableExtra("checkout_order_amount");
		paymentType = (PaymentType) getIntent().getSerializableExtra("checkout_payment_type");
		tenderMethod = (TenderMethod) getIntent().getSerializableExtra("checkout_tender_method");
		checkoutFee = getIntent().getParcelableExtra("checkout_fee");
	}

	private void setupNavigation() {
		MainNavigation mainNavigation = (MainNavigation) findViewById(R.id.main_navigation);
		mainNavigation.showBackButton();
		mainNavigation.getBackButton().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				cancelAndFinish();
			}
		});
		// In this mode the navigation bar shows the order amount as its title and hides its side
		// buttons, so only the back button stays usable.
		if (AppSettings.isHardwareSetupRequired()) {
			mainNavigation.setNavigationTitle(CurrencyFormatter.format(true, orderAmount), true, true);
			mainNavigation.setNavigationSubtitle(getString(R.string.adjust_tips_add_tip), true);
			mainNavigation.hideLeftButtons();
			mainNavigation.hideRightButtons();
		}
	}

	/**
	 * Leaves without calling setResult, so the caller receives Activity.RESULT_CANCELED and no tip
	 * extras. It first tells the terminal, if one is set, to stop prompting for a tip.
	 */
	private void cancelAndFinish() {
		if (paymentTerminal != null) {
			paymentTerminal.sendRequest(new PaymentTerminalRequest(PaymentTerminalAction.CancelPromptTip));
		}
		finish();
	}

	private void setupViews() {
		this.balanceView = (TextView) findViewById(R.id.balance);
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

		NumberPadLayout customTipKeypad = (NumberPadLayout) findViewById(R.id.custom_tip_keypad);
		customTipKeypad.setOnNumberPadClickListener(this);

		currencySymbolView = (TextView) findViewById(R.id.currency_symbol);
		percentInput = (EditText) findViewById(R.id.percent_value);
		amountInput = (EditText) findViewById(R.id.amount);
		CurrencyTextWatcher currencyTextWatcher = new CurrencyTextWatcher(amountInput,
				1, AppConstants.maxAmount, false, false, 6);
		// Watchers run in the order they were added, so this formatting watcher runs before the
		// percent watcher below and the percent is computed from the text this watcher leaves.
		amountInput.addTextChangedListener(currencyTextWatcher);
		amountInput.setSelection(amountInput.getText().length());

		// Keeps the percent field in sync with the typed tip amount
		SimpleTextWatcher percentTextWatcher = new SimpleTextWatcher() {
			@Override
			public void afterTextChanged(Editable s) {
				BigDecimal amount = CurrencyFormatter.parse(amountInput.getText().toString());
				// Percent is a fraction of the order with three decimals, rounded half-even: a
				// 2.50 tip on a 20.00 order gives 0.125.
				BigDecimal percent = amount.divide(orderAmount, 3, BigDecimal.ROUND_HALF_EVEN);
				percentInput.setText(PercentFormatter.formatPercent(percent));
			}
		};
		amountInput.addTextChangedListener(percentTextWatcher);

		CurrencyTextWatcher percentValidation = new CurrencyTextWatcher(percentInput,
				2, null, false, true, 6);
		percentInput.addTextChangedListener(percentValidation);
	}

	private void populateViews() {
		if (this.balanceView != null) {
			balanceView.setText(String.format(getString(R.string.common_checkout_balance), CurrencyFormatter.format(true, orderAmount)));
		}
		// The percent label format depends on the hardware setup setting, while the amounts
		// beneath the labels are computed the same way either way.
		String percentageString = !AppSettings.isHardwareSetupRequired() ? getString(R.string.checkout_tip_percentage_string) : getString(R.string.percentage_string);
		tip1PercentView.setText(String.format(percentageString, AppConstants.taxRates[0]));
		tip2PercentView.setText(String.format(percentageString, AppConstants.taxRates[1]));
		tip3PercentView.setText(String.format(percentageString, AppConstants.taxRates[2]));
		tip1ValueView.setText(CurrencyFormatter.format(true, CurrencyFormatter.calculatePercentage(orderAmount, AppConstants.taxRates[0])));
		tip2ValueView.setText(CurrencyFormatter.format(true, CurrencyFormatter.calculatePercentage(orderAmount, AppConstants.taxRates[1])));
		tip3ValueView.setText(CurrencyFormatter.format(true, CurrencyFormatter.calculatePercentage(orderAmount, AppConstants.taxRates[2])));
		currencySymbolView.setText(CurrencyFormatter.getCurrencySymbol());
		// Starting the amount at zero also fires the percent watcher, so the percent field opens
		// at zero too.
		amountInput.setText(CurrencyFormatter.format(true, BigDecimal.ZERO));
	}

	@Override
	public void onClick(View v) {
		if (!isClickAllowed()) {
			return;
		}
		// Any on-screen choice first cancels a pending tip prompt on the terminal, so the terminal
		// does not deliver a second, conflicting tip.
		if (paymentTerminal != null) {
			paymentTerminal.sendRequest(new PaymentTerminalRequest(PaymentTerminalAction.CancelPromptTip));
		}
		PosLogger.logConfigWithTag(logTag, "ONCLICK: " + getResources().getResourceEntryName(v.getId()));
		// Views are matched by identity against the stored cards; a click on any other view only
		// logs and applies nothing.
		if (v == tip1Container) {
			applyTipAmount(CurrencyFormatter.calculatePercentage(orderAmount, AppConstants.taxRates[0]));
		} else if (v == tip2Container) {
			applyTipAmount(CurrencyFormatter.calculatePercentage(orderAmount, AppConstants.taxRates[1]));
		} else if (v == tip3Container) {
			applyTipAmount(CurrencyFormatter.calculatePercentage(orderAmount, AppConstants.taxRates[2]));
		} else if (v == noTipContainer) {
			applyTipAmount(BigDecimal.ZERO);
		}
	}

	@Override
	public void onNumberPadClick(int number) {
		if (number == 10) {
			amountInput.append("00");
		} else if (number == 11) {
			// The delete is sent as a synthetic soft-keyboard DEL key press, so the EditText and
			// its watchers handle it like a real key press.
			KeyEvent keyEvent = new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL, 0, 0, 0, 0, KeyEvent.FLAG_SOFT_KEYBOARD | KeyEvent.FLAG_KEEP_TOUCH_MODE);
			amountInput.dispatchKeyEvent(keyEvent);
		} else if (number == 12) {
			BigDecimal tipAmount = CurrencyFormatter.parse(amountInput.getText().toString());
			// Confirming a zero or unparseable-to-positive amount does nothing; a zero tip has to
			// be chosen with the no-tip card.
			if (tipAmount.compareTo(BigDecimal.ZERO) > 0) {
				applyTipAmount(tipAmount);
			}
		} else {
			amountInput.append(String.valueOf(number));
		}
	}

	/**
	 * The gift card check compares order plus tip with the card balance. Example: order 50.00, tip
	 * 10.00, balance 55.00 gives 60.00 > 55.00, so the dialog opens showing 5.00 left after the
	 * order. With a balance of 40.00, the remainder of -10.00 is shown as 0.
	 */
	private void applyTipAmount(BigDecimal tipAmount) {
		this.tipAmount = tipAmount;
		TxDbTender tender = PrimaryCartManager.getPrimaryCart().getTender();
		if (tender != null && tender.getPaymentType() == PaymentType.GiftCard) {
			BigDecimal finalAmount = orderAmount.add(tipAmount);
			BigDecimal totalBalance = tender.getAdditionalInfo().getGiftCardBalance();
			BigDecimal balanceAfterTransaction = totalBalance.subtract(orderAmount);
			boolean amountExceedsBalance = finalAmount.compareTo(totalBalance) > 0;
			// When order plus tip exactly equals the balance, the comparison is not greater than
			// zero, so the flow finishes normally without the dialog.
			if (amountExceedsBalance) {
				GiftCardDialog giftCardDialog = GiftCardDialog.newInstance();
				giftCardDialog.setCardNumber(tender.getAdditionalInfo().getGiftCardNumber());
				giftCardDialog.setAmount(tipAmount);
				giftCardDialog.setBalance(balanceAfterTransaction.signum() < 0 ? BigDecimal.ZERO : balanceAfterTransaction);
				giftCardDialog.show(getSupportFragmentManager(), GiftCardDialog.TAG);
				// The result is not returned yet. The dialog callbacks decide: onPartialTender
				// finishes, and onInsufficientDeclined closes without a result.
				return;
			}
		} else {
			PosLogger.logConfigWithTag(logTag, "validateAmountIfNecessary - Current Tender is NULL or NOT a gift card. No validation needed, move along.");
		}
		finishWithResult();
	}

	@Override
	public void onSufficientTender(BigDecimal amount, BigDecimal balance, TxDbTender txDbTender) {
		// Do nothing.
	}

	@Override
	public void onInsufficientDeclined() {
		cancelAndFinish();
	}

	@Override
	public void onPartialTender(BigDecimal overageAmount, TxDbTender giftCardTender) {
		// The dialog's overage amount replaces the tip chosen earlier and is what gets returned.
		tipAmount = overageAmount;
		finishWithResult();
	}

	@Override
	public void onZeroBalanceAcknowledged() {
		// Do Nothing
	}

	/**
	 * Tip, payment type and tender method are always put, even when null. The fee is added only
	 * when one was passed in, so callers must handle its absence.
	 */
	private void finishWithResult() {
		Intent resultIntent = new Intent();
		resultIntent.putExtra("checkout_tip_amount", tipAmount);
		resultIntent.putExtra("checkout_payment_type", paymentType);
		resultIntent.putExtra("checkout_tender_method", tenderMethod);
		if (checkoutFee != null) {
			resultIntent.putExtra("checkout_fee", checkoutFee);
		}
		setResult(Activity.RESULT_OK, resultIntent);
		finish();
	}

	/**************************************************/

	//ACCESSORY DISPLAY

	/**************************************************/

	@Override
	protected void resetAccessorySplash() {
		showTipAccessoryCommand();
	}

	@Override
	protected void gotoAccessorySplash() {
		showTipAccessoryCommand();
	}

	/**
	 * Sends the accessory display the order subtotal, the three rates and the tip amounts computed
	 * from them. The list is named percentages but holds the computed amounts in card order 1 to
	 * 3. Nothing is sent unless isAccessoryDisplayReady returns true.
	 */
	private void showTipAccessoryCommand() {
		if (isAccessoryDisplayReady()) {
			List<BigDecimal> percentages = new ArrayList<BigDecimal>();
			percentages.add(CurrencyFormatter.calculatePercentage(orderAmount, AppConstants.taxRates[0]));
			percentages.add(CurrencyFormatter.calculatePercentage(orderAmount, AppConstants.taxRates[1]));
			percentages.add(CurrencyFormatter.calculatePercentage(orderAmount, AppConstants.taxRates[2]));

			AccessoryDisplayCommand command = new AccessoryDisplayCommand();
			command.setCommandType(RegisterAccessoryDisplayCommand.GotoTip);
			command.setTipSubtotal(orderAmount);
			command.setTipPercentages(Arrays.asList(AppConstants.taxRates));
			command.setTipAmounts(percentages);
			accessoryDisplay.sendCommand(command);
		}
	}

	@Override
	protected void onAccessoryCommandQueued(AccessoryDisplayCommand command) {
		// A tip selected on the accessory display goes through the same gift card check as
		// on-screen choices. Every other command type is handed on to the base class.
		if (command.getCommandType() == RegisterAccessoryDisplayCommand.SendTip) {
			applyTipAmount(command.getTipAmountSelected());
		} else {
			super.onAccessoryCommandQueued(command);
		}
	}

}
