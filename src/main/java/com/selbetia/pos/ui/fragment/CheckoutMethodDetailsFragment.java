/*
 * Runs the payment-details panel of a checkout screen: amount entry on a number pad, per-tender
 * buttons, an in-app manual card form, and a dynamic field form for custom tenders, checks and
 * gift certificates. The host activity supplies the remaining balance, custom tender and flavor
 * payment method through Callbacks, and every submission is handed back to it through the same
 * interface. showPaymentMethodDetails stores the tender type in the retained view model and picks
 * which controls are visible. submitPayment, onClick and the key handlers then route each action
 * through permission checks and validation to the matching callback. Three panels (default
 * details, manual card entry, and dynamic fields or e-wallet) are swapped purely by visibility, so
 * most methods assume a tender type has already been set.
 */
package com.selbetia.pos.ui.fragment;

import android.app.Activity;
import android.arch.lifecycle.ViewModel;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.selbetia.pos.constants.AppConstants;
import com.selbetia.pos.domainobjects.FlavorPaymentMethod;
import com.selbetia.pos.library.constants.enums.TenderAction;
import com.selbetia.pos.library.utils.CardUtils;
import com.selbetia.pos.library.utils.CurrencyFormatter;
import com.selbetia.pos.library.utils.CurrencyTextWatcher;
import com.selbetia.pos.library.utils.PosLogger;
import com.selbetia.pos.library.webservices.enums.AvsType;
import com.selbetia.pos.library.webservices.enums.CustomTenderFieldType;
import com.selbetia.pos.library.webservices.enums.PaymentType;
import com.selbetia.pos.library.webservices.enums.Permission;
import com.selbetia.pos.library.webservices.enums.TenderMethod;
import com.selbetia.pos.library.webservices.enums.TransactionType;
import com.selbetia.pos.library.webservices.gson.GsonHelper;
import com.selbetia.pos.library.webservices.transferobjects.CustomTenderDynamicFieldsResponseDto;
import com.selbetia.pos.library.webservices.transferobjects.CustomTenderFieldDto;
import com.selbetia.pos.library.webservices.transferobjects.CustomTenderFieldsDto;
import com.selbetia.pos.library.webservices.transferobjects.CustomTenderResponseDto;
import com.selbetia.pos.receipt.AppSettings;
import com.selbetia.pos.receipt.AuthSettings;
import com.selbetia.pos.receipt.ButtonSelectors;
import com.selbetia.pos.receipt.DateFormatter;
import com.selbetia.pos.receipt.DeviceHelper;
import com.selbetia.pos.receipt.DialogHelper;
import com.selbetia.pos.receipt.FlavorUtils;
import com.selbetia.pos.receipt.KeyEventHandler;
import com.selbetia.pos.receipt.PasswordMaskTransformation;
import com.selbetia.pos.receipt.PrefHelper;
import com.selbetia.pos.receipt.PrimaryCartManager;
import com.selbetia.pos.receipt.SimpleTextWatcher;
import com.selbetia.pos.receipt.UserHelper;
import com.selbetia.pos.receipt.ViewHelper;
import com.selbetia.pos.devices.PaymentTerminalHelper;
import com.selbetia.pos.ui.dialog.DatePickerFragment;
import com.selbetia.pos.ui.validation.CardNumberValidator;
import com.selbetia.pos.ui.validation.CvvLengthValidator;
import com.selbetia.pos.ui.validation.FormLengthValidator;
import com.selbetia.pos.ui.validation.IntegerRangeValidator;
import com.selbetia.pos.ui.validation.NameFormatRule;
import com.selbetia.pos.ui.validation.RangeValidator;
import com.selbetia.toolkit.ui.form.RequiredValidator;
import com.selbetia.pos.ui.views.CustomCheckBox;
import com.selbetia.pos.ui.views.NumberPadLayout;
import com.selbetia.toolkit.ui.form.FormValidator;
import com.selbetia.toolkit.ui.form.iM3FormEditText;
import com.tmobile.pospro.R;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.logging.Level;

/**
 * Implements both listener interfaces so one instance handles every button in onClick and every
 * pad key in onNumberPadClick; each view is matched by reference identity.
 */
public class CheckoutMethodDetailsFragment extends BaseFragment2 implements View.OnClickListener, NumberPadLayout.OnNumberPadClickListener {
	public static final String TAG = CheckoutMethodDetailsFragment.class.getName();

	private iM3FormEditText cardNumberEdit;
	private iM3FormEditText cvvEdit;
	private Spinner expirationMonthSpinner;
	private Spinner expirationYearSpinner;
	/**
	 * Present only in some layouts. When both the month and year edit texts exist, they replace
	 * the spinners as the input, and validateAndSubmitManualCard copies their values back into the
	 * spinners before submission.
	 */
	private iM3FormEditText expirationMonthEdit;
	private iM3FormEditText expirationYearEdit;
	private iM3FormEditText streetAddressEdit;
	private iM3FormEditText billingZipEdit;
	private CustomCheckBox cardPresentSwitch;
	private iM3FormEditText authCodeEdit;
	private TextView authCodeLabel;
	private LinearLayout expirationDatesCvvLabelContainer;
	private LinearLayout expirationDatesCvvContainer;
	private LinearLayout addressVerificationLabelContainer;
	private LinearLayout addressVerificationContainer;
	private LinearLayout cardPresentContainer;
	private View manualBackButton;
	private Button nextButton;
	private ImageView dynamicTenderFieldsBack;
	private ImageView customTenderEwalletBack;
	private ImageView cardIcon;
	private TextView cardLabelText;
	private TextView streetAddressLabel;
	private FrameLayout manualEntryLayout;
	private RelativeLayout defaultDetailsContainer;
	private LinearLayout quickCashContainer;
	private Button cashExactButton;
	private Button cashTwoButton;
	private Button cashThreeButton;

	private Button flavorDefinedActionButton;
	private FrameLayout dynamicTenderFieldsLayout;
	private LinearLayout dynamicFieldsContainer;
	private TextView dynamicTenderFieldsBalance;
	private Button dynamicTenderCancelButton;
	private Button dynamicTenderContinueButton;

	private RelativeLayout customTenderEwalletLayout;
	private Button customTenderEwalletFind;

	/**
	 * Note field for check and gift-certificate tenders outside restricted mode; getCheckNote
	 * substitutes a tender label when it is blank.
	 */
	private iM3FormEditText detailsField;

	private TextView swiperStatusText;
	private EditText amountEdit;
	private NumberPadLayout numberPad;
	private TextView balanceText;
	private Button manualEntryButton;
	private Button enterButton;
	/**
	 * Rebuilt on every configurePaymentFields call for the manual card form and null until the
	 * first call, which is why clearAuthCode checks it before clearing the auth-code field.
	 */
	private FormValidator formValidator;
	/**
	 * Replaced on every populateDynamicFields call, so its rules always match the rows currently
	 * inflated in dynamicFieldsContainer.
	 */
	private FormValidator dynamicFieldsValidator;

	/**
	 * Obtained through ViewModelProviders, so payment type, AVS mode and auth-code state survive
	 * configuration changes that recreate the views.
	 */
	private CheckoutMethodDetailsViewModel viewModel;
	/**
	 * The host activity, cast in onAttach. It provides balance and tender configuration and
	 * receives every payment submission.
	 */
	private CheckoutMethodDetailsFragment.Callbacks methodDetailsCallbacks;

	/**
	 * Contract the host activity must implement. The getters are read repeatedly during amount
	 * clamping and custom tender handling, so they should return current values on every call.
	 */
	public interface Callbacks {
		void onPaymentSelected(PaymentType paymentType, TenderMethod method);
		void onCardPaymentSubmitted(PaymentType paymentType, String cardNumber, int expirationMonth, int expirationYear, String cvv, String streetAddress, String billingZipcode, boolean isCardNotPresent, boolean forceAuthorize, String authCode);
		void onCustomTenderSubmitted(CustomTenderFieldsDto customTenderFields, BigDecimal amount, TenderAction tenderAction, boolean receiptEmail);
		void onCheckPaymentSubmitted(BigDecimal amount, String checkNote);
		void onFragmentReady();
		BigDecimal getRemainingBalance();

		CustomTenderResponseDto getCustomTender();
		FlavorPaymentMethod getFlavorPaymentMethod();
		void onFlavorDefinedSubmitted(BigDecimal amount);
		void onFlavorDefinedAction();

		void onKeyPressed();
		void onGiftCertificateSubmitted(BigDecimal amount, String checkNote);
		void onCashSubmitted(BigDecimal enteredAmount);
	}

	/**
	 * View.isShown also requires every ancestor to be visible, so this reports false whenever a
	 * parent container is hidden, even if the layout itself is VISIBLE.
	 */
	public boolean isManualEntryShown() {
		return manualEntryLayout.isShown();
	}

	/**
	 * Leaving manual entry wipes the card form and auth code through showDefaultDetailsView, so
	 * reopening it starts with empty fields.
	 */
	public void cancelManualEntry() {
		this.showDefaultDetailsView();
	}

	public boolean isDynamicTenderFieldsShown() {
		return dynamicTenderFieldsLayout.isShown();
	}

	/**
	 * Passing true removes the inflated rows, so any values entered are discarded; the next entry
	 * rebuilds the rows from scratch.
	 */
	public void closeDynamicTenderFields() {
		this.hideDynamicTenderFields(true);
		this.showDefaultDetails();
	}

	public void returnToDefaultDetails() {
		this.showDefaultDetails();
	}

	public boolean isCustomTenderEwalletShown() {
		return customTenderEwalletLayout.isShown();
	}

	public void openEwalletFinder() {
		FlavorUtils.onFlavorPause(getActivity());
	}

	public boolean isAuthCodeRequired() {
		return viewModel.authCodeRequired;
	}

	public String getAuthCode() {
		return viewModel.authCode;
	}

	/**
	 * Reverses enableAuthCodeEntry. The input filters are emptied so the 6-character alphanumeric
	 * limit installed by configurePaymentFields does not carry over to the next configuration.
	 */
	public void clearAuthCode() {
		viewModel.authCodeRequired = false;
		viewModel.authCode = null;
		if (formValidator != null) {
			formValidator.clearField(authCodeEdit);
		}
		authCodeEdit.setFilters(new InputFilter[]{});
		authCodeEdit.setText("");
		authCodeEdit.setVisibility(View.GONE);
		authCodeLabel.setVisibility(View.GONE);
		// updateButtonLayoutParams calls equals on viewModel.paymentType, so this branch expects
		// showPaymentMethodDetails to have set a tender type first.
		if(!isRestrictedMode()) {
			PosLogger.logNested(Level.FINE, TAG, "[Landscape] Toggling Visible Button Layout Params");
			updateButtonLayoutParams();
		}
	}

	/**
	 * setText runs the attached text watchers, including cardNumberWatcher once the credit form is
	 * configured, which reformats the digits; the selection call then puts the cursor after the
	 * last character.
	 */
	public void setCardNumber(String number) {
		cardNumberEdit.setText(number);
		cardNumberEdit.setSelection(cardNumberEdit.getText().length());
	}

	public static CheckoutMethodDetailsFragment newInstance() {
		return new CheckoutMethodDetailsFragment();
	}

