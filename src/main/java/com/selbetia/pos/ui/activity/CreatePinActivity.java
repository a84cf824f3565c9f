/*
 * Runs a PIN setup screen as a small state machine: currentStep moves from Create to Confirm, and
 * in profile updates for a user who already has a code it first goes through ValidateCurrent and
 * Change. The hosted PinFragment reports each completed entry, verification and failed attempt
 * through the callbacks here. Each callback changes the step, then updateView relabels the title,
 * the fragment prompt and the single action button. When the confirm entry matches the first one,
 * submitPin sends it to the server in the background, and handleSetPinResponse either stores it
 * and moves on, or routes the failure through handleErrorResponse. The step, both entries and the
 * input flag are saved in the instance-state bundle and restored from it.
 */
package com.selbetia.pos.ui.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.selbetia.pos.AppConfig;
import com.selbetia.pos.async.web.UserPinTask;
import com.selbetia.pos.audits.logging.AuditLogger;
import com.selbetia.pos.audits.constants.enums.AuditEvent;
import com.selbetia.pos.constants.AppConstants;
import com.selbetia.pos.constants.enums.PinAction;
import com.selbetia.pos.constants.enums.SetupFlowType;
import com.selbetia.pos.receipt.AppEventBroadcasts;
import com.selbetia.pos.receipt.AnalyticsTracker;
import com.selbetia.pos.receipt.AuditMessages;
import com.selbetia.pos.receipt.AuthSettings;
import com.selbetia.pos.receipt.DeviceHelper;
import com.selbetia.pos.receipt.DialogHelper;
import com.selbetia.pos.receipt.FlavorUtils;
import com.selbetia.pos.receipt.OnboardingAudit;
import com.selbetia.pos.receipt.UserHelper;
import com.selbetia.pos.library.domainobjects.Response;
import com.selbetia.pos.library.utils.PosLogger;
import com.selbetia.pos.library.webservices.enums.ExceptionCode;
import com.selbetia.pos.library.webservices.transferobjects.StatusResponseDto;
import com.selbetia.pos.library.webservices.transferobjects.UserPinDto;
import com.selbetia.pos.library.webservices.transferobjects.UserResponseDto;
import com.selbetia.pos.ui.fragment.PinFragment;
import com.selbetia.pos.ui.views.MainNavigation;
import com.tmobile.pospro.R;

public class CreatePinActivity extends OnboardingActivity implements View.OnClickListener, PinFragment.PinFragmentCallbacks {
    public static final String TAG = CreatePinActivity.class.getName();

    /**
     * Each step carries an int that is written to the saved-state bundle in place of the enum
     * itself, and fromValue turns it back into a step on restore.
     */
    private enum PinStep {
        Create(100000),
        Confirm(100001),
        Change(100002),
        ValidateCurrent(100003);

        public int value;
        PinStep(int value) {
            this.value = value;
        }

        /**
         * Does a linear search over all four constants. A value that matches none of them returns
         * null, including the -1 default that restoreState uses when no step was saved.
         */
        public static PinStep fromValue(int value) {
            for(PinStep status : PinStep.values()) {
                if (status.value == value) {
                    return status;
                }
            }

            // default value is null
            return null;
        }
    }

    // A Reference to the number pad fragment.
    private PinFragment pinFragment;

    /**
     * The one action button: its label and its effect both depend on currentStep and setupFlowType
     * (skip, cancel or start over), as set in updateView and handleActionButtonClicked.
     */
    private TextView btnAction;

    // The first entered pin value
    private String createdPin;
    // The confirmed pin value
    private String confirmedPin;
    // The current step in the create pin flow.
    private PinStep currentStep;
    /**
     * Read once in onCreate and never changed. It decides skip versus cancel, whether
     * ValidateCurrent can occur, and whether a successful save continues to system setup or just
     * finishes.
     */
    private SetupFlowType setupFlowType;

