/*
 * Shown after a loyalty lookup finds no customer, with the entered id and a flag read from the
 * intent. setupViews picks texts and buttons according to the cart's provider type and that flag.
 * Join Now runs a LoyaltyQueryTask on the thread pool; a success DTO opens
 * LoyaltyCustomerInfoActivity for a result, and when it returns this activity finishes with
 * RESULT_OK and forwards the data. Re-enter finishes with result code 304. Maybe Next Time and
 * Continue audit the failure, purge loyalty data from the cart and finish cancelled.
 */
package com.selbetia.pos.ui.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.selbetia.pos.async.web.LoyaltyQueryTask;
import com.selbetia.pos.library.domainobjects.Response;
import com.selbetia.pos.library.utils.DisplayUtils;
import com.selbetia.pos.library.utils.PosLogger;
import com.selbetia.pos.library.webservices.enums.LoyaltyProviderType;
import com.selbetia.pos.library.webservices.transferobjects.LoyaltyDto;
import com.selbetia.pos.receipt.AnalyticsTracker;
import com.selbetia.pos.receipt.AuditMessages;
import com.selbetia.pos.receipt.LoyaltyHelper;
import com.selbetia.pos.receipt.PhoneNumberFormatter;
import com.selbetia.pos.receipt.PrimaryCartManager;
import com.tmobile.pospro.R;

