/*
 * Base activity for signed-in register screens that ties the Android lifecycle to session expiry,
 * app-wide event broadcasts, background upload checks and runtime permission prompts, with empty
 * hooks for subclasses. Each onResume re-checks the auth token and device clock, registers local
 * and system receivers, replays pending app events, and starts a one-second inactivity timer.
 * onPause undoes the receivers and timer and saves the pause time that the next onResume compares
 * against. A logout or lock event, live or replayed, restarts at LoginActivity or opens
 * LockActivity, and both are held back while a data sync runs. A system minute tick runs the queue
 * and upload checks unless a subclass or a device reset has switched them off.
 */
package com.selbetia.pos.ui.activity;

import android.arch.lifecycle.Lifecycle;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selbetia.pos.async.tasks.ResetAppTask;
import com.selbetia.pos.async.tasks.ShiftUploader;
import com.selbetia.pos.async.tasks.SyncQueueHelper;
import com.selbetia.pos.async.tasks.TenderQueueHelper;
import com.selbetia.pos.async.tasks.TransactionUploader;
import com.selbetia.pos.async.web.DataSyncTask;
import com.selbetia.pos.audits.constants.enums.AuditEvent;
import com.selbetia.pos.audits.logging.AuditLogger;
import com.selbetia.pos.audits.logging.AuditUploader;
import com.selbetia.pos.constants.enums.AndroidPermission;
import com.selbetia.pos.constants.enums.EmailAction;
import com.selbetia.pos.constants.enums.PhoneNumberAction;
import com.selbetia.pos.constants.enums.RegisterAccessoryDisplayCommand;
import com.selbetia.pos.domainobjects.AccessoryDisplayCommand;
import com.selbetia.pos.domainobjects.broadcasts.ConnectionStatusBroadcast;
import com.selbetia.pos.domainobjects.broadcasts.DbUpdateBroadcast;
import com.selbetia.pos.domainobjects.broadcasts.LockScreenBroadcast;
import com.selbetia.pos.domainobjects.broadcasts.LogoutBroadcast;
import com.selbetia.pos.domainobjects.broadcasts.TxClaimConflictBroadcast;
import com.selbetia.pos.domainobjects.broadcasts.TxQuarantineBroadcast;
import com.selbetia.pos.domainobjects.broadcasts.UserContextUpdatedBroadcast;
import com.selbetia.pos.library.constants.enums.PaymentTerminalAction;
import com.selbetia.pos.library.domainobjects.Cart;
import com.selbetia.pos.library.domainobjects.PaymentTerminalRequest;
import com.selbetia.pos.library.domainobjects.PaymentTerminalResponse;
import com.selbetia.pos.library.domainobjects.Response;
import com.selbetia.pos.library.utils.AppState;
import com.selbetia.pos.library.utils.PosLogger;
import com.selbetia.pos.library.webservices.enums.BrandSupportType;
import com.selbetia.pos.library.webservices.enums.LoyaltyLookUpType;
import com.selbetia.pos.receipt.AnalyticsTracker;
import com.selbetia.pos.receipt.AppEventBroadcasts;
import com.selbetia.pos.receipt.AppSettings;
import com.selbetia.pos.receipt.AuditMessages;
import com.selbetia.pos.receipt.AuthSettings;
import com.selbetia.pos.receipt.BatchManager;
import com.selbetia.pos.receipt.BluetoothPermissionHelper;
import com.selbetia.pos.receipt.DeviceHelper;
import com.selbetia.pos.receipt.DeviceInfo2;
import com.selbetia.pos.receipt.DialogHelper;
import com.selbetia.pos.receipt.LoyaltyHelper;
import com.selbetia.pos.receipt.PrefHelper;
import com.selbetia.pos.receipt.PrimaryCartManager;
import com.selbetia.pos.receipt.UserHelper;
import com.selbetia.pos.devices.PaymentTerminalHelper;
import com.selbetia.pos.ui.dialog.TerminalDialogFragment;
import com.selbetia.pos.ui.fragment.BaseFragment2;
import com.selbetia.pos.ui.views.MainNavigation;
import com.selbetia.toolkit.views.iM3TextView;
import com.tmobile.pospro.R;

import java.util.Arrays;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.logging.Level;

/**
 * Subclasses pick which background checks run by setting the Disabled flags, and react to events
 * by overriding the empty on... hooks. The base class owns receiver registration and the session
 * timer, so overrides of onResume and onPause must call super, or the receivers and timer are
 * never set up or torn down.
 */
