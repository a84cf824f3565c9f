/*
 * Collects a phone number through an on-screen number pad and, for the Loyalty action, looks up
 * that number in a background LoyaltyFetchTask. The text field and the AsYouTypeFormatter are kept
 * in step: each digit is fed into the formatter, and the field is overwritten with the formatter's
 * output. Removing a digit therefore means clearing the formatter and replaying the digits that
 * remain. The lookup result opens either a not-found screen or a customer-info screen. The result
 * that screen returns either clears the number, cancels this screen, or is handed back as this
 * screen's OK result.
 */
package com.selbetia.pos.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.i18n.phonenumbers.AsYouTypeFormatter;
import com.selbetia.pos.async.web.LoyaltyFetchTask;
import com.selbetia.pos.constants.enums.PhoneNumberAction;
import com.selbetia.pos.library.domainobjects.Response;
import com.selbetia.pos.library.utils.PosLogger;
import com.selbetia.pos.library.webservices.transferobjects.LoyaltyDto;
import com.selbetia.pos.receipt.AnalyticsTracker;
import com.selbetia.pos.receipt.AuditMessages;
import com.selbetia.pos.receipt.DeviceHelper;
import com.selbetia.pos.receipt.LoyaltyHelper;
import com.selbetia.pos.receipt.PrimaryCartManager;
import com.selbetia.pos.ui.views.NumberPadLayout;
import com.tmobile.pospro.R;