	/**
	 * Fails fast with IllegalStateException when the host does not implement Callbacks, since
	 * balance lookups and all submissions go through it.
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		try {
			methodDetailsCallbacks = (CheckoutMethodDetailsFragment.Callbacks) activity;
		} catch (ClassCastException e) {
			throw new IllegalStateException(activity.toString() + " doesn't implement CheckoutMethodDetailFragmentCallbacks");
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// initViewModel also assigns the field itself; the assignment here leaves it holding the
		// same instance.
		this.viewModel = initViewModel();
	}

	/**
	 * Binds every view reference used later. Some views exist only in certain layouts: the quick
	 * cash buttons and the number pad are null-checked here, and the month/year edit texts are
	 * checked wherever they are used.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.checkout_method_details_fragment, container, false);


		amountEdit = (EditText)rootView.findViewById(R.id.amount);
		quickCashContainer = (LinearLayout) rootView.findViewById(R.id.quick_cash_container);
		cashExactButton = (Button)rootView.findViewById(R.id.btn_cash_exact);
		// Each quick cash button gets its own drawable from ButtonSelectors so their pressed
		// states stay independent.
		if(cashExactButton != null) cashExactButton.setBackground(ButtonSelectors.mintDimPressedStates(getActivity()));
		cashTwoButton = (Button)rootView.findViewById(R.id.btn_cash_2);
		if(cashTwoButton != null) cashTwoButton.setBackground(ButtonSelectors.mintDimPressedStates(getActivity()));
		cashThreeButton = (Button)rootView.findViewById(R.id.btn_cash_3);
		if(cashThreeButton != null) cashThreeButton.setBackground(ButtonSelectors.mintDimPressedStates(getActivity()));

		detailsField = (iM3FormEditText) rootView.findViewById(R.id.details_field);

		swiperStatusText = (TextView) rootView.findViewById(R.id.swiper_status);

		numberPad = (NumberPadLayout) rootView.findViewById(R.id.payment_method_keypad);
		// The pad reports keys through onNumberPadClick, which edits amountEdit rather than the
		// focused field.
		if(numberPad != null) numberPad.setOnNumberPadClickListener(this);

		flavorDefinedActionButton = (Button) rootView.findViewById(R.id.btn_flavor_defined_action);
		manualEntryButton = (Button) rootView.findViewById(R.id.btn_manual_entry);
		enterButton = (Button) rootView.findViewById(R.id.btn_enter);

		defaultDetailsContainer = (RelativeLayout) rootView.findViewById(R.id.default_details_container);
		manualEntryLayout = (FrameLayout) rootView.findViewById(R.id.manual_entry_layout);
		balanceText = (TextView) rootView.findViewById(R.id.balance);
		cardLabelText = (TextView) rootView.findViewById(R.id.card_label);
		cardIcon = (ImageView) rootView.findViewById(R.id.card_icon);
		cardNumberEdit = (iM3FormEditText) rootView.findViewById(R.id.card_number);
		cvvEdit = (iM3FormEditText) rootView.findViewById(R.id.cvv);
		expirationMonthEdit = (iM3FormEditText) rootView.findViewById(R.id.expiration_month_edit_text);
		expirationYearEdit = (iM3FormEditText) rootView.findViewById(R.id.expiration_year_edit_text);
		expirationDatesCvvContainer = (LinearLayout) rootView.findViewById(R.id.expiration_dates_cvv_container);
		expirationMonthSpinner = (Spinner) rootView.findViewById(R.id.expiration_month);
		expirationYearSpinner = (Spinner) rootView.findViewById(R.id.expiration_year);

		addressVerificationLabelContainer = (LinearLayout) rootView.findViewById(R.id.address_verification_label_container);
		streetAddressLabel = (TextView) rootView.findViewById(R.id.street_address_label);
		addressVerificationContainer = (LinearLayout) rootView.findViewById(R.id.address_verification_container);
		streetAddressEdit = (iM3FormEditText) rootView.findViewById(R.id.street_address);
		billingZipEdit = (iM3FormEditText) rootView.findViewById(R.id.billing_zip);
		cardPresentContainer = (LinearLayout) rootView.findViewById(R.id.card_present_container);
		cardPresentSwitch = (CustomCheckBox) rootView.findViewById(R.id.card_present_switch);

		manualBackButton = rootView.findViewById(R.id.btn_manual_back);
		nextButton = (Button) rootView.findViewById(R.id.btn_next);

		authCodeEdit = (iM3FormEditText) rootView.findViewById(R.id.authorization_code);
		authCodeLabel = (TextView) rootView.findViewById(R.id.authorization_label);
		expirationDatesCvvLabelContainer = (LinearLayout) rootView.findViewById(R.id.expiration_dates_cvv_label_container);

		dynamicTenderFieldsLayout = (FrameLayout) rootView.findViewById(R.id.dynamic_tender_fields_layout);
		dynamicTenderFieldsBack = (ImageView) rootView.findViewById(R.id.btn_dynamic_tender_fields_back);
		dynamicTenderFieldsBalance = (TextView) rootView.findViewById(R.id.dynamic_tender_fields_balance);
		dynamicTenderCancelButton = (Button) rootView.findViewById(R.id.btn_dynamic_tender_cancel);
		dynamicTenderContinueButton = (Button) rootView.findViewById(R.id.btn_dynamic_tender_continue);
		dynamicFieldsContainer = (LinearLayout) rootView.findViewById(R.id.dynamic_fields_container);

		customTenderEwalletLayout = (RelativeLayout) rootView.findViewById(R.id.custom_tender_ewallet_layout);
		customTenderEwalletBack = (ImageView) rootView.findViewById(R.id.btn_custom_tender_ewallet_back);
		customTenderEwalletFind = (Button) rootView.findViewById(R.id.btn_custom_tender_ewallet_find);

		// setupListeners ends by calling onFragmentReady, so the host is notified only after every
		// view reference above is bound.
		setupListeners();

		return rootView;
	}

	/**
	 * ViewModelProviders.of(this) scopes the model to this fragment, so a recreated fragment gets
	 * back the same instance and its state.
	 */
	private CheckoutMethodDetailsViewModel initViewModel() {
		viewModel = ViewModelProviders.of(this).get(CheckoutMethodDetailsViewModel.class);
		return viewModel;
	}

