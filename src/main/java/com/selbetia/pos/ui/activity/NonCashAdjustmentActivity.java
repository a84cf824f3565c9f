/*
 * Shows a balance made of an original amount plus a fee and lets the user either add or skip that
 * fee. Both amounts arrive as string extras and are parsed with CurrencyFormatter, and a missing
 * extra counts as zero. Adding or skipping writes an audit entry against the primary cart and
 * returns the incoming manual-entry flag to the caller. Adding returns RESULT_OK, skipping returns
 * result code 308, and the back button returns RESULT_CANCELED, so the caller can tell the three
 * outcomes apart by result code.
 */
package com.selbetia.pos.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.ImageViewCompat;
import android.support.v7.widget.CardView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selbetia.pos.library.utils.CurrencyFormatter;
import com.selbetia.pos.library.utils.PosLogger;
import com.selbetia.pos.receipt.AuditMessages;
import com.selbetia.pos.receipt.ButtonSelectors;
import com.selbetia.pos.receipt.PrimaryCartManager;
import com.selbetia.pos.ui.views.MainNavigation;
import com.tmobile.pospro.R;

import java.math.BigDecimal;

public class NonCashAdjustmentActivity
        extends BaseSessionActivity implements View.OnClickListener {

    /**
     * Holds the CardView itself, because onClick tells the buttons apart by comparing the clicked
     * view with these fields by identity.
     */
    private ViewGroup skipButton;

    private ViewGroup addButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.non_cash_adjustment_activity);
        // Navigation is wired before the views, but the two setups share no state, so their order
        // only affects when the back button becomes active.
        setupNavigation();
        setupViews();
    }

    /**
     * Only wires the back button, which cancels the screen.
     */
    private void setupNavigation() {
        mainNavigation = (MainNavigation) findViewById(R.id.main_navigation);
        mainNavigation.showBackButton();
        mainNavigation.getBackButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancelAndFinish();
            }
        });
    }

    private void setupViews() {
        skipButton = (CardView) findViewById(R.id.btn_skip);
        // The card's first child must be a LinearLayout. It takes the state-list background, and
        // its icon and label take the matching color list, so all three change together when the
        // card is pressed.
        LinearLayout skipContentView = (LinearLayout) skipButton.getChildAt(0);
        skipContentView.setBackground(ButtonSelectors.scarletStates(this));
        ImageView skipImageView = (ImageView) skipContentView.findViewById(R.id.image_skip);
        ImageViewCompat.setImageTintList(skipImageView, ButtonSelectors.scarletColors(this));
        TextView skipTextView = (TextView) skipContentView.findViewById(R.id.txt_skip);
        skipTextView.setTextColor(ButtonSelectors.scarletColors(this));

        addButton = (CardView) findViewById(R.id.btn_add);
        LinearLayout addContentView = (LinearLayout) addButton.getChildAt(0);
        addContentView.setBackground(ButtonSelectors.mintStates(this));
        ImageView addImageView = (ImageView) addContentView.findViewById(R.id.image_add);
        ImageViewCompat.setImageTintList(addImageView, ButtonSelectors.mintColors(this));
        TextView addTextView = (TextView) addContentView.findViewById(R.id.txt_add);
        addTextView.setTextColor(ButtonSelectors.mintColors(this));

        TextView balance = (TextView) findViewById(R.id.balance);
        TextView balanceBreakdown = (TextView) findViewById(R.id.balance_breakdown);
        // For example, an original amount of 20.00 and a fee of 0.60 show a balance of 20.60 and a
        // breakdown of 20.00 and 0.60.
        BigDecimal originalAmount = getOriginalAmount();
        BigDecimal feeAmount = getFeeAmount();
        balance.setText(getString(R.string.add_non_cash_adjustment_balance_format,
                CurrencyFormatter.format(true, originalAmount.add(feeAmount))));
        balanceBreakdown.setText(getString(R.string.add_non_cash_adjustment_balance_breakdown_format,
                CurrencyFormatter.format(true, originalAmount),
                CurrencyFormatter.format(true, feeAmount)));

        // click listener
        skipButton.setOnClickListener(this);
        addButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Clicks that isClickAllowed rejects are dropped without logging. Accepted clicks log the
        // clicked view's resource entry name before acting.
        if (isClickAllowed()) {
            PosLogger.logConfigWithTag(logTag, "ONCLICK: " + getResources().getResourceEntryName(v.getId()));

            if (v == skipButton) {
                skipFee();
            } else if (v == addButton) {
                addFee();
            }
        }
    }

    /**
     * Only cancels and closes. Nothing is logged here.
     */
    private void cancelAndFinish() {
        setResult(Activity.RESULT_CANCELED);
        finish();
    }

    private void addFee() {
        // The fee is read from the intent again here rather than cached, so the audit entry logs
        // the same value the screen displayed.
        final BigDecimal feeAmount = getFeeAmount();
        AuditMessages.logFeeAdded(logTag, PrimaryCartManager.getPrimaryCart(), feeAmount);

        Intent data = new Intent();
        // The same key is used for reading in isFromManualEntry and for writing here, so the
        // incoming flag is handed back unchanged.
        data.putExtra(" non_cash_adjustment_is_from_manual_entry", isFromManualEntry());
        setResult(Activity.RESULT_OK, data);
        finish();
    }

    private void skipFee() {
        final BigDecimal feeAmount = getFeeAmount();
        AuditMessages.logFeeSkipped(logTag, PrimaryCartManager.getPrimaryCart(), feeAmount);

        Intent data = new Intent();
        data.putExtra(" non_cash_adjustment_is_from_manual_entry", isFromManualEntry());
        // Uses result code 308 instead of RESULT_OK, which keeps a skip distinct from an add. The
        // extras are the same in both cases.
        setResult(308, data);
        finish();
    }

    private BigDecimal getFeeAmount() {
        // Returns zero when there are no extras or the fee extra is absent. Otherwise the string
        // is passed as-is to CurrencyFormatter.parse.
        if (getIntent().getExtras() != null) {
            String feeAmount = getIntent().getExtras().getString("non_cash_adjustment_fee_amount");
            if (feeAmount != null) {
                return CurrencyFormatter.parse(feeAmount);
            }
        }
        return BigDecimal.ZERO;
    }

    private BigDecimal getOriginalAmount() {
        if (getIntent().getExtras() != null) {
            String balanceAmount = getIntent().getExtras().getString("non_cash_adjustment_original_amount");
            if (balanceAmount != null) {
                return CurrencyFormatter.parse(balanceAmount);
            }
        }
        return BigDecimal.ZERO;
    }

    private boolean isFromManualEntry() {
        if (getIntent().getExtras() != null) {
            // Bundle.getBoolean returns false when the key is missing, so an absent extra and an
            // explicit false behave the same.
            return getIntent().getExtras().getBoolean(" non_cash_adjustment_is_from_manual_entry");
        }
        return false;
    }
}