public abstract class BaseSessionActivity
        extends RegisterBaseActivity
        implements BaseFragment2.BaseFragmentCallbacks {
    
    /**
     * Built from the runtime class, so each subclass logs and audits under its own full class name
     * rather than this base class's.
     */
    public final String                 TAG = getClass().getName();
    /**
     * Time of the last accepted click, from SystemClock.elapsedRealtime, which wall-clock changes
     * do not affect.
     */
    private                 long                lastClickTime;
    /**
     * Kept apart from lastClickTime so the fixed and caller-timed debounce checks never block each
     * other.
     */
    private                 long                lastDelayedClickTime;
    /**
     * A new Timer is made on each resume and cancelled on pause, because a cancelled
     * java.util.Timer cannot be scheduled again.
     */
    private                 Timer               sessionTimer;
    /**
     * Seconds without user input. The timer thread counts it up, and onUserInteraction, the
     * warning dialog button, and deferred logout or lock events reset it to 0.
     */
    private                 int                 inactivitySeconds;
    protected               MainNavigation      mainNavigation;
    /**
     * True between onResume and onPause; showResponseError shows its error dialogs only while it
     * is true.
     */
    protected               boolean             resumed;
    /**
     * When true, onResume starts no session timer and skips the pause-gap check, and each tick of
     * an already running timer does nothing.
     */
    protected               boolean             syncCheckSuspended;
    /**
     * This flag and the next four each switch off one step of runSyncChecks. resetDeviceAsync sets
     * all five while a reset runs and sets them to false afterwards, whatever they were before.
     */
    protected               boolean             syncQueueCheckDisabled;
    protected               boolean             tenderCheckDisabled;
    protected               boolean             transactionUploadCheckDisabled;
    protected               boolean             shiftUploadCheckDisabled;
    protected               boolean             auditQueueCheckDisabled;
    /**
     * True only while resetDeviceAsync's task is running; handleDbUpdateBroadcast ignores database
     * update events during that time.
     */
    protected               boolean             resettingDevice;
    /**
     * Set when the user confirms leaving training mode from a header that was shown as clickable,
     * just before this activity finishes.
     */
    protected               boolean             trainingModeExited;
    /**
     * Set in onResume and never cleared in this class. It gates the permission check in
     * onPostResume and picks the one-button rationale dialog.
     */
    protected               boolean             canShowDialogs;
    /** Set by screens running on a PAX A80 terminal, which has a hardware keypad and a fixed orientation. */
    protected               boolean             paxA80Terminal;
    
    /**
     * Delivers the in-app event broadcasts. It is obtained from the application object, and
     * LocalBroadcastManager.getInstance returns one shared instance.
     */
    private                 LocalBroadcastManager localBroadcastManager;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        
        super.onCreate(savedInstanceState);
        PosLogger.logConfigWithTag(TAG, "onCreate");
        
        // Orientation and window flags are set straight after super.onCreate, so they are in place
        // before a subclass's onCreate continues past its super call.
        applyRequestedOrientation();
        configureWindow();
        
        // registerReceivers in onResume depends on this, and onResume always follows onCreate in
        // the lifecycle.
        this.localBroadcastManager = LocalBroadcastManager.getInstance(this.app);
    }
    
    /**
     * The first matching case wins. The signature case leaves rotation free, portrait devices turn
     * between the two portrait directions, and both landscape kinds turn between the landscape
     * directions. When no case matches, the requested orientation is left unchanged.
     */
    private void applyRequestedOrientation() {
        if (isSignatureActivityLocked()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        } else if (DeviceHelper.isPortrait()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        } else if (DeviceHelper.isLandscapeDevice()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        } else if (DeviceHelper.isLandscapeTerminal()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        }
    }
    
    protected boolean isSignatureActivityLocked() {
        // Compares the exact class, so a subclass of EnterSignatureActivity does not count; both
        // the setting and the class must match.
        return AppSettings.isSignatureRotationEnabled() && getClass() == EnterSignatureActivity.class;
    }
    
    protected boolean isFixedOrientationDevice() {
        // True when either the app setting or the device helper reports a locked orientation.
        return AppSettings.isOrientationLockEnabled() || DeviceHelper.isOrientationLocked();
    }
    
    private void configureWindow() {
        Window window = getWindow();
        
        // Keeps the display from turning off while this window is visible.
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        WindowManager.LayoutParams params = window.getAttributes();
        // Jump-cut makes a rotation switch at once instead of animating.
        params.rotationAnimation = WindowManager.LayoutParams.ROTATION_ANIMATION_JUMPCUT;
        window.setAttributes(params);
    }
    
    @Override
    protected void onStart() {
        super.onStart();
        PosLogger.logConfigWithTag(TAG, "onStart");
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        
        PosLogger.logConfigWithTag(TAG, "onResume");
        
        // Done first so that audit entries written later in onResume, such as the forced-logout
        // messages, carry account and batch context.
        initAuditLogging();
        
        // Permission callbacks read app.isEnabled() to tell whether the app is in the foreground;
        // onPause sets it back to false.
        app.setEnabled(true);
        resumed = true;
        canShowDialogs = true;
        
        // Registered before the auth checks, so onPause always has receivers to unregister even
        // when onResume returns early. Registering also replays pending events, which can already
        // start a logout.
        registerReceivers();
        
        // Exact-class comparisons: the login, screen saver and web view screens skip the token and
        // clock checks, but subclasses of them still run the checks.
        if (getClass() != LoginActivity.class && getClass() != ScreenSaverActivity.class && getClass() != WebViewActivity.class) {
            // Each failed check returns at once, so navigation is not updated and no session timer
            // starts. The posted logout event then moves the user to LoginActivity.
            if (AuthSettings.isAuthTokenExpired()) {
                AuditLogger.logDebug(TAG, AuditEvent.Generic, "Local authtoken expiration dateTime elapsed (" + PrefHelper.getString("auth_token_expiration", (String)null) + "), forcing logout");
                AuthSettings.clearAuthToken();
                AppEventBroadcasts.logoutWithMessage(getString(R.string.dialog_sessionexpired_message));
                return;
            } else if (!DeviceInfo2.isAutoTimeEnabled()) {
                AuditLogger.logDebug(TAG, AuditEvent.Generic, "Device clock not set to auto-sync, forcing logout");
                AppEventBroadcasts.logout();
                return;
            }
        }
        
        // Runs on every resume, so subclasses refresh connection-dependent UI from the stored
        // status even when no broadcast arrived.
        onConnectionStatusChanged();
        updateNavigation();
        
        if (!syncCheckSuspended) {
            // More than 15 minutes since the last pause ends the session
            if (((System.currentTimeMillis() - PrefHelper.getLong("session_timestamp", System.currentTimeMillis())) / 1000) > 900) {
                handleSessionTimeout();
            } else {
                startSessionTimer();
            }
        }
    }
    
    /**
     * Each step runs only when AuditLogger reports that part missing, so later resumes leave
     * existing account and batch context untouched.
     */
    private void initAuditLogging() {
        if (!AuditLogger.isInitialized()) {
            AuditLogger.initialize(AppSettings.getAccountId(),
                    AppSettings.getAccountName(),
                    AppSettings.getAccountLocationId(),
                    AppSettings.getLocationName(),
                    AppSettings.getRegisterId(),
                    AppSettings.getRegisterName(),
                    app.getDeviceIdentifier(),
                    AppState.getStoreNumber());
        }
        
        if (!AuditLogger.hasBatchContext()) {
            AuditLogger.setBatchInfo(BatchManager.getCurrentBatchNumber(), BatchManager.getCurrentLocalBatchNumber());
        }
    }
    
    protected boolean isStarted() {
        // Exact comparison: returns false once the activity is RESUMED, even though it is also
        // started at that point.
        return getLifecycle().getCurrentState() == Lifecycle.State.STARTED;
    }
    
    protected boolean isResumedState() {
        // True only in the RESUMED state; it reads the lifecycle, not the resumed field, which
        // onPause clears earlier in its method.
        return getLifecycle().getCurrentState() == Lifecycle.State.RESUMED;
    }
    
    @Override
    protected void onPostResume() {
        super.onPostResume();
        // Runs after the resume completes, so a permission withdrawn in system settings is caught
        // each time the user comes back to a session screen.
        if (canShowDialogs) {
            requestAndroidPermissions(false);
        }
    }
    
    @Override
    protected void onPause() {
        super.onPause();
        
        PosLogger.logConfigWithTag(TAG, "onPause");
        
        // Marks the app as in the background, so the permission callbacks log instead of opening
        // dialogs.
        app.setEnabled(false);
        resumed = false;
        
        unregisterReceivers();
        // Null when no timer was ever started, for example after an early return in onResume or
        // while syncCheckSuspended is set.
        if (sessionTimer != null) {
            sessionTimer.cancel();
        }
        // Saved on every pause, including moves to another screen of the app; the next onResume
        // measures the idle gap from this value.
        PrefHelper.setLong("session_timestamp", System.currentTimeMillis());
    }
    
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PosLogger.logNested(Level.INFO, TAG, "RequestCode: " + requestCode + " / Permissions: " + Arrays.toString(permissions) + " / Grant Results: " + Arrays.toString(grantResults));
        
        // Only results for this request code are interpreted here; other codes are logged and
        // passed to super.
        if (requestCode == 50234) {
            // A denial first shows the alert whose button asks again, then calls the subclass
            // hook; a full grant calls only onPermissionsGranted.
            if (!BluetoothPermissionHelper.allGranted(permissions, grantResults)) {
                PosLogger.logNested(Level.WARNING, TAG, "All required permissions have NOT been granted!");
                showPermissionsRequiredAlert();
                onPermissionsDenied();
            } else {
                onPermissionsGranted();
            }
        }
    }
    
    @Override
    protected void onStop() {
        super.onStop();
        PosLogger.logConfigWithTag(TAG, "onStop");
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
        PosLogger.logConfigWithTag(TAG, "onDestroy");
    }
    
    @Override
    public void onUserInteraction() {
        // Any touch or key event on this activity restarts the count, moving the warning 840
        // seconds and the timeout 900 seconds away again.
        inactivitySeconds = 0;
    }
    
    private void startSessionTimer() {
        inactivitySeconds = 0;
        
        // TimerTask runs on the Timer's own background thread, not the UI thread. With delay 0 and
        // period 1000 the first tick is immediate, then one follows each second.
        sessionTimer = new Timer();
        sessionTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                
                if (!syncCheckSuspended) {
                    
                    // While DataSyncTask.isSyncRunning() returns true, the counter stays at 0, so neither the
                    // warning nor the timeout can fire.
                    if (DataSyncTask.isSyncRunning()) {
                        
                        inactivitySeconds = 0;
                        
                    } else {
                        
                        // The exact-equality test fires the warning once, at 840. Example: 840
                        // idle ticks show the warning; 60 ticks later the count reaches 900 and
                        // the session ends unless a tap or the dialog button reset it.
                        if (inactivitySeconds == 720 + 120) {    // warn one minute before the 15 minute timeout
                            
                            showSessionTimeoutWarning();
                            
                        } else if (inactivitySeconds >= 900) {
                            
                            // The warning is closed by its tag before the lock or logout, so it
                            // does not stay over the next screen.
                            DialogHelper.dismissDialog(BaseSessionActivity.this, "session_timeout_warning");
                            
                            handleSessionTimeout();
                        }
                        
                        // Incremented only when no sync is running, so the count measures idle
                        // seconds outside syncs.
                        inactivitySeconds++;
                    }
                }
            }
        }, 0, 1000);
        
        PosLogger.logConfigWithTag(TAG, "Session timer started");
    }
    
    private void showSessionTimeoutWarning() {
        // Pressing the dialog's button resets the count to 0, which puts the next warning another
        // 840 seconds away.
        DialogHelper.showSessionTimeoutWarning(this, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                
                inactivitySeconds = 0;
            }
        });
    }
    
    /**
     * With a PIN screen lock allowed, it posts a lock event that carries this class name as the
     * caller; otherwise it posts a logout. The receivers then deliver either event to
     * handleLockScreenBroadcast or handleLogoutBroadcast.
     */
    protected void handleSessionTimeout() {
        if (AppSettings.isAllowScreenLockPin()) {
            AuditMessages.logInactivityLock(TAG);
            AppEventBroadcasts.lockScreenWithMessage(getClass().getName(), getString(R.string.inactivity_timeout_message));
        } else {
            AuditMessages.logSessionExpired(TAG);
            AppEventBroadcasts.logoutWithMessage(getString(R.string.dialog_sessionexpired_message));
        }
    }
    
    /**
     * Debounces clicks within 500 ms. A refused click does not move lastClickTime, so the window
     * runs from the last accepted click. Example: accepted at 1000 ms, a click at 1300 is refused
     * (300 < 500) and one at 1600 is allowed (600).
     */
    protected boolean isClickAllowed() {
        boolean allowed;
        
        if (SystemClock.elapsedRealtime() - lastClickTime < 500) {
            allowed = false;
            
            PosLogger.logConfigWithTag(TAG, "Invalid click");
        } else {
            allowed = true;
            
            lastClickTime = SystemClock.elapsedRealtime();
        }
        
        return allowed;
    }
    
    /**
     * Works like isClickAllowed with a window chosen by the caller; a delay of 0 or less always
     * allows the click, since the elapsed time is never negative.
     */
    protected boolean isDelayedClickAllowed(long delay) {
        boolean allowed;
        
        if (SystemClock.elapsedRealtime() - lastDelayedClickTime < delay) {
            allowed = false;
            
            PosLogger.logConfigWithTag(TAG, "Invalid click");
        } else {
            allowed = true;
            
            lastDelayedClickTime = SystemClock.elapsedRealtime();
        }
        
        return allowed;
    }
    
    /**
     * Chooses the customer lookup flow from the primary cart's loyalty provider, and training mode
     * blocks it entirely. loyaltyMainOnBack makes the screens opened here use request code 238
     * instead of 208, so onActivityResult can tell the two callers apart.
     */
    protected void handleCustomerInfo(boolean loyaltyMainOnBack) {
        
        if (AuthSettings.isTrainingMode()) {
            
            showTrainingModeDisabled();
            
        } else {
            
            switch (LoyaltyHelper.getProviderType(PrimaryCartManager.getPrimaryCart())) {
                
                case Loyalty:
                case LoyaltySwitch:
                    
                    List<LoyaltyLookUpType> loyaltyLookUpTypes = LoyaltyHelper.getLookUpTypes(PrimaryCartManager.getPrimaryCart());
                    // A null or empty list means the provider is enabled without any lookup
                    // method, so the only result is a toast and a log entry.
                    if (loyaltyLookUpTypes == null || loyaltyLookUpTypes.size() == 0) {
                        DeviceHelper.showToast("Configuration Error", 1);
                        PosLogger.logConfigWithTag(TAG, "Configuration Error: Loyalty or LoyaltySwitch enabled but no lookupTypes available");
                    } else if (loyaltyLookUpTypes.size() == 2) {
                        
                        String customerId = PrimaryCartManager.getPrimaryCart().getTransactionCustomerId();
                        
                        if (!TextUtils.isEmpty(customerId)) {
                            if (LoyaltyHelper.isEmail(customerId)) {
                                openLoyaltyEmailEntry(loyaltyMainOnBack);
                            } else {
                                openLoyaltyPhoneEntry(loyaltyMainOnBack);
                            }
                        } else {
                            openLoyaltyLookupOptions(loyaltyMainOnBack);
                        }
                    } else {
                        // With one lookup type, or more than two, only the first entry decides
                        // which screen opens.
                        switch (loyaltyLookUpTypes.get(0)) {
                            case Email:
                                openLoyaltyEmailEntry(loyaltyMainOnBack);
                                break;
                            case Phone:
                                openLoyaltyPhoneEntry(loyaltyMainOnBack);
                                break;
                            default:
                                PosLogger.logConfigWithTag(TAG, "handleCustomerInfoClicked - Unhandled LoyaltyLookUpType found - Did you update the enum?");
                                break;
                        }
                    }
                    break;
                
                case PassMarket:
                    
                    AnalyticsTracker.sendEvent("Current Order", "Customer Info");
                    
                    // Terminals that can prompt for loyalty collect it on the device. Both
                    // callbacks are empty, so nothing on this screen reacts to the terminal's
                    // answer or cancel.
                    if (PaymentTerminalHelper.isLoyaltyPromptSupported()) {
                        TerminalDialogFragment paymentTerminalDialogFragment = TerminalDialogFragment.newInstance();
                        paymentTerminalDialogFragment.configure(new PaymentTerminalRequest(PaymentTerminalAction.PromptLoyalty), new TerminalDialogFragment.TerminalDialogCallbacks() {
                            @Override
                            public void onResponse(PaymentTerminalResponse paymentTerminalResponse) {
                            }
                            
                            @Override
                            public void onTerminalCancelled(PaymentTerminalAction action, String message) {
                            }
                        });
                        paymentTerminalDialogFragment.show(getSupportFragmentManager(), TerminalDialogFragment.TAG);
                    } else {
                        // Otherwise the older in-app loyalty screen opens with the cart's current
                        // loyalty id, always under request code 208.
                        Intent loyaltyMainIntent = new Intent(this, LegacyLoyaltyMainActivity.class);
                        loyaltyMainIntent.putExtra("customer_loyalty_id", PrimaryCartManager.getPrimaryCart().getTransactionCustomerLoyaltyId());
                        startActivityForResult(loyaltyMainIntent, 208);
                    }
                    break;
                
                case SpotOn:
                    
                    onCustomerInfoDisabled();
                    break;
                
                default:
                    // Any other provider type shows only a not-enabled toast.
                    DeviceHelper.showToast(this.getString(R.string.loyalty_not_enabled), 1);
                    break;
            }
        }
    }
    
    /**
     * The default entry point, so screens opened from here report back under request code 208.
     */
    protected void onCustomerInfoRequested() {
        handleCustomerInfo(false);
    }
    
    /**
     * Each of the three loyalty launchers tags its intent with this activity's class name and
     * picks request code 238 or 208 from loyaltyMainOnBack.
     */
    private void openLoyaltyLookupOptions(boolean loyaltyMainOnBack) {
        Intent accountLookupIntent = new Intent(this, LoyaltyAccountLookupOptionsActivity.class);
        accountLookupIntent.putExtra("loyalty_calling_class", getClass().getName());
        startActivityForResult(accountLookupIntent, loyaltyMainOnBack ? 238 : 208);
    }
    
    private void openLoyaltyEmailEntry(boolean loyaltyMainOnBack) {
        Intent enterEmailIntent = new Intent(this, EnterEmailActivity.class);
        enterEmailIntent.putExtra("enter_email_action", EmailAction.Loyalty);
        // Email entry receives the cart's loyalty id, not the transaction customer id that
        // handleCustomerInfo tested.
        enterEmailIntent.putExtra("enter_email_customer", PrimaryCartManager.getPrimaryCart().getTransactionCustomerLoyaltyId());
        enterEmailIntent.putExtra("loyalty_calling_class", getClass().getName());
        startActivityForResult(enterEmailIntent, loyaltyMainOnBack ? 238 : 208);
    }
    
    private void openLoyaltyPhoneEntry(boolean loyaltyMainOnBack) {
        Intent enterPhoneIntent = new Intent(this, EnterPhoneNumberActivity.class);
        enterPhoneIntent.putExtra("enter_phone_number_action", PhoneNumberAction.Loyalty.key);
        enterPhoneIntent.putExtra("customer_loyalty_id", PrimaryCartManager.getPrimaryCart().getTransactionCustomerLoyaltyId());
        enterPhoneIntent.putExtra("loyalty_calling_class", getClass().getName());
        startActivityForResult(enterPhoneIntent, loyaltyMainOnBack ? 238 : 208);
    }
    
    /**
     * Empty hook for the provider case that turns customer info off; subclasses override it to
     * react.
     */
    protected void onCustomerInfoDisabled() {
    
    }
    
    /**
     * With clearTop, the three flags together replace the whole task with the new activity, so
     * nothing remains below it. Without clearTop, the intent's existing flags are left as they
     * are.
     */
    protected void startActivityWithFlags(Intent intent, boolean clearTop) {
        if (clearTop) {
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                    Intent.FLAG_ACTIVITY_CLEAR_TASK |
                    Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        startActivity(intent);
    }
    
    @Override
    public void onBackPressed() {
        //Empty to disable
    }
    
    /**
     * The fragment callback goes through handleResponse, so subclasses can intercept a response
     * before the default error handling.
     */
    @Override
    public void onResponse(Response response) {
        handleResponse(response);
    }
    
    protected void handleResponse(Response response) {
        showResponseError(response, null);
    }
    
    /**
     * Order matters: a missing body counts as a connection failure before any exception code is
     * read. An invalid token clears the token and logs out, and an invalid register asks for
     * logout with the server's title and message and true as the last argument. Both run even
     * while paused. Other errors show a dialog only while resumed, and the listener, which may be
     * null, goes to that dialog.
     */
    protected void showResponseError(Response response, final DialogInterface.OnClickListener dialogClickListener) {
        if (response.isDtoNull()) {
            if (resumed) {
                DialogHelper.showConnectionError(this, dialogClickListener);
            }
        } else {
            if (response.isInvalidAuthToken()) {
                AuditLogger.logDebug(TAG, AuditEvent.Generic, "ExceptionCode " + response.getExceptionCode() + " received, forcing logout");
                AuthSettings.clearAuthToken();
                AppEventBroadcasts.logoutWithMessage(getString(R.string.dialog_sessionexpired_message));
            } else if (response.isInvalidRegister()) {
                AppEventBroadcasts.requestLogout(response.getExceptionTitle(), response.getMessage(), true);
            } else {
                if (resumed) {
                    DialogHelper.showResponseErrorWithListener(this, response, dialogClickListener);
                }
            }
        }
    }
    
    /**
     * Help uses the configured help address. Support uses the brand portal's support path when
     * email is the support type, and the support address otherwise.
     */
    protected void openSupportPage(boolean isSupport) {
        String address = AppSettings.getHelpUrl();
        
        if (isSupport) {
            if (AppSettings.getSupportType() == BrandSupportType.Email) {
                address = AppSettings.getBrandPortalUrl() + "/support";
            } else {
                address = AppSettings.getSupportUrl();
            }
        }
        
        if (!TextUtils.isEmpty(address)) {
            try {
                openWebView(address.startsWith("http://") || address.startsWith("https://") ? address : "http://" + address, false, false, false, false);
            } catch (Exception e) {
                DialogHelper.showMessageAlert(this, isSupport ? this.getString(R.string.support_not_configured) : this.getString(R.string.help_not_configured));
            }
        } else {
            DialogHelper.showMessageAlert(this, isSupport ? this.getString(R.string.support_not_configured) : this.getString(R.string.help_not_configured));
        }
    }
    
    protected void showTrainingModeDisabled() {
        // Short toast telling the user the action is not available in training mode.
        DeviceHelper.showToast(this.getString(R.string.training_mode_functionality_disabled), 0);
    }
    
    protected void confirmLogout() {
        // Logout runs only after the user confirms. The analytics event is sent only from the
        // launch screen, which is matched by simple class name.
        DialogHelper.showLogoutConfirmation(this, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (BaseSessionActivity.this.getClass().getSimpleName().equals(LaunchActivity.class.getSimpleName())) {
                    AnalyticsTracker.sendEvent("Home Screen", "Log Out");
                }
                AppEventBroadcasts.logout();
            }
        });
    }
    
    /**
     * Same as pokeTransactionUploader with no cart, so the uploader is created at once.
     */
    protected void pokeUploaderWithoutCart() {
        pokeTransactionUploader(null);
    }
    
    /**
     * Does nothing in training mode. With a cart, creating the uploader is handed to the cart's
     * action queue under a label; without one, it is created right away. Both paths pass false,
     * unlike the true passed by runSyncChecks.
     */
    protected void pokeTransactionUploader(Cart cart) {
        if (!AuthSettings.isTrainingMode()) {
            if (cart != null) {
                cart.queueAction(new Runnable() {
                    @Override
                    public void run() {
                        new TransactionUploader(false);
                    }
                }, "pokeTransactionUploader");
            } else {
                new TransactionUploader(false);
            }
        }
    }
    
    /**
     * The terminal's current session is ended first, then the cart is shown on the terminal only
     * when it has items, so an empty cart just leaves the session ended.
     */
    protected void openCartScreen() {
        
        PosLogger.logNested(Level.CONFIG, TAG, "Cart.isEmpty: " + PrimaryCartManager.isCartEmpty());
        
        PaymentTerminalHelper.endSession(this);
        
        if (!PrimaryCartManager.isCartEmpty()) {
            PaymentTerminalHelper.displayCart(this, PrimaryCartManager.getPrimaryCart());
        }
    }
    
    /**
     * The time-tick receiver calls this once a minute while a session screen is resumed. Each step
     * is skipped when its flag is set, and each helper or uploader runs just by being constructed,
     * since the objects are not kept.
     */
    protected void runSyncChecks() {
        
        if (!syncQueueCheckDisabled) {
            new SyncQueueHelper();
        } else {
            PosLogger.logConfigWithTag(TAG, "Sync queue check disabled in this activity, skipping");
        }
        
        if (!tenderCheckDisabled) {
            new TenderQueueHelper(true);
        } else {
            PosLogger.logConfigWithTag(TAG, "Tender action check disabled in this activity, skipping");
        }
        
        if (!transactionUploadCheckDisabled) {
            new TransactionUploader(true);
        } else {
            PosLogger.logConfigWithTag(TAG, "Transaction upload check disabled in this activity, skipping");
        }
        
        if (!shiftUploadCheckDisabled) {
            new ShiftUploader(true);
        } else {
            PosLogger.logConfigWithTag(TAG, "Shift upload check disabled in this activity, skipping");
        }
        
        if (!auditQueueCheckDisabled) {
            AuditUploader.uploadPending(app, true);
        } else {
            PosLogger.logConfigWithTag(TAG, "Audit Queue check disabled in this activity, skipping");
        }
    }
    
    /**
     * Does nothing on screens without a navigation bar. The indicators follow the stored
     * quarantine alert flag and whether BatchManager reports actionable transactions when called
     * with -1.
     */
    protected void updateNavigation() {
        
        if (mainNavigation != null) {
            
            if (AuthSettings.hasQuarantineAlert()) {
                
                mainNavigation.showQuarantineIndicator();
                
            } else {
                
                mainNavigation.hideQuarantineIndicator();
            }
            
            if (BatchManager.hasActionableTransactions(-1)) {
                
                mainNavigation.showUploadPendingIndicator();
                
            } else {
                
                mainNavigation.hideUploadPendingIndicator();
            }
        }
    }
    
    /**
     * Does nothing unless the accessory display is ready. The splash command is sent before the ad
     * command, and either URL is null when its preference was never stored, in which case it is
     * sent as null.
     */
    protected void pushAccessoryImages() {
        if (isAccessoryDisplayReady()) {
            String splashImageUrl = PrefHelper.getString("accessory_display_splash_url", (String)null);
            AccessoryDisplayCommand splashCommand = new AccessoryDisplayCommand();
            splashCommand.setCommandType(RegisterAccessoryDisplayCommand.UpdateSplashImage);
            splashCommand.setSplashImageUrl(splashImageUrl);
            accessoryDisplay.sendCommand(splashCommand);
            
            String adImageUrl = PrefHelper.getString("accessory_display_ad_url", (String)null);
            AccessoryDisplayCommand adCommand = new AccessoryDisplayCommand();
            adCommand.setCommandType(RegisterAccessoryDisplayCommand.UpdateAdImage);
            adCommand.setAdImageUrl(adImageUrl);
            accessoryDisplay.sendCommand(adCommand);
        }
    }
    
    /**
     * Runs ResetAppTask on the thread pool. onPreExecute and onPostExecute run on the UI thread,
     * so the flags are set before the reset work starts and cleared only after it ends. onDone
     * runs last, after the progress dialog closes.
     */
    protected void resetDeviceAsync(final boolean showProgress, final Runnable onDone) {
        
        PosLogger.logNested(Level.INFO, TAG, "Invoked");
        
        new ResetAppTask(this) {
            
            @Override
            protected void onPreExecute() {
                if (showProgress) {
                    DialogHelper.showProgressMessage(BaseSessionActivity.this, BaseSessionActivity.this.getString(R.string.progress_dialog_resetting_device));
                }
                
                // Makes handleDbUpdateBroadcast ignore database update events until the reset
                // finishes.
                resettingDevice = true;
                
                // Background checks stay off while the device is being reset
                syncQueueCheckDisabled = true;
                tenderCheckDisabled = true;
                transactionUploadCheckDisabled = true;
                shiftUploadCheckDisabled = true;
                auditQueueCheckDisabled = true;
                
                // The accessory display is torn down before the reset, and this method does not
                // re-create it.
                if (accessoryDisplay != null) {
                    accessoryDisplay.destroy();
                }
            }
            
            @Override
            protected void onPostExecute(Void result) {
                // All five check flags go back to false, whatever values they held before the
                // reset.
                resettingDevice = false;
                
                syncQueueCheckDisabled = false;
                tenderCheckDisabled = false;
                transactionUploadCheckDisabled = false;
                shiftUploadCheckDisabled = false;
                auditQueueCheckDisabled = false;
                
                if (showProgress) {
                    DialogHelper.dismissProgress2(BaseSessionActivity.this);
                }
                
                if (onDone != null) {
                    onDone.run();
                }
            }
            
        }.execute(AsyncTask.THREAD_POOL_EXECUTOR);
    }
    
    @Override
    protected void onAccessoryCommandQueued(AccessoryDisplayCommand command) {
        // Only alert commands produce UI here; other command types are ignored by this activity.
        if (command.getCommandType() == RegisterAccessoryDisplayCommand.ShowAlert) {
            DialogHelper.showMessageAlert(this, command.getAlertMessage());
        }
    }
    
    protected void openWebView(String url, boolean wvLock, boolean wvBranding, boolean wvAuth, boolean wvConfirmClose) {
        
        // Each option is passed through unchanged as an extra for WebViewActivity; openSupportPage
        // passes false for all four.
        Intent intent = new Intent(this, WebViewActivity.class);
        intent.putExtra("web_view_url", url);
        intent.putExtra("lock_web_view", wvLock);
        intent.putExtra("web_view_url_branding_required", wvBranding);
        intent.putExtra("web_view_url_auth_required", wvAuth);
        intent.putExtra("web_view_confirm_on_close", wvConfirmClose);
        startActivity(intent);
    }
    
    /**
     * The in-app receivers ignore the intent's contents and fetch the event through the matching
     * AppEventBroadcasts consume call, which is the same call dispatchInitialBroadcasts uses.
     */
    private BroadcastReceiver logoutReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            handleLogoutBroadcast(AppEventBroadcasts.consumeLogoutBroadcast());
        }
    };
    
    private BroadcastReceiver lockScreenReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            handleLockScreenBroadcast(AppEventBroadcasts.consumeLockScreenBroadcast());
        }
    };
    
    private BroadcastReceiver userContextReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            handleUserContextBroadcast(AppEventBroadcasts.consumeUserContextUpdatedBroadcast());
        }
    };
    
    private BroadcastReceiver dbUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            handleDbUpdateBroadcast(AppEventBroadcasts.consumeDbUpdateBroadcast());
        }
    };
    
    private BroadcastReceiver txQuarantineReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            handleTxQuarantineBroadcast(AppEventBroadcasts.consumeTxQuarantineBroadcast());
        }
    };
    
    private BroadcastReceiver txClaimConflictReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            handleTxClaimConflictBroadcast(AppEventBroadcasts.consumeTxClaimConflictBroadcast());
        }
    };
    
    private BroadcastReceiver connectionStatusReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            handleConnectionStatusBroadcast(AppEventBroadcasts.consumeConnectionStatusBroadcast());
        }
    };
    
    private BroadcastReceiver connectivityReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
        }
    };
    
    /**
     * Reacts only to adapter state changes. A missing state extra arrives as
     * BluetoothAdapter.ERROR, which does not trigger a config fetch and only reaches the hook.
     */
    private BroadcastReceiver bluetoothStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            
            if (intent.getAction().equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
                int adapterState = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
                
                fetchStoreConfigIfBluetoothOn(adapterState);
                onBluetoothStateChanged(adapterState);
            }
        }
    };
    
    /**
     * ACTION_TIME_TICK is sent once a minute and can only be received by a receiver registered in
     * code, so the checks run only while a session screen is resumed.
     */
    private BroadcastReceiver timeTickReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            
            runSyncChecks();
        }
    };
    
    /**
     * The seven in-app events go through LocalBroadcastManager, while connectivity, Bluetooth
     * state and the time tick are system broadcasts registered on the activity itself.
     */
    private void registerReceivers() {
        
        localBroadcastManager.registerReceiver(logoutReceiver, new IntentFilter("event_logout"));
        localBroadcastManager.registerReceiver(lockScreenReceiver, new IntentFilter("event_lock_screen"));
        localBroadcastManager.registerReceiver(userContextReceiver, new IntentFilter("event_user_context_updated"));
        localBroadcastManager.registerReceiver(dbUpdateReceiver, new IntentFilter("event_db_update"));
        localBroadcastManager.registerReceiver(txQuarantineReceiver, new IntentFilter("event_tx_quarantine"));
        localBroadcastManager.registerReceiver(txClaimConflictReceiver, new IntentFilter("event_tx_claim_conflict"));
        localBroadcastManager.registerReceiver(connectionStatusReceiver, new IntentFilter("event_connection_status"));
        
        registerReceiver(connectivityReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        registerReceiver(bluetoothStateReceiver, new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));
        registerReceiver(timeTickReceiver, new IntentFilter(Intent.ACTION_TIME_TICK));
        
        // Handle events that were posted while this activity was not listening
        dispatchInitialBroadcasts();
    }
    
    /**
     * The system receivers are unregistered inside try blocks because unregisterReceiver throws
     * IllegalArgumentException for a receiver that is not registered.
     */
    private void unregisterReceivers() {
        
        localBroadcastManager.unregisterReceiver(logoutReceiver);
        localBroadcastManager.unregisterReceiver(lockScreenReceiver);
        localBroadcastManager.unregisterReceiver(userContextReceiver);
        localBroadcastManager.unregisterReceiver(dbUpdateReceiver);
        localBroadcastManager.unregisterReceiver(txQuarantineReceiver);
        localBroadcastManager.unregisterReceiver(txClaimConflictReceiver);
        localBroadcastManager.unregisterReceiver(connectionStatusReceiver);
        
        try {
            unregisterReceiver(connectivityReceiver);
        } catch (Exception ignored) {
        }
        try {
            unregisterReceiver(bluetoothStateReceiver);
        } catch (Exception ignored) {
        }
        try {
            unregisterReceiver(timeTickReceiver);
        } catch (Exception ignored) {
        }
    }
    
    /**
     * Each handler returns on null, so a type with nothing pending costs only the consume call.
     * Logout is handled first and finishes this activity when it runs, but the later handlers are
     * still called.
     */
    private void dispatchInitialBroadcasts() {
        
        handleLogoutBroadcast(AppEventBroadcasts.consumeLogoutBroadcast());
        handleLockScreenBroadcast(AppEventBroadcasts.consumeLockScreenBroadcast());
        handleUserContextBroadcast(AppEventBroadcasts.consumeUserContextUpdatedBroadcast());
        handleDbUpdateBroadcast(AppEventBroadcasts.consumeDbUpdateBroadcast());
        handleTxQuarantineBroadcast(AppEventBroadcasts.consumeTxQuarantineBroadcast());
        handleTxClaimConflictBroadcast(AppEventBroadcasts.consumeTxClaimConflictBroadcast());
        handleConnectionStatusBroadcast(AppEventBroadcasts.consumeConnectionStatusBroadcast());
    }
    
    protected void handleLogoutBroadcast(LogoutBroadcast broadcast) {
        if (broadcast != null) {
            
            // While DataSyncTask.isSyncRunning() returns true, the logout is not carried out and the event has
            // already been consumed. Only the inactivity count is reset.
            if (DataSyncTask.isSyncRunning()) {
                
                inactivitySeconds = 0;
                
            } else {
                
                AuditMessages.logLogout(TAG);
                
                // The login screen receives the event's title, message and reset flag. Clearing
                // the task and finishing leave LoginActivity as the only screen.
                Intent intent = new Intent(this, LoginActivity.class);
                intent.putExtra("login_alert_title", broadcast.getTitle());
                intent.putExtra("login_alert_message", broadcast.getMessage());
                intent.putExtra("login_reset_app", broadcast.isResetApp());
                
                startActivityWithFlags(intent, true);
                
                finish();
            }
        }
    }
    
    protected void handleLockScreenBroadcast(LockScreenBroadcast broadcast) {
        if (broadcast != null) {
            
            // While a sync runs, the lock event is dropped after being consumed and only the idle
            // count is reset.
            if (DataSyncTask.isSyncRunning()) {
                
                inactivitySeconds = 0;
                
            } else {
                
                // When the event names a caller, this activity's own class name is stored in
                // AppEventBroadcasts, while the intent below still carries the caller from the
                // event.
                if (!TextUtils.isEmpty(broadcast.getCallingClass())) {
                    AppEventBroadcasts.setLockScreenCallingClass(getClass().getName());
                }
                
                // Exact-class check, so the lock screen never opens from the lock or login screen
                // itself. clearTop is false, so this activity stays underneath LockActivity.
                if (getClass() != LockActivity.class && getClass() != LoginActivity.class) {
                    
                    AuditMessages.logScreenLocked(TAG);
                    
                    Intent intent = new Intent(this, LockActivity.class);
                    intent.putExtra("pin_calling_class", broadcast.getCallingClass());
                    intent.putExtra("pin_lock_message", broadcast.getMessage());
                    
                    startActivityWithFlags(intent, false);
                }
            }
        }
    }
    
    protected void handleUserContextBroadcast(UserContextUpdatedBroadcast broadcast) {
        
        if (broadcast != null) {
            // Only the hook runs; the event's contents are not read here.
            onUserContextUpdated();
        }
    }
    
    protected void onUserContextUpdated() {
        //Override
    }
    
    private void handleDbUpdateBroadcast(DbUpdateBroadcast broadcast) {
        
        // Each flag is tested on its own, so one event can call several hooks, in the order config
        // database, config prefs, transaction database, timeclock database.
        if (broadcast != null && !resettingDevice) {
            
            if (broadcast.isConfigDb()) {
                onConfigDbUpdated();
            }
            if (broadcast.isConfigPrefs()) {
                onConfigPrefsUpdated();
            }
            if (broadcast.isTransactionDb()) {
                onTransactionDbUpdated();
            }
            if (broadcast.isTimeclockDb()) {
                onTimeclockDbUpdated();
            }
        }
    }
    
    /**
     * Empty hooks for the update types; subclasses override only the ones they need.
     */
    protected void onConfigDbUpdated() {
        //Override
    }
    
    protected void onConfigPrefsUpdated() {
        //Override
    }
    
    protected void onTransactionDbUpdated() {
        //Override
    }
    
    protected void onTimeclockDbUpdated() {
        //Override
    }
    
    /**
     * Called when the training mode exit prompt is confirmed from a header that was shown as not
     * clickable; empty here.
     */
    protected void onDataRefreshed() {
        //Override
    }
    
    protected void handleTxQuarantineBroadcast(TxQuarantineBroadcast broadcast) {
        if (broadcast != null) {
            // The main register screen is excluded, so the alert flag, toast and navigation update
            // happen only on other screens.
            if (getClass() != RegisterMainActivity.class) {
                AuthSettings.setQuarantineAlert(true);
                
                DeviceHelper.showToast(this.getString(R.string.toast_quarantine), 0);
                updateNavigation();
            }
        }
    }
    
    protected void handleTxClaimConflictBroadcast(TxClaimConflictBroadcast broadcast) {
        if (broadcast != null) {
            String claimRegisterName = broadcast.getClaimRegisterName();
            if (!TextUtils.isEmpty(claimRegisterName)) {
                DeviceHelper.showToast("Order already claimed on register " + claimRegisterName, 1);
            } else {
                DeviceHelper.showToast("Order already claimed on other register", 1);
            }
            
            // After the toast, the primary cart is replaced with a new one in the current batch
            // for the first configured order type and the current user. The order type list must
            // hold at least one entry.
            PrimaryCartManager.createPrimaryCart(BatchManager.getCurrentBatchNumber(), AppSettings.getOrderTypeNames()[0], UserHelper.getUserId());
        }
    }
    
    protected void handleConnectionStatusBroadcast(ConnectionStatusBroadcast broadcast) {
        
        if (broadcast != null) {
            // Stored before the hook runs, so overrides of onConnectionStatusChanged, and the call
            // made in onResume, can read the latest status from preferences.
            PrefHelper.setBoolean("connection_status_is_connected", broadcast.isConnected());
            
            onConnectionStatusChanged();
        }
    }
    
    protected void onConnectionStatusChanged() {
        //Override
    }
    
    private void fetchStoreConfigIfBluetoothOn(int adapterState) {
        // Only STATE_ON triggers a store config fetch, while every state, including off and
        // turning on, still reaches onBluetoothStateChanged.
        switch (adapterState) {
            case BluetoothAdapter.STATE_ON:
                fetchStoreConfig();
                break;
        }
    }
    
    protected void onBluetoothStateChanged(int adapterState) {
        //Override
    }
    
    protected void setStartDrawable(TextView textView, int drawableResId) {
        if (textView != null) {
            // VectorDrawableCompat loads vector resources on platform versions without native
            // vector support. The drawable goes in the left slot at its intrinsic size, and the
            // other three slots are cleared.
            Drawable drawable = android.support.graphics.drawable.VectorDrawableCompat.create(getResources(), drawableResId, textView.getContext().getTheme());
            textView.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
        }
    }

    /**
     * Runtime permission requests exist from API 23 (M) on; on older versions nothing is asked.
     * The parameter shadows the canShowDialogs field and goes only to checkPermissions, while
     * showPermissionRationale reads the field.
     */
    protected void requestAndroidPermissions(boolean canShowDialogs) {
        
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            
            PosLogger.log(Level.INFO, TAG, "handleAndroidSystemPermissions: Skipping permission request");
            
        } else {
            
            BluetoothPermissionHelper permissionHelper = new BluetoothPermissionHelper();
            permissionHelper.checkPermissions(getApplicationContext(), this, canShowDialogs, new BluetoothPermissionHelper.PermissionCallback() {
                
                @Override
                public void onAllGranted() {
                    
                    PosLogger.log(Level.INFO, TAG, "All required android system permissions are already granted");
                    
                    // Permissions that are already granted reach the same hook as a fresh grant in
                    // onRequestPermissionsResult.
                    onPermissionsGranted();
                }
                
                @Override
                public void onRationaleNeeded(List<AndroidPermission> androidPermissions) {
                    
                    // A rationale dialog opens only in the foreground, and only when none with the
                    // same tag is already showing, so repeated resumes don't stack dialogs.
                    if (app.isEnabled() && !DialogHelper.isDialogShowing(BaseSessionActivity.this, "permission_rationale")) {
                        
                        PosLogger.log(Level.CONFIG, TAG, "Showing confirmation dialog for Permission Rationale");
                        
                        showPermissionRationale(androidPermissions);
                        
                    } else if (!app.isEnabled()) {
                        PosLogger.logNested(Level.SEVERE, TAG, "Required permissions must be requested, but app is not in foreground!");
                    }
                }
            });
        }
    }
    
    protected void onPermissionsGranted() {
        //Override
    }
    
    protected void onPermissionsDenied() {
        //Override
    }
    
    protected void showPermissionRationale(List<AndroidPermission> androidPermissions) {
        
        // When the helper reports that a settings redirect is needed, the dialog sends the user to
        // system settings. Otherwise its button asks again through
        // requestAndroidPermissions(true).
        final boolean displaySettings = BluetoothPermissionHelper.needsSettingsRedirect(getApplicationContext(), this);
        
        String dialogTitle;
        String confirmLabel;
        String footerMessage;
        
        DialogInterface.OnClickListener onOkListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                
                if (displaySettings) {
                    openAppSettings();
                } else {
                    requestAndroidPermissions(true);
                }
            }
        };
        
        if (displaySettings) {
            dialogTitle = getString(R.string.android_permission_required_title);
            confirmLabel = getString(R.string.android_permission_device_settings);
            footerMessage = getString(R.string.android_permission_required_rationale_device_settings);
        } else {
            dialogTitle = getString(R.string.android_permission_denied_title);
            confirmLabel = getString(R.string.android_permission_allow);
            footerMessage = getString(R.string.android_permission_required_rationale_allow_option);
        }
        
        View rationaleDialogView = buildPermissionRationaleView(androidPermissions, footerMessage);
        
        // The field is true after any resume, so the two-button form with a cancel option appears
        // only if this runs before the first onResume.
        if (canShowDialogs) {
            DialogHelper.showViewDialog("permission_rationale", this, dialogTitle, rationaleDialogView, confirmLabel, onOkListener);
        } else {
            DialogHelper.showViewAlertTwoButtons("permission_rationale", this, dialogTitle, rationaleDialogView, confirmLabel, onOkListener, this.getString(R.string.android_permission_cancel), null);
        }
    }
    
    /**
     * Builds one inflated row per permission inside a vertical container. The header is shown only
     * on the first row and the footer only on the last, so a single permission gets both, and an
     * empty list returns an empty container.
     */
    private View buildPermissionRationaleView(List<AndroidPermission> androidPermissions, String footerMessage) {
        
        LinearLayout container = new LinearLayout(getApplicationContext());
        container.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        container.setOrientation(LinearLayout.VERTICAL);
        
        LayoutInflater layoutInflater = LayoutInflater.from(this);
        
        for (int i = 0; i < androidPermissions.size(); i++) {
            
            AndroidPermission androidPermission = androidPermissions.get(i);
            
            View itemView = layoutInflater.inflate(R.layout.permission_rationale_dialog_layout_item, null);
            
            iM3TextView txtPermissionTitle = itemView.findViewById(R.id.txt_permission_rationale_title);
            iM3TextView txtPermissionDescription = itemView.findViewById(R.id.txt_permission_rationale_description);
            
            txtPermissionTitle.setText(androidPermission.titleResource);
            txtPermissionDescription.setText(androidPermission.descriptionResource);
            
            if (i == 0) {
                iM3TextView txtPermissionHeader = itemView.findViewById(R.id.txt_permission_rationale_header);
                txtPermissionHeader.setVisibility(View.VISIBLE);
                txtPermissionHeader.setText(getString(R.string.android_permission_required_rationale_prefix));
            }
            if (i + 1 == androidPermissions.size()) {
                iM3TextView txtPermissionFooter = itemView.findViewById(R.id.txt_permission_rationale_footer);
                txtPermissionFooter.setVisibility(View.VISIBLE);
                txtPermissionFooter.setText(footerMessage);
            }
            
            container.addView(itemView);
        }
        
        return container;
    }
    
    /**
     * Opens this app's own details page in system settings, identified by a package URI, where
     * permissions can be changed by hand.
     */
    protected void openAppSettings() {
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", getPackageName(), null);
        intent.setData(uri);
        startActivity(intent);
    }
    
    /**
     * The alert's button starts the permission check again, so repeated denials keep returning
     * here until everything is granted. In the background it only logs.
     */
    private void showPermissionsRequiredAlert() {
        
        if (app.isEnabled()) {
            
            PosLogger.logNested(Level.WARNING, TAG, "User may have denied required permissions; Prompting user again.");
            
            DialogHelper.showTitledAlertWithListener(this, getString(R.string.android_permission_required_title), getString(R.string.android_permission_required_rationale_message), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    requestAndroidPermissions(false);
                }
            });
            
        } else {
            PosLogger.logNested(Level.SEVERE, TAG, "Required permissions must be requested, but app is not in foreground!");
        }
    }
    
    /**
     * clickable decides what confirming the exit prompt does: true finishes this activity with
     * result 309, false calls onDataRefreshed. Screens without the header view are ignored.
     */
    protected void showTrainingModeHeader(final boolean clickable) {
        TextView txtTrainingModeHeader = findViewById(R.id.txt_training_mode_header);
        if (txtTrainingModeHeader != null) {
            txtTrainingModeHeader.setVisibility(View.VISIBLE);
            txtTrainingModeHeader.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showTrainingModeExitPrompt(clickable);
                }
            });
        }
    }
    
    protected void hideTrainingModeHeader() {
        TextView txtTrainingModeHeader = findViewById(R.id.txt_training_mode_header);
        if (txtTrainingModeHeader != null) {
            txtTrainingModeHeader.setVisibility(View.GONE);
        }
    }
    
    private void showTrainingModeExitPrompt(final boolean kill) {
        DialogHelper.showTrainingModePrompt(this, getString(R.string.training_mode_exit_prompt_message_body), (DialogInterface.OnClickListener) null, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                
                if (kill) {
                    
                    trainingModeExited = true;
                    
                    // Result 309 goes to whichever activity started this one for a result.
                    setResult(309);
                    finish();
                    
                } else {
                    
                    onDataRefreshed();
                }
            }
        });
    }
    
    protected void showView(View view) {
        if (view != null) {
            view.setVisibility(View.VISIBLE);
        }
    }
    
    protected void hideView(View view) {
        if (view != null) {
            view.setVisibility(View.GONE);
        }
    }
    
    /**
     * Removes one fragment by tag in its own transaction; a null tag, or a tag with no fragment,
     * only logs.
     */
    protected void removeFragment(String fragmentTag) {
        if (fragmentTag == null) {
            PosLogger.logNested(Level.WARNING, TAG, "Fragment tag is null");
        } else {
            FragmentManager fragmentManager = getSupportFragmentManager();
            Fragment fragment = fragmentManager.findFragmentByTag(fragmentTag);
            if (fragment != null) {
                PosLogger.logNested(Level.CONFIG, TAG, "Removing fragment: " + fragment);
                fragmentManager.beginTransaction().remove(fragment).commit();
            } else {
                PosLogger.logNested(Level.FINE, TAG, "No fragment instance found for tag: " + fragmentTag);
            }
        }
    }
    
    /**
     * All matching fragments go in one transaction, so they are removed together. Unknown tags are
     * skipped and the commit still runs. Exceptions from the transaction, such as a commit after
     * the state was saved, are logged instead of thrown.
     */
    protected void removeFragments(String... fragmentTags) {
        if (fragmentTags.length == 0) {
            PosLogger.logNested(Level.WARNING, TAG, "No fragment tags specified");
        } else {
            FragmentManager fragmentManager = getSupportFragmentManager();
            try {
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                for (String fragmentTag : fragmentTags) {
                    Fragment fragment = fragmentManager.findFragmentByTag(fragmentTag);
                    if (fragment != null) {
                        PosLogger.logNested(Level.CONFIG, TAG, "Queueing fragment for removal: " + fragment);
                        fragmentTransaction.remove(fragment);
                    }
                }
                fragmentTransaction.commit();
            } catch (Exception e) {
                PosLogger.logThrowableWithTag(TAG, e);
            }
        }
    }
    
    /**
     * replace removes the fragments already in the container before adding this one under the tag;
     * a null tag logs and changes nothing.
     */
    protected void replaceFragment(int containerId, Fragment fragment, String fragmentTag) {
        if (fragmentTag == null) {
            PosLogger.logNested(Level.WARNING, TAG, "Fragment tag is null");
        } else {
            FragmentManager fragmentManager = getSupportFragmentManager();
            PosLogger.logNested(Level.CONFIG, TAG, "Replacing fragment: " + fragment);
            try {
                fragmentManager.beginTransaction().replace(containerId, fragment, fragmentTag).commit();
            } catch (Exception e) {
                PosLogger.logThrowableWithTag(TAG, e);
            }
        }
    }
    
    /**
     * add keeps the fragments already in the container, so calling it twice stacks two fragments
     * there; a null tag logs and changes nothing.
     */
    protected void addFragment(int containerId, Fragment fragment, String fragmentTag) {
        if (fragmentTag == null) {
            PosLogger.logNested(Level.WARNING, TAG, "Fragment tag is null");
        } else {
            FragmentManager fragmentManager = getSupportFragmentManager();
            PosLogger.logNested(Level.CONFIG, TAG, "Adding fragment: " + fragment);
            try {
                fragmentManager.beginTransaction().add(containerId, fragment, fragmentTag).commit();
            } catch (Exception e) {
                PosLogger.logThrowableWithTag(TAG, e);
            }
        }
    }
}
