/*
 * Offers the customer a loyalty lookup by email or by phone and passes the outcome back to the
 * screen that started it. Each choice opens an entry screen (requests 235 and 236), passing the
 * caller's loyalty_calling_class through. An OK result returns with the child's data, and a cancel
 * cancels this screen too. The maybe-next-time button audits and removes the cart's loyalty data
 * before cancelling.
 */
package com.selbetia.pos.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.ImageViewCompat;
import android.support.v7.widget.CardView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.selbetia.pos.constants.enums.EmailAction;
import com.selbetia.pos.constants.enums.PhoneNumberAction;
import com.selbetia.pos.library.utils.PosLogger;
import com.selbetia.pos.receipt.AnalyticsTracker;
import com.selbetia.pos.receipt.ButtonSelectors;
import com.selbetia.pos.receipt.LoyaltyHelper;
import com.selbetia.pos.receipt.PrimaryCartManager;
import com.tmobile.pospro.R;

public class LoyaltyAccountLookupOptionsActivity extends BaseSessionActivity implements View.OnClickListener {
    private CardView phoneCard;
    private Button maybeNextTimeButton;
    private CardView emailCard;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.loyalty_account_lookup_options_activity);

        setupViews();
        AnalyticsTracker.sendScreenView("Account Lookup Options");
    }

    private void setupViews() {
        emailCard = (CardView) findViewById(R.id.btn_email);
        phoneCard = (CardView) findViewById(R.id.btn_phone);
        maybeNextTimeButton = (Button) findViewById(R.id.btn_maybe_next_time);

        // Tints the email icon light blue and the phone icon amber.
        ImageViewCompat.setImageTintList((ImageView) emailCard.findViewById(R.id.image_email), ButtonSelectors.lightBlueColors(this));
        ImageViewCompat.setImageTintList((ImageView) phoneCard.findViewById(R.id.image_phone), ButtonSelectors.amberColors(this));

        emailCard.setOnClickListener(this);
        phoneCard.setOnClickListener(this);
        maybeNextTimeButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        if(isClickAllowed()) {
            if(view == emailCard) {
                startEmailLookup();
            } else if(view == phoneCard) {
                startPhoneLookup();
            } else if(view == maybeNextTimeButton) {
                // The reward removal is audited before purgeLoyaltyData clears the cart's loyalty
                // data.
                LoyaltyHelper.auditRewardRemoval(this, PrimaryCartManager.getPrimaryCart());
                PrimaryCartManager.getPrimaryCart().purgeLoyaltyData();

                cancelAndFinish();
            }
        }
    }

    private void startEmailLookup() {
        Intent intent = new Intent(this, EnterEmailActivity.class);
        // The email screen receives the EmailAction enum itself, while the phone screen receives
        // PhoneNumberAction.Loyalty.key.
        intent.putExtra("enter_email_action", EmailAction.Loyalty);
        intent.putExtra("loyalty_calling_class", getIntent().getStringExtra("loyalty_calling_class"));
        startActivityForResult(intent, 235);
    }

    private void startPhoneLookup() {
        Intent intent = new Intent(this, EnterPhoneNumberActivity.class);
        intent.putExtra("enter_phone_number_action", PhoneNumberAction.Loyalty.key);
        intent.putExtra("loyalty_calling_class", getIntent().getStringExtra("loyalty_calling_class"));
        startActivityForResult(intent, 236);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request codes are not checked: OK from either entry screen finishes with its data,
        // cancel cancels, and any other result code is only logged.
        if(resultCode == Activity.RESULT_OK) {
            finishWithResult(data);
        } else if(resultCode == Activity.RESULT_CANCELED) {
            cancelAndFinish();
        } else {
            PosLogger.logConfigWithTag(logTag, "onActivityResult - unhandled REQUEST code");
        }
    }

    private void cancelAndFinish() {
        this.setResult(Activity.RESULT_CANCELED);
        finish();
    }

    private void finishWithResult(Intent setResult) {
        this.setResult(Activity.RESULT_OK, setResult);
        finish();
    }
}
