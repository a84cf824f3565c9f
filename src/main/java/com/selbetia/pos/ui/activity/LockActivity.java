/*
 * Shows the PIN lock screen and unlocks the app once the PinFragment verifies a PIN. onPinVerified
 * stores the user, then returns RESULT_OK for an offline login, opens a time clock screen
 * (requests 222 and 223), or calls completeUnlock. completeUnlock switches the session if a
 * different user unlocked, audits the unlock and closes the screen. Failed attempts arrive through
 * onPinAttemptsChanged and may end in a forced logout. The calling class name comes from the
 * intent and is kept across recreation.
 */
package com.selbetia.pos.ui.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.selbetia.pos.AppConfig;
import com.selbetia.pos.audits.logging.AuditLogger;
import com.selbetia.pos.constants.AppConstants;
import com.selbetia.pos.library.webservices.ApiClient;
import com.selbetia.pos.library.webservices.transferobjects.UserResponseDto;
import com.selbetia.pos.receipt.AnalyticsTracker;
import com.selbetia.pos.receipt.AppEventBroadcasts;
import com.selbetia.pos.receipt.AuditMessages;
import com.selbetia.pos.receipt.AuthSettings;
import com.selbetia.pos.receipt.DeviceHelper;
import com.selbetia.pos.receipt.DeviceInfo2;
import com.selbetia.pos.receipt.DialogHelper;
import com.selbetia.pos.receipt.FlavorUtils;
import com.selbetia.pos.receipt.TimeClockHelper;
import com.selbetia.pos.receipt.UserHelper;
import com.selbetia.pos.ui.fragment.PinFragment;
import com.tmobile.pospro.R;

