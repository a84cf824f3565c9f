/*
 * Collects an email address for one of several purposes, chosen by the required EmailAction extra:
 * emailing a transaction receipt, saving a receipt email onto a stored transaction, returning a
 * bare address, requesting a password reset, running a loyalty lookup, or editing a user email.
 * onCreate reads the extras and lets any saved bundle override them. It then builds navigation and
 * views whose titles and buttons depend on the action, and attaches format validation to the
 * field. Typing past an '@' filters a horizontal list of domain suggestions, and picking one
 * completes the address. Submission validates the field and dispatches on the action, either to a
 * background task or straight to finishWithEmail, which returns the address and action to the
 * caller; addresses can also arrive from the accessory display, the payment terminal listener or
 * submitted text.
 */
package com.selbetia.pos.ui.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.selbetia.pos.async.web.ForgotPasswordTask;
import com.selbetia.pos.async.web.LoyaltyFetchTask;
import com.selbetia.pos.async.web.TransactionReceiptTask;
import com.selbetia.pos.audits.logging.AuditLogger;
import com.selbetia.pos.audits.constants.enums.AuditEvent;
import com.selbetia.pos.constants.enums.EmailAction;
import com.selbetia.pos.constants.enums.RegisterAccessoryDisplayCommand;
import com.selbetia.pos.devices.CardReaderConfig;
import com.selbetia.pos.devices.EmptyPaymentTerminalListener;
import com.selbetia.pos.devices.ScannerManager;
import com.selbetia.pos.domainobjects.AccessoryDisplayCommand;
import com.selbetia.pos.library.services.devicecontrol.ControlCallback;
import com.selbetia.pos.library.services.devicecontrol.ControlSession;
import com.selbetia.pos.library.services.hardware.HardwareCallback;
import com.selbetia.pos.library.services.hardware.HardwareSession;
import com.selbetia.pos.library.services.paymentterminal.PaymentTerminalListener;
import com.selbetia.pos.library.constants.enums.PaymentTerminalAction;
import com.selbetia.pos.library.constants.enums.TransactionRecordStatus;
import com.selbetia.pos.library.domainobjects.Cart;
import com.selbetia.pos.library.domainobjects.PaymentTerminalRequest;
import com.selbetia.pos.library.domainobjects.PaymentTerminalResponse;
import com.selbetia.pos.library.domainobjects.Response;
import com.selbetia.pos.library.utils.DisplayUtils;
import com.selbetia.pos.library.utils.PosLogger;
import com.selbetia.pos.library.webservices.enums.LoyaltyProviderType;
import com.selbetia.pos.library.webservices.transferobjects.ForgotPasswordRequestDto;
import com.selbetia.pos.library.webservices.transferobjects.LoyaltyDto;
import com.selbetia.pos.library.webservices.transferobjects.StatusResponseDto;
import com.selbetia.pos.library.webservices.transferobjects.TransactionDto;
import com.selbetia.pos.library.webservices.transferobjects.TransactionReceiptRequestDto;
import com.selbetia.pos.receipt.AnalyticsTracker;
import com.selbetia.pos.receipt.AppEventBroadcasts;
import com.selbetia.pos.receipt.AuditMessages;
import com.selbetia.pos.receipt.BackgroundSync;
import com.selbetia.pos.receipt.DeviceHelper;
import com.selbetia.pos.receipt.DialogHelper;
import com.selbetia.pos.receipt.LoyaltyHelper;
import com.selbetia.pos.receipt.PrimaryCartManager;
import com.selbetia.pos.receipt.SimpleTextWatcher;
import com.selbetia.pos.receipt.SpacingItemDecoration;
import com.selbetia.pos.ui.adapters.EmailDomainAdapter;
import com.selbetia.pos.ui.validation.EmailValidationRule;
import com.selbetia.pos.ui.validation.NameFormatRule;
import com.selbetia.pos.ui.views.MainNavigation;
import com.selbetia.toolkit.ui.form.FormValidator;
import com.selbetia.toolkit.ui.form.iM3FormEditText;
import com.tmobile.pospro.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Acts as the click listener for its own buttons and for the domain suggestion list, so onClick
 * routes by view identity and onSuggestionClick by the chosen domain.
 */
public class EnterEmailActivity extends BaseSessionActivity implements View.OnClickListener, EmailDomainAdapter.OnSuggestionClickListener {

    public static final String TAG = EnterEmailActivity.class.getName();

    private RecyclerView domainList;
    /**
     * Created once in setupViews and refreshed in place through setSuggestions as the user types.
     */
    private EmailDomainAdapter domainAdapter;

    /**
     * The one input field. Every path reads it through getEmailText, which trims, and writes it
     * through setEmailText, which also fires emailWatcher.
     */
    private iM3FormEditText emailField;

    /**
     * Built in setupFormValidator after setupViews has found emailField; submitEmail does nothing
     * until it validates.
     */
    private FormValidator formValidator;

    private String username;
    private String customerName;
    /**
     * Stays 0 when the intent's account id is missing or negative, since only values above -1 are
     * copied; it is sent as the account id of a password reset.
     */
    private int accountId;
    /**
     * Only read from the intent, never saved to or restored from the instance state. When present
     * in AddOrChangeEmail mode it pre-fills the field and switches the title to the change
     * variant.
     */
    private String userEmail;

