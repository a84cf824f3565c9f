/*
 * Runs the legacy loyalty sign-in screen, where a customer types a ten-digit phone number, scans a
 * barcode, or arrives with a loyalty ID in the launching intent. Every path ends in lookupLoyalty,
 * whose background result goes to handleStatusResponse. That method shows a dialog, opens the
 * details screen (request 210) for known customers, or opens the confirmation screen (request 209)
 * for new phone numbers. Results of those screens store the cart's loyalty ID and open the exit
 * screen (211), whose return finishes this activity with RESULT_OK. The active flag, cleared when
 * a child screen opens, decides whether onResume restarts the scanner.
 */
package com.selbetia.pos.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.i18n.phonenumbers.AsYouTypeFormatter;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.selbetia.pos.async.web.LegacyLoyaltyConsumerTask;
import com.selbetia.pos.audits.constants.enums.AuditEvent;
import com.selbetia.pos.audits.logging.AuditLogger;
import com.selbetia.pos.library.constants.enums.LoyaltyProgramType;
import com.selbetia.pos.library.constants.enums.PaymentTerminalAction;
import com.selbetia.pos.library.domainobjects.LegacyLoyaltyConsumerStatusResponse;
import com.selbetia.pos.library.domainobjects.PaymentTerminalRequest;
import com.selbetia.pos.library.domainobjects.PaymentTerminalResponse;
import com.selbetia.pos.library.services.devicecontrol.ControlCallback;
import com.selbetia.pos.library.services.devicecontrol.ControlSession;
import com.selbetia.pos.library.services.paymentterminal.PaymentTerminalListener;
import com.selbetia.pos.library.utils.PosLogger;
import com.selbetia.pos.receipt.AnalyticsTracker;
import com.selbetia.pos.receipt.AuthSettings;
import com.selbetia.pos.receipt.DeviceHelper;
import com.selbetia.pos.receipt.DialogHelper;
import com.selbetia.pos.receipt.LoyaltyHelper;
import com.selbetia.pos.receipt.PrimaryCartManager;
import com.selbetia.pos.devices.EmptyPaymentTerminalListener;
import com.selbetia.pos.devices.ScannerManager;
import com.selbetia.pos.ui.misc.FontSpan;
import com.selbetia.pos.ui.views.MainNavigation;
import com.selbetia.pos.ui.views.NumberPadLayout;
import com.tmobile.pospro.R;

import java.math.BigDecimal;
import java.util.Locale;
import java.util.regex.Pattern;