public class LockActivity extends IdleTimeoutActivity implements View.OnClickListener, PinFragment.PinFragmentCallbacks {
    public static final String activityName = LockActivity.class.getName();
    private TextView buildInfoView;
    private TextView environmentInfoView;
    private TextView cancelButton;
    private PinFragment pinFragment;
    private String callingClass;
    /**
     * The user from the last onPinVerified; completeUnlock and both time clock openers read it, so
     * they must run only after verification.
     */
    private UserResponseDto user;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lock_activity);

        syncCheckSuspended = true;

        // Non-production builds also show a warning banner, the server environment and a tappable
        // build info line.
        if(AppConfig.runMode != AppConstants.Environment.Production) {
            View nonProdWarning = findViewById(R.id.non_prod_warning);
            nonProdWarning.setVisibility(View.VISIBLE);
        }

        cancelButton = (TextView) findViewById(R.id.btn_cancel);
        buildInfoView = (TextView) findViewById(R.id.build_info);
        environmentInfoView = (TextView) findViewById(R.id.environment_info);

        // The cancel button appears only for offline logins, where it returns RESULT_CANCELED to
        // the caller.
        if(isOfflineLogin()) {
            cancelButton.setOnClickListener(this);
            cancelButton.setVisibility(View.VISIBLE);
        }

        buildInfoView.setText(String.format(getString(R.string.build_info_version), "6.23.9 (400)"));

        ApiClient.Server server = ApiClient.getServer();
        if(server != null && AppConfig.runMode != AppConstants.Environment.Production) {
            // Custom servers show their base URL; named servers show the enum name.
            if(server == ApiClient.Server.CustomPreset || server == ApiClient.Server.Custom) {
                environmentInfoView.setText(String.format(getString(R.string.environment_info), server.getBaseUrl()));
            } else {
                environmentInfoView.setText(String.format(getString(R.string.environment_info), server.name()));
            }

            environmentInfoView.setVisibility(View.VISIBLE);
        }

        // The restored value is replaced below whenever the intent carries extras, even by a null
        // extra.
        if(savedInstanceState != null) {
            restoreState(savedInstanceState);
        }

        if(getIntent() != null && getIntent().getExtras() != null) {
            callingClass = getIntent().getStringExtra("pin_calling_class");
            String message = getIntent().getStringExtra("pin_lock_message");

            // The message is removed after its toast, so later reads of the intent find no
            // message.
            if(!TextUtils.isEmpty(message)) {
                getIntent().removeExtra("pin_lock_message");
                DeviceHelper.showToast(message, Toast.LENGTH_LONG);
            }
        }

        setupPinFragment();
        AnalyticsTracker.sendScreenView("Lock Screen");
    }

    @Override
    protected boolean isSignatureActivityLocked() {
        return super.isSignatureActivityLocked();
    }

    private void setupPinFragment() {
        if(AuthSettings.isPaxA80Terminal()) {
            paxA80Terminal = true;
        }

        // After recreation the fragment manager already holds the PIN fragment under its tag, so
        // that fragment is reused instead of adding a second one.
        pinFragment = (PinFragment)getSupportFragmentManager().findFragmentByTag(PinFragment.TAG);
        if(pinFragment == null) {
            pinFragment = PinFragment.newInstance();
            getSupportFragmentManager()
                .beginTransaction()
                .add(R.id.pin_fragment_container, pinFragment, PinFragment.TAG)
                .commit();

        }
    }

    @Override
    public void onKey2(KeyEvent event) {
        // Relies on setupPinFragment having set pinFragment in onCreate.
        pinFragment.onKeyEvent(event);
    }

    @Override
    protected void onResume() {
        super.onResume();

        if(AppConfig.runMode != AppConstants.Environment.Production) {
            // Outside production, tapping the build info opens a dialog of device and build
            // details that closes on an outside touch.
            buildInfoView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AlertDialog appInfo = new AlertDialog.Builder(LockActivity.this).setTitle("Build Information").setMessage(DeviceInfo2.buildDeviceInfo(LockActivity.this, true)).setPositiveButton(android.R.string.ok, null).create();

                    appInfo.setCanceledOnTouchOutside(true);
                    appInfo.show();
                }
            });
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("pin_calling_class", callingClass);
    }

    private void restoreState(Bundle inState) {
        // A missing key gives an empty string rather than null.
        callingClass = inState.getString("pin_calling_class", "");
    }

    @Override
    public void onClick(View view) {
        if(isClickAllowed()) {
            if(view == cancelButton && isOfflineLogin()) {
                setResult(Activity.RESULT_CANCELED, new Intent());
                finish();
            }
        }
    }

    private boolean isOfflineLogin() {
        // Read from the intent on each call, so cancel handling and verification agree after
        // recreation.
        return getIntent().getBooleanExtra("offline_login_requested", false);
    }

    private void routeToTimeClock(String destination) {
        // Go back to the time clock if that's where we're supposed to be
        if(destination.equals(TimeClockPromptActivity.TAG)) {
            openTimeClockPrompt();
        } else if(destination.equals(TimeClockMainActivity.TAG)) {
            openTimeClockMain();
        }
    }

    private void completeUnlock() {
        // A different user ID means another user unlocked, so the stored user, name and audit
        // identity are switched before closing.
        boolean userChanged = UserHelper.getUserId() != user.getUserId();
        if(userChanged) {
            // update info
            setUserSession(user);
        }

        AuditMessages.logScreenUnlock(activityName);

        closeLockScreen(userChanged);
    }

    private void closeLockScreen(boolean userChanged) {
        // Training mode asks whether to finish the lock screen or restart at LaunchActivity.
        // Otherwise a changed user goes through finishLogin, and an unchanged one simply finishes.
        if(AuthSettings.isTrainingMode()) {
            DialogHelper.showTrainingModePrompt(LockActivity.this, getString(R.string.training_mode_exit_prompt_message_body),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            LockActivity.this.finish();
                        }
                    },
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            LockActivity.this.startActivityWithFlags(new Intent(LockActivity.this, LaunchActivity.class), true);
                        }
                    });
        } else if(userChanged) {
            finishLogin(user);
        } else {
            finish();
        }
    }

    /**
     * Only finishes the screen; completeUnlock has already set the new session.
     */
    private void finishLogin(UserResponseDto user) {
        finish();
    }

    private void setUserSession(UserResponseDto user) {
        UserHelper.setUserId(user.getUserId());
        UserHelper.setUsername(user.getUserName());
        UserHelper.setDisplayName(user.getFirstName(), user.getLastName());
        AuditLogger.setUserInfo(user.getUserId(), user.getUserName());
    }

    /**
     * noAttempts picks the access message when true and the maximum attempts message when false;
     * confirming clears the auth token and broadcasts a logout.
     */
    private void showLogoutAlert(boolean noAttempts) {
        DialogHelper.showTitledAlertWithButton(LockActivity.this, getString(R.string.alert), noAttempts ? getString(R.string.pin_logout_access) : getString(R.string.pin_logout_max), getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                AuthSettings.clearAuthToken();
                AppEventBroadcasts.logout();
            }
        });
    }

    @Override
    protected void onUserContextUpdated() {
        super.onUserContextUpdated();
        // A user context change empties any partly typed PIN.
        if(pinFragment != null) {
            pinFragment.clearPin();
        }
    }

    private void openTimeClockPrompt() {
        Intent intent = new Intent(this, TimeClockPromptActivity.class);
        // Both time clock screens receive the verified user's ID, so user must be set before
        // either opens.
        intent.putExtra("time_clock_user_id", user.getUserId());
        startActivityForResult(intent, 222);
    }

    private void openTimeClockMain() {
        Intent intent = new Intent(this, TimeClockMainActivity.class);
        intent.putExtra("time_clock_user_id", user.getUserId());
        intent.putExtra("time_clock_auto_start_main_module", true);
        startActivityForResult(intent, 223);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch(requestCode) {
            case 222:
                // 222 is the time clock prompt. Cancel or 306 resets the PIN entry, and 307
                // finishes unlocking when the verified user is still held, else resets the PIN entry.
                if(resultCode == Activity.RESULT_CANCELED || resultCode == 306 || (resultCode == 307 && user == null)) {
                    if(pinFragment != null) {
                        pinFragment.clearPin();
                        pinFragment.resetFailedAttempts();
                    }
                } else if(resultCode == 307) {
                    completeUnlock();
                }
                // falls through
            case 223:
                // 306 from either time clock screen clears the PIN and its failed attempt count,
                // including the 222 case that falls through to here.
                if(resultCode == 306) {
                    if(pinFragment != null) {
                        pinFragment.clearPin();
                        pinFragment.resetFailedAttempts();
                    }
                }
                break;
        }
    }

    @Override
    public void onPinEntered(String pin) { }

    @Override
    public void onPinVerified(UserResponseDto user) {
        this.user = user;
        // An offline login sets the session and returns RESULT_OK at once, skipping the time clock
        // routing and the unlock audit.
        if(isOfflineLogin()) {
            setUserSession(user);
            setResult(Activity.RESULT_OK, new Intent());
            finish();
        } else {
            String timeClockDestination = TimeClockHelper.getTimeClockDestination(user.getUserId());
            // During onboarding, or with no time clock destination for the user, the unlock
            // completes immediately.
            if(!AuthSettings.isOnboardingFlow() && !TextUtils.isEmpty(timeClockDestination)) {
                routeToTimeClock(timeClockDestination);
            } else {
                completeUnlock();
            }
        }
    }

    // Called when a user enters an invalid PIN
    @Override
    public void onPinAttemptsChanged(int failedAttempts, int failureThreshold) {
        // The branches are checked in order. Offline logins only toast. The book fair flavor
        // toasts and audits without a logout. A threshold of 0 forces the logout alert, and any
        // other case toasts and audits the failure.
        if(isOfflineLogin()) {
            DeviceHelper.showToast(getString(R.string.invalidcreds_message), Toast.LENGTH_LONG);
        } else if(FlavorUtils.isBookFairFlavor()) {
            DeviceHelper.showToast(getString(R.string.pin_mismatch_warning), Toast.LENGTH_LONG);
            AuditMessages.logFailedScreenUnlock(activityName, failedAttempts);
        } else if(failureThreshold == 0) {
            showLogoutAlert(false);
        } else {
            DeviceHelper.showToast(R.string.pin_mismatch_warning_message, Toast.LENGTH_LONG);
            AuditMessages.logFailedScreenUnlock(activityName, failedAttempts);
        }
    }
}