public class LoyaltyUserNotFoundActivity extends BaseSessionActivity
        implements View.OnClickListener {

    // =========================================
    // Private Members
    // =========================================
    private String customerLoyaltyId;
    /**
     * Defaults to false when the extra is missing, which selects the second layout in the Loyalty
     * branch of setupViews.
     */
    private boolean loyaltyCustomerActive;

    private Button reenterDetailsButton;
    private Button maybeNextTimeButton;
    private Button continueButton;
    private Button joinNowButton;

    // =========================================
    // Public Methods
    // =========================================
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.loyalty_user_not_found_activity);

        // Fills customerLoyaltyId and loyaltyCustomerActive, which setupViews reads next.
        handleIntent();
        setupViews();
        AnalyticsTracker.sendScreenView("User Not Found");
    }

    // =========================================
    // Private Methods
    // =========================================

    private void handleIntent() {
        String customerLoyaltyIdTemp = getIntent().getStringExtra("customer_loyalty_id");

        if (!TextUtils.isEmpty(customerLoyaltyIdTemp)) {
            customerLoyaltyId = customerLoyaltyIdTemp;
        } else {
            PosLogger.logConfigWithTag(logTag, "handleIntent :  Uh Oh the passed Customer Loyalty Id is NULL - Houston, we have a problem.");
        }

        loyaltyCustomerActive = getIntent().getBooleanExtra("loyalty_customer_is_active", false);
    }

    private void setupViews() {
        final TextView userNotFoundText = (TextView) findViewById(R.id.user_not_found);
        final TextView userNotFoundDetailsText = (TextView) findViewById(R.id.user_not_found_details);
        final TextView joinNowMessageText = (TextView) findViewById(R.id.join_now_message);

        joinNowButton = (Button) findViewById(R.id.btn_join_now);
        reenterDetailsButton = (Button) findViewById(R.id.btn_reenter_details);
        maybeNextTimeButton = (Button) findViewById(R.id.btn_maybe_next_time);
        continueButton = (Button) findViewById(R.id.btn_continue);

        joinNowButton.setOnClickListener(this);
        reenterDetailsButton.setOnClickListener(this);
        maybeNextTimeButton.setOnClickListener(this);
        continueButton.setOnClickListener(this);

        // A phone number is shown formatted and an email raw; any other id leaves the details text
        // as laid out.
        if (LoyaltyHelper.isPhoneNumber(customerLoyaltyId)) {
            userNotFoundDetailsText.setText(PhoneNumberFormatter.format(customerLoyaltyId));
        } else if (LoyaltyHelper.isEmail(customerLoyaltyId)) {
            userNotFoundDetailsText.setText(customerLoyaltyId);
        } else {
            PosLogger.logConfigWithTag(logTag, "setupViews : Uh oh, we were expecting a phone number or an email and it wasn't. Help! I need an adult!");
        }

        final LoyaltyProviderType loyaltyProviderType = LoyaltyHelper.getProviderType(PrimaryCartManager.getPrimaryCart());
        switch (loyaltyProviderType) {
            case Loyalty:
                // When the flag is true, the join message and Join Now are shown. When it is
                // false, the label and message change, Join Now and Maybe Next Time are hidden,
                // and Continue becomes the way out.
                if (loyaltyCustomerActive) {
                    joinNowMessageText.setText(getString(R.string.loyalty_user_not_found_join_now_message));
                    joinNowButton.setVisibility(View.VISIBLE);
                } else {
                    userNotFoundText.setText(getString(R.string.loyalty_user_not_active_label));
                    joinNowMessageText.setText(getString(R.string.loyalty_user_not_active_message));
                    // setTextSize(float) reads its argument as scaled pixels, so the pixel
                    // dimension is converted before it is passed.
                    joinNowMessageText.setTextSize(DisplayUtils.pxToDp(this, getResources().getDimension(R.dimen.text_medium)));
                    joinNowButton.setVisibility(View.GONE);
                    maybeNextTimeButton.setVisibility(View.GONE);
                    continueButton.setVisibility(View.VISIBLE);
                }
                setReenterButtonText(customerLoyaltyId);
                break;
            case LoyaltySwitch:
                // LoyaltySwitch offers no joining; only re-entry and the other laid-out buttons
                // remain.
                joinNowMessageText.setText(getString(R.string.loyalty_user_not_found_please_try_again_message));
                joinNowButton.setVisibility(View.GONE);
                setReenterButtonText(customerLoyaltyId);
                break;
            default:
                PosLogger.logConfigWithTag(logTag, "setupViews : Uh oh, unhandled Provider Type found - nodding and smiling only");
                break;
        }

    }

    /**
     * Email is checked before phone here, the reverse of the order used for the details text. When
     * neither matches, the button keeps its layout text.
     */
    private void setReenterButtonText(String customerLoyaltyId) {
        if (LoyaltyHelper.isEmail(customerLoyaltyId)) {
            reenterDetailsButton.setText(getString(R.string.loyalty_user_not_found_reenter_email_button));
        } else if (LoyaltyHelper.isPhoneNumber(customerLoyaltyId)) {
            reenterDetailsButton.setText(getString(R.string.loyalty_user_not_found_reenter_number_button));
        } else {
            PosLogger.logConfigWithTag(logTag, "setReenterButtonText : Uh Oh, unsupported Customer Loyalty Id string - here, have a blank button instead!");
        }
    }

    @Override
    public void onClick(View v) {
        if (!isClickAllowed()) {
            return;
        }

        if (v == joinNowButton) {
            lookUpLoyaltyAccount();
        } else if (v == reenterDetailsButton) {
            finishToReenterDetails();
        } else if ((v == maybeNextTimeButton) || (v == continueButton)) {
            // The failure is audited before the purge, so the audit sees the cart's loyalty data
            // before it is cleared.
            LoyaltyHelper.auditLoyaltyFailure(this, PrimaryCartManager.getPrimaryCart());
            // reset any user data on the cart
            PrimaryCartManager.getPrimaryCart().purgeLoyaltyData();
            cancelAndFinish();
        }
    }

    /**
     * Builds a query DTO from the entered id alone, the other two values being null. The anonymous
     * subclass passes the result back through getActivity, cast to this class, after the base
     * handling in super.onPostExecute.
     */
    private void lookUpLoyaltyAccount() {
        // Look up the loyalty account for the entered id
        LoyaltyQueryTask loyaltyQueryTask = new LoyaltyQueryTask(this, LoyaltyHelper.createLoyaltyDto(customerLoyaltyId,
                null, null), PrimaryCartManager.getPrimaryCart()) {
            @Override
            protected void onPostExecute(Response<LoyaltyDto> responseDto) {
                super.onPostExecute(responseDto);
                ((LoyaltyUserNotFoundActivity) getActivity()).handleLoyaltyResponse(responseDto);
            }
        };

        // Runs on AsyncTask's shared thread pool; the result returns on the main thread through
        // onPostExecute.
        loyaltyQueryTask.execute(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
    }

    private void handleLoyaltyResponse(Response<LoyaltyDto> userResponseDto) {
        // Only a successful response with a non-null success DTO opens the customer info screen. A
        // failed response, or a successful one without a DTO, goes to the base class's
        // handleResponse.
        if (userResponseDto.isSuccessful()) {
            if (userResponseDto.getDto().getSuccess() != null) {
                startCustomerInfo(userResponseDto);
            } else {
                handleResponse(userResponseDto);
            }
        } else {
            handleResponse(userResponseDto);
        }
    }

    private void startCustomerInfo(Response<LoyaltyDto> loyaltyResponse) {
        AuditMessages.logLoyaltyCheckIn(logTag, customerLoyaltyId, PrimaryCartManager.getPrimaryCart());
        Intent intent = new Intent(this, LoyaltyCustomerInfoActivity.class);
        // Only the response is put on the intent; no calling-class extra is added here.
        intent.putExtra("loyalty_response", loyaltyResponse);
        // The request code is not checked in onActivityResult.
        startActivityForResult(intent, 239);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Finishes with RESULT_OK whatever requestCode and resultCode were, so even backing out of
        // the info screen ends this one as OK, with its data passed on.
        finishWithResult(data);
    }

    private void finishToReenterDetails(){
        // report that the details should be re-entered
        setResult(304);
        finish();
    }

    private void cancelAndFinish() {
        // Reached only after the failure audit and the cart purge in onClick.
        setResult(RESULT_CANCELED);
        finish();
    }

    private void finishWithResult(Intent data) {
        setResult(RESULT_OK, data);
        finish();
    }
}