public class EnterPhoneNumberActivity extends BaseSessionActivity implements View.OnClickListener,
                                                                             NumberPadLayout.OnNumberPadClickListener {
    private TextView messageView;
    private EditText phoneNumberField;
    private Button actionButton;

    /**
     * Holds every digit typed so far. It must be cleared whenever the field is emptied or rebuilt,
     * or new digits would be appended to stale input.
     */
    private AsYouTypeFormatter phoneFormatter;

    /**
     * Read from the intent. It decides both the screen's labels and what the Go key does.
     */
    private PhoneNumberAction action;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.enter_phone_number_activity);

        setupViews();
        // Must run before adjustViewsViaAction, which switches on action. After a restore the
        // action is still read from the intent, but the intent's number is not fed in again.
        handleIntent(savedInstanceState);
        adjustViewsViaAction();

        AnalyticsTracker.sendScreenView("Enter Phone Number");
    }

    private void setupViews() {
        actionButton      = (Button) findViewById(R.id.btn_action);
        messageView       = (TextView) findViewById(R.id.message);
        phoneNumberField  = (EditText) findViewById(R.id.phone_number);
        NumberPadLayout numPadLayout = (NumberPadLayout) findViewById(R.id.phone_number_keypad);

        actionButton.setOnClickListener(this);
        numPadLayout.setOnNumberPadClickListener(this);

        phoneFormatter = LoyaltyHelper.getPhoneNumberFormatter();
    }

    private void handleIntent(Bundle savedInstanceState) {
        // If the intent has no action extra, fromKey receives -1.
        action = PhoneNumberAction.fromKey(getIntent().getIntExtra("enter_phone_number_action", -1));
        if(savedInstanceState == null) {
            final String phoneNumber = getIntent().getStringExtra("customer_loyalty_id");
            // A prefilled number is replayed one character at a time. The field ends up holding
            // the formatter's output after the last character.
            if(!TextUtils.isEmpty(phoneNumber) && LoyaltyHelper.isPhoneNumber(phoneNumber)){
                for (int i = 0; i < phoneNumber.length(); i++){
                    phoneNumberField.setText(phoneFormatter.inputDigit(phoneNumber.charAt(i)));
                }
            }
        }
        else {
            PosLogger.logConfigWithTag(logTag, "handleIntent - savedInstanceState is NOT NULL. Skipping actions");
        }
    }

    private void adjustViewsViaAction() {
        switch (action) {
            case Loyalty:
                messageView.setText(getString(R.string.enter_phone_number_loyalty_message));
                actionButton.setText(getString(R.string.loyalty_common_maybe_next_time));
                actionButton.setVisibility(View.VISIBLE);
                break;

            case NumberOnly:
                messageView.setText(getString(R.string.enter_phone_number_only_message));
                break;

            default:
                PosLogger.logConfigWithTag(logTag, "adjustViewsViaAction - Unhandled PhoneNumberAction - make sure to call handleIntent first!");
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The result code is checked whatever the request code was. 304 keeps this screen open
        // with an empty field so another number can be entered.
        if(resultCode == 304){
            clearPhoneNumber();
        }
        else if (resultCode == Activity.RESULT_CANCELED){
            cancelAndFinish();
        }
        else if(resultCode == Activity.RESULT_OK){
            finishWithResult(data);
        }
    }

    @Override
    public void onClick(View v) {
        if(isClickAllowed()) {
            // Only the Loyalty action makes this button visible. The audit runs before the purge,
            // so it gets the cart while its loyalty data is still there.
            if(v == actionButton) {
                LoyaltyHelper.auditRewardRemoval(this, PrimaryCartManager.getPrimaryCart());
                PrimaryCartManager.getPrimaryCart().purgeLoyaltyData();
                cancelAndFinish();
            }
        }
    }

    @Override
    public void onNumberPadClick(int numberValue) {
        // The number pad reports 16 to delete a digit and 17 for Go. Any other value is treated as
        // a digit.
        switch (numberValue) {
            case 16:
                removeLastDigit();
                break;

            case 17:
                if(isClickAllowed()) {
                    handleGoClicked();
                }
                break;

            default:
                // Only the first character of the value is used, so a key value of 7 feeds '7' to
                // the formatter.
                phoneNumberField.setText(phoneFormatter.inputDigit(String.valueOf(numberValue).charAt(0)));
                String      phoneNumber = getPhoneNumber(true);
                // A typed digit is taken back out if it makes the number longer than 10 digits, or
                // if a 0 or 1 lands first or fourth. For example, "1" alone is removed, and "5550"
                // is cut back to "555".
                if(phoneNumber.length() > 10
                   || phoneNumber.matches("^(\\d{3})?[01].*$")) { //Match if possible US country code followed by 0 or 1
                    removeLastDigit();
                }

                break;
        }
    }

    /**
     * The formatter cannot drop one digit, so it is reset and fed every digit but the last. For
     * example, "5551234" is replayed as "555123". An empty field is left as it is.
     */
    private void removeLastDigit() {
        String      phoneNumber = getPhoneNumber(true);

        phoneFormatter.clear();
        if(phoneNumber.length() > 0) {
            if(phoneNumber.length() == 1) {
                phoneNumberField.setText("");
            }
            else { // Drop the last digit
                for (int i = 0; i < phoneNumber.length() - 1; i++) {
                    phoneNumberField.setText(phoneFormatter.inputDigit(phoneNumber.charAt(i)));
                }
            }
        }
    }

    private void handleGoClicked() {
        // Go does something only when there are exactly 10 digits. With the NumberOnly action, a
        // valid number does nothing further.
        if(isPhoneNumberValid()) {
            switch (action) {
                // Look up the entered phone number, then handle the loyalty response.
                case Loyalty:
                    // The lookup is sent only the digits, plus the calling class passed through
                    // from the intent. onPostExecute casts the task's activity back to this class
                    // to deliver the response.
                    new LoyaltyFetchTask(this, LoyaltyHelper.createLoyaltyDto(getPhoneNumber(true), getIntent().getStringExtra("loyalty_calling_class"), PrimaryCartManager.getPrimaryCart()), PrimaryCartManager.getPrimaryCart()) {
                        @Override
                        protected void onPostExecute(Response<LoyaltyDto> loyaltyDtoResponse) {
                            super.onPostExecute(loyaltyDtoResponse);

                            ((EnterPhoneNumberActivity) getActivity()).handleLoyaltyResponse(loyaltyDtoResponse);
                        }
                    }.execute(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
                    break;

                case NumberOnly:
                    break;

                default:
                    PosLogger.logConfigWithTag(logTag, "handleGoClicked : Unhandled Phone Number Action - only nodding and smiling");
                    break;
            }
        }
        else {
            DeviceHelper.showToast(getString(R.string.loyalty_phone_number_invalid), Toast.LENGTH_SHORT);
        }
    }

    private String getPhoneNumber(boolean removeSpecialChars) {
        // true removes whatever LoyaltyHelper.NON_DIGITS_PATTERN matches, giving the digit string
        // used for length checks and lookups. false keeps the formatted text as shown, which is
        // what the check-in audit records.
        return removeSpecialChars ? phoneNumberField.getText().toString().trim().replaceAll(LoyaltyHelper.NON_DIGITS_PATTERN.pattern(), "")
                                  : phoneNumberField.getText().toString().trim();
    }

    private boolean isPhoneNumberValid() {
        return getPhoneNumber(true).length() == 10;
    }

    private void handleLoyaltyResponse(Response<LoyaltyDto> loyaltyResponse) {
        // A failed response and a successful one without a success body both go to
        // showResponseError. Within a success body, having neither a customer id nor a loyalty id
        // takes priority over the isActive check.
        if(loyaltyResponse.isSuccessful()) {
            if(loyaltyResponse.getDto().getSuccess() != null) {
                LoyaltyDto success = loyaltyResponse.getDto().getSuccess();

                if(success.getCustomerId() == null && success.getCustomerLoyaltyId() == null) {
                    showUserNotFound(true);
                }
                else if (!success.isActive()){
                    showUserNotFound(false);
                }
                else {
                    showCustomerInfo(loyaltyResponse);
                }
            }
            else {
                showResponseError(loyaltyResponse, null);
            }
        }
        else {
            showResponseError(loyaltyResponse, null);
        }
    }

    /**
     * The digits and the flag go to the not-found screen. Its result comes back through
     * onActivityResult.
     */
    private void showUserNotFound(final boolean customerIsActive) {
        Intent userNotFoundIntent = new Intent(this, LoyaltyUserNotFoundActivity.class);
        userNotFoundIntent.putExtra("customer_loyalty_id", getPhoneNumber(true));
        userNotFoundIntent.putExtra("loyalty_customer_is_active", customerIsActive);
        startActivityForResult(userNotFoundIntent, 237);
    }

    private void showCustomerInfo(Response<LoyaltyDto> loyaltyResponse) {
        // The audit records the number as formatted, not the bare digits.
        AuditMessages.logLoyaltyCheckIn(logTag, getPhoneNumber(false), PrimaryCartManager.getPrimaryCart());

        Intent customerInfoIntent = new Intent(this, LoyaltyCustomerInfoActivity.class);
        // The whole response is passed on, along with the calling class, so the info screen can
        // show the customer.
        customerInfoIntent.putExtra("loyalty_response", loyaltyResponse);
        customerInfoIntent.putExtra("loyalty_calling_class", getIntent().getStringExtra("loyalty_calling_class"));
        startActivityForResult(customerInfoIntent, 239);
    }

    private void clearPhoneNumber(){
        // The formatter is cleared together with the field so that the next digit starts a fresh
        // number.
        phoneNumberField.setText("");
        phoneFormatter.clear();
    }

    private void cancelAndFinish() {
        // Also used for the button on the Loyalty screen, where the cart's loyalty data has
        // already been purged before this runs.
        setResult(Activity.RESULT_CANCELED);
        finish();
    }

    private void finishWithResult(Intent data) {
        setResult(Activity.RESULT_OK, data);
        finish();
    }
}
