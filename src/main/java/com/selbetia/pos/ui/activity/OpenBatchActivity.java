/*
 * Collects a starting cash amount from a number pad and opens a new batch with it, or opens the
 * cash drawer after a permission check. The amount field starts at zero formatted as currency and
 * is edited through a CurrencyTextWatcher. Digit keys append text and the backspace key is sent to
 * the field as a delete key event. Opening the batch passes the parsed amount and the current user
 * to BatchManager, then returns RESULT_OK with the launch mode that arrived in the intent, while
 * the back button returns RESULT_CANCELED.
 */
package com.selbetia.pos.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

import com.selbetia.pos.constants.AppConstants;
import com.selbetia.pos.constants.enums.LaunchButton;
import com.selbetia.pos.library.utils.CurrencyFormatter;
import com.selbetia.pos.library.utils.CurrencyTextWatcher;
import com.selbetia.pos.library.webservices.enums.Permission;
import com.selbetia.pos.receipt.AnalyticsTracker;
import com.selbetia.pos.receipt.BatchManager;
import com.selbetia.pos.receipt.DialogHelper;
import com.selbetia.pos.receipt.UserHelper;
import com.selbetia.pos.ui.dialog.PermissionOverrideDialogFragment;
import com.selbetia.pos.ui.misc.DiscountWrapper;
import com.selbetia.pos.ui.views.MainNavigation;
import com.selbetia.pos.ui.views.NumberPadLayout;
import com.selbetia.toolkit.views.iM3EditText;
import com.tmobile.pospro.R;

import java.math.BigDecimal;

public class OpenBatchActivity extends BaseSessionActivity implements View.OnClickListener,
        NumberPadLayout.OnNumberPadClickListener {

    public static final String TAG = OpenBatchActivity.class.getName();

    private Button openBatchButton;
    private Button openDrawerButton;
    private iM3EditText startingCashField;
    /**
     * Read from the "register_main_mode" extra and handed back unchanged in finishWithLaunchMode.
     * It is null if the caller sent no extra.
     */
    private LaunchButton launchMode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.open_batch_activity);

        // Grab launch mode and starting cash amount
        launchMode = (LaunchButton) getIntent().getSerializableExtra("register_main_mode");

        startingCashField = (iM3EditText) findViewById(R.id.starting_cash);
        NumberPadLayout keyPad = (NumberPadLayout) findViewById(R.id.keypad);
        openDrawerButton = (Button) findViewById(R.id.btn_open_drawer);
        openBatchButton = (Button) findViewById(R.id.btn_open_batch);

        setupNavigation();

        keyPad.setOnNumberPadClickListener(this);

        openBatchButton.setOnClickListener(this);
        openDrawerButton.setOnClickListener(this);

        // add static values to edit text
        CurrencyTextWatcher currencyTextWatcher = new CurrencyTextWatcher(startingCashField,
                1, AppConstants.maxAmount, false, true, 6);
        // The watcher is attached before the zero amount is written, so the initial text also
        // passes through it.
        startingCashField.addTextChangedListener(currencyTextWatcher);
        startingCashField.setSelection(startingCashField.getText().length());
        startingCashField.setText(CurrencyFormatter.format(true, BigDecimal.ZERO));

        AnalyticsTracker.sendScreenView("Open Batch");
    }

    @Override
    protected boolean isSignatureActivityLocked() {
        // Keeps the base class behavior unchanged.
        return super.isSignatureActivityLocked();
    }

    private void setupNavigation() {
        mainNavigation = (MainNavigation) findViewById(R.id.main_navigation);
        mainNavigation.resetNavigation();
        mainNavigation.setTitle(getString(R.string.open_batch));
        mainNavigation.showBackButton();
        mainNavigation.getBackButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The back button is gated by isClickAllowed, so ignored taps neither send
                // analytics nor cancel the screen.
                if (isClickAllowed()) {
                    AnalyticsTracker.sendEvent("Open Batch", "Back");
                    cancelAndFinish();
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (isClickAllowed()) {
            if (v == openBatchButton) {
                // Parses exactly what the field shows, so an untouched field opens the batch with
                // zero.
                final BigDecimal startingCash = CurrencyFormatter.parse(startingCashField.getText().toString());
                startNewBatch(startingCash);
            } else if (v == openDrawerButton) {
                openDrawerIfPermitted();
            }
        }
    }


    private void openDrawerIfPermitted() {
        // A user with RegisterNoSale opens the drawer at once. Anyone else gets the permission
        // prompt, and the drawer opens only if the override listener fires. Both routes send the
        // same analytics event.
        if (UserHelper.hasPermission(Permission.RegisterNoSale)) {
            AnalyticsTracker.sendEvent("Open Batch", "Open Drawer");
            openCashDrawer();
        } else {
            DialogHelper.showPermissionPromptWithCallback(this, Permission.RegisterNoSale, new PermissionOverrideDialogFragment.OverrideListener() {
                @Override
                public void onOverrideGranted(DiscountWrapper discountWrapper) {
                    AnalyticsTracker.sendEvent("Open Batch", "Open Drawer");
                    openCashDrawer();
                }
            });
        }
    }

    private void startNewBatch(BigDecimal startingCash) {
        // Open a new Batch ID
        BatchManager.openBatch(TAG, UserHelper.getUserId(), startingCash, true);

        AnalyticsTracker.sendEvent("Open Batch", "Start New Batch");

        finishWithLaunchMode();
    }

    @Override
    public void onNumberPadClick(int number) {
        // 14 is the backspace key, 15 the double zero key
        if (number == 14) {
            // Action 0 is ACTION_DOWN and key code 67 is KEYCODE_DEL. The field handles the event
            // as a backspace on its current text.
            KeyEvent eventDown = new KeyEvent(0,0, 0, 67, 0, 0, 0,
                    0, 6);
            startingCashField.dispatchKeyEvent(eventDown);
        } else if (number == 15) {
            startingCashField.append("00");
        } else  {
            // Every other value, including 0 to 9, is appended as its decimal text.
            startingCashField.append(String.valueOf(number));
        }
    }

    private void finishWithLaunchMode() {
        Intent returnIntent = new Intent();
        // The launch mode goes back under the same key it arrived with, so the caller can resume
        // in that mode.
        returnIntent.putExtra("register_main_mode", launchMode);
        setResult(Activity.RESULT_OK, returnIntent);
        finish();
    }

    private void cancelAndFinish() {
        setResult(Activity.RESULT_CANCELED);
        finish();
    }

}