	/**
	 * Builds the in-app manual card form for the current tender type and then shows it. Only
	 * GiftCard and CreditCard get field setup; for any other type the form is shown with the
	 * previous configuration of its fields. It is reached from submitGiftCard and
	 * submitManualCardEntry when the terminal cannot take manual entry itself.
	 */
	private void configurePaymentFields() {
		updateBalanceDisplay();
		// A new validator on each call keeps rules from a previous tender type or AVS mode from
		// applying to this form.
		this.formValidator = new FormValidator();
		if (viewModel.paymentType == PaymentType.GiftCard) {
			cardLabelText.setText(getString(R.string.payment_method_gift_card_number_label));
			expirationDatesCvvLabelContainer.setVisibility(View.GONE);
			expirationDatesCvvContainer.setVisibility(View.GONE);
			addressVerificationLabelContainer.setVisibility(View.GONE);
			addressVerificationContainer.setVisibility(View.GONE);
			cardPresentContainer.setVisibility(View.GONE);
			// Gift cards need only the number, validated with NameFormatRule; expiration, CVV,
			// address and card-present controls are all hidden.
			this.formValidator.addRules(cardNumberEdit, new NameFormatRule());
			ViewHelper.setImeAction(cardNumberEdit, EditorInfo.IME_ACTION_DONE);
			if (expirationYearEdit != null) {
				expirationYearEdit.setVisibility(View.GONE);
			}
			if (expirationMonthEdit != null) {
				expirationMonthEdit.setVisibility(View.GONE);
			}
		} else if (viewModel.paymentType == PaymentType.CreditCard) {
			cardLabelText.setText(getString(R.string.payment_method_manual_entry_credit_card_number));
			expirationDatesCvvLabelContainer.setVisibility(View.VISIBLE);
			expirationDatesCvvContainer.setVisibility(View.VISIBLE);
			cardPresentContainer.setVisibility(View.VISIBLE);

			// Set by enableAuthCodeEntry. The field is shown only when the flag is already true at
			// the moment this form is built.
			if (viewModel.authCodeRequired) {
				authCodeEdit.setVisibility(View.VISIBLE);
				authCodeLabel.setVisibility(View.VISIBLE);
				this.formValidator.addRules(authCodeEdit, new FormLengthValidator(6, 6));
				// Returning "" rejects the whole inserted chunk if any character in it is not a
				// letter or digit, while null accepts it unchanged. Pasting "AB-12" inserts
				// nothing; "AB12" is accepted.
				InputFilter alphaNumericFilter = new InputFilter() {
					@Override
					public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
						for (int i = start; i < end; i++) {
							if (!Character.isLetterOrDigit(source.charAt(i))) {
								return "";
							}
						}
						return null;
					}
				};
				authCodeEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(6), alphaNumericFilter});
				ViewHelper.setImeAction(authCodeEdit, EditorInfo.IME_ACTION_NEXT);
			}

			// Masks the card number on screen; getCardNumber still reads the real digits from the
			// text.
			PasswordMaskTransformation passwordTransform = new PasswordMaskTransformation(true);
			cardNumberEdit.setTransformationMethod(passwordTransform);
			ViewHelper.setImeAction(cardNumberEdit, EditorInfo.IME_ACTION_NEXT);
			// Reformats the number with dashes as it is typed. clearManualEntryFields removes it
			// again, so each configure/clear pair leaves at most this one instance attached.
			cardNumberEdit.addTextChangedListener(this.cardNumberWatcher);
			this.formValidator.addRules(cardNumberEdit, new CardNumberValidator(), new RequiredValidator(getString(R.string.validation_required)));
			this.formValidator.addRules(cardNumberEdit, new CardNumberValidator());
			// The CVV rule is given the card number field, so the accepted CVV length follows the
			// card number entered.
			this.formValidator.addRules(cvvEdit, new CvvLengthValidator(cardNumberEdit));
			expirationMonthSpinner.setOnTouchListener(touchListener);
			expirationYearSpinner.setOnTouchListener(touchListener);

			// Must run before the adapter reads below, because the month limit and the year range
			// both come from these adapters.
			setupExpirationSpinners();

			if(expirationYearEdit != null && expirationMonthEdit != null) {
				expirationMonthSpinner.setVisibility(View.GONE);
				expirationYearSpinner.setVisibility(View.GONE);
				expirationMonthEdit.setVisibility(View.VISIBLE);
				expirationYearEdit.setVisibility(View.VISIBLE);

				// Max month is the month adapter's count
				this.formValidator.addRules(expirationMonthEdit, new IntegerRangeValidator(1, expirationMonthSpinner.getAdapter().getCount()));

				// The first and last of the year strings set the accepted range. Characters 2 and
				// 3 of a four-digit year "abcd" give "cd", so the user types the two-digit form.
				int minYear = Integer.parseInt(((String) expirationYearSpinner.getAdapter().getItem(0)).substring(2, 4));
				int maxYear = Integer.parseInt(((String) expirationYearSpinner.getAdapter().getItem(expirationYearSpinner.getAdapter().getCount() - 1)).substring(2, 4));
				this.formValidator.addRules(expirationYearEdit, new IntegerRangeValidator(minYear, maxYear));

				// Auto-advance is wired only for the edit-text variant; the spinners need no focus
				// chaining.
				attachFieldAutoAdvance();

			}



			// A preference that is unset or maps to no known AVS type falls back to None, so the
			// switch below always has a case.
			viewModel.avsType = AvsType.fromKey(PrefHelper.getInt("avs_type", -1));
			if (viewModel.avsType == null) {
				viewModel.avsType = AvsType.None;
			}

			// Each case shows the address fields it needs and gives the last visible field
			// IME_ACTION_DONE, so the keyboard chain ends there: CVV for None, zip for Zip, and
			// CVV → street → zip for ZipAddress. Zip codes must be exactly 5 characters.
			switch (viewModel.avsType) {
				case None:
					addressVerificationLabelContainer.setVisibility(View.GONE);
					addressVerificationContainer.setVisibility(View.GONE);
					ViewHelper.setImeAction(cvvEdit, EditorInfo.IME_ACTION_DONE);
					break;

				case Zip:
					streetAddressLabel.setVisibility(View.GONE);
					streetAddressEdit.setVisibility(View.GONE);
					addressVerificationLabelContainer.setVisibility(View.VISIBLE);
					addressVerificationContainer.setVisibility(View.VISIBLE);
					ViewHelper.setImeAction(cvvEdit, EditorInfo.IME_ACTION_NEXT);
					ViewHelper.setImeAction(billingZipEdit, EditorInfo.IME_ACTION_DONE);
					this.formValidator.addRules(billingZipEdit, new FormLengthValidator(5, 5));
					break;
				case ZipAddress:
					streetAddressLabel.setVisibility(View.VISIBLE);
					streetAddressEdit.setVisibility(View.VISIBLE);
					addressVerificationLabelContainer.setVisibility(View.VISIBLE);
					addressVerificationContainer.setVisibility(View.VISIBLE);
					ViewHelper.setImeAction(cvvEdit, EditorInfo.IME_ACTION_NEXT);
					ViewHelper.setImeAction(streetAddressEdit, EditorInfo.IME_ACTION_NEXT);
					ViewHelper.setImeAction(billingZipEdit, EditorInfo.IME_ACTION_DONE);
					this.formValidator.addRules(streetAddressEdit, new NameFormatRule());
					this.formValidator.addRules(billingZipEdit, new FormLengthValidator(5, 5));
					break;
				default:
					break;
			}

			// Card-present starts checked. submitManualCardPayment sends the inverse as
			// isCardNotPresent, so an untouched switch reports the card as present.
			cardPresentSwitch.setChecked(true);
		}

		// Only terminal devices get automatic focus: the auth code first when it is required,
		// otherwise the card number.
		if (AppSettings.isTerminalDevice()) {
			if (viewModel.authCodeRequired) {
				authCodeEdit.requestFocus();
			} else {
				cardNumberEdit.requestFocus();
			}
		}

		// Shown last so the user never sees the form in a half-configured state.
		showManualEntryLayout();
	}

	/**
	 * Moves focus forward when a field reaches its full length: auth code at 6 → card number at
	 * the length CardUtils gives for the digits typed → month at 2 → year at 2 → CVV at the length
	 * CardUtils gives for the card → zip or street address depending on AVS. With AVS None, focus
	 * stays on the CVV.
	 */
	private void attachFieldAutoAdvance() {
		if (viewModel.authCodeRequired) {
			authCodeEdit.addTextChangedListener(new SimpleTextWatcher() {
				@Override
				public void afterTextChanged(Editable s) {
					if (s.toString().length() == 6) {
						cardNumberEdit.requestFocus();
					}
				}
			});
		}

		cardNumberEdit.addTextChangedListener(new SimpleTextWatcher() {
			@Override
			public void afterTextChanged(Editable s) {
				// Dashes inserted by cardNumberWatcher are stripped first, so the length
				// comparison counts digits only.
				String numbersOnly = CardUtils.stripNonDigits(s.toString());
				if (numbersOnly.length() == CardUtils.getCardNumberLength(numbersOnly)) {
					expirationMonthEdit.requestFocus();
				}
			}
		});
		expirationMonthEdit.addTextChangedListener(new SimpleTextWatcher() {
			@Override
			public void afterTextChanged(Editable s) {
				if (s.toString().length() == 2) {
					expirationYearEdit.requestFocus();
				}
			}
		});
		expirationYearEdit.addTextChangedListener(new SimpleTextWatcher() {
			@Override
			public void afterTextChanged(Editable s) {
				if (s.toString().length() == 2) {
					cvvEdit.requestFocus();
				}
			}
		});
		cvvEdit.addTextChangedListener(new SimpleTextWatcher() {
			@Override
			public void afterTextChanged(Editable s) {
				// Uses the card number as it is at this moment, so a changed card can change the
				// CVV length that triggers the advance.
				if (s.toString().length() == CardUtils.getSecurityCodeLength(getCardNumber())) {
					if (viewModel.avsType == AvsType.Zip) {
						billingZipEdit.requestFocus();
					} else if (viewModel.avsType == AvsType.ZipAddress) {
						streetAddressEdit.requestFocus();
					}
				}
			}
		});
	}

	/**
	 * Hides the default amount panel and both action buttons so only the manual form and its own
	 * back and next buttons remain.
	 */
	private void showManualEntryLayout() {
		defaultDetailsContainer.setVisibility(View.GONE);
		manualEntryButton.setVisibility(View.GONE);
		enterButton.setVisibility(View.GONE);
		manualEntryLayout.setVisibility(View.VISIBLE);
	}

	/**
	 * Clears the fields before hiding the form, then clearAuthCode, and finally lets
	 * updateCardButtonForPayment decide whether the enter button returns for this tender.
	 */
	private void showDefaultDetailsView() {
		clearManualEntryFields();
		manualEntryLayout.setVisibility(View.GONE);
		defaultDetailsContainer.setVisibility(View.VISIBLE);
		clearAuthCode();
		manualEntryButton.setVisibility(View.VISIBLE);
		updateCardButtonForPayment();
	}

	/**
	 * Builds one synthetic field for restricted-mode check or gift certificate entry: a number
	 * field for checks and a text field for certificates. Any other type yields an empty list and
	 * therefore an empty form. The back, balance and cancel controls are hidden afterwards, so
	 * only continue remains, which calls submitPayment again.
	 */
	private void setupDynamicFieldsForType(PaymentType paymentType) {
		List<CustomTenderDynamicFieldsResponseDto> list = new ArrayList<>();
		CustomTenderDynamicFieldsResponseDto fieldsResponseDto;
		switch(paymentType) {
			case Check:
				fieldsResponseDto = new CustomTenderDynamicFieldsResponseDto();
				fieldsResponseDto.setFieldName(getString(R.string.check_number));
				fieldsResponseDto.setFieldType(CustomTenderFieldType.Number);
				list.add(fieldsResponseDto);
				break;

			case GiftCertificate:
				fieldsResponseDto = new CustomTenderDynamicFieldsResponseDto();
				fieldsResponseDto.setFieldName(getString(R.string.gift_certificate_notes));
				fieldsResponseDto.setFieldType(CustomTenderFieldType.Text);
				list.add(fieldsResponseDto);
				break;
		}

		populateDynamicFields(list);
		showDynamicTenderFields();
		dynamicTenderFieldsBack.setVisibility(View.GONE);
		dynamicTenderFieldsBalance.setVisibility(View.GONE);
		dynamicTenderCancelButton.setVisibility(View.GONE);
	}

	/**
	 * The balance is updated before the panel appears. Wallet tenders still get their rows built,
	 * but they see the e-wallet panel instead; showCustomTenderEwallet hides the field panel
	 * without removing those rows.
	 */
	private void setupCustomTenderDynamicFields() {
		updateDynamicBalanceDisplay();
		CustomTenderResponseDto customTender = getCustomTender();
		populateDynamicFields(customTender.getDetails().getDynamicFields());
		if (customTender.isWallet()) {
			showCustomTenderEwallet();
		} else {
			showDynamicTenderFields();
		}
	}

	/**
	 * Inflates one row per field, configures its input type and validators, and stores the field's
	 * metadata on the row so buildCustomTenderFields can read it back. The container and the
	 * validator are both reset first, so rows and rules always correspond one to one.
	 */
	private void populateDynamicFields(List<CustomTenderDynamicFieldsResponseDto> dynamicFields) {
		dynamicFieldsContainer.removeAllViews();
		dynamicFieldsValidator = new FormValidator();

		LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		for (CustomTenderDynamicFieldsResponseDto field : dynamicFields) {
			View view = inflater.inflate(R.layout.checkout_custom_tender_dyanmic_field, dynamicFieldsContainer, false);
			final TextView fieldLabelView = (TextView) view.findViewById(R.id.field_label);
			final iM3FormEditText fieldValueView = (iM3FormEditText) view.findViewById(R.id.field_value);

			// Used only as the date picker's title. A blank field name falls back to a generic
			// date label, while the label and hint below still use the raw name.
			final String fieldTitle = !TextUtils.isEmpty(field.getFieldName()) ? field.getFieldName() : getString(R.string.date);
			// Restricted mode puts the name into the label with a label format and uses the bare
			// name as the hint; the other mode does the reverse with a hint format.
			if (isRestrictedMode()) {
				PosLogger.logNested(Level.FINE, TAG, "[Portrait] Configuring Dynamic Field Label");
				fieldLabelView.setText(String.format(getString(R.string.common_label_text), field.getFieldName()));
				fieldValueView.setHint(field.getFieldName());
			} else {
				PosLogger.logNested(Level.FINE, TAG, "[Landscape] Configuring Dynamic Field Label");
				fieldLabelView.setText(field.getFieldName());
				fieldValueView.setHint(String.format(getString(R.string.common_hint_text), field.getFieldName()));
			}
			ViewHelper.setImeAction(fieldValueView, EditorInfo.IME_ACTION_DONE);


			switch (field.getFieldType()) {
				case Text:
					int min, max;
					// An unknown or missing input type falls back to free text without
					// suggestions, so every Text field is still editable.
					if (field.getInputType() != null) {
						switch (field.getInputType()) {
							case AnyCharacter:
								fieldValueView.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
								break;

							case NumbersOnly:
								fieldValueView.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
								break;
							default:
								fieldValueView.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
								break;
						}
					} else {
						PosLogger.logConfigWithTag(TAG, "setupFields: getInputType for FieldType TEXT is Unknown - Default to ALL Characters allowed");
						fieldValueView.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
					}

					// Length rules are added only when both bounds are present and above zero. A
					// minimum of 0 or a missing maximum leaves the field with no length check at
					// all.
					if (field.getMinTextLength() != null && field.getMinTextLength() > 0 &&
							field.getMaxTextLength() != null && field.getMaxTextLength() > 0) {

						min = field.getMinTextLength();
						max = field.getMaxTextLength();
						dynamicFieldsValidator.addRules(fieldValueView, new FormLengthValidator(min, max, field.isRequired()));
					} else {
						PosLogger.logConfigWithTag(TAG, "setupFields: getMin/MaxLengths for FieldType TEXT is Unknown - No Length Validator Added");
					}
					break;

				case Number:
					BigDecimal minNumber, maxNumber;
					fieldValueView.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
					// As with text lengths, a range rule needs both bounds above zero, so a
					// minimum of 0 means no range check.
					if (field.getMinNumberValue() != null && field.getMinNumberValue().compareTo(BigDecimal.ZERO) > 0 &&
							field.getMaxNumberValue() != null && field.getMaxNumberValue().compareTo(BigDecimal.ZERO) > 0) {

						// setScale(0) without a rounding mode accepts only whole-number bounds; a
						// bound such as 2.5 makes it throw ArithmeticException.
						minNumber = field.getMinNumberValue().setScale(0);
						maxNumber = field.getMaxNumberValue().setScale(0);
						CurrencyTextWatcher currencyTextWatcher3 = new CurrencyTextWatcher(fieldValueView, 3, maxNumber, true, false, 6);
						fieldValueView.addTextChangedListener(currencyTextWatcher3);
						fieldValueView.setSelection(fieldValueView.getText().length());
						dynamicFieldsValidator.addRules(fieldValueView, new RangeValidator(minNumber, maxNumber, field.isRequired()));
					} else {
						PosLogger.logConfigWithTag(TAG, "setupFields: getMin/MaxValues for FieldType Number is Unknown - No Value Validator Added");
					}
					break;

				case Amount:
					BigDecimal minValue, maxValue;
					fieldValueView.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);

					if(field.getMinNumberValue() != null && field.getMinNumberValue().compareTo(BigDecimal.ZERO) > 0  &&
							field.getMaxNumberValue() != null && field.getMaxNumberValue().compareTo(BigDecimal.ZERO) > 0) {

						minValue = field.getMinNumberValue();
						maxValue = field.getMaxNumberValue();
						CurrencyTextWatcher currencyTextWatcher2 = new CurrencyTextWatcher(fieldValueView, 1, maxValue, false, false, 6);
						fieldValueView.addTextChangedListener(currencyTextWatcher2);
						fieldValueView.setSelection(fieldValueView.getText().length());
						dynamicFieldsValidator.addRules(fieldValueView, new RangeValidator(minValue, maxValue, field.isRequired()));
					} else {
						PosLogger.logConfigWithTag(TAG, "setupFields: getMin/MaxValues for FieldType Amount is Unknown - No Value Validator Added");
					}
					break;

				// Date fields take no typing: they are not focusable, so no keyboard appears, and
				// a debounced tap opens the date picker, which writes the formatted date into the
				// field.
				case Date:
					fieldValueView.setCursorVisible(false);
					fieldValueView.setFocusable(false);
					fieldValueView.setFocusableInTouchMode(false);
					fieldValueView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if(isDebouncedClickAllowed()) {
								showDatePicker(fieldTitle, fieldValueView); }
						}
					});
					break;

				default:
					PosLogger.logConfigWithTag(TAG, "setupFields: getFieldsType is Unknown");
					break;
			}

			// Required fields also get NameFormatRule on top of any length or range rule added
			// above.
			if (field.isRequired()) {
				dynamicFieldsValidator.addRules(fieldValueView, new NameFormatRule());
			}

			// Only the field's flags and name are stored here; the value is filled in when the
			// form is read, from the row's edit text.
			CustomTenderFieldDto customTenderFieldSet = new CustomTenderFieldDto();
			customTenderFieldSet.setFieldName(field.getFieldName());
			customTenderFieldSet.setGatewayRequestId(field.isGatewayRequestId());
			customTenderFieldSet.setVoucherKey(field.isVoucherKey());
			customTenderFieldSet.setPrintOnReceipt(field.isPrintOnReceipt());
			// The row carries the metadata as a JSON string, while a date value field keeps its
			// selected Date in its own tag, so the two tags are on different views.
			view.setTag(customTenderFieldSet.toJson());

			dynamicFieldsContainer.addView(view);
		}
	}

	/**
	 * Returning to default details also removes all dynamic rows and hides the e-wallet panel, so
	 * no custom tender state stays visible.
	 */
	private void showDefaultDetails() {
		PosLogger.logInvoked(Level.FINE, TAG);
		defaultDetailsContainer.setVisibility(View.VISIBLE);
		enterButton.setVisibility(View.VISIBLE);
		hideDynamicTenderFields(true);
		hideCustomTenderEwallet();
	}

	private void hideDefaultDetails() {
		PosLogger.logInvoked(Level.FINE, TAG);
		defaultDetailsContainer.setVisibility(View.GONE);
		enterButton.setVisibility(View.GONE);
	}

	/**
	 * Each show method hides the other panels, so at most one of default details, dynamic fields
	 * and e-wallet is left visible by these calls.
	 */
	private void showDynamicTenderFields() {
		PosLogger.logInvoked(Level.FINE, TAG);
		dynamicTenderFieldsLayout.setVisibility(View.VISIBLE);
		hideCustomTenderEwallet();
		hideDefaultDetails();
	}

	/**
	 * Pass false to hide the panel but keep its rows and typed values, as the e-wallet switch
	 * does.
	 */
	private void hideDynamicTenderFields(boolean clearFields) {
		dynamicTenderFieldsLayout.setVisibility(View.GONE);
		if (clearFields) {
			dynamicFieldsContainer.removeAllViews();
		}
	}

	private void showCustomTenderEwallet() {
		customTenderEwalletLayout.setVisibility(View.VISIBLE);
		hideDynamicTenderFields(false);
		hideDefaultDetails();
	}

	private void hideCustomTenderEwallet() {
		customTenderEwalletLayout.setVisibility(View.GONE);
	}

	/**
	 * Submits only when every rule in dynamicFieldsValidator passes. The amount is parsed straight
	 * from amountEdit without clamping, and the tender action is null with receipt email off.
	 */
	private void submitDynamicFields() {
		if (dynamicFieldsValidator.validate()) {
			BigDecimal amount = CurrencyFormatter.parse(amountEdit.getText().toString());
			methodDetailsCallbacks.onCustomTenderSubmitted(buildCustomTenderFields(), amount, null, false);
		}
	}

	/**
	 * Requires a custom tender from the host; its id, name and flags are copied, and
	 * printFieldsOnReceipt is false when it has no details. Each row's JSON tag is decoded back
	 * into a field object and given the trimmed text of its value field.
	 */
	public CustomTenderFieldsDto buildCustomTenderFields() {
		CustomTenderFieldsDto customTenderFields = new CustomTenderFieldsDto();
		customTenderFields.setCustomTenderId(getCustomTender().getId());
		customTenderFields.setCustomTenderName(getCustomTender().getName());
		customTenderFields.setPrintFieldsOnReceipt(getCustomTender().getDetails() != null && getCustomTender().getDetails().isPrintFieldsOnReceipt());
		customTenderFields.setOpenCashDrawer(getCustomTender().isOpenCashDrawer());
		customTenderFields.setVirtualTerminal(getCustomTender().isVirtualTerminal());
		customTenderFields.setWallet(getCustomTender().isWallet());

		List<CustomTenderFieldDto> fields = new ArrayList<>();
		for (int i = 0; i < dynamicFieldsContainer.getChildCount(); i++) {
			// Relies on the row layout: its root must be a LinearLayout, and its second child
			// (index 1) the value EditText.
			LinearLayout field = (LinearLayout) dynamicFieldsContainer.getChildAt(i);
			CustomTenderFieldDto customTenderFieldSet = GsonHelper.createGson().fromJson((String) field.getTag(), CustomTenderFieldDto.class);
			String fieldValue = ((EditText) field.getChildAt(1)).getText().toString().trim();
			customTenderFieldSet.setFieldValue(fieldValue);
			fields.add(customTenderFieldSet);
		}
		customTenderFields.setFields(fields);
		return customTenderFields;
	}

	/**
	 * Reads the rows exactly as buildCustomTenderFields does, but without the tender header, so
	 * check and certificate entry can use it with no custom tender.
	 */
	private List<CustomTenderFieldDto> collectDynamicFieldDtos() {
		List<CustomTenderFieldDto> customTenderDynamicFields = new ArrayList<>();
		for (int i = 0; i < dynamicFieldsContainer.getChildCount(); i++) {
			LinearLayout field = (LinearLayout) dynamicFieldsContainer.getChildAt(i);
			CustomTenderFieldDto customTenderFieldSet = GsonHelper.createGson().fromJson((String) field.getTag(), CustomTenderFieldDto.class);
			String fieldValue = ((EditText) field.getChildAt(1)).getText().toString().trim();
			customTenderFieldSet.setFieldValue(fieldValue);
			customTenderDynamicFields.add(customTenderFieldSet);
		}
		return customTenderDynamicFields;
	}

	/**
	 * Opens on the date stored in the field's tag from a previous pick, or on today when none
	 * exists. The tag keeps the exact Date, so reopening the picker does not need to parse the
	 * displayed text.
	 */
	private void showDatePicker(String title, final iM3FormEditText field) {
		DatePickerFragment datePicker = DatePickerFragment.newInstance();
		Date date = new Date();
		if (field.getTag() != null) {
			date = (Date) field.getTag();
		}
		datePicker.setDate(date);
		datePicker.setTitle(title);
		datePicker.setDateSelectListener(new DatePickerFragment.DateSelectListener() {
				@Override
				public void onDateSelected (Date selectedDate){
					field.setTag (selectedDate);
					field.setText (DateFormatter.formatDate (selectedDate, AppSettings.getTimeZone ()));
				}
			});
		datePicker.show(getFragmentManager(), DatePickerFragment.TAG);
	}

	/**
	 * Wires the amount watcher and all button listeners, then notifies the host. Runs from
	 * onCreateView, so it repeats whenever the view is recreated.
	 */
	private void setupListeners() {
		CurrencyTextWatcher currencyTextWatcher = new CurrencyTextWatcher(amountEdit, 1, AppConstants.maxAmount, false, true, 6);
		// The zero text is set before the watcher is attached, so the watcher does not process
		// this initial value.
		amountEdit.setText(CurrencyFormatter.format(true, BigDecimal.ZERO));
		amountEdit.addTextChangedListener(currencyTextWatcher);
		amountEdit.setSelection(amountEdit.getText().length());

		// On the terminal checked by AuthSettings (tagged in the logs as having a hardware
		// keyboard), these fields get touchListener, which focuses them without raising the
		// on-screen keyboard.
		if(AuthSettings.isPaxA80Terminal()) {
			PosLogger.logNested(Level.FINE, TAG, "[Hardware keyboard supported] Changing Field Touch Listeners");
			ViewHelper.setTouchListeners(touchListener, cardNumberEdit, cvvEdit, billingZipEdit, expirationMonthEdit, expirationYearEdit);
		}

		// Quick cash and flavor action buttons are wired only on non-terminal devices, matching
		// hideAllPaymentControls and showPaymentMethodDetails, which touch them only there too.
		if (!AppSettings.isTerminalDevice()) {
			PosLogger.logNested(Level.FINE, TAG, "[Non-Terminal] Changing Button Click Listeners");
			cashExactButton.setOnClickListener(this);
			cashTwoButton.setOnClickListener(this);
			cashThreeButton.setOnClickListener(this);
			flavorDefinedActionButton.setOnClickListener(this);
		}

		manualEntryButton.setOnClickListener(this);
		enterButton.setOnClickListener(this);
		manualBackButton.setOnClickListener(this);
		nextButton.setOnClickListener(this);
		dynamicTenderFieldsBack.setOnClickListener(this);
		dynamicTenderCancelButton.setOnClickListener(this);
		dynamicTenderContinueButton.setOnClickListener(this);
		customTenderEwalletBack.setOnClickListener(this);
		customTenderEwalletFind.setOnClickListener(this);

		methodDetailsCallbacks.onFragmentReady();
	}

	private BigDecimal getRemainingBalance() {
		return methodDetailsCallbacks.getRemainingBalance();
	}

	/**
	 * Outside restricted mode the note field's text is used. When it is empty or the field is
	 * absent, the tender name for a gift certificate or a check is sent instead.
	 */
	private String getCheckNote() {
		String checkNote = null;
		if (detailsField != null) {
			checkNote = detailsField.getText().toString().trim();
		}
		if (TextUtils.isEmpty(checkNote)) {
			if (viewModel.paymentType == PaymentType.GiftCertificate) {
				checkNote = getString(R.string.payment_method_gift_certificate);
			} else {
				checkNote = getString(R.string.payment_method_check);
			}
		}

		return checkNote;
	}

	/**
	 * Reads the first dynamic row, so it needs the single-field form built by
	 * setupDynamicFieldsForType; with no rows, get(0) throws IndexOutOfBoundsException. A blank
	 * value falls back to the check label.
	 */
	private String getCheckNumberValue() {
		List<CustomTenderFieldDto> customTenderFieldList = collectDynamicFieldDtos();

		if (!TextUtils.isEmpty(customTenderFieldList.get(0).getFieldValue())) {
			return customTenderFieldList.get(0).getFieldValue();
		}

		return getString(R.string.payment_method_check);
	}

	/**
	 * Same as getCheckNumberValue, but falls back to the gift certificate label.
	 */
	private String getGiftCertificateNumberValue() {
		List<CustomTenderFieldDto> customTenderFieldList = collectDynamicFieldDtos();

		if (!TextUtils.isEmpty(customTenderFieldList.get(0).getFieldValue())) {
			return customTenderFieldList.get(0).getFieldValue();
		}

		return getString(R.string.payment_method_gift_certificate);
	}

	/**
	 * Returns the lesser of the amount and the remaining balance. When the amount is over the
	 * balance, the field is also rewritten to the balance, except for cash and for custom tenders
	 * that allow cashback outside a pending open refund. With a balance of 10.00 and 12.00 typed,
	 * cash leaves 12.00 on screen and returns 10.00, while a check rewrites the field to 10.00.
	 */
	private BigDecimal clampToBalance(BigDecimal amount) {
		if (amount.compareTo(getRemainingBalance()) > 0) {
			if (PrimaryCartManager.isPrimaryCartOpenRefundPending()) {
				amountEdit.setText(CurrencyFormatter.format(true, getRemainingBalance()));
			} else if (viewModel.paymentType == PaymentType.Cash || viewModel.paymentType == PaymentType.CustomTender) {
				if (viewModel.paymentType == PaymentType.CustomTender && !getCustomTender().isAllowCashback()) {
					amountEdit.setText(CurrencyFormatter.format(true, getRemainingBalance()));
				}
			} else {
				amountEdit.setText(CurrencyFormatter.format(true, getRemainingBalance()));
			}
			return getRemainingBalance();
		}

		return amount;
	}

	private CustomTenderResponseDto getCustomTender() {
		return methodDetailsCallbacks.getCustomTender();
	}

	private FlavorPaymentMethod getFlavorPaymentMethod() {
		return methodDetailsCallbacks.getFlavorPaymentMethod();
	}

	/**
	 * Clamps through clampToBalance, so merely reading the amount can rewrite amountEdit for
	 * non-cash tenders.
	 */
	public BigDecimal getEnteredAmount() {
		BigDecimal amount = CurrencyFormatter.parse(amountEdit.getText().toString());
		return clampToBalance(amount);
	}

	/**
	 * Returns digits only, with the dashes from cardNumberWatcher removed.
	 */
	public String getCardNumber() {
		return CardUtils.stripNonDigits(cardNumberEdit.getText().toString().trim());
	}

	/**
	 * Spinner position 0 gives "01", so the month list is expected in calendar order.
	 */
	public String getExpirationMonth() {
		int month = expirationMonthSpinner.getSelectedItemPosition() + 1;
		return String.format(Locale.US, "%02d", month);
	}

	/**
	 * A missing or malformed selection is logged and reported as "00" instead of throwing.
	 */
	public String getExpirationYear() {
		int year = 0;
		try {
			year = Integer.parseInt(((String) expirationYearSpinner.getSelectedItem()).substring(2, 4));
		} catch (Exception e) {
			PosLogger.logThrowableWithTag(TAG, e);
		}
		return String.format(Locale.US, "%02d", year);
	}

	public String getCvv() {
		return cvvEdit.getText().toString().trim();
	}

	public String getStreetAddress() {
		return streetAddressEdit.getText().toString().trim();
	}

	public String getBillingZip() {
		return billingZipEdit.getText().toString().trim();
	}

	public boolean isCardPresent() {
		return cardPresentSwitch.isChecked();
	}

	public BigDecimal getAmountValue() {
		return CurrencyFormatter.parse(amountEdit.getText().toString());
	}

	public void setAmount(BigDecimal amount) {
		amountEdit.setText(CurrencyFormatter.format(true, amount));
	}

	/**
	 * False when there is no primary cart.
	 */
	private boolean isOpenRefund() {
		if (PrimaryCartManager.getPrimaryCart() != null) {
			return PrimaryCartManager.getPrimaryCart().getTransactionType() == TransactionType.OpenRefund;
		}

		return false;
	}

	/**
	 * Entry point for each tender selection. It stores the type, resets the amount and note, hides
	 * every tender-specific control, then shows the ones this type needs. Card types show the
	 * enter button only through updateCardButtonForPayment, which depends on terminal support.
	 */
	public void showPaymentMethodDetails(PaymentType paymentType) {
		viewModel.paymentType = paymentType;
		// Must follow the assignment: resetAmountAndFields decides between zero and the remaining
		// balance from viewModel.paymentType.
		resetAmountAndFields();

		hideAllPaymentControls();

		switch (paymentType) {
			case Check:
				setEnterButtonLabel();
				enterButton.setVisibility(View.VISIBLE);
				if (!AppSettings.isTerminalDevice()) {
					if (isRestrictedMode()) {
						detailsField.setVisibility(View.GONE);
					} else {
						detailsField.setText("");
						detailsField.setInputType(InputType.TYPE_CLASS_NUMBER);
						detailsField.setHint(getString(R.string.payment_method_check_hint));
						detailsField.setVisibility(View.VISIBLE);
					}
				}

				// Marks the pad so the first key replaces the prefilled balance instead of
				// appending to it.
				setNumberPadFirstClick(true);
				break;

			case GiftCertificate:
				setEnterButtonLabel();
				enterButton.setVisibility(View.VISIBLE);
				if (!AppSettings.isTerminalDevice()) {
					if(isRestrictedMode()) {
						detailsField.setVisibility(View.GONE);
					} else {
						detailsField.setText("");
						detailsField.setInputType(InputType.TYPE_TEXT_FLAG_CAP_WORDS);
						detailsField.setHint(getString(R.string.payment_method_gift_certificate_hint));
						detailsField.setVisibility(View.VISIBLE);
					}
				}
				setNumberPadFirstClick(true);
				break;

			case Cash:
				setEnterButtonLabel();
				enterButton.setVisibility(View.VISIBLE);
				// Quick cash amounts make no sense when giving money back, so they are not shown
				// during an open refund.
				if (!AppSettings.isTerminalDevice() && !isOpenRefund()) {
					updateCashQuickButtons();
					quickCashContainer.setVisibility(View.VISIBLE);
				}
				break;

			case GiftCard:
				if (!AppSettings.isTerminalDevice()) {
					if (!TextUtils.isEmpty(swiperStatusText.getText().toString())) {
						swiperStatusText.setVisibility(View.VISIBLE);
					}
				}
				setNumberPadFirstClick(true);

				updateCardButtonForPayment();


				// Under the flavor check from FlavorUtils with a pending open refund, manual entry
				// is offered only when the terminal captures and the app supports manual entry;
				// otherwise it is always offered for gift cards.
				if(FlavorUtils.isBookFairFlavor() && PrimaryCartManager.isPrimaryCartOpenRefundPending()) {
					if(PaymentTerminalHelper.isTerminalCapture() && PaymentTerminalHelper.isAppManualEntrySupported()) {
						manualEntryButton.setVisibility(View.VISIBLE);
					}
				} else {
					manualEntryButton.setVisibility(View.VISIBLE);
				}
				break;

			case DebitCard:
				updateCardButtonForPayment();
				if (!AppSettings.isTerminalDevice()) {
					if (!TextUtils.isEmpty(swiperStatusText.getText().toString())) {
						swiperStatusText.setVisibility(View.VISIBLE);
					}
				}
				setNumberPadFirstClick(true);
				break;

			case CreditCard:
				updateCardButtonForPayment();
				if (!AppSettings.isTerminalDevice()) {
					if (!TextUtils.isEmpty(swiperStatusText.getText().toString())) {
						swiperStatusText.setVisibility(View.VISIBLE);
					}
				}
				setNumberPadFirstClick(true);

				if(FlavorUtils.isBookFairFlavor() && PrimaryCartManager.isPrimaryCartOpenRefundPending()) {
					if(PaymentTerminalHelper.isTerminalCapture() && PaymentTerminalHelper.isAppManualEntrySupported()) {
						// Kept hidden while the manual form is already open, so the button is not
						// shown over the form it opens.
						manualEntryButton.setVisibility(isManualEntryShown() ? View.GONE : View.VISIBLE);
					}
				} else {
					manualEntryButton.setVisibility(isManualEntryShown() ? View.GONE : View.VISIBLE);
				}
				break;

			case EbtCard:
				if (!AppSettings.isTerminalDevice()) {
					if (!TextUtils.isEmpty(swiperStatusText.getText().toString())) {
						swiperStatusText.setVisibility(View.VISIBLE);
					}
				}
				setNumberPadFirstClick(true);

				updateCardButtonForPayment();

				// Both branches require terminal support for EBT tender and manual entry; the
				// open-refund branch additionally needs terminal capture and app manual entry.
				if(FlavorUtils.isBookFairFlavor() && PrimaryCartManager.isPrimaryCartOpenRefundPending()) {
					if(PaymentTerminalHelper.isTerminalCapture() && PaymentTerminalHelper.isAppManualEntrySupported()) {
						if (PaymentTerminalHelper.hasSupportedTerminals() &&
							PaymentTerminalHelper.isEbtCardTenderSupported() &&
							PaymentTerminalHelper.isTerminalManualEntrySupported()) {
							manualEntryButton.setVisibility(View.VISIBLE);
						}
					}
				} else if (PaymentTerminalHelper.hasSupportedTerminals() &&
						PaymentTerminalHelper.isEbtCardTenderSupported() &&
						PaymentTerminalHelper.isTerminalManualEntrySupported()) {
					manualEntryButton.setVisibility(View.VISIBLE);
				}
				break;

			case CustomTender:
				setEnterButtonLabel();
				enterButton.setVisibility(View.VISIBLE);
				break;

			case FlavorDefined:
				setEnterButtonLabel();
				enterButton.setVisibility(View.VISIBLE);
				if (!AppSettings.isTerminalDevice()) {
					// The flavor action button appears only when the flavor's behavior declares
					// one, with its title taken from that behavior.
					if (getFlavorPaymentMethod().getBehavior().hasActionButton()) {
						flavorDefinedActionButton.setText(getFlavorPaymentMethod().getBehavior().getActionButtonTitle());
						flavorDefinedActionButton.setVisibility(View.VISIBLE);
					}
				}
				break;

			default:
				PosLogger.logConfig("showPaymentMethodDetails: Default");
				break;
		}

		// Resizes the manual and enter buttons after their visibility has changed, in the
		// non-restricted mode only.
		if(!isRestrictedMode()) {
			PosLogger.logNested(Level.FINE, TAG, "[Landscape] Toggling Visible Button Layout Params");
			updateButtonLayoutParams();
		}
	}

	private void setNumberPadFirstClick(boolean isClicked) {
		if( numberPad != null) {
			numberPad.setFirstClick(isClicked);
		}
	}

	/**
	 * The same enter button reads "refund" for open refunds and "pay" otherwise; card tenders may
	 * later relabel it in updateCardButtonForPayment.
	 */
	private void setEnterButtonLabel() {
		if (isOpenRefund()) {
			enterButton.setText(getString(R.string.payment_method_open_refund_refund));
		} else {
			enterButton.setText(getString(R.string.payment_method_pay));
		}
	}

	/**
	 * Chooses whether the manual and enter buttons share the row (expanded) or keep a fixed width
	 * (compact). Only credit, gift and EBT cards can expand, and only when terminal support for
	 * the relevant path exists, or, for credit without an auth code, when forced auth is allowed.
	 */
	private void updateButtonLayoutParams() {
		LinearLayout.LayoutParams params;
		if (viewModel.paymentType.equals(PaymentType.CreditCard) || viewModel.paymentType.equals(PaymentType.GiftCard) || viewModel.paymentType.equals(PaymentType.EbtCard)) {
			if (viewModel.authCodeRequired) {
				if (PaymentTerminalHelper.isForceAuthSupported()) {
					params = getExpandedButtonLayoutParams();
				} else {
					params = getCompactButtonLayoutParams();
				}
			} else {
				if (viewModel.paymentType.equals(PaymentType.GiftCard)) {
					if (PaymentTerminalHelper.hasSupportedTerminals() && PaymentTerminalHelper.isGiftCardTenderSupported()) {
						params = getExpandedButtonLayoutParams();
					} else {
						params = getCompactButtonLayoutParams();
					}
				} else if (viewModel.paymentType.equals(PaymentType.EbtCard)) {
					if (PaymentTerminalHelper.hasSupportedTerminals() &&
							PaymentTerminalHelper.isEbtCardTenderSupported() &&
							PaymentTerminalHelper.isTerminalManualEntrySupported()) {
						params = getExpandedButtonLayoutParams();
					} else {
						params = getCompactButtonLayoutParams();
					}
				} else {
					if (PaymentTerminalHelper.hasSupportedTerminals() || AppSettings.isForcedAuthAllowed()) {
						params = getExpandedButtonLayoutParams();
					} else {
						params = getCompactButtonLayoutParams();
					}
				}
			}
		} else {
			params = getCompactButtonLayoutParams();
		}

		// Both helpers return the manual button's own LayoutParams object, so after these calls
		// the two buttons share one instance and any later change to it affects both.
		manualEntryButton.setLayoutParams(params);
		enterButton.setLayoutParams(params);
	}

	/**
	 * A fixed width with weight 0 keeps the button at its dimension size.
	 */
	private LinearLayout.LayoutParams getCompactButtonLayoutParams() {
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) manualEntryButton.getLayoutParams();
		params.width = getResources().getDimensionPixelSize(R.dimen.common_floating_button_width);
		params.weight = 0F;
		return params;
	}

	/**
	 * Width 0 with weight 1 lets LinearLayout split the free space by weight.
	 */
	private LinearLayout.LayoutParams getExpandedButtonLayoutParams() {
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) manualEntryButton.getLayoutParams();
		params.width = 0;
		params.weight = 1F;
		return params;
	}

	public void resetAmountAndFields() {
		BigDecimal remainingAmount = getRemainingBalance();
		PosLogger.logNested(Level.FINE, TAG, "TotalRemaining: " + remainingAmount);

		// Cash outside an open refund starts at zero, because change may be due; not on a terminal,
		// where the amount keyed is the sale's. Every other case is prefilled with the remaining balance.
		if (viewModel.paymentType != null) {
			if (viewModel.paymentType == PaymentType.Cash && !isOpenRefund() && !AppSettings.isTerminalDevice()) {
				amountEdit.setText(CurrencyFormatter.format(true, BigDecimal.ZERO));
			} else {
				// The pad is armed so the first digit typed replaces the prefilled balance.
				setNumberPadFirstClick(true);
				amountEdit.setText(CurrencyFormatter.format(true, remainingAmount));
			}
		} else {
			// Before any tender is chosen, the balance is shown and the pad's first-click state is
			// left as it is.
			amountEdit.setText(CurrencyFormatter.format(true, remainingAmount));
		}


		// Both displays read amountEdit, so they must run after the new amount is written.
		updateBalanceDisplay();
		updateDynamicBalanceDisplay();
		clearCheckDetails();
	}

	private void clearCheckDetails() {
		if(detailsField != null) detailsField.setText("");
	}

	/**
	 * getEnteredAmount clamps, so the label never shows more than the balance, even while cash
	 * input exceeds it.
	 */
	private void updateBalanceDisplay() {
		BigDecimal amount = getEnteredAmount();
		balanceText.setText(CurrencyFormatter.format(true, amount));
	}

	/**
	 * Cashback tenders show the raw field text, which may be above the balance; other tenders show
	 * the clamped amount, which can also rewrite the field.
	 */
	private void updateDynamicBalanceDisplay() {
		CustomTenderResponseDto customTender = getCustomTender();
		if (customTender != null && customTender.isAllowCashback()) {
			dynamicTenderFieldsBalance.setText(amountEdit.getText());
		} else {
			BigDecimal amount = getEnteredAmount();
			dynamicTenderFieldsBalance.setText(CurrencyFormatter.format(true, amount));
		}
	}

	/**
	 * Resets every manual form field and spinner and detaches the card watcher and spinner touch
	 * listeners that configurePaymentFields attached. The card number's own validator list is also
	 * cleared.
	 */
	private void clearManualEntryFields() {
		PosLogger.logInvoked(Level.FINE, TAG);
		cardNumberEdit.setText("");
		cardNumberEdit.removeTextChangedListener(this.cardNumberWatcher);
		cvvEdit.setText("");
		setupExpirationSpinners();
		expirationMonthSpinner.setOnTouchListener(null);
		expirationYearSpinner.setOnTouchListener(null);
		streetAddressEdit.setText("");
		billingZipEdit.setText("");
		cardPresentSwitch.setChecked(true);
		cardNumberEdit.getValidators().clear();
		authCodeEdit.setText("");
	}

	/**
	 * The quick cash, note, swiper status and flavor action views are touched only on non-terminal
	 * devices, matching where setupListeners wires them.
	 */
	private void hideAllPaymentControls() {
		if (!AppSettings.isTerminalDevice()) {
			quickCashContainer.setVisibility(View.GONE);
			detailsField.setVisibility(View.GONE);
			swiperStatusText.setVisibility(View.GONE);
			flavorDefinedActionButton.setVisibility(View.GONE);
		}
		manualEntryButton.setVisibility(View.GONE);
		enterButton.setVisibility(View.GONE);
	}

	/**
	 * Shows the enter button as a "card" button only with supported terminals. An auth code needs
	 * force-auth support, gift and EBT need tender support, and other card types show it unless
	 * the manual form is open. Without terminals it is hidden.
	 */
	private void updateCardButtonForPayment() {
		if (PaymentTerminalHelper.hasSupportedTerminals()) {
			if(viewModel.authCodeRequired) {
				if (PaymentTerminalHelper.isForceAuthSupported()) {
					enterButton.setText(getString(R.string.payment_method_card));
					enterButton.setVisibility(View.VISIBLE);
				} else {
					enterButton.setVisibility(View.GONE);
				}
			} else if (viewModel.paymentType == PaymentType.GiftCard) {
				if (PaymentTerminalHelper.isGiftCardTenderSupported()) {
					enterButton.setText(getString(R.string.payment_method_card));
					enterButton.setVisibility(View.VISIBLE);
				} else {
					enterButton.setVisibility(View.GONE);
				}
			} else if (viewModel.paymentType == PaymentType.EbtCard) {
				if (PaymentTerminalHelper.isEbtCardTenderSupported()) {
					enterButton.setText(getString(R.string.payment_method_card));
					enterButton.setVisibility(View.VISIBLE);
				} else {
					enterButton.setVisibility(View.GONE);
				}
			} else {
				enterButton.setText(getString(R.string.payment_method_card));
				enterButton.setVisibility(isManualEntryShown() ? View.GONE : View.VISIBLE);
			}
		} else {
			enterButton.setVisibility(View.GONE);
		}
	}

	/**
	 * Fills the second and third quick cash buttons with the balance rounded up to whole units and
	 * the next multiple of 5 above it. For 12.30 the buttons read 13 and 15. For 14.20 the rounded
	 * total is 15, which equals its multiple of 5, so the third button moves up to 20.
	 */
	private void updateCashQuickButtons() {
		BigDecimal total = getRemainingBalance();
		BigDecimal fiveDollars = new BigDecimal("5");
		BigDecimal total2 = total.setScale(0, RoundingMode.UP);
		// next multiple of five at or above the rounded-up total
		BigDecimal total3 = fiveDollars.multiply(total2.divide(fiveDollars).setScale(0, RoundingMode.CEILING));

		if (total3.compareTo(total2) == 0) {
			total3 = total3.add(fiveDollars);
		}

		// Formatted without the currency flag, so handleQuickCashClick can parse the button text
		// back into an amount.
		cashTwoButton.setText(CurrencyFormatter.format(false, total2));
		cashThreeButton.setText(CurrencyFormatter.format(false, total3));
	}

    /**
     * Keeps the card number in dashed groups while typing, truncated to the length CardUtils
     * allows for the digits entered. It marks the changed range with a span on itself so
     * afterTextChanged can tell an insertion from a deletion.
     */
    private TextWatcher cardNumberWatcher = new TextWatcher() {
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			//do nothing
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// The span covers the inserted text. Typing one character at 4 gives [4,5]; deleting
			// one at 4 computes 3, which is raised to start, giving the empty span [4,4] that
			// afterTextChanged treats as a deletion.
			cardNumberEdit.getEditableText().setSpan(this, start, start - before + count < start ? start : start - before + count, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
		}

		@Override
		public void afterTextChanged(Editable s) {
			// Removed before setText and re-added at the end, so reformatting does not fire this
			// watcher again.
			cardNumberEdit.removeTextChangedListener(this);
			updateCardTypeIcon();

			String rawNumber = s.toString().replaceAll(Character.toString('-'), "");
			if (rawNumber == null) {
				rawNumber = "";
			}

			// Digits beyond the length CardUtils gives for this prefix are cut off; with a limit
			// of 16, a seventeenth digit is dropped.
			int maxLength = CardUtils.getCardNumberLength(rawNumber);

			if (maxLength < rawNumber.length()) {
				rawNumber = rawNumber.substring(0, maxLength);
			}

			String displayNumber = CardUtils.formatCardNumber(rawNumber, '-');

			// A deletion that leaves the formatted text ending in a dash, with the cursor not at
			// that end, means only a separator was removed; dropping the last two characters
			// removes the dash and the digit before it so the deletion takes effect.
			if (s.getSpanStart(this) == s.getSpanEnd(this) && displayNumber.length() > 1 && s.getSpanStart(this) != displayNumber.length() && displayNumber.charAt(displayNumber.length() - 1) == '-') {
				//if text is unchanged, then user tried edit '-' by deleting after or backspacing
				displayNumber = displayNumber.substring(0, displayNumber.length() - 2);
			}

			cardNumberEdit.setText(displayNumber);
			// The cursor always goes to the end after reformatting, so edits in the middle of the
			// number resume at the end.
			cardNumberEdit.setSelection(cardNumberEdit.getText().length());
			cardNumberEdit.addTextChangedListener(this);
		}
	};

	/**
	 * On the terminal checked by AuthSettings, a touch on a listed card field is consumed: it is
	 * clicked and given the event for focus and cursor placement, and the soft keyboard is closed.
	 * Elsewhere, including the expiration spinners, the keyboard is closed on press and false lets
	 * normal handling continue.
	 */
	private View.OnTouchListener touchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if (AuthSettings.isPaxA80Terminal() && (v == cardNumberEdit || v == cvvEdit || v == billingZipEdit || v == expirationMonthEdit || v == expirationYearEdit)) {
				v.performClick();
				v.onTouchEvent(event);
				DeviceHelper.hideSoftKeyboard(getActivity());
				return true;
			} else {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					DeviceHelper.hideSoftKeyboard(getActivity());
				}
			}
			return false;
		}
	};

    /**
     * KeyEventHandler turns the raw event into a key code. On the hardware-keyboard terminal, code
     * 15 means enter and submits after debouncing; on other devices the same code reaches
     * onNumberPadClick, where it is the double-zero key.
     */
    public boolean handleKeyEvent(final KeyEvent _event) {
        return KeyEventHandler.handleKeyEvent(_event, new KeyEventHandler.KeyListener() {
            @Override
            public void onKey(int keyCode) {

                // enter key on devices with a hardware keyboard
                if (AuthSettings.isPaxA80Terminal() && keyCode == 15) {
                    if (isDebouncedClickAllowed()) {
                        handleKeyboardEnter();
                    }
                } else {
                    onNumberPadClick(keyCode);
                }
            }
        });
    }

	/**
	 * Edits amountEdit only, whatever field has focus. Backspace is sent as a synthetic delete key
	 * event so the currency watcher handles it like a typed deletion.
	 */
	@Override
	public void onNumberPadClick(int keyCode) {
		if (keyCode == 14) {
			// backspace key
			KeyEvent backSpaceEvent = new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL, 0, 0, 0, 0, KeyEvent.FLAG_SOFT_KEYBOARD | KeyEvent.FLAG_KEEP_TOUCH_MODE);
			amountEdit.dispatchKeyEvent(backSpaceEvent);
		} else if (keyCode == 13) {
			// clear key
			amountEdit.setText("0");
		} else {
			// The first digit after the pad is armed clears the prefilled amount to zero and then
			// appends, so typing 3 over a prefilled balance starts a new amount from 3.
			if (numberPad != null && numberPad.isFirstClick()) {
				setNumberPadFirstClick(false);
				amountEdit.setText(CurrencyFormatter.format(true, BigDecimal.ZERO));
				appendDigit(keyCode);
			} else {
				appendDigit(keyCode);
			}
		}

		// On terminal devices the host hears about every key, clears and backspaces included.
		if (AppSettings.isTerminalDevice()) {
			methodDetailsCallbacks.onKeyPressed();
		}
	}

	/**
	 * Any other key code is appended as its decimal text, so the pad's digit codes must equal the
	 * digits they represent.
	 */
	private void appendDigit(int keyCode) {
		// double-zero key
		if (keyCode == 15) {
			amountEdit.append("00");
		} else {
			amountEdit.append(String.valueOf(keyCode));
		}
	}

	/**
	 * Main submission for the enter button, keyboard enter and restricted-mode continue. It
	 * rejects a zero or negative amount, then branches by tender: some clamp to the balance, some
	 * check a permission, and card tenders hand off to the host with a tender method.
	 */
	public void submitPayment() {
		BigDecimal amount = CurrencyFormatter.parse(amountEdit.getText().toString());
		if (amount.compareTo(BigDecimal.ZERO) <= 0) {
			DeviceHelper.showToast(getString(R.string.payment_method_details_amount_greater_zero), Toast.LENGTH_SHORT);
			return;
		}

		switch (viewModel.paymentType) {
			case Check:
				// Restricted mode takes two passes: the first shows a one-field form for the check
				// number, and continue calls this method again, which now finds the form visible
				// and submits.
				if (isRestrictedMode()) {
					if (dynamicTenderFieldsLayout.getVisibility() == View.VISIBLE) {
						String checkNumber = getCheckNumberValue();
						methodDetailsCallbacks.onCheckPaymentSubmitted(clampToBalance(amount), checkNumber);
					} else {
						setupDynamicFieldsForType(viewModel.paymentType);
					}
				} else {
					String checkNote = getCheckNote();
					methodDetailsCallbacks.onCheckPaymentSubmitted(clampToBalance(amount), checkNote);
				}
				break;

			case GiftCertificate:
				if (!UserHelper.hasPermission(Permission.RegisterEnterGiftCertificatePayment)) {
					DialogHelper.showPermissionPrompt(getActivity(), Permission.RegisterEnterGiftCertificatePayment);
				} else {
					if (isRestrictedMode()) {
						if (dynamicTenderFieldsLayout.getVisibility() == View.VISIBLE) {
							String giftCertificateNumber = getGiftCertificateNumberValue();
							methodDetailsCallbacks.onGiftCertificateSubmitted(clampToBalance(amount), giftCertificateNumber);
						} else {
							setupDynamicFieldsForType(viewModel.paymentType);
						}
					} else {
						String checkNote = getCheckNote();
						methodDetailsCallbacks.onGiftCertificateSubmitted(clampToBalance(amount), checkNote);
					}
				}

				break;

			case Cash:
				if (!UserHelper.hasPermission(Permission.RegisterEnterCashPayment)) {
					DialogHelper.showPermissionPrompt(getActivity(), Permission.RegisterEnterCashPayment);
				} else {
					// Cash is clamped only during an open refund; otherwise an amount above the
					// balance is passed through as tendered.
					if (isOpenRefund()) {
						methodDetailsCallbacks.onCashSubmitted(clampToBalance(amount));
					} else {
						methodDetailsCallbacks.onCashSubmitted(amount);
					}
				}
				break;

			case GiftCard:
				if (!UserHelper.hasPermission(Permission.RegisterEnterGiftPayment)) {
					DialogHelper.showPermissionPrompt(getActivity(), Permission.RegisterEnterGiftPayment);
				} else {
					methodDetailsCallbacks.onPaymentSelected(PaymentType.GiftCard, TenderMethod.EMV);
				}
				break;

			case DebitCard:
				if (!UserHelper.hasPermission(Permission.RegisterEnterCreditDebitCardPayment)) {
					DialogHelper.showPermissionPrompt(getActivity(), Permission.RegisterEnterCreditDebitCardPayment);
				} else {
					methodDetailsCallbacks.onPaymentSelected(PaymentType.DebitCard, TenderMethod.EMV);
				}
				break;

			case CreditCard:
				submitCreditCard();
				break;

			case EbtCard:
				methodDetailsCallbacks.onPaymentSelected(PaymentType.EbtCard, TenderMethod.Swipe);
				break;

			// With cashback allowed and limited, the excess over the balance must not exceed the
			// maximum: a balance of 20, an amount of 50 and a limit of 20 give 30, so the alert
			// shows and break skips submission. Tenders without cashback are clamped instead.
			case CustomTender:
				CustomTenderResponseDto customTender = getCustomTender();
				if (customTender.isAllowCashback()) {
					if (customTender.isLimitCashback() && amount.subtract(getRemainingBalance()).compareTo(customTender.getMaximumCashbackAmount()) > 0) {
						String title = getString(R.string.payment_method_details_cashback_limit_dialog_title);
						String message = String.format(getString(R.string.payment_method_details_cashback_limit_dialog_message), customTender.getName(), CurrencyFormatter.format(true, customTender.getMaximumCashbackAmount()));
						DialogHelper.showTitledAlert(getActivity(), title, message);
						break;
					}
				} else {
					amount = clampToBalance(amount);
				}

				// Tenders with dynamic fields open the field form and submit later from
				// submitDynamicFields; the rest submit immediately with an empty field list.
				if (customTender.getDetails() != null && customTender.getDetails().getDynamicFields() != null && customTender.getDetails().getDynamicFields().size() > 0) {
					setupCustomTenderDynamicFields();
				} else {
					methodDetailsCallbacks.onCustomTenderSubmitted(buildCustomTenderFields(), amount, null, false);
				}
				break;

			case FlavorDefined:
				// Flavor-defined tenders get the raw parsed amount with no clamping.
				methodDetailsCallbacks.onFlavorDefinedSubmitted(CurrencyFormatter.parse(amountEdit.getText().toString()));
				break;

			default:
				PosLogger.logConfig("showPaymentMethodDetails: Default");
				break;
		}
	}
	/**
	 * Keyboard enter submits the manual form when it is shown, otherwise acts as the enter button
	 * only while that button is visible.
	 */
	public void handleKeyboardEnter() {
		if (isManualEntryShown()) {
			validateAndSubmitManualCard();
		} else {
			if (enterButton.getVisibility() == View.VISIBLE) {
				submitPayment();
			} else {
				PosLogger.logConfigWithTag(TAG, "handleKeyboardEnterClicked(): ignoring keyboard enter button press.");
			}
		}
	}
	/**
	 * Credit card submission only asks the host to start an EMV payment; no amount is passed from
	 * here.
	 */
	private void submitCreditCard() {
		if (!UserHelper.hasPermission(Permission.RegisterEnterCreditDebitCardPayment)) {
			DialogHelper.showPermissionPrompt(getActivity(), Permission.RegisterEnterCreditDebitCardPayment);
		} else {
			methodDetailsCallbacks.onPaymentSelected(PaymentType.CreditCard, TenderMethod.EMV);
		}
	}

	/**
	 * Debounces every click, logs the view's resource name, closes the soft keyboard, then
	 * dispatches by view identity.
	 */
	@Override
	public void onClick(View v) {
		boolean isClickAllowed;
		// Enter and continue start submissions, so they use the separate isClickAllowedAfter check
		// instead of the plain debounce.
		if(v == enterButton || v == dynamicTenderContinueButton) {
			isClickAllowed = isClickAllowedAfter(4000L);
		} else {
			isClickAllowed = isDebouncedClickAllowed();
		}
		if (isClickAllowed) {
			PosLogger.logConfigWithTag(TAG, "ONCLICK: " + getResources().getResourceEntryName(v.getId()));
			DeviceHelper.hideSoftKeyboard(getActivity());

			if (v == manualEntryButton) {
				if (viewModel.paymentType == PaymentType.GiftCard) {
					submitGiftCard();
				} else if (viewModel.paymentType == PaymentType.EbtCard) {
					startManualEbt();
				} else {
					startManualCreditCard();
				}
			} else if (v == cashExactButton || v == cashTwoButton || v == cashThreeButton) {
				handleQuickCashClick(v);
			} else if (v == manualBackButton) {
				cancelManualEntry();
			} else if (v == nextButton) {
				validateAndSubmitManualCard();
			} else if (v == enterButton) {
				submitPayment();
			} else if (v == dynamicTenderFieldsBack) {
				closeDynamicTenderFields();
			} else if (v == dynamicTenderCancelButton) {
				closeDynamicTenderFields();
			} else if (v == dynamicTenderContinueButton) {
				// In restricted mode, check and gift certificate forms come from
				// setupDynamicFieldsForType and go back through submitPayment; every other form
				// uses submitDynamicFields.
				if (isRestrictedMode()) {
					if (viewModel.paymentType == PaymentType.Check ||
							viewModel.paymentType == PaymentType.GiftCertificate) {
							submitPayment();
					} else {
						submitDynamicFields();
					}
				} else {
					submitDynamicFields();
				}
			} else if (v == customTenderEwalletBack) {
				returnToDefaultDetails();
			} else if (v == customTenderEwalletFind) {
				openEwalletFinder();
			} else if (v == flavorDefinedActionButton) {
				onFlavorDefinedAction();
			}
		}
	}

	private void onFlavorDefinedAction() {
		methodDetailsCallbacks.onFlavorDefinedAction();
	}

	/**
	 * The host is told first, then the field is updated to the tendered amount. Exact sends the
	 * remaining balance; the other two send the value parsed from the button text set by
	 * updateCashQuickButtons.
	 */
	private void handleQuickCashClick(View v) {
		if (!UserHelper.hasPermission(Permission.RegisterEnterCashPayment)) {
			DialogHelper.showPermissionPrompt(getActivity(), Permission.RegisterEnterCashPayment);
		} else {
			if (v == cashExactButton) {
				methodDetailsCallbacks.onCashSubmitted(getRemainingBalance());
				amountEdit.setText(CurrencyFormatter.format(true, getRemainingBalance()));
			} else if (v == cashTwoButton) {
				methodDetailsCallbacks.onCashSubmitted(CurrencyFormatter.parse(cashTwoButton.getText().toString()));
				amountEdit.setText(cashTwoButton.getText().toString());
			} else if (v == cashThreeButton) {
				methodDetailsCallbacks.onCashSubmitted(CurrencyFormatter.parse(cashThreeButton.getText().toString()));
				amountEdit.setText(cashThreeButton.getText().toString());
			}
		}
	}

	/**
	 * Manual gift card entry goes to the terminal when it supports both gift card tender and
	 * manual entry; otherwise the in-app form is built.
	 */
	private void submitGiftCard() {
		if (!UserHelper.hasPermission(Permission.RegisterEnterGiftPayment)) {
			DialogHelper.showPermissionPrompt(getActivity(), Permission.RegisterEnterGiftPayment);
		} else {
			if (CurrencyFormatter.parse(amountEdit.getText().toString()).compareTo(BigDecimal.ZERO) <= 0) {
				DeviceHelper.showToast(getString(R.string.payment_method_details_amount_greater_zero), Toast.LENGTH_SHORT);
				return;
			}

			if (PaymentTerminalHelper.isGiftCardTenderSupported() && PaymentTerminalHelper.isTerminalManualEntrySupported()) {
				methodDetailsCallbacks.onPaymentSelected(PaymentType.GiftCard, TenderMethod.Manual);
			} else {
				configurePaymentFields();
			}
		}
	}

	/**
	 * Manual credit entry needs the permission and location setting. With app manual entry or a
	 * gateway it proceeds; otherwise forced auth plus terminal capture is required. Each refusal
	 * shows its own toast.
	 */
	private void startManualCreditCard() {
		if (!UserHelper.hasPermission(Permission.RegisterEnterCreditDebitCardPayment)) {
			DialogHelper.showPermissionPrompt(getActivity(), Permission.RegisterEnterCreditDebitCardPayment);
		} else {
			if (AppSettings.isManualCardEntryAllowed()) {
				if (PaymentTerminalHelper.isAppManualEntrySupported() || AppSettings.isGatewayEnabled()) {
					submitManualCardEntry();
				} else if (AppSettings.isForcedAuthAllowed()) {
					if (PaymentTerminalHelper.isTerminalCapture()) {
						submitManualCardEntry();
					} else {
						DeviceHelper.showToast(getString(R.string.payment_method_details_no_gateway_terminal_capture), Toast.LENGTH_SHORT);
					}
				} else {
					DeviceHelper.showToast(getString(R.string.payment_method_details_no_manual_credit_no_gateway), Toast.LENGTH_SHORT);
				}
			} else {
				DeviceHelper.showToast(getString(R.string.payment_method_details_location_config_no_manual_credit), Toast.LENGTH_SHORT);
			}
		}
	}
	private void startManualEbt() {
		if (PaymentTerminalHelper.isEbtCardTenderSupported() && PaymentTerminalHelper.isTerminalManualEntrySupported()) {
			submitManualCardEntry();
		} else {
			DeviceHelper.showToast(getString(R.string.payment_method_details_location_config_no_manual_ebt), Toast.LENGTH_SHORT);
		}
	}

	/**
	 * Rejects a zero amount, then lets the terminal take manual entry if it can; otherwise opens
	 * the in-app form for the current tender.
	 */
	private void submitManualCardEntry() {
		if (CurrencyFormatter.parse(amountEdit.getText().toString()).compareTo(BigDecimal.ZERO) <= 0) {
			DeviceHelper.showToast(getString(R.string.payment_method_details_amount_greater_zero), Toast.LENGTH_SHORT);
			return;
		}

		if(PaymentTerminalHelper.isTerminalManualEntrySupported()) {
			methodDetailsCallbacks.onPaymentSelected(viewModel.paymentType, TenderMethod.Manual);
		} else {
			configurePaymentFields();
		}
	}

	/**
	 * Only raises the flag and shows the manual button; the auth-code field itself appears the
	 * next time configurePaymentFields builds the form.
	 */
	public void enableAuthCodeEntry() {
		PosLogger.logInvoked(Level.FINE, TAG);
		viewModel.authCodeRequired = true;
		manualEntryButton.setVisibility(View.VISIBLE);
		updateCardButtonForPayment();
		if(!isRestrictedMode()) {
			PosLogger.logNested(Level.FINE, TAG, "[Landscape] Toggling Visible Button Layout Params");
			updateButtonLayoutParams();
		}
	}

	/**
	 * Recreates both adapters on each call, which also resets the selections: the month to the
	 * current one and the year to the first entry, the current year. The year list covers the
	 * current year and the ten after it.
	 */
	private void setupExpirationSpinners() {
		Calendar currentDate = Calendar.getInstance();

		int month = currentDate.get(Calendar.MONTH);
		int year = currentDate.get(Calendar.YEAR);

		String[] years = new String[11];
		for (int i = 0; i < 11; i++) {
			years[i] = String.valueOf(year + i);
		}

		ArrayAdapter<String> monthAdapter = new ArrayAdapter<>(getActivity(), R.layout.spinner_head, R.id.item_text, getResources().getStringArray(R.array.card_expiration_months));
		monthAdapter.setDropDownViewResource(R.layout.spinner_item);
		expirationMonthSpinner.setAdapter(monthAdapter);
		// Calendar.MONTH is zero-based, so it maps directly to the spinner position for a month
		// list in calendar order.
		expirationMonthSpinner.setSelection(month);

		ArrayAdapter<String> yearAdapter = new ArrayAdapter<>(getActivity(), R.layout.spinner_head, R.id.item_text, years);
		yearAdapter.setDropDownViewResource(R.layout.spinner_item);
		expirationYearSpinner.setAdapter(yearAdapter);
	}

	/**
	 * Picks the brand icon and color from the digits alone; any number no check matches, including
	 * an empty one, gets the generic icon.
	 */
	private void updateCardTypeIcon() {
		String cardNumberUnformatted = CardUtils.stripNonDigits(cardNumberEdit.getText().toString().trim());
		if (CardUtils.isVisa(cardNumberUnformatted)) {
			cardIcon.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.visa_tender));
			cardIcon.setImageResource(R.drawable.ic_visa_tender_50);
		} else if (CardUtils.isMasterCard(cardNumberUnformatted)) {
			cardIcon.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.mastercard_tender));
			cardIcon.setImageResource(R.drawable.ic_mastercard_tender_50);
		} else if (CardUtils.isAmex(cardNumberUnformatted)) {
			cardIcon.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.amex_tender));
			cardIcon.setImageResource(R.drawable.ic_amex_tender_50);
		} else if (CardUtils.isDiscover(cardNumberUnformatted)) {
			cardIcon.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.discover_tender));
			cardIcon.setImageResource(R.drawable.ic_discover_tender_50);
		} else {
			cardIcon.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.generic_tender));
			cardIcon.setImageResource(R.drawable.ic_generic_tender_50);
		}
	}

	/**
	 * Validates the form, then for credit cards copies the typed month and year into the spinners
	 * so submission reads one source, and checks expiry before submitting. Gift cards skip the
	 * expiry logic.
	 */
	private void validateAndSubmitManualCard() {
		PosLogger.logInvoked(Level.FINE, TAG);
		if (this.formValidator.validate()) {
			if (viewModel.paymentType == PaymentType.GiftCard) {
				submitManualCardPayment();
			} else {
				if (viewModel.authCodeRequired) {
					viewModel.authCode = authCodeEdit.getText().toString().trim();
				}

				if (expirationMonthEdit != null && expirationYearEdit != null) {
					// Safe to parse because the range rule has already passed; month 3 selects
					// position 2.
					expirationMonthSpinner.setSelection(Integer.parseInt(expirationMonthEdit.getText().toString()) - 1);

					for (int i = 0; i < expirationYearSpinner.getAdapter().getCount(); i++) {
						// Matches the first year entry ending with the two typed digits. If none
						// matches, the spinner keeps its previous selection.
						if (((String) expirationYearSpinner.getAdapter().getItem(i)).endsWith(expirationYearEdit.getText().toString())) {
							expirationYearSpinner.setSelection(i);
							break;
						}
					}
				}

				// The month is passed without zero padding, e.g. "3", together with the two-digit
				// year.
				String expirationMonth = String.valueOf(expirationMonthSpinner.getSelectedItemPosition() + 1);
				String expirationYear = ((String) expirationYearSpinner.getSelectedItem()).substring(2, 4);
				if (CardUtils.isValidExpiry(expirationMonth, expirationYear)) {
					submitManualCardPayment();
				} else {
					DeviceHelper.showToast(getString(R.string.error_expiration_date), Toast.LENGTH_SHORT);
				}
			}
		}
	}
	/**
	 * Gift cards send only the stripped number, with -1 for both expiration parts and null or
	 * false for the rest. Credit cards send the full form; forceAuthorize is true exactly when an
	 * auth code was captured.
	 */
	private void submitManualCardPayment() {
		PosLogger.logInvoked(Level.FINE, TAG);
		if (viewModel.paymentType == PaymentType.GiftCard) {
			methodDetailsCallbacks.onCardPaymentSubmitted(PaymentType.GiftCard, CardUtils.stripNonDigits(cardNumberEdit.getText().toString().trim()), -1, -1, null, null, null, false, false, null);
		} else {
			methodDetailsCallbacks.onCardPaymentSubmitted(PaymentType.CreditCard, getCardNumber(), expirationMonthSpinner.getSelectedItemPosition() + 1,
					Integer.parseInt(((String) expirationYearSpinner.getSelectedItem()).substring(2, 4)), getCvv(), getStreetAddress(), getBillingZip(),
					!cardPresentSwitch.isChecked(), !(TextUtils.isEmpty(viewModel.authCode)), viewModel.authCode);
		}
	}

	/**
	 * Holds the tender state that must outlive view recreation. The fields are private but
	 * readable by the enclosing fragment, which is their only user here.
	 */
	public static class CheckoutMethodDetailsViewModel extends ViewModel {
		private PaymentType paymentType;
		private AvsType avsType;
		private String authCode;
		private boolean authCodeRequired;

		public CheckoutMethodDetailsViewModel() {
			PosLogger.logNested(Level.FINE, TAG, "New ViewModel instance constructed = " + this);
		}
	}

	/**
	 * Sets the field to a formatted zero without touching the pad's first-click state.
	 */
	public void clearAmountField() {
		amountEdit.setText(CurrencyFormatter.format(true, BigDecimal.ZERO));
	}
}