    /**
     * Identifies the transaction whose receipt is sent or whose cart gets the email;
     * saveTransactionEmail compares it with the primary transaction number to decide which cart to
     * update.
     */
    private long transactionId;

    /**
     * Selects titles, labels and the submit path; readIntentExtras throws if the intent lacks it.
     */
    private EmailAction action;

    private Button doneButton;
    /**
     * Present only in layouts that include it, so it may be null.
     */
    private Button maybeLaterButton;
    /**
     * Shown only while the field holds text.
     */
    private ImageView clearButton;
    private ImageView scannerButton;
    /**
     * Visible after a domain is picked; tapping it trims the text back to the '@' so another
     * domain can be chosen.
     */
    private TextView changeDomainButton;

    //Handle used to communicate with payment terminal
    private PaymentTerminalListener terminalHandle;

    //Handle used to communicate with scanner
    private ControlSession scannerHandle;

    //Handle used to communicate with device
    private HardwareSession deviceHandle;

    /**
     * Order matters here. readIntentExtras and restoreState settle action before setupNavigation
     * and setupViews branch on it. setupNavigation assigns mainNavigation, which setupViews then
     * titles. setupFormValidator needs the emailField that setupViews finds.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.enter_email_activity);

        //Read Intent Extras
        readIntentExtras();

        //Restore State
        restoreState(savedInstanceState);

        //Set Up Navigation
        setupNavigation();

        //Setup views
        setupViews();

        //Setup form field validation
        setupFormValidator();

        initPlaceholder();

        //Send Analytics Screen View
        if (action == EmailAction.ForgotPassword) {
            // Only the password reset flow reports a screen view here.
            AnalyticsTracker.sendScreenView("Forgot Password");
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Scanner and card reader listening run only in loyalty mode with the LoyaltySwitch
        // provider, and are paired with the stops in onPause so both are released whenever the
        // screen leaves the foreground.
        if (isLoyaltyMode() && ScannerManager.isScannerUsable()) {
            startScanner();
        }
        if (isLoyaltyActive()) {
            startTerminalListening();
        }
    }

    @Override
    public void onPause() {
        // The scanner handle is stopped but kept, so toggleScanner can restart the same session;
        // the card reader handle is dropped in stopTerminalListening and rebuilt on the next
        // resume.
        if (isLoyaltyMode()) {
            stopScanner();
        }
        if (isLoyaltyActive()) {
            stopTerminalListening();
        }
        super.onPause();
    }

    @Override
    public void onDestroy() {

        // Sends ForceDisconnect only when a terminal handle has been set; the listener reference
        // is then cleared before the base teardown.
        if (terminalHandle != null) {
            terminalHandle.sendRequest(new PaymentTerminalRequest(PaymentTerminalAction.ForceDisconnect));
        }

        terminalListener = null;
        super.onDestroy();
    }

    /**
     * Results come back from the loyalty screens started with request codes 237 and 239, but only
     * the result code is examined. A result of 304 clears the field and keeps this screen open, a
     * cancel is passed on as this screen's own cancel, and OK forwards the child's data unchanged
     * as this screen's result.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == 304) {
            setEmailText("");
        } else if (resultCode == RESULT_CANCELED) {
            cancelAndFinish();
        } else if (resultCode == RESULT_OK) {
            finishWithIntent(data);
        }
    }

    /**
     * Trimmed, so leading or trailing spaces never reach validation, tasks, audits or results; an
     * entry of only spaces reads as empty.
     */
    private String getEmailText() {
        return emailField.getText().toString().trim();
    }

    /**
     * Ignores null text and calls made before emailField exists. Moving the cursor to the end lets
     * the user keep typing after a pre-filled value, and setText triggers emailWatcher, which
     * refreshes suggestions and the clear button.
     */
    private void setEmailText(String text) {
        if (text != null && emailField != null) {
            emailField.setText(text);
            emailField.setSelection(text.length());
        }
    }