public class LegacyLoyaltyMainActivity extends BaseSessionActivity implements View.OnClickListener, NumberPadLayout.OnNumberPadClickListener {
    /**
     * Matches any single non-digit; getPhoneNumber uses it to strip the formatter's separators
     * such as spaces, dashes and parentheses.
     */
    private static final Pattern nonDigitPattern = Pattern.compile("[^0-9]");
    private Button maybeNextTimeButton;
    private TextView welcomeMessageView;
    private TextView rewardsMessageView;
    private NumberPadLayout numberPad;
    private EditText phoneNumberField;
    private AsYouTypeFormatter phoneFormatter;
    /**
     * Latest successful lookup response, passed as an extra to the details and confirmation
     * screens; resetInput clears it.
     */
    private LegacyLoyaltyConsumerStatusResponse consumerStatusResponse;
    /**
     * Loyalty ID taken from the intent or a scanned barcode; stored in the cart instead of the
     * typed number when loyaltyIdFromIntent is true.
     */
    private String loyaltyId;
    /**
     * True when the last lookup came from an intent or barcode ID, false for typed or
     * terminal-supplied numbers; it picks the value stored in the cart and the branch
     * showAccountDetails takes.
     */
    private boolean loyaltyIdFromIntent;
    /**
     * False once any child screen is opened, so onResume does not restart the scanner on return;
     * only the confirmation screen's 304 result sets it back to true.
     */
    private boolean active;
    private ControlSession scanner;
    private PaymentTerminalListener terminalSession;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.legacy_loyalty_main_activity);

        // The view setup below must run before setupMessages and the intent handling, because
        // both use the views and the phone formatter it assigns.
        setupNavigation();
        setupViews();

        setupMessages();

        // Intent handling runs only on first creation, so a recreated activity does not repeat the
        // lookup or refeed digits.
        if(savedInstanceState == null) {
            Intent intent = getIntent();
            String customerLoyaltyId = intent.getStringExtra("customer_loyalty_id");
            if(!TextUtils.isEmpty(customerLoyaltyId)) {
                // A ten-character value is fed one character at a time through the formatter, and
                // the field keeps the formatter's full output for the user to submit; any other
                // value is looked up at once as a loyalty ID.
                if(isTenDigits(customerLoyaltyId)) {
                    for(int i = 0; i < customerLoyaltyId.length(); i++) {
                        phoneNumberField.setText(phoneFormatter.inputDigit(customerLoyaltyId.charAt(i)));
                    }
                } else {
                    loyaltyId = customerLoyaltyId;
                    loyaltyIdFromIntent = true;
                    submitLoyaltyId();
                }
            }
        }

        // The intent lookup above is asynchronous, so its result arrives after onCreate returns
        // and any child screen it opens clears this flag afterwards.
        active = true;

        AnalyticsTracker.sendScreenView("Loyalty");
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The scanner restarts only while this screen is active and ScannerManager reports a
        // usable scanner.
        if(active) {
            if(ScannerManager.isScannerUsable()) {
                startScanner();
            }
        }
    }

    @Override
    public void onPause() {
        // Stopping before super.onPause ends scanning whenever the screen leaves the foreground.
        stopScanner();
        super.onPause();
    }

    @Override
    public void onDestroy() {
        terminalListener = null;
        super.onDestroy();
    }

    private void setupNavigation() {
        mainNavigation = (MainNavigation) findViewById(R.id.main_navigation);

        if(ScannerManager.isScannerKnown()) {
            mainNavigation.showScannerToggle();

            // The toggle restarts the scanner obtained in startScanner; before one is obtained it
            // does nothing.
            mainNavigation.getScannerToggleButton().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(scanner != null) {
                        scanner.start();
                    }
                }
            });
        }
    }

    /**
     * With digits_only the trimmed text loses every non-digit, so "(555) 123-4567" gives
     * "5551234567"; otherwise the trimmed formatted text is returned.
     */
    private String getPhoneNumber(boolean digits_only) {
        String returnVal;
        if(digits_only) {
            returnVal = phoneNumberField.getText().toString().trim().replaceAll(nonDigitPattern.pattern(), "");
        } else {
            returnVal = phoneNumberField.getText().toString().trim();
        }
        return returnVal;
    }

    private void setupViews() {
        maybeNextTimeButton = (Button) findViewById(R.id.btn_maybe_next_time);
        welcomeMessageView = (TextView) findViewById(R.id.welcome_message);
        rewardsMessageView = (TextView) findViewById(R.id.rewards_message);
        numberPad = (NumberPadLayout) findViewById(R.id.phone_number_keypad);
        phoneNumberField = (EditText) findViewById(R.id.phone_number);
        // The formatter uses the device's default country and keeps its own digit state, so it
        // must be cleared whenever the field is emptied or rebuilt.
        phoneFormatter = PhoneNumberUtil.getInstance().getAsYouTypeFormatter(Locale.getDefault().getCountry());

        maybeNextTimeButton.setOnClickListener(this);
        numberPad.setOnNumberPadClickListener(this);
    }

    private void setupMessages() {
        // The join message is shown only for a positive join reward; a null or zero amount hides
        // it.
        if(LoyaltyHelper.getJoinRewardAmount() != null && LoyaltyHelper.getJoinRewardAmount().compareTo(BigDecimal.ZERO) > 0) {
            SpannableString joinMessage = new SpannableString(getString(R.string.legacy_loyalty_join_message));
            // Bolds characters 7 to 13 of the join message resource.
            joinMessage.setSpan(new FontSpan(FontSpan.loadBoldTypeface(this)), 7, 14, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            welcomeMessageView.setText(joinMessage);
            welcomeMessageView.setVisibility(View.VISIBLE);
        } else {
            welcomeMessageView.setVisibility(View.GONE);
        }

        // A reward threshold of -1 hides the rewards message.
        if(LoyaltyHelper.getRewardThreshold().intValue() == -1) {
            rewardsMessageView.setVisibility(View.GONE);
        } else {
            String programTypeName;
            String rewardThreshold = String.valueOf(LoyaltyHelper.getRewardThreshold());

            // Punches shows PUNCHES; Points, any other type and a null type all show POINTS.
            if(LoyaltyHelper.getProgramType() != null) {
                switch(LoyaltyHelper.getProgramType()) {
                    case Points:
                        programTypeName = LoyaltyProgramType.Points.name().toUpperCase();
                        break;
                    case Punches:
                        programTypeName = LoyaltyProgramType.Punches.name().toUpperCase();
                        break;
                    default:
                        programTypeName = LoyaltyProgramType.Points.name().toUpperCase();
                }
            } else {
                programTypeName = LoyaltyProgramType.Points.name().toUpperCase();
            }

            String format = getString(R.string.legacy_loyalty_rewards_message);
            String message = String.format(format, rewardThreshold, programTypeName);
            // start holds the threshold's length and end holds the type name's length.
            int start = rewardThreshold.length();
            int end = programTypeName.length();

            SpannableString rewardsMessage = new SpannableString(message);
            // Bolds the last (threshold length + type name length + 2) characters of the formatted
            // message; for threshold "10" and "POINTS" that is the last 10 characters.
            rewardsMessage.setSpan(new FontSpan(FontSpan.loadBoldTypeface(this)), rewardsMessage.length() - (end + start + 2), rewardsMessage.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            rewardsMessageView.setText(rewardsMessage);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 209 is the confirmation screen: cancel exits without enrollment, 304 reactivates this
        // screen with cleared input, and OK stores the loyalty ID in the cart and exits as a new
        // enrollment.
        if(requestCode == 209) {
            if(resultCode == Activity.RESULT_CANCELED) {
                openExitActivity(false);
            } else if (resultCode == 304) {
                active = true;
                resetInput();
            } else if(resultCode == Activity.RESULT_OK) {
                // ID lookups store the intent or barcode value; typed lookups store the digits
                // from the field.
                if(loyaltyIdFromIntent) {
                    PrimaryCartManager.getPrimaryCart().setTransactionCustomerLoyaltyId(loyaltyId);
                } else {
                    PrimaryCartManager.getPrimaryCart().setTransactionCustomerLoyaltyId(getPhoneNumber(true));
                }
                openExitActivity(true);
            }
        } else if(requestCode == 210) {
            // Any result from the details screen (210) stores the loyalty ID in the cart and exits
            // as an existing customer.
            if(loyaltyIdFromIntent) {
                PrimaryCartManager.getPrimaryCart().setTransactionCustomerLoyaltyId(loyaltyId);
            } else {
                PrimaryCartManager.getPrimaryCart().setTransactionCustomerLoyaltyId(getPhoneNumber(true));
            }
            openExitActivity(false);
        } else if(requestCode == 211) {
            // The exit screen (211) returning in any way finishes this screen with RESULT_OK.
            finishWithResult();
        }
    }

    @Override
    public void onClick(View view) {
        if(isClickAllowed()) {
            if(view == maybeNextTimeButton) {
                openExitActivity(false);
            }
        }
    }

    @Override
    public void onNumberPadClick(int digit) {
        // 16 is the delete key, 17 the submit key
        if(digit == 16) {
            deleteLastDigit();
        } else if(digit == 17) {
            submitPhoneNumber();
        } else {
            phoneNumberField.setText(phoneFormatter.inputDigit(String.valueOf(digit).charAt(0)));
            String phoneNumber = getPhoneNumber(true);
            // After each digit the number is rolled back if it would exceed ten digits or if its
            // first or fourth digit is 0 or 1; for example "5550" loses the 0 just typed, and a
            // leading "1" is refused.
            if(phoneNumber.length() > 10 || (phoneNumber.matches("^(\\d{3})?[01].*$"))) {
                deleteLastDigit();
            }
        }
    }

    /**
     * AsYouTypeFormatter cannot remove a digit, so the formatter is cleared and every digit but
     * the last is fed back, turning "5551" into "555". With one digit the field is emptied, and
     * with none only the formatter is cleared.
     */
    private void deleteLastDigit() {
        String text = getPhoneNumber(true);
        phoneFormatter.clear();
        if(text.length() > 0) {
            if(text.length() == 1) {
                phoneNumberField.setText("");
            } else {
                for(int i = 0; i < text.length() - 1; i++) {
                    phoneNumberField.setText(phoneFormatter.inputDigit(text.charAt(i)));
                }
            }
        }
    }

    @Override
    public void onTextSubmitted(String barcode) {
        super.onTextSubmitted(barcode);
        // Scanned text is used only when barcode lookup is enabled; it replaces loyaltyId and is
        // looked up as an ID.
        if(app.isBarcodeLookupEnabled()) {
            loyaltyId = barcode;
            submitLoyaltyId();
        }
    }

    /**
     * Checks the length only, not that every character is a digit.
     */
    private boolean isTenDigits(String number) {
        if(number.length() == 10) {
            return true;
        }
        return false;
    }

    private boolean isPhoneNumberComplete() {
        String phoneNumber = getPhoneNumber(true);
        if(phoneNumber.length() == 10) {
            return true;
        }
        return false;
    }

    private void submitPhoneNumber() {
        // A number of fewer than ten digits gets a toast and no lookup.
        if(!isPhoneNumberComplete()) {
            DeviceHelper.showToast(getString(R.string.loyalty_phone_number_invalid), Toast.LENGTH_SHORT);
            return;
        }

        // Cancels any loyalty prompt on the payment terminal when a terminal session is held.
        if(terminalSession != null) {
            terminalSession.sendRequest(new PaymentTerminalRequest(PaymentTerminalAction.CancelPromptLoyalty));
        }
        lookupLoyalty(getPhoneNumber(true), false);
    }

    private void submitLoyaltyId() {
        if(terminalSession != null) {
            terminalSession.sendRequest(new PaymentTerminalRequest(PaymentTerminalAction.CancelPromptLoyalty));
        }
        lookupLoyalty(loyaltyId, true);
    }

    /**
     * Empty or null IDs are ignored. Otherwise the method records whether the lookup is ID-based
     * and refreshes the active provider's auth token. It then runs the consumer task on the shared
     * thread pool, whose onPostExecute passes the result to handleStatusResponse on the UI thread.
     */
    private void lookupLoyalty(String customerLoyaltyId, boolean fromBarcode) {
        if(!TextUtils.isEmpty(customerLoyaltyId)) {
            loyaltyIdFromIntent = fromBarcode;
            LoyaltyHelper.findActiveProvider().setAuthToken(AuthSettings.getAuthToken());

            LegacyLoyaltyConsumerTask task = new LegacyLoyaltyConsumerTask(LegacyLoyaltyMainActivity.this, customerLoyaltyId) {
                @Override
                protected void onPostExecute(LegacyLoyaltyConsumerStatusResponse legacyLoyaltyConsumerStatusResponse) {
                    super.onPostExecute(legacyLoyaltyConsumerStatusResponse);
                    ((LegacyLoyaltyMainActivity) getActivity()).handleStatusResponse(legacyLoyaltyConsumerStatusResponse);
                }
            };
            task.execute(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
        }
    }

    /**
     * A null response shows the not-set dialog. A successful response without a program type shows
     * its own dialog, and one with a type goes to showAccountDetails. Any unsuccessful response
     * shows the communication error dialog.
     */
    private void handleStatusResponse(LegacyLoyaltyConsumerStatusResponse response) {
        if(response == null) {
            showNotSetDialog();
        } else if(response.isSuccessful()) {
            if(response.getProgramType() == null) {
                showProgramTypeNotSetDialog();
            } else {
                showAccountDetails(response);
            }
        } else {
            showError();
        }
    }

    private void showProgramTypeNotSetDialog() {
        DialogHelper.showTitledAlert(LegacyLoyaltyMainActivity.this, getString(R.string.legacy_loyalty_not_set_dialog_title), getString(R.string.legacy_loyalty_program_type_dialog_message));
    }

    private void showNotSetDialog() {
        DialogHelper.showTitledAlert(LegacyLoyaltyMainActivity.this, getString(R.string.legacy_loyalty_not_set_dialog_title), getString(R.string.legacy_loyalty_not_set_dialog_message));
    }

    private void showNotFoundDialog() {
        DialogHelper.showTitledAlert(LegacyLoyaltyMainActivity.this, getString(R.string.legacy_loyalty_not_found_dialog_title), getString(R.string.legacy_loyalty_not_found_dialog_message));
    }

    /**
     * A positive transaction count opens the details screen. A null or zero count opens enrollment
     * confirmation for typed numbers, but shows the not-found dialog for ID lookups.
     */
    private void showAccountDetails(LegacyLoyaltyConsumerStatusResponse response) {
        consumerStatusResponse = response;
        if(consumerStatusResponse.getTransactionCount() != null) {
            if(response.getTransactionCount().compareTo(BigDecimal.ZERO) > 0) {
                // ID lookups display the first non-empty value of name, email, primary phone and
                // customer ID, falling back to the raw loyalty ID; typed lookups display the
                // formatted phone number.
                if(loyaltyIdFromIntent) {
                    if(!TextUtils.isEmpty(response.getCustomerName())) {
                        openDetailsActivity(response.getCustomerName());
                    } else if(!TextUtils.isEmpty(response.getCustomerEmailAddress())) {
                        openDetailsActivity(response.getCustomerEmailAddress());
                    } else if(!TextUtils.isEmpty(response.getCustomerPrimaryPhone())) {
                        openDetailsActivity(response.getCustomerPrimaryPhone());
                    } else if(!TextUtils.isEmpty(response.getCustomerId())) {
                        openDetailsActivity(response.getCustomerId());
                    } else {
                        openDetailsActivity(loyaltyId);
                    }
                } else {
                    openDetailsActivity(getPhoneNumber(false));
                }
            } else if(loyaltyIdFromIntent) {
                showNotFoundDialog();
            } else {
                openConfirmationActivity();
            }
        } else if(loyaltyIdFromIntent) {
            showNotFoundDialog();
        } else {
            openConfirmationActivity();
        }
    }

    /**
     * Runs when the confirmation screen returns 304, so a new number can be typed from scratch.
     */
    private void resetInput() {
        phoneNumberField.setText("");
        phoneFormatter.clear();
        consumerStatusResponse = null;
        loyaltyId = null;
    }

    /**
     * Each opener clears active first so the scanner is not restarted while the child screen is in
     * front; its result returns through onActivityResult by request code.
     */
    private void openDetailsActivity(String name) {
        active = false;
        Intent intent = new Intent(this, LegacyLoyaltyDetailsActivity.class);
        intent.putExtra("customer_loyalty_id", name);
        intent.putExtra("loyalty_response", consumerStatusResponse);
        startActivityForResult(intent, 210);
    }

    private void openExitActivity(boolean isNew) {
        active = false;
        Intent intent = new Intent(this, LegacyLoyaltyExitActivity.class);
        intent.putExtra("loyalty_new_customer_enrolled", isNew);
        startActivityForResult(intent, 211);
    }

    private void openConfirmationActivity() {
        active = false;
        Intent intent = new Intent(this, LegacyLoyaltyConfirmationActivity.class);
        intent.putExtra("customer_loyalty_id", getPhoneNumber(false));
        intent.putExtra("loyalty_response", consumerStatusResponse);
        startActivityForResult(intent, 209);
    }

    private void finishWithResult() {
        this.setResult(Activity.RESULT_OK);
        finish();
    }

    private void showError() {
        DialogHelper.showCommunicationErrorDefault(this);
    }

    protected void startScanner() {
        // A fresh scanner session is requested on each resume; a null result leaves scanning off.
        scanner = ScannerManager.getScanner(this, new ScannerListener());
        if(scanner != null) {
            scanner.start();
        }
    }

    protected void stopScanner() {
        if(scanner != null) {
            scanner.stop();
        }
    }

    private class ScannerListener implements ControlCallback {
        @Override
        public void onReady() {
            PosLogger.logConfigWithTag(logTag, "iM3ScannerOnEnable");
        }
    }

    /**
     * A terminal response's loyalty code is looked up like a typed number (fromBarcode false),
     * while action and message callbacks only log.
     */
    private EmptyPaymentTerminalListener terminalListener = new EmptyPaymentTerminalListener() {
        @Override
        public void onResponse(PaymentTerminalResponse response) {
            lookupLoyalty(response.getLoyaltyCode(), false);
        }

        @Override
        public void onAction(PaymentTerminalAction action) {
            PosLogger.logConfigWithTag(logTag, "iM3TerminalOnCancel: " + action);
        }

        @Override
        public void onMessage(String details, String message) {
            PosLogger.logConfigWithTag(logTag, "iM3TerminalOnError:" + details);

            if(!TextUtils.isEmpty(message)) {
                AuditLogger.logDebug(logTag, AuditEvent.Generic, "iM3TerminalOnError:" + message);
            }
        }
    };
}