    // Whether the user may interact with the pin pad and the action button.
    private boolean inputEnabled;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.create_pin_activity);

        // Determine which variation of the create pin flow we are initiating
        Bundle extras = getIntent().getExtras();
        // The extra is cast without a check, so callers must put a SetupFlowType under this key;
        // CreatePinIntroductionActivity passes Onboarding.
        if (extras != null && extras.containsKey("system_setup_flow_type")) {
            setupFlowType = (SetupFlowType) (extras.get("system_setup_flow_type"));
        } else {
            setupFlowType = SetupFlowType.Onboarding;
        }

        inputEnabled = true;

        if (AppConfig.runMode != AppConstants.Environment.Production) {
            findViewById(R.id.non_prod_warning).setVisibility(View.VISIBLE);
        }

        // On recreation the step and entries come back from the bundle, so the screen view is not
        // reported again and the starting step is not recomputed.
        if (savedInstanceState != null) {
            restoreState(savedInstanceState);
        } else {
            AnalyticsTracker.sendScreenView("Create Pin");

            if (setupFlowType == SetupFlowType.UpdateUserProfile) {
                TextView enterYourPinTextView = (TextView) findViewById(R.id.create_pin_keypad_message);
                if (enterYourPinTextView != null) {
                    enterYourPinTextView.setText(R.string.create_pin_keypad_enter_your_pin);
                }
                //---- if pin exists, validate before,
                if (TextUtils.isEmpty(UserHelper.getUserCode(UserHelper.getUserId()))) {
                    currentStep = PinStep.Create;
                } else {
                    currentStep = PinStep.ValidateCurrent;
                }
            } else {
                currentStep = PinStep.Create;
            }
        }

        btnAction = (TextView) findViewById(R.id.btn_action);
        btnAction.setOnClickListener(this);

        // Order matters here: attachPinFragment reads currentStep to configure a new fragment, and
        // updateView then needs both pinFragment and btnAction to be assigned.
        attachPinFragment();
        updateView();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Only the onboarding flow checks for an existing pin on resume.
        if (setupFlowType == SetupFlowType.Onboarding) {
            if (TextUtils.isEmpty(UserHelper.getUserCode(UserHelper.getUserId()))) {
                PosLogger.logConfigWithTag(TAG, "User does not have a pin, resetting pin tracking");
                resetPinTracking();
            } else {
                PosLogger.logConfigWithTag(TAG ,"User has a pin, starting on-boarding process");
                continueToSystemSetup();
            }
        }
    }

    private void attachPinFragment() {
        if (AuthSettings.isPaxA80Terminal()) {
            paxA80Terminal = true;
        }

        // Attach the numPad fragment, if we haven't already
        pinFragment = (PinFragment) getSupportFragmentManager().findFragmentByTag(PinFragment.TAG);
        if (pinFragment == null) {
            pinFragment = PinFragment.newInstance();
            // Validating the current pin checks it against the current user.
            if (currentStep == PinStep.ValidateCurrent) {
                pinFragment.setPinAction(PinAction.Context);
                pinFragment.setCheckCurrentUser(true);
            } else {
                pinFragment.setPinAction(PinAction.CreateUpdate);
            }
            // Commit the fragment transaction.
            getSupportFragmentManager().beginTransaction().add(R.id.pin_fragment_container, pinFragment, PinFragment.TAG).commit();
        }
    }

    private void updateView() {
        MainNavigation mainNavigation = (MainNavigation) findViewById(R.id.main_navigation);
        if (mainNavigation == null) {
            PosLogger.logConfigWithTag(TAG ,"updateView: mainNavigation is NULL - this is a problem...HELP");
        } else {
            String titleText = "";
            String actionButtonText = "";

            // Besides the title and the button label, the branches also push the prompt, the pin
            // action and the current-user check onto the fragment. ValidateCurrent is the only
            // step that shows the back button, and Change hides it again.
            switch (currentStep) {
                case Create: // --------------------------------------------
                    titleText = getString(R.string.create_pin_title);
                    actionButtonText = getString(R.string.skip);

                    if (setupFlowType == SetupFlowType.UpdateUserProfile) {
                        pinFragment.setMessage(getString(R.string.create_pin_enter_your_new_pin));
                        actionButtonText = getString(R.string.cancel);
                    }
                    break;
                case Confirm: // --------------------------------------------
                    // A profile update reaches Confirm either from Create, when the user has no
                    // code, or from Change, when the user has one. The title therefore follows
                    // whether a code is stored.
                    if (setupFlowType == SetupFlowType.UpdateUserProfile) {
                        //---- if pin exists, validate before,
                        titleText = TextUtils.isEmpty(UserHelper.getUserCode(UserHelper.getUserId()))
                                ? getString(R.string.create_pin_title)
                                : getString(R.string.create_pin_change_pin);

                        pinFragment.setMessage(getString(R.string.create_pin_confirm_new_pin));
                        actionButtonText = getString(R.string.cancel);
                    } else {
                        titleText = getString(R.string.confirm_pin_title);
                        actionButtonText = getString(R.string.confirm_pin_start_over);
                    }
                    break;
                case ValidateCurrent:
                    titleText = getString(R.string.create_pin_change_pin);

                    // Changing an existing pin shows a back button that closes this screen
                    mainNavigation.showBackButton();

                    mainNavigation.getBackButton().setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            finish();
                        }
                    });

                    pinFragment.setMessage(getString(R.string.create_pin_enter_current_pin));
                    pinFragment.setPinAction(PinAction.Context);
                    pinFragment.setCheckCurrentUser(true);

                    actionButtonText = getString(R.string.cancel);
                    break;
                case Change: // --------------------------------------------
                    titleText = getString(R.string.create_pin_change_pin);

                    // The current pin was verified, so the back button is hidden from this step on.
                    mainNavigation.getBackButton().setVisibility(View.GONE);

                    pinFragment.setMessage(getString(R.string.create_pin_enter_your_new_pin));
                    pinFragment.setCheckCurrentUser(false);

                    actionButtonText = getString(R.string.cancel);
                    break;
                default:
                    break;
            }

            mainNavigation.setTitleText(titleText, true);
            mainNavigation.hideLogoutLink();

            if (btnAction == null) {
                PosLogger.logConfigWithTag(TAG , "updateView: mBtnAction is NULL - this is a problem...HELP");
            } else {
                btnAction.setText(actionButtonText);
                btnAction.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Hardware key events reach the pad only while inputEnabled is set, so keys typed while a
     * submission is pending are logged and dropped.
     */
    @Override
    public void onKey2(KeyEvent event) {
        // Pass this device input to the pinFragment to handle the typing
        // if the user is not currently trying to submit the pin.
        if (pinFragment != null && inputEnabled) {
            pinFragment.onKeyEvent(event);
        } else {
            PosLogger.logConfigWithTag(TAG , "onHidSystemKeyboardKeyEvent: Pin Fragment is NULL or Input is Disabled");
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putInt("create_pin_current_step", currentStep.value);

        outState.putString("create_pin_created_pin", createdPin);
        outState.putString("create_pin_confirmed_pin", confirmedPin);
        outState.putBoolean("create_pin_input_enabled", inputEnabled);
    }

    private void restoreState(Bundle savedInstanceState) {
        // A missing step becomes -1 and so null through fromValue. A missing input flag defaults
        // to enabled, and missing entries stay null.
        currentStep = PinStep.fromValue(savedInstanceState.getInt("create_pin_current_step", -1));
        createdPin = savedInstanceState.getString("create_pin_created_pin", null);
        confirmedPin = savedInstanceState.getString("create_pin_confirmed_pin", null);
        inputEnabled = savedInstanceState.getBoolean("create_pin_input_enabled", true);
    }

    @Override
    public void onClick(View v) {
        if (isClickAllowed()) {
            if (v == btnAction) {
                // Its effect depends on the current step.
                handleActionButtonClicked();
            }
        }
    }

    /**
     * The effect of the action button depends on the step. In Create, onboarding asks to skip and
     * a profile update finishes. In Confirm, a profile update finishes while onboarding starts
     * over. ValidateCurrent and Change always finish.
     */
    private void handleActionButtonClicked() {
        if (currentStep == null) {
            PosLogger.logConfigWithTag(TAG , "handleActionButtonClicked: mCurrentStep is NULL - Y I K E S, what are you doing with your life?");
        } else {
            switch (currentStep) {
                case Create:
                    if (setupFlowType == SetupFlowType.Onboarding) {
                        // The user may skip setting up a pin during onboarding.
                        confirmSkipPin();
                        return;
                    } else {
                        finish();
                    }
                    break;
                case Confirm:
                    if (setupFlowType == SetupFlowType.UpdateUserProfile) {
                        finish();
                    } else {
                        resetPinTracking();
                    }
                    break;
                case ValidateCurrent:
                case Change:
                    finish();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Picks the starting step by the same rule as onCreate, wipes both entries and redraws. It is
     * called on onboarding resume, on start over, on a confirm mismatch and from the invalid-pin
     * dialog.
     */
    private void resetPinTracking() {
        if (setupFlowType == SetupFlowType.UpdateUserProfile) {
            if (TextUtils.isEmpty(UserHelper.getUserCode(UserHelper.getUserId()))) {
                currentStep = PinStep.Create;
            } else {
                currentStep = PinStep.ValidateCurrent;
            }
        } else {
            currentStep = PinStep.Create;
        }

        createdPin = null;
        confirmedPin = null;

        updateView();
        // Keep this below the updateView() call.
        pinFragment.clearPin();
    }

    /**
     * Whatever result a started activity returns, whatever its request code, becomes this screen's
     * result, and the screen then closes.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        setResult(resultCode);
        finish();
    }

    /**
     * The flag only picks between the two dialog messages, and the sole caller passes false. The
     * dialog's only button broadcasts a logout.
     */
    private void showMaxAttemptsDialog(boolean txnThroughRegistered) {
        String dialogMessage = txnThroughRegistered ? getString(R.string.pin_logout_access) : getString(R.string.pin_logout_max);

        DialogHelper.showTitledAlertWithButton(this, getString(R.string.pin_mismatch_max_attempt), dialogMessage, getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                AppEventBroadcasts.logout();
            }
        });
    }

    // Interface Hookups
    @Override
    public void onPinVerified(UserResponseDto userResponseDto) {
        // Reached after the fragment has checked the current pin against the user. Switching the
        // action to CreateUpdate makes the next full entry count as the new pin in the Change
        // step.
        currentStep = PinStep.Change;
        pinFragment.setPinAction(PinAction.CreateUpdate);
        updateView();
    }

    @Override
    public void onPinAttemptsChanged(int currentAttempts, int numberOfAttemptsRemaining) {
        // In the book-fair flavor every failure only warns and audits, and the dialog never
        // appears. In other flavors, reaching zero remaining attempts shows the logout dialog
        // instead of the toast and audit entry.
        if (FlavorUtils.isBookFairFlavor()) {
            DeviceHelper.showToast(getString(R.string.pin_mismatch_warning), Toast.LENGTH_LONG);
            AuditMessages.logFailedScreenUnlock(TAG, currentAttempts);
        } else {
            if (numberOfAttemptsRemaining == 0) {
                showMaxAttemptsDialog(false);
            } else {
                DeviceHelper.showToast(R.string.pin_mismatch_warning_message, Toast.LENGTH_LONG);
                AuditMessages.logFailedScreenUnlock(TAG, currentAttempts);
            }
        }
    }

    @Override
    public void onPinEntered(String entry) {
        if (currentStep == null) {
            PosLogger.logConfigWithTag(TAG , "onCompletePinEntered: mCurrentStep is NULL - haven't we already talked about this?");
        } else {
            // Create and Change both record the first entry and move to Confirm. The pad is
            // cleared after updateView, so the confirm prompt appears over an empty pad.
            switch (currentStep) {
                case Create: // --------------------------------------------
                case Change:
                    createdPin = entry;
                    currentStep = PinStep.Confirm;
                    updateView();
                    pinFragment.clearPin();
                    break;
                case Confirm: // --------------------------------------------
                    confirmedPin = entry;
                    // The comparison ignores case, so "12ab" and "12AB" would count as equal. On a
                    // mismatch the whole flow restarts, which for a profile update with a stored
                    // code means entering the current pin again.
                    if (createdPin.compareToIgnoreCase(confirmedPin) == 0) {
                        submitPin();
                    } else {
                        DeviceHelper.showToast(getString(R.string.confirm_pin_mismatch), Toast.LENGTH_SHORT);
                        resetPinTracking(); //--- will start pin creation over
                    }
                    break;
                default:
                    break;
            }
        }
    }

    // WS call for assigning/updating pin at server
    private void submitPin() {
        // Only the confirmed entry is sent, together with the current user id from UserHelper.
        UserPinDto userPinDto = new UserPinDto();
        userPinDto.setPin(confirmedPin);

        final UserPinTask userPinTask = new UserPinTask(this, userPinDto, UserHelper.getUserId()) {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // Input stays disabled until a response is handled. Only the logout branches leave
                // it off.
                disableInput();
                DialogHelper.showProgressMessage(CreatePinActivity.this, getString(R.string.create_pin_processing));
            }

            @Override
            protected void onPostExecute(Response<StatusResponseDto> response) {
                super.onPostExecute(response);
                CreatePinActivity activity =
                        (CreatePinActivity) getActivity();
                activity.handleSetPinResponse(response);
            }
        };
        userPinTask.execute(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * On success the pin is first written to the local user record, and a failed write throws
     * IllegalStateException. The creation is then audited, the screen navigates, and the progress
     * dialog is dismissed last.
     */
    private void handleSetPinResponse(Response<StatusResponseDto> response) {
        if (response.isSuccessful()) {
            // Store the new pin for the current user locally; this write is not expected to fail.
            if (!UserHelper.updatePin(UserHelper.getUserId(), confirmedPin)) {
                throw new IllegalStateException("Setting User Pin during Onboarding flow should never falter from a DB " +
                        "write - investigate this error.");
            }

            // Announce we have created the pin to the audit logger.
            OnboardingAudit.logPinCreated(TAG);

            // Only onboarding goes on to system setup; a profile update simply closes the screen
            // with its default result.
            if (setupFlowType == SetupFlowType.Onboarding) {
                continueToSystemSetup();
            } else {
                finish();
            }

            DialogHelper.dismissProgress2(this);
        } else {
            handleErrorResponse(response);
        }
    }

    /**
     * The checks run in a fixed order: no dto, an expired auth token, an invalid registration, a
     * server InvalidPin code, then any other error. Each branch that shows no dialog and does not
     * log out re-enables input directly, because no dialog callback would do it later.
     */
    private void handleErrorResponse(Response<StatusResponseDto> response) {
        DialogHelper.dismissProgress2(this);

        // A response without a dto is treated as a connection failure. The retry dialog is shown
        // only when resumed is set.
        if (response.isDtoNull()) {
            // Invalid response
            // Offer the user an option to try to connect again or skip, depending on context.
            if (resumed) {
                showConnectionErrorDialog();
            } else {
                enableInput();
            }
        } else if (response.isInvalidAuthToken()) {
            AuditLogger.logDebug(TAG, AuditEvent.Generic, "ExceptionCode " + response.getExceptionCode() + " received, forcing logout");
            AuthSettings.clearAuthToken();
            AppEventBroadcasts.logoutWithMessage(getString(R.string.dialog_sessionexpired_message));
        } else if (response.isInvalidRegister()) {
            AppEventBroadcasts.requestLogout(response.getExceptionTitle(), response.getMessage(), true);
        } else if (response.getDto() != null && response.getDto().getExceptionCode() != null && response.getDto().getExceptionCode() == ExceptionCode.InvalidPin) {
            showInvalidPinDialog();
        } else if (resumed) {
            DialogHelper.showResponseErrorWithListener(this, response, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    enableInput();
                }
            });
        } else {
            enableInput();
        }
    }

    /**
     * Dialog displayed when the response carried no dto.
     */
    private void showConnectionErrorDialog() {
        DialogHelper.showTwoButtonAlert(this, getString(R.string.create_pin_connection_error_title),
                getString(R.string.create_pin_connection_error_message), getString(R.string.try_again),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        submitPin();
                    }
                }, getString(R.string.skip), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (setupFlowType == SetupFlowType.Onboarding) {
                            continueToSystemSetup();
                        } else {
                            finish();
                        }
                    }
                });
    }

    /**
     * Shown when the server rejects the pin itself. Its button restarts entry from the first step
     * and turns input back on.
     */
    private void showInvalidPinDialog() {
        DialogHelper.showTitledAlertWithButton(this, getString(R.string.create_pin_invalid_pin_title),
                getString(R.string.create_pin_invalid_pin_message), getString(R.string.create_pin_invalid_pin_button),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        resetPinTracking();
                        enableInput();
                    }
                });
    }

    /**
     * Input changes only when both views exist. Otherwise it logs, and inputEnabled keeps its old
     * value; enableInput uses the same guard.
     */
    private void disableInput() {
        if (btnAction == null) {
            PosLogger.logConfigWithTag(TAG , "disableInput: mBtnAction is NULL - Ruh Roh Raggy");
        } else if (pinFragment == null) {
            PosLogger.logConfigWithTag(TAG , "disableInput: mPinFragment is NULL - Ruh Roh Raggy");
        } else {
            btnAction.setEnabled(false);
            pinFragment.disableNumberPadEntry();
            inputEnabled = false;
        }
    }

    private void enableInput() {
        if (btnAction == null) {
            PosLogger.logConfigWithTag(TAG , "enableInput: mBtnAction is NULL - Ruh Roh Raggy");
        } else if (pinFragment == null) {
            PosLogger.logConfigWithTag(TAG , "enableInput: mPinFragment is NULL - Ruh Roh Raggy");
        } else {
            btnAction.setEnabled(true);
            pinFragment.enableNumberPadEntry();
            inputEnabled = true;
        }
    }
}