    /**
     * Copies extras only when present and meaningful: empty strings and negative numbers leave the
     * fields at their current values, so a missing account id keeps accountId at 0 rather than -1.
     * The transaction id is read under the key enter_email_transaction_number, while
     * onSaveInstanceState stores it under enter_email_transaction_id.
     */
    private void readIntentExtras() {
        //Get Intent Data
        String usernameExtra = getIntent().getStringExtra("enter_email_username");
        String customerNameExtra = getIntent().getStringExtra("enter_email_customer");
        int accountIdExtra = getIntent().getIntExtra("enter_email_account_id", -1);
        long transactionNumberExtra = getIntent().getLongExtra("enter_email_transaction_number", -1);
        EmailAction actionExtra = (EmailAction) getIntent().getSerializableExtra("enter_email_action");
        String userEmail = getIntent().getStringExtra("enter_email_user_email");


        //Populate Fields
        if (!TextUtils.isEmpty(usernameExtra)) {
            username = usernameExtra;
        }
        if (!TextUtils.isEmpty(customerNameExtra)) {
            customerName = customerNameExtra;
        }
        if (accountIdExtra > -1) {
            accountId = accountIdExtra;
        }
        if (transactionNumberExtra > -1) {
            transactionId = transactionNumberExtra;
        }

        //Validate Action, must be defined
        if (actionExtra == null) {
            // The intent is kept across recreation, so this check runs on every onCreate, not only
            // the first launch.
            throw new IllegalStateException("Email action must be defined");
        } else if (actionExtra != action) {
            action = actionExtra;
        }

        if (!TextUtils.isEmpty(userEmail)) {
            this.userEmail = userEmail;
        }

    }

    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // userEmail is not stored; after recreation it comes back only because readIntentExtras
        // reads the intent again.
        savedInstanceState.putString("enter_email_username", username);
        savedInstanceState.putString("enter_email_customer", customerName);
        savedInstanceState.putInt("enter_email_account_id", accountId);
        savedInstanceState.putLong("enter_email_transaction_id", transactionId);
        savedInstanceState.putSerializable("enter_email_action", action);
    }

    /**
     * Runs after readIntentExtras, so when a bundle exists its values replace those just read from
     * the intent.
     */
    private void restoreState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            username = savedInstanceState.getString("enter_email_username");
            customerName = savedInstanceState.getString("enter_email_customer");
            accountId = savedInstanceState.getInt("enter_email_account_id", -1);
            transactionId = savedInstanceState.getLong("enter_email_transaction_id", -1);
            action = (EmailAction) savedInstanceState.getSerializable("enter_email_action");
        }
    }

    private void setupNavigation() {
        // configures the navigation bar:
        mainNavigation = (MainNavigation) findViewById(R.id.main_navigation);

        // Loyalty mode hides the whole navigation bar, leaving no back or navigation Done button;
        // the layout's done and maybe-later buttons are the exits.
        if (action == EmailAction.Loyalty) {
            mainNavigation.setVisibility(View.GONE);
        } else {
            // back button only:
            mainNavigation.showBackButton();
            mainNavigation.getBackButton().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Cancels any email prompt on the payment terminal before returning a cancel
                    // result.
                    if (terminalHandle != null) {
                        terminalHandle.sendRequest(new PaymentTerminalRequest(PaymentTerminalAction.CancelPromptEmail));
                    }
                    cancelAndFinish();
                }
            });

            // setup the Done button for the next step:
            if (!isFixedOrientationDevice()) {
                if (action == EmailAction.AddOrChangeEmail) {
                    mainNavigation.showDoneButton();
                    mainNavigation.getDoneButton().setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            submitEmail();
                        }
                    });
                }
            }
        }
    }

    /**
     * Sets up the views and configures texts and buttons for the current email action.
     */
    private void setupViews() {
        // Suggestions scroll sideways and start with the default domains, limited by
        // getSuggestionCount.
        domainList = (RecyclerView) findViewById(R.id.email_domain_suggestions);
        domainList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        domainList.addItemDecoration(new SpacingItemDecoration(this, R.dimen.enter_email_suggestion_item_margin, false, true));

        domainAdapter = new EmailDomainAdapter(this, getDefaultDomains(getSuggestionCount()));
        domainAdapter.setListener(this);
        domainList.setAdapter(domainAdapter);
        domainList.setOverScrollMode(View.OVER_SCROLL_NEVER);

        TextView message = (TextView) findViewById(R.id.message);
        clearButton = (ImageView) findViewById(R.id.btn_clear);
        scannerButton = (ImageView) findViewById(R.id.btn_email_scanner_toggle);
        doneButton = (Button) findViewById(R.id.btn_done_email);
        doneButton.setOnClickListener(this);

        maybeLaterButton = (Button) findViewById(R.id.btn_maybe_next_time);
        // The maybe-later button exists only in some layouts, hence the null checks here and in
        // the loyalty branch below.
        if (maybeLaterButton != null) {
            maybeLaterButton.setOnClickListener(this);
        }
        emailField = (iM3FormEditText) findViewById(R.id.email);
        setStartDrawable(emailField, R.drawable.ic_email_receipt);
        // Pressing Done on the soft keyboard submits just like the done button; other editor
        // actions return false and keep their default handling.
        emailField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    submitEmail();
                    handled = true;
                }
                return handled;
            }
        });
        clearButton.setOnClickListener(this);

        // The scanner toggle appears only in loyalty mode when a scanner is known or still needs
        // setup; otherwise it stays hidden and gets no listener.
        if (isLoyaltyMode() && (ScannerManager.isScannerKnown() || ScannerManager.needsScannerSetup())) {
            scannerButton.setOnClickListener(this);
            scannerButton.setVisibility(View.VISIBLE);
        } else {
            scannerButton.setVisibility(View.GONE);
        }



        changeDomainButton = (TextView) findViewById(R.id.btn_change_domain);
        changeDomainButton.setOnClickListener(this);
        // The watcher is attached before the pre-fill below, so setting customerName also updates
        // the suggestions, tint and clear button.
        emailField.addTextChangedListener(emailWatcher);
        // customerName arrives under the same extra key that finishWithEmail uses for its result,
        // so a caller can pass back an earlier address to edit.
        if (!TextUtils.isEmpty(customerName)) {
            setEmailText(customerName);
        }

        // Each action gets its own title, message, text size and button label; setDoneButtonLabel
        // keeps the on-screen button and the navigation Done button in sync.
        if (action == EmailAction.ForgotPassword) {
            mainNavigation.setTitle(getString(R.string.forgot_password));
            mainNavigation.showTitleBar();
            findViewById(R.id.message_hint).setVisibility(View.VISIBLE);
            message.setText(getString(R.string.forgot_password_message).toUpperCase());
            setDoneButtonLabel(getString(R.string.send_email));
        } else if (action == EmailAction.UpdateRecord) {
            mainNavigation.setTitle(getString(R.string.add_email_title));
            mainNavigation.showTitleBar();
            message.setTextSize(DisplayUtils.pxToDp(this, getResources().getDimension(R.dimen.text_medium)));
            message.setText(getString(R.string.add_email_message).toUpperCase());
            setDoneButtonLabel(getString(R.string.add_email));
        } else if (action == EmailAction.Loyalty) {
            message.setTextSize(DisplayUtils.pxToDp(this, getResources().getDimension(R.dimen.text_extra_large)));
            message.setText(getString(R.string.enter_email_loyalty_message).toUpperCase());
            if (maybeLaterButton != null) {
                maybeLaterButton.setVisibility(View.VISIBLE);
                if (!DeviceHelper.isPhone()) {
                    // When the device is not a phone, the done button gets zero width and weight
                    // 1, so the linear layout sizes it by weight next to the now visible
                    // maybe-later button.
                    LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) doneButton.getLayoutParams();
                    layoutParams.width = 0;
                    layoutParams.weight = 1;
                    doneButton.setLayoutParams(layoutParams);
                }
            }
            setDoneButtonLabel(getString(R.string.label_continue));
        } else if (action == EmailAction.AddOrChangeEmail) {
            // An empty userEmail means add; otherwise the title reads as a change and the current
            // address is pre-filled.
            if (TextUtils.isEmpty(userEmail)) {
                mainNavigation.setTitle(getString(R.string.add_change_user_email_add_email_title));
            } else {
                mainNavigation.setTitle(getString(R.string.add_change_user_email_change_email_title));
                setEmailText(userEmail);
            }
            mainNavigation.showTitleBar();
            setDoneButtonLabel(getString(R.string.save));
            message.setText(getString(R.string.add_change_user_email_message));
            // Hiding the container removes the on-screen buttons, leaving the navigation Done
            // button and the keyboard Done action to submit.
            ViewGroup buttonContainer = (ViewGroup) findViewById(R.id.button_container);
            if (buttonContainer != null) {
                buttonContainer.setVisibility(View.GONE);
            }


        } else {
            message.setTextSize(DisplayUtils.pxToDp(this, getResources().getDimension(R.dimen.text_extra_extra_large)));
            message.setText(getString(R.string.email_message));

            // Immediate sends, and callers flagged as time clock or management report, read as
            // sending now; every other action here reads as adding an email.
            if (action == EmailAction.Immediate
                    || getIntent().getBooleanExtra("enter_email_is_time_clock", false)
                    || getIntent().getBooleanExtra("enter_email_management_report", false)) {
                setDoneButtonLabel(getString(R.string.send_email));
            } else {
                setDoneButtonLabel(getString(R.string.add_email));
            }
        }
    }

    /**
     * Both labels are set even when the navigation Done button is not shown.
     */
    private void setDoneButtonLabel(String label) {
        doneButton.setText(label);
        mainNavigation.setDoneButtonText(label);
    }

    TextWatcher emailWatcher = new SimpleTextWatcher() {
        @Override
        public void afterTextChanged(Editable s) {
            if (s.length() > 0) {
                clearButton.setVisibility(View.VISIBLE);
                // The start icon turns mint while there is text and returns to the default tint
                // when the field is empty.
                emailField.setDrawableTint(ContextCompat.getColor(EnterEmailActivity.this, R.color.color_mint));
                String email = s.toString();
                if (email.contains("@")) {
                    updateDomainSuggestions(email.substring(email.indexOf("@"), email.length()));
                }
            } else {
                clearButton.setVisibility(View.GONE);
                emailField.setDrawableTint(ContextCompat.getColor(EnterEmailActivity.this, R.color.drawable_default));
            }

            changeDomainButton.setVisibility(View.GONE);
            domainList.setVisibility(View.VISIBLE);
        }
    };

    /**
     * A prefix of one character or less, such as '' or just '@', yields the default domains. A
     * longer one yields matching entries from the full list, up to the per-device count.
     */
    private void updateDomainSuggestions(String startsWith) {

        PosLogger.logConfigWithTag(TAG, "setEmailDomainSuggestions() startsWith = [" + startsWith + "]");

        List<String> suggestions;

        int maxSuggestions = getSuggestionCount();

        if (startsWith.length() <= 1) {

            suggestions = getDefaultDomains(maxSuggestions);

        } else {

            suggestions = getMatchingDomains(startsWith, maxSuggestions);
        }

        // When nothing matches, the current suggestions stay on screen rather than being replaced
        // with an empty list.
        if (suggestions.size() == 0) {

            PosLogger.logConfigWithTag(TAG, "suggestions count is zero");

            if (domainAdapter == null) {

                domainAdapter = new EmailDomainAdapter(this, getDefaultDomains(maxSuggestions));
                domainAdapter.setListener(this);
                PosLogger.logConfigWithTag(TAG, "adapter null, initializing with default suggestions");

            } else {

                PosLogger.logConfigWithTag(TAG, "adapter not null, keeping existing suggestions");
            }
        } else {

            PosLogger.logConfigWithTag(TAG, "suggestions count is greater than zero");
            if (domainAdapter == null) {

                domainAdapter = new EmailDomainAdapter(this, suggestions);
                domainAdapter.setListener(this);
                PosLogger.logConfigWithTag(TAG, "adapter null, initializing with suggestions");

            } else {

                // An existing adapter is updated in place, so the list already bound to domainList
                // shows the new items.
                domainAdapter.setSuggestions(suggestions);
                PosLogger.logConfigWithTag(TAG, "adapter not null, setting suggestions");
            }
        }
    }

    @Override
    public void onClick(View view) {

        // Returns early when the base class's isClickAllowed check refuses, before any button
        // action runs.
        if (!isClickAllowed()) {
            return;
        }

        if (view == doneButton) {

            submitEmail();

        } else if (view == clearButton) {

            // Clearing fires the watcher, which hides the clear button;
            // updateDomainSuggestions('') then restores the defaults, since an empty prefix counts
            // as one character or less.
            setEmailText("");
            updateDomainSuggestions("");
            changeDomainButton.setVisibility(View.GONE);
            domainList.setVisibility(View.VISIBLE);

        } else if (view == scannerButton) {

            toggleScanner();

        } else if (view == maybeLaterButton) {

            // The removal is audited against the primary cart before purgeLoyaltyData clears it,
            // and the screen then closes with a cancel result.
            LoyaltyHelper.auditRewardRemoval(this, PrimaryCartManager.getPrimaryCart());
            PrimaryCartManager.getPrimaryCart().purgeLoyaltyData();

            cancelAndFinish();

        } else if (view == changeDomainButton) {

            onChangeDomainClicked();
        }
    }

    @Override
    public void onSuggestionClick(String domain) {
        // hide the keyboard before appending the chosen domain
        DeviceHelper.hideSoftKeyboard(this);
        appendDomain(domain);
    }

    /**
     * Keeps only the text before the first '@' and appends the chosen domain, so everything after
     * the local part comes from the domain string: 'jo@gm' becomes 'jo' plus the domain. Without
     * an '@', the domain is appended to the whole text.
     */
    private void appendDomain(String domain) {
        String email = getEmailText();
        if (email.contains("@")) {
            setEmailText(getEmailText().substring(0, getEmailText().indexOf("@")));
        }
        emailField.append(domain);
        // Set after the text changes, because each change runs emailWatcher, which would otherwise
        // show the list again and hide this link.
        changeDomainButton.setVisibility(View.VISIBLE);
        domainList.setVisibility(View.GONE);
    }

    /**
     * Hides the keyboard, reports RESULT_CANCELED and closes; used by the back button, the
     * maybe-later button and a cancelled child screen.
     */
    private void cancelAndFinish() {
        DeviceHelper.hideSoftKeyboard(this);
        setResult(RESULT_CANCELED);
        finish();
    }

    /**
     * Nothing happens unless both the name format rule and the email rule pass. On success, any
     * terminal email prompt is cancelled first, and then the action picks the path. Immediate
     * emails the receipt, UpdateRecord saves onto the transaction, AddressOnly just returns the
     * address, and ForgotPassword and Loyalty start background requests.
     */
    private void submitEmail() {

        if (formValidator.validate()) {

            if (terminalHandle != null) {
                terminalHandle.sendRequest(new PaymentTerminalRequest(PaymentTerminalAction.CancelPromptEmail));
            }

            if (action == EmailAction.Immediate) {
                // immediately send the receipt to the service:
                sendReceiptNow();
            } else if (action == EmailAction.UpdateRecord) {
                // save the email to an existing transaction:
                saveEmailForUpdate();
            } else if (action == EmailAction.AddressOnly) {
                // just return the valid email entered to the caller:
                finishWithEmail(getEmailText());
            } else if (action == EmailAction.ForgotPassword) {
                // try to reset a user's password with the given info:
                requestPasswordReset();
            } else if (action == EmailAction.Loyalty) {
                // try to perform a loyalty lookup with the given info:
                requestLoyaltyLookup();
            } else if (action == EmailAction.AddOrChangeEmail) {
            }
        }
    }

    private void onChangeDomainClicked() {
        String email = getEmailText();
        if (email.contains("@")) {
            setEmailText(getEmailText().substring(0, getEmailText().indexOf("@") + 1));
        }
        changeDomainButton.setVisibility(View.GONE);
        domainList.setVisibility(View.VISIBLE);
    }

    /**
     * The lookup carries the typed text, the calling class given in the intent and the primary
     * cart. The callback reaches this screen through the task's getActivity and continues in
     * handleLoyaltyResponse.
     */
    private void requestLoyaltyLookup() {
        LoyaltyDto dto = LoyaltyHelper.createLoyaltyDto(getEmailText(), getIntent().getStringExtra("loyalty_calling_class"), PrimaryCartManager.getPrimaryCart());

        LoyaltyFetchTask task = new LoyaltyFetchTask(this, dto, PrimaryCartManager.getPrimaryCart()) {
            @Override
            protected void onPostExecute(Response<LoyaltyDto> response) {
                super.onPostExecute(response);
                ((EnterEmailActivity) getActivity()).handleLoyaltyResponse(response);
            }
        };
        task.execute(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * A successful response with a customer id or loyalty id opens the customer info screen, and a
     * successful one with neither opens the not-found screen. A missing success body or a failed
     * response goes to the base handleResponse.
     */
    private void handleLoyaltyResponse(Response<LoyaltyDto> response) {
        if (response.isSuccessful()) {
            if (response.getDto().getSuccess() != null) {
                LoyaltyDto success = response.getDto().getSuccess();
                if (success.getCustomerId() != null || success.getCustomerLoyaltyId() != null) {
                    openLoyaltyCustomerInfo(response);
                } else {
                    openLoyaltyUserNotFound();
                }
            } else {
                handleResponse(response);
            }
        } else {
            handleResponse(response);
        }
    }

    /**
     * Passes the typed text under customer_loyalty_id; the child's result returns through
     * onActivityResult.
     */
    private void openLoyaltyUserNotFound() {
        Intent intent = new Intent(this, LoyaltyUserNotFoundActivity.class);
        intent.putExtra("customer_loyalty_id", getEmailText());
        startActivityForResult(intent, 237);
    }

    /**
     * Logs the check-in before leaving and hands the whole response, plus the calling class, to
     * the info screen.
     */
    private void openLoyaltyCustomerInfo(Response<LoyaltyDto> response) {
        AuditMessages.logLoyaltyCheckIn(TAG, getEmailText(), PrimaryCartManager.getPrimaryCart());
        Intent i = new Intent(this, LoyaltyCustomerInfoActivity.class);
        i.putExtra("loyalty_response", response);
        i.putExtra("loyalty_calling_class", getIntent().getStringExtra("loyalty_calling_class"));
        startActivityForResult(i, 239);
    }

    /**
     * Both rules apply to the one email field, and validate() in submitEmail checks them together.
     */
    private void setupFormValidator() {
        formValidator = new FormValidator();
        formValidator.addRules(emailField, new NameFormatRule(), new EmailValidationRule());
    }

    /**
     * Saves the address on the transaction's cart and then returns it; no network request is made
     * on this path.
     */
    private void saveEmailForUpdate() {
        String email = getEmailText();
        saveTransactionEmail(email);
        finishWithEmail(email);
    }

    /**
     * Shows a progress message and builds the request from the account id and username read from
     * the intent plus the typed address. It then runs the task on the thread pool;
     * handlePasswordResetResponse dismisses the progress.
     */
    private void requestPasswordReset() {
        DialogHelper.showProgressMessage(this, getString(R.string.dialog_progress_generic));
        ForgotPasswordRequestDto forgotPasswordRequestDto = new ForgotPasswordRequestDto();
        forgotPasswordRequestDto.setAccountId(accountId);
        forgotPasswordRequestDto.setUsername(username);
        forgotPasswordRequestDto.setEmail(getEmailText());

        ForgotPasswordTask task = new ForgotPasswordTask(this, forgotPasswordRequestDto) {
            @Override
            protected void onPostExecute(Response<StatusResponseDto> response) {
                super.onPostExecute(response);
                ((EnterEmailActivity) getActivity()).handlePasswordResetResponse(response);
            }
        };
        task.execute(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * On success the reset is audited and the address returned; on failure the base handleResponse
     * deals with it and the screen stays open.
     */
    private void handlePasswordResetResponse(Response<StatusResponseDto> response) {
        DialogHelper.dismissProgress2(this);
        if (response.isSuccessful()) {
            AuditMessages.logPasswordReset(TAG, getEmailText());
            finishWithEmail(getEmailText());
        } else {
            handleResponse(response);
        }
    }

    /**
     * Starts the attempt count at 0 with no delay.
     */
    private void sendReceiptNow() {
        sendReceipt(0, 0);
    }

    /**
     * Shows progress on every attempt and passes the delay to the task along with the transaction
     * id. The attempt number travels with the callback so handleReceiptResponse can count retries.
     */
    private void sendReceipt(final int attempt, long delay) {
        DialogHelper.showProgress(this);
        TransactionReceiptRequestDto transactionReceiptRequestDto = new TransactionReceiptRequestDto();
        transactionReceiptRequestDto.setEmail(getEmailText());

        TransactionReceiptTask task = new TransactionReceiptTask(this, transactionReceiptRequestDto, transactionId, null, delay) {
            @Override
            protected void onPostExecute(Response<TransactionDto> response) {
                super.onPostExecute(response);
                ((EnterEmailActivity) getActivity()).handleReceiptResponse(attempt, response);
            }
        };
        task.execute(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Success dismisses progress, shows a toast, audits and returns the address. An accepted or
     * locked response is retried with a 3000 ms delay while attempt is 3 or less. Attempts 0
     * through 3 each schedule another try, so at most five requests run, and a fifth accepted or
     * locked response counts as a failure. Any other response fails at once; every failure
     * dismisses progress, audits and goes to handleResponse.
     */
    private void handleReceiptResponse(int attempt, Response<TransactionDto> response) {

        if (response.isSuccessful()) {
            DialogHelper.dismissProgress2(this);
            DeviceHelper.showToast(getString(R.string.email_sent), Toast.LENGTH_LONG);

            AuditMessages.logEmailReceiptSent(TAG, transactionId, getEmailText());
            finishWithEmail(getEmailText());
        } else if (response.isAccepted() || response.isLocked()) {
            if (attempt > 3) {
                //too many retries, report the failure
                DialogHelper.dismissProgress2(this);
                AuditMessages.logEmailReceiptFailed(TAG, transactionId, getEmailText());
                handleResponse(response);
            } else {
                sendReceipt(attempt + 1, 3000L);
            }

        } else {
            DialogHelper.dismissProgress2(this);
            AuditMessages.logEmailReceiptFailed(TAG, transactionId, getEmailText());
            handleResponse(response);
        }
    }

    /**
     * Forwards a child screen's result unchanged as this screen's result.
     */
    private void finishWithIntent(Intent data) {
        setResult(RESULT_OK, data);
        finish();
    }

    /**
     * Packages the email as the Intent result and closes the activity.
     *
     * @param email The validated email address to return to the caller.
     */
    private void finishWithEmail(String email) {
        // hide the keyboard since we are done with this screen:
        DeviceHelper.hideSoftKeyboard(this);

        // put the email address and the action in the result
        Intent data = new Intent();
        data.putExtra("enter_email_customer", email);
        data.putExtra("enter_email_action", action);
        setResult(RESULT_OK, data);
        finish();
    }

    private void initPlaceholder() {
    }

    /**
     * Both splash hooks point the accessory display at email entry instead of using the base
     * behaviour.
     */
    @Override
    protected void gotoAccessorySplash() {
        sendAccessoryGotoEmail();
    }

    @Override
    protected void resetAccessorySplash() {
        sendAccessoryGotoEmail();
    }

    /**
     * Sends only when the accessory display reports ready; customerName pre-fills the address
     * shown there and may be null.
     */
    private void sendAccessoryGotoEmail() {
        if (isAccessoryDisplayReady()) {
            AccessoryDisplayCommand command = new AccessoryDisplayCommand();
            command.setCommandType(RegisterAccessoryDisplayCommand.GotoEmail);
            command.setReceiptEmail(customerName);
            accessoryDisplay.sendCommand(command);
        }
    }

    // over riding this from the base to accept the email entered from the customer view:
    @Override
    protected void onAccessoryCommandQueued(AccessoryDisplayCommand command) {
        if (command.getCommandType() == RegisterAccessoryDisplayCommand.SendEmail) {            // the email entered on the accessory display
            acceptAccessoryEmail(command.getReceiptEmail());
        } else {
            // Any other command keeps the base handling.
            super.onAccessoryCommandQueued(command);
        }
    }

    // grabs the email address entered in the customer view, saves the transaction and moves on:
    private void acceptAccessoryEmail(final String emailAddress) {
        // Unlike submitEmail, this path does not run formValidator; the address is saved and
        // returned as received.
        saveTransactionEmail(emailAddress);
        DeviceHelper.showToast(getString(R.string.email_added_from_accessory_display), Toast.LENGTH_LONG);

        finishWithEmail(emailAddress);
    }

    /**
     * When the id matches the primary transaction, only the in-memory primary cart is updated. Any
     * other id loads that stored cart, sets the email, marks it ReadyToUpload, audits the receipt
     * email and broadcasts a database update.
     */
    private void saveTransactionEmail(String email) {
        if (transactionId == PrimaryCartManager.getPrimaryTransactionNumber()) {
            PrimaryCartManager.getPrimaryCart().setTransactionReceiptEmail(email, true);
        } else {
            Cart cart = PrimaryCartManager.loadCart(transactionId);
            cart.setTransactionReceiptEmail(email, true);
            cart.setTransactionRecordStatus(TransactionRecordStatus.ReadyToUpload);

            AuditMessages.logEmailReceiptSent(TAG, transactionId, email);
            AppEventBroadcasts.notifyTransactionDbUpdated();
        }
    }

//////////////////////////////////////LOYALTY SWITCH LOGIC/////////////////////////////////////////
//////////////////////////////////////LOYALTY SWITCH LOGIC/////////////////////////////////////////
//////////////////////////////////////LOYALTY SWITCH LOGIC/////////////////////////////////////////
//////////////////////////////////////LOYALTY SWITCH LOGIC/////////////////////////////////////////
//////////////////////////////////////LOYALTY SWITCH LOGIC/////////////////////////////////////////

    private boolean isLoyaltyActive() {
        // Same condition as isLoyaltyMode; the card reader lifecycle checks this name.
        return isLoyaltyMode();
    }

    private boolean isLoyaltyMode() {
        // True only for the Loyalty action when the primary cart's provider is LoyaltySwitch; the
        // null check keeps it false while action is unset.
        return action != null && action == EmailAction.Loyalty
                && LoyaltyHelper.getProviderType(PrimaryCartManager.getPrimaryCart()) == LoyaltyProviderType.LoyaltySwitch;
    }

    ///////////////////////////////////////SCANNER LOGIC///////////////////////////////////////////

    //Toggles Scanner Scanning State
    private void toggleScanner() {
        // The first tap creates and starts a scanner session; later taps restart the existing one.
        if (scannerHandle == null) {
            startScanner();
        } else {
            scannerHandle.start();
        }
    }

    //Starts Scanner Listener
    private void startScanner() {
        // getScanner may return null, in which case nothing starts and the handle stays null, so a
        // later tap tries again.
        scannerHandle = ScannerManager.getScanner(this, new ScannerEnableListener());
        if (scannerHandle != null) {
            //Device Enabled, start system
            scannerHandle.start();
        }
    }

    //Stops Scanner Listener
    private void stopScanner() {
        if (scannerHandle != null) {
            scannerHandle.stop();
        }
    }

    private class ScannerEnableListener implements ControlCallback {
        @Override
        public void onReady() {
            PosLogger.logConfigWithTag(TAG, "iM3ScannerOnEnable");
        }

    }

    ///////////////////////////////CARD READER LOGIC///////////////////////////////////////////////

    //Starts Card Reader Listener
    private void startTerminalListening() {
        // A new card reader session is built on each resume and released in stopTerminalListening.
        deviceHandle = CardReaderConfig.getCardReader(this, new DeviceStateListener());
        if (deviceHandle != null) {
            deviceHandle.start();
        }
    }

    //Stops Card Reader Listener
    private void stopTerminalListening() {
        if (deviceHandle != null) {
            deviceHandle.stop();
            // Dropping the handle lets the next startTerminalListening create a new session.
            deviceHandle = null;
        }
    }

    /**
     * Passed to the card reader but overrides no callbacks.
     */
    private class DeviceStateListener implements HardwareCallback {

    }

    //////////////////////////////////////TERMINAL LOGIC///////////////////////////////////////////
    //Implementation of the PaymentTerminalListener
    private EmptyPaymentTerminalListener terminalListener = new EmptyPaymentTerminalListener() {

        // A terminal response supplies the address directly: it is saved on the transaction and
        // returned, without going through the form validator.
        @Override
        public void onResponse(PaymentTerminalResponse response) {
            saveTransactionEmail(response.getEmail());
            finishWithEmail(response.getEmail());
        }

        @Override
        public void onAction(PaymentTerminalAction action) {
            PosLogger.logConfigWithTag(TAG, "iM3TerminalOnCancel: " + action);
        }

        // Only the short message goes to the config log; a detailed message, when not empty, goes
        // to the audit debug log.
        @Override
        public void onMessage(String message, String detailedMessage) {
            PosLogger.logConfigWithTag(TAG, "iM3TerminalOnError:" + message);

            if (!TextUtils.isEmpty(detailedMessage)) {
                AuditLogger.logDebug(TAG, AuditEvent.Generic, "iM3TerminalOnError:" + detailedMessage);
            }
        }
    };

    @Override
    public void onTextSubmitted(String text) {
        super.onTextSubmitted(text);
        onUserInteraction(); //restart the screen timer
        // Submitted text is accepted only when LoyaltyHelper sees an email: it fills the field and
        // starts background sync. Otherwise a short invalid-address toast shows and sync stops.
        if (LoyaltyHelper.isEmail(text)) {
            setEmailText(text);
            BackgroundSync.startSync();
        } else {
            DeviceHelper.showToast(R.string.invalid_email_address, Toast.LENGTH_SHORT);
            BackgroundSync.stopSync();
        }
    }

    private int getSuggestionCount() {
        // Fixed-orientation devices show 3 suggestions, others 4.
        return isFixedOrientationDevice() ? 3 : 4;
    }

    /**
     * Returns the first maxSuggestions entries as a fixed-size view over the resource array, so
     * the array must hold at least that many, for example 4, or subList throws
     * IndexOutOfBoundsException.
     */
    private List<String> getDefaultDomains(int maxSuggestions) {
        String[] suggestions = getResources().getStringArray(R.array.default_email_domain_suggestions);
        return Arrays.asList(suggestions).subList(0, maxSuggestions);
    }

    private List<String> getMatchingDomains(String startsWith, int maxSuggestions) {
        String[] allDomains = getResources().getStringArray(R.array.all_email_domain_suggestions);
        List<String> suggestions = new ArrayList<>(maxSuggestions);
        // Scans the full array in order and stops once maxSuggestions matches are found. With a
        // limit of 3, only the first three domains starting with the prefix come back, and the
        // match is case-sensitive.
        for (int i = 0; suggestions.size() < maxSuggestions && i < allDomains.length; i++) {
            String email = allDomains[i];
            if (email.startsWith(startsWith)) {
                suggestions.add(email);
            }
        }
        return suggestions;
    }

}
