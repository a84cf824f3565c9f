/*
 * Runs the home screen: a grid of launch buttons chosen from the user's permissions, the device
 * type, the app flavor and settings, plus a navigation bar with lock, logout and sync controls.
 * onCreate builds the grid once, and each onResume rebuilds it through refreshMerchantInfo so that
 * permission or setting changes show up. Taps on the grid and on the "More" menu dialog go to
 * onButtonSelected and onButtonClick. These open child screens, some of them through
 * startActivityForResult; onActivityResult then uses the request and result codes to lock, log
 * out, continue a sale or re-enter training. The trainingPending flag carries state between
 * onActivityResult and onResume, so training mode is only kept on after the training module has
 * asked for it.
 */
package com.selbetia.pos.ui.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.selbetia.pos.async.web.DataSyncTask;
import com.selbetia.pos.audits.constants.enums.AuditEvent;
import com.selbetia.pos.audits.logging.AuditLogger;
import com.selbetia.pos.constants.enums.DataSyncResult;
import com.selbetia.pos.constants.enums.LaunchButton;
import com.selbetia.pos.constants.enums.MenuButton;
import com.selbetia.pos.library.utils.HttpClientUtils;
import com.selbetia.pos.library.utils.PosLogger;
import com.selbetia.pos.library.webservices.enums.DeviceType;
import com.selbetia.pos.library.webservices.enums.ExceptionCode;
import com.selbetia.pos.library.webservices.enums.GatewayGiftCardCapabilities;
import com.selbetia.pos.library.webservices.enums.NoteType;
import com.selbetia.pos.library.webservices.enums.NotificationType;
import com.selbetia.pos.library.webservices.enums.Permission;
import com.selbetia.pos.library.webservices.transferobjects.CustomFieldDto;
import com.selbetia.pos.library.webservices.transferobjects.RoleResponseDto;
import com.selbetia.pos.receipt.AppEventBroadcasts;
import com.selbetia.pos.receipt.AppSettings;
import com.selbetia.pos.receipt.AnalyticsTracker;
import com.selbetia.pos.receipt.AuthSettings;
import com.selbetia.pos.receipt.BatchManager;
import com.selbetia.pos.receipt.CustomFieldBuilder;
import com.selbetia.pos.receipt.DeviceHelper;
import com.selbetia.pos.receipt.DialogHelper;
import com.selbetia.pos.receipt.FlavorUtils;
import com.selbetia.pos.receipt.LoyaltyUtils;
import com.selbetia.pos.receipt.TimeClockHelper;
import com.selbetia.pos.receipt.UserHelper;
import com.selbetia.pos.devices.PaymentTerminalHelper;
import com.selbetia.pos.ui.adapters.LaunchButtonAdapter;
import com.selbetia.pos.ui.dialog.CartListener;
import com.selbetia.pos.ui.views.MainNavigation;
import com.tmobile.pospro.R;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.logging.Level;

/**
 * Serves as the selection listener for the launch-button grid adapter, which calls
 * onButtonSelected, and for the CartListener menu dialog, which calls onButtonClick and
 * onButtonLongClick.
 */
public class LaunchActivity extends BaseSessionActivity implements LaunchButtonAdapter.ButtonSelectionListener, CartListener.MenuButtonListener {

    /**
     * Used as the log tag and as the owner tag passed to BatchManager.openBatch.
     */
    public static final String TAG = LaunchActivity.class.getName();

    /**
     * Both are set in updateClockViews on each resume and read by updateClock, so updateClock
     * depends on updateClockViews having run first.
     */
    private TextView currentTimeView;
    private SimpleDateFormat timeFormat;

    /**
     * Only assigned when setupSlidePanel runs, which happens only in hardware-setup mode.
     */
    private LinearLayout secondaryContent;

    /**
     * Created in onCreate; refreshMerchantInfo and updateNavigation check it for null because they
     * can run before it is assigned.
     */
    private LaunchButtonAdapter launchAdapter;
    private RecyclerView buttonGrid;

    /**
     * Set when the training module returns RESULT_OK (request 242). onResume runs after
     * onActivityResult, so this flag stops onResume from switching training mode back off right
     * after the user chose to enter it.
     */
    private boolean trainingPending;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.launch_activity);
        // Must come after setContentView, because it looks up the navigation views in the inflated
        // layout.
        setupMainNavigation();

        buttonGrid = (RecyclerView) findViewById(R.id.grid_launch_buttons);

        // The first button list is built here; refreshMerchantInfo in onResume replaces it and
        // also picks the grid's column count.
        launchAdapter = new LaunchButtonAdapter(this, buildLaunchButtons());

        buttonGrid.setAdapter(launchAdapter);

        //have return flow
        String launchFlow = getIntent().getStringExtra("time_clock_login_flow_destination_tag");
        // The extra names the time clock screen to return to. It is removed before use so the
        // one-shot flow is consumed from this intent. TimeClockPromptActivity.TAG opens the prompt
        // for request 222, TimeClockMainActivity.TAG opens the main time clock with auto-start set
        // to true, and any other value is ignored.
        if (!TextUtils.isEmpty(launchFlow)) {
            getIntent().removeExtra("time_clock_login_flow_destination_tag");

            if (launchFlow.equals(TimeClockPromptActivity.TAG)) {
                openTimeClockPrompt();
            } else if (launchFlow.equals(TimeClockMainActivity.TAG)) {
                startTimeClockMain(true);
            }
        }

        //make collapsible menu for hardware_setup only
        if (AppSettings.isHardwareSetupRequired()) {
            setupSlidePanel();
        }

        AnalyticsTracker.sendScreenView("Home Screen");
    }

    @Override
    protected boolean isSignatureActivityLocked() {
        // Only delegates to the base class and adds no behaviour of its own.
        return super.isSignatureActivityLocked();
    }

    /**
     * Wires the collapsible secondary panel used in hardware-setup mode, where a slider icon
     * toggles the panel and a dimmed background together.
     */
    private void setupSlidePanel() {
        // Setup slidepanel
        final View background = findViewById(R.id.background);
        final ImageView sliderController = (ImageView) findViewById(R.id.slider_controller);
        secondaryContent = (LinearLayout) findViewById(R.id.secondary_content);

        sliderController.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // When the panel is open, the slider closes it, hides the background and resets
                // the arrow to 0 degrees. When it is closed, the slider shows both, dims the
                // background to 40% opacity and turns the arrow 180 degrees.
                if (secondaryContent.getVisibility() == View.VISIBLE) {
                    secondaryContent.setVisibility(View.GONE);
                    background.setVisibility(View.GONE);
                    sliderController.setRotation(0);
                } else {
                    secondaryContent.setVisibility(View.VISIBLE);
                    background.setVisibility(View.VISIBLE);
                    background.setAlpha(0.4f);
                    sliderController.setRotation(180);
                }
            }
        });

        // An empty click listener still makes the background clickable, so while the panel is
        // open, taps on the dimmed area are consumed instead of reaching the buttons beneath.
        background.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                //do nothing
            }
        });
    }

    /**
     * Sets the listeners on the shared mainNavigation field. Hardware-setup mode gets only the
     * lock layout and its lock button; the normal mode gets logout, extended lock and sync.
     * refreshMerchantInfo later switches the visible layout on each resume.
     */
    private void setupMainNavigation() {

        this.mainNavigation = (MainNavigation) findViewById(R.id.main_navigation);
        mainNavigation.initialize();

        //lock views require unique layout
        if (AppSettings.isHardwareSetupRequired()) {
            mainNavigation.showLockLayout();

            //only enable lock button when launch screen is in lock mode, aka AppSettings.isHardwareSetupRequired
            mainNavigation.getLockButton().setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    lockScreen();
                }
            });

        } else {
            mainNavigation.getLogOutButton().setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    confirmLogout();
                }
            });

            mainNavigation.getLockExtendedButton().setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    lockScreen();
                }
            });

            // The extended menu stays visible only for the book-fair flavor.
            if (!FlavorUtils.isBookFairFlavor()) {
                mainNavigation.hideExtendedMenu();
            }

            mainNavigation.getSyncButton().setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    startSync();
                }
            });

            //audit logging
            if (!FlavorUtils.isBookFairFlavor()) {
                // A long press starts the full sync; for the book-fair flavor no long-press
                // listener is set, so a long press does nothing special.
                mainNavigation.getSyncButton().setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        startFullSync();
                        return true;
                    }
                });
            }
        }
    }

    /**
     * Shows the progress dialog and runs DataSyncTask with its flag set to true. The result comes
     * back through handleSyncResult, which also dismisses the dialog.
     */
    private void startFullSync() {
        DialogHelper.showProgress(LaunchActivity.this);
        new DataSyncTask(LaunchActivity.this, true) {
            @Override
            protected void onPostExecute(DataSyncResult result) {
                super.onPostExecute(result);

                ((LaunchActivity) getActivity()).handleSyncResult(result);
            }
        }.execute(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
    }

    private void lockScreen() {
        AnalyticsTracker.sendEvent("Home Screen", "Lock Screen");
        // The class name is passed with the broadcast so the receiver knows which screen asked for
        // the lock.
        AppEventBroadcasts.lockScreen(getClass().getName());
    }

    /**
     * Same as startFullSync, but DataSyncTask gets false. The nav sync button and the SyncNow menu
     * item call it.
     */
    private void startSync() {
        DialogHelper.showProgress(this);
        new DataSyncTask(this, false) {
            @Override
            protected void onPostExecute(DataSyncResult result) {
                super.onPostExecute(result);

                ((LaunchActivity) getActivity()).handleSyncResult(result);
            }
        }.execute(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
    }

    /**
     * Dismisses the progress dialog shown by either sync method, then acts on the outcome. A null
     * result matches none of the named cases and falls into the final generic error alert.
     */
    private void handleSyncResult(DataSyncResult syncResult) {
        DialogHelper.dismissProgress2(this);

        if (syncResult == DataSyncResult.Complete) {
            // After a complete sync, the header and the launch buttons are refreshed, because
            // permissions or settings may have changed. The new setup is then sent to the payment
            // terminal.
            refreshMerchantInfo();
            pushAccessoryImages();

            PaymentTerminalHelper.sendSetup(this, true);
        } else if (syncResult == DataSyncResult.NotNeeded) {
            DeviceHelper.showToast(getString(R.string.dialog_sync_unnecessary_message), Toast.LENGTH_SHORT);
        } else if (syncResult == DataSyncResult.InvalidAuthToken) {
            AuditLogger.logDebug(TAG, AuditEvent.Generic, "ExceptionCode " + ExceptionCode.AuthenticationTokenFailed + " received, forcing logout");
            // The stored token is cleared before the logout broadcast, so the next login cannot
            // reuse the rejected token.
            AuthSettings.clearAuthToken();
            AppEventBroadcasts.logoutWithMessage(getString(R.string.dialog_sessionexpired_message));
        } else if (syncResult == DataSyncResult.InvalidRegister) {
            AppEventBroadcasts.requestLogout(getString(R.string.dialog_registerunassigned_title), getString(R.string.dialog_registerunassigned_message), true);
        } else {
            DialogHelper.showTitledAlert(this, getString(R.string.error), getString(R.string.dialog_error_serversettings_message));
        }
    }

    /**
     * Builds the grid buttons in display order. For example, a user with order access on an
     * AndroidTerminal device in hardware-setup mode gets SaleTerminal, then History. Without
     * hardware setup, the same user gets one Orders button. Training and More are always appended
     * last, whatever the permissions.
     */
    private List<LaunchButton> buildLaunchButtons() {
        List<LaunchButton> buttons = new ArrayList<>();

        if (UserHelper.hasPermission(Permission.AccountAccessOrders)) {
            if (AppSettings.isHardwareSetupRequired()) {
                DeviceType deviceType = AppSettings.getDeviceType();
                if (deviceType == DeviceType.AndroidPayAtTable) {
                    buttons.add(LaunchButton.OrdersPayAtTable);
                } else if (deviceType == DeviceType.AndroidTerminal) {
                    buttons.add(LaunchButton.SaleTerminal);
                } else if (deviceType == DeviceType.AndroidLite) {
                    buttons.add(LaunchButton.Sale);
                } else {
                    buttons.add(LaunchButton.Sale);
                    buttons.add(LaunchButton.OrdersRegisterPortrait);
                }
                buttons.add(LaunchButton.History);
            } else {
                buttons.add(LaunchButton.Orders);
            }
        }

        if (UserHelper.hasPermission(Permission.AccountAccessManagementAndBatchReports)) {
            buttons.add(LaunchButton.Management);
        }

        // The time clock button needs all of these: an AndroidPro device, the time clock enabled,
        // a device that is not lite, pay-at-table or terminal, the time clock permission, and at
        // least one role for the current user. A null or empty role list hides the button.
        if (AppSettings.getDeviceType() == DeviceType.AndroidPro
                && AppSettings.isTimeClockEnabled()
                && !AppSettings.isLiteOrPayAtTableOrTerminal()
                && UserHelper.hasPermission(Permission.AccountAccessTimeClock)) {
            List<RoleResponseDto> allUserRoles = TimeClockHelper.getUserRoles(UserHelper.getUserId());

            if (allUserRoles != null && allUserRoles.size() > 0) {
                buttons.add(LaunchButton.TimeClock);
            }
        }

        if (FlavorUtils.canViewAnalytics()) {
            buttons.add(LaunchButton.Reporting);
        }

        // Lite, pay-at-table and terminal devices get no loyalty button at all. Otherwise, at most
        // one of the two loyalty buttons is added.
        if (!AppSettings.isLiteOrPayAtTableOrTerminal()) {
            //External loyalty takes priority over internal loyalty
            if (LoyaltyUtils.isSpotOn()) {
                buttons.add(LaunchButton.ExternalLoyalty);
            } else if (UserHelper.hasPermission(Permission.AccessPortal)
                    && UserHelper.hasPermission(Permission.AccountAccessLoyaltyPortal)) {
                buttons.add(LaunchButton.Loyalty);
            }
        }

        if (FlavorUtils.canAccessPortal()) {
            buttons.add(LaunchButton.Admin);
        }

        if (FlavorUtils.isBookFairFlavor()) {
            buttons.add(LaunchButton.FairInfo);
        }

        // Passing the negated terminal flag here, and the plain flag in buildMenuButtons, puts
        // gift cards in exactly one place when they are enabled: in the grid on non-terminal
        // devices and in the More menu on terminal devices.
        if (isGiftCardVisible(!AppSettings.isTerminalDevice())) {
            buttons.add(LaunchButton.GiftCards);
        }

        if (FlavorUtils.canManageInventory()) {
            buttons.add(LaunchButton.Items);
        }

        buttons.add(LaunchButton.Training);
        buttons.add(LaunchButton.More);

        // Relies on the list's toString to log the button names in order.
        PosLogger.logConfigWithTag(TAG, "Launch buttons added - " + buttons);
        return buttons;
    }

    /**
     * Builds the More dialog's items. It runs on each More tap, so permission changes show the
     * next time the menu opens.
     */
    private List<MenuButton> buildMenuButtons() {
        List<MenuButton> buttons = new ArrayList<>();

        if (isGiftCardVisible(AppSettings.isTerminalDevice())) {
            buttons.add(MenuButton.GiftCards);
        }

        buttons.add(MenuButton.Help);

        if (!FlavorUtils.isBookFairFlavor()) {
            buttons.add(MenuButton.Support);
        }

        if (UserHelper.hasPermission(Permission.RegisterSettings)) {
            buttons.add(MenuButton.RegisterSettings);
        }

        buttons.add(MenuButton.Profile);

        // In hardware-setup mode the nav bar has no sync or logout controls, so SyncNow and, with
        // permission, LogOut are offered here instead.
        if (AppSettings.isHardwareSetupRequired()) {
            buttons.add(MenuButton.SyncNow);

            buttons.add(MenuButton.Legal);

            if (UserHelper.hasPermission(Permission.AccountLogout)) {
                buttons.add(MenuButton.LogOut);
            }
        } else {
            buttons.add(MenuButton.Legal);
        }

        PosLogger.logConfigWithTag(TAG, "Menu buttons added - " + buttons);
        return buttons;
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Training mode is cleared on every return to this screen unless the training module has
        // just asked to enter it.
        if (!trainingPending) {
            AuthSettings.setTrainingMode(false);
        }

        // The flavor is refreshed before the header is redrawn, because refreshMerchantInfo reads
        // the flavor label and flavor-based permissions.
        FlavorUtils.refreshFlavor();
        updateClockViews();
        refreshMerchantInfo();
    }

    /**
     * Rebinds the clock and version views and recreates the formatter on each resume, so a change
     * to the configured time zone takes effect on the next return to this screen.
     */
    private void updateClockViews() {
        currentTimeView = (TextView) findViewById(R.id.current_time);
        TextView appVersionText = (TextView) findViewById(R.id.app_version_number);

        // The pattern gives a 12-hour time with an AM/PM marker and a short zone name. For
        // example, 15:05 shows as "3:05 PM" followed by the zone abbreviation. Locale.US keeps the
        // marker in English on any device locale.
        timeFormat = new SimpleDateFormat("h:mm a zzz", Locale.US);
        timeFormat.setTimeZone(AppSettings.getTimeZone());
        updateClock();

        appVersionText.setText("6.23.9 (400)");

        updateNetworkState();
    }

    /**
     * The online and offline states use one color for both the icon tint and the label, so the two
     * always match.
     */
    private void updateNetworkState() {
        TextView networkStateText = (TextView) findViewById(R.id.network_state);
        ImageView networkStateIcon = (ImageView) findViewById(R.id.img_network_state);

        if (AuthSettings.isConnected()) {
            networkStateIcon.setImageResource(R.drawable.ic_online);
            networkStateIcon.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.color_online_icon));

            networkStateText.setText(getString(R.string.launch_network_online));
            networkStateText.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.color_online_icon));
        } else {
            networkStateIcon.setImageResource(R.drawable.ic_offline);
            networkStateIcon.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.color_offline_icon));

            networkStateText.setText(getString(R.string.launch_network_offline));
            networkStateText.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.color_offline_icon));
        }
    }

    @Override
    protected void onConnectionStatusChanged() {
        updateNetworkState();
    }

    @Override
    protected void onDataRefreshed() {
        trainingPending = false;
        AuthSettings.setTrainingMode(false);
        hideTrainingModeHeader();

        openTraining();
    }

    @Override
    protected void runSyncChecks() {
        // The base checks run first, then the clock text is refreshed. This relies on
        // updateClockViews having set the formatter and view in onResume.
        super.runSyncChecks();

        updateClock();
    }

    private void updateClock() {
        currentTimeView.setText(timeFormat.format(new Date()));
    }

    /**
     * Fills the header texts, picks which navigation layout to show, and rebuilds the launch grid.
     * It runs on resume and after a complete sync.
     */
    private void refreshMerchantInfo() {
        ((TextView) findViewById(R.id.merchant_name)).setText(UserHelper.getCurrentUserDisplayName(false));
        ((TextView) findViewById(R.id.store_name)).setText(AppSettings.getLocationName());

        TextView storeIdLabelText = (TextView) findViewById(R.id.store_id);
        String flavorLabel = FlavorUtils.getFlavorLabel();

        // An empty or null flavor label shows the common placeholder string instead of a blank
        // field.
        storeIdLabelText.setText(TextUtils.isEmpty(flavorLabel)
                ? getString(R.string.common_empty_placeholder)
                : flavorLabel);

        ((TextView) findViewById(R.id.register_name)).setText(AppSettings.getRegisterName());

        // Outside hardware-setup mode, the screen-lock setting picks the locked or unlocked menu,
        // and the logout permission shows or hides logout. In hardware-setup mode, the same
        // setting picks the lock layout or the sign-in layout.
        if (!AppSettings.isHardwareSetupRequired()) {
            if (AppSettings.isAllowScreenLockPin()) {
                mainNavigation.showLockedMenu();
            } else {
                mainNavigation.showUnlockedMenu();
            }

            if (UserHelper.hasPermission(Permission.AccountLogout)) {
                mainNavigation.showLogOutButton();
            } else {
                mainNavigation.hideLogOutButton();
            }
        } else {
            if (AppSettings.isAllowScreenLockPin()) {
                mainNavigation.showLockLayout();
            } else {
                mainNavigation.showSignInLayout();
            }
        }

        if (launchAdapter != null) {
            // Reset Launch Buttons in case a permission has changed
            launchAdapter.replaceButtons(buildLaunchButtons());

            // A new layout manager is set each time, so the column count follows the rebuilt list.
            // Five or more buttons use the full column count from resources; one to four use the
            // reduced count.
            if (launchAdapter.getLaunchButtons().size() > 4) {
                buttonGrid.setLayoutManager(new GridLayoutManager(this, getResources().getInteger(R.integer.launch_button_grid_column_width_full)));
            } else {
                buttonGrid.setLayoutManager(new GridLayoutManager(this, getResources().getInteger(R.integer.launch_button_grid_column_width_reduced)));
            }
        }
    }

    @Override
    protected void updateNavigation() {
        super.updateNavigation();

        // The amber and scarlet highlights follow the order-ahead and quarantine alert flags each
        // time the base class updates navigation.
        if (launchAdapter != null) {
            launchAdapter.setAmberHighlight(AuthSettings.hasOrderAheadAlert());
            launchAdapter.setScarletHighlight(AuthSettings.hasQuarantineAlert());
        }
    }

    //region ACTIVITY RESULTS
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request codes are matched against those used by the start methods below; unknown codes
        // are only logged. Result codes 306, 309 and the one-time-password results are compared as
        // raw numbers.
        switch (requestCode) {
            // Time clock prompt (opened by openTimeClockPrompt). Result 306 or 0, which is
            // Activity.RESULT_CANCELED, both lead to returnToHome; any other result stays on this
            // screen.
            case 222:
                if (resultCode == 306) {
                    returnToHome();
                } else if (resultCode == 0) {
                    returnToHome();
                }
                break;

            // Main time clock (started by startTimeClockMain). Only result 306 leads to
            // returnToHome.
            case 223:
                if (resultCode == 306) {
                    returnToHome();
                }
                break;

            // On RESULT_OK the returned intent must be non-null and carry the chosen LaunchButton
            // under "register_main_mode". SaleTerminal goes through the sale flow, like
            // openOrders; any other value opens the register in that mode.
            case 216:
                if (resultCode == RESULT_OK) {
                    LaunchButton buttonType = (LaunchButton) data.getSerializableExtra("register_main_mode");

                    if (buttonType == LaunchButton.SaleTerminal) {
                        startSaleFlow();
                    } else {
                        openRegisterMain(buttonType);
                    }
                } else {
                    PosLogger.logConfigWithTag(TAG, "OnActivityResult: OPEN_BATCH resultCode != OK");
                }
                break;

            // These are the training-mode requests from openCheckout (214), openRegisterMain (243)
            // and openTransactionInfo (249). Result 309 ends the training session and reopens the
            // training entry screen.
            case 214:
            case 243:
            case 249:
                if (resultCode == 309) {
                    trainingPending = false;
                    AuthSettings.setTrainingMode(false);
                    hideTrainingModeHeader();
                    openTraining();
                }
                break;

            // The training module returned OK. trainingPending keeps onResume from clearing
            // training mode, and the header is shown.
            case 242:
                if (resultCode == RESULT_OK) {
                    trainingPending = true;
                    showTrainingModeHeader(false);
                }
                break;

            // end of fair only
            case 5000:
                if (resultCode == RESULT_OK) {
                    openAdmin(true);
                }
                break;

            case 5001:
                if (resultCode == RESULT_OK) {
                    openSettings();
                }
                break;

            //region DEFAULT
            default:
                PosLogger.logConfigWithTag(TAG, "Default - onActivityResult");
                break;
            //endregion
        }
    }

    /**
     * Opens the transaction information screen only when transaction fields are enabled and the
     * field list is not null. An empty but non-null list still goes there; otherwise checkout
     * opens directly.
     */
    private void startSaleFlow() {
        boolean captureCustomFields =  AppSettings.isTransactionFieldsEnabled();
        List<CustomFieldDto> customFields = CustomFieldBuilder.getCustomFields();

        if (captureCustomFields && customFields != null) {
            openTransactionInfo();
        } else {
            openCheckout();
        }
    }

    /**********************
     *
     * TRANSACTION BUTTON ACTIONS
     *
     **********************/
    private void showTrainingPrompt() {
        // Used for book-fair training. OK turns training mode on before opening the register in
        // Orders mode, so openRegisterMain starts it for result 243. Cancel has no listener and
        // only closes the dialog.
        DialogHelper.showTwoButtonAlert(this,
                getString(R.string.training_mode_prompt_header),
                getString(R.string.training_mode_entry_prompt_message_body),
                getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        AuthSettings.setTrainingMode(true);
                        openRegisterMain(LaunchButton.Orders);
                    }
                }, getResources().getString(R.string.cancel), null);
    }

    /**
     * In training mode the register is opened for result 243, so a training exit (result 309) can
     * return here. Outside training it is a plain start with no result.
     */
    private void openRegisterMain(LaunchButton buttonType) {
        Intent intent = new Intent(this, RegisterMainActivity.class);
        intent.putExtra("register_main_mode", buttonType);

        if (AuthSettings.isTrainingMode()) {
            startActivityForResult(intent, 243);
        } else {
            startActivity(intent);
        }
    }

    /**
     * Uses the same training rule as openRegisterMain, with request 214.
     */
    private void openCheckout() {
        Intent intent = new Intent(this, CheckoutMainActivity.class);

        if (AuthSettings.isTrainingMode()) {
            startActivityForResult(intent, 214);
        } else {
            startActivity(intent);
        }

    }

    /**
     * Uses the same training rule as openRegisterMain, with request 249.
     */
    private void openTransactionInfo() {
        Intent intent = new Intent(this, TransactionInformationActivity.class);

        if (AuthSettings.isTrainingMode()) {
            startActivityForResult(intent, 249);
        } else {
            startActivity(intent);
        }
    }

    /******************
     *
     * CHILD ACTIVITY ACTIONS
     *
     ******************/
    private void returnToHome() {
        // When returning to home, the screen is locked if a screen lock PIN is allowed.
        // Otherwise the user is logged out.
        if (AppSettings.isAllowScreenLockPin()) {
            // Should lock screen when returning to home from any child activity
            AppEventBroadcasts.lockScreen(getClass().getName());
        } else {
            // With no screen-lock PIN allowed, returning home ends the session.
            AppEventBroadcasts.logout();
        }
    }

    private void openTimeClockPrompt() {
        PosLogger.logNested(Level.INFO, TAG, "Starting: TimeClockPromptActivity");
        startActivityForResult(new Intent(this, TimeClockPromptActivity.class),
                222);
    }

    private void openTimeClock() {
        startTimeClockMain(false);
    }

    /**
     * The auto-start extra is always set, so TimeClockMainActivity receives an explicit value.
     * Only the launch-flow path in onCreate passes true; the TimeClock button passes false. The
     * activity is started for request 223.
     */
    private void startTimeClockMain(boolean autoStartMainModuleActivity) {
        //start TimeClockMainActivity
        PosLogger.logNested(Level.INFO, LaunchActivity.TAG, "Starting: TimeClockMainActivity");

        Intent intent = new Intent(this, TimeClockMainActivity.class);

        if (autoStartMainModuleActivity) {
            intent.putExtra("time_clock_auto_start_main_module", true);
        } else {
            intent.putExtra("time_clock_auto_start_main_module", false);
        }

        startActivityForResult(intent, 223);
    }

    // end of fair only
    private void openAdmin(boolean bfcAlertPresent) {
        // Handles three cases. If the fair has not ended, the admin intent opens. If the fair has
        // ended and a batch is still open, the closeout confirmation is shown and nothing is
        // started here. If the fair has ended and no batch is open, the end-of-fair intent opens.
        Intent intent;
        if (!FlavorUtils.isEndOfFair()) {
            intent = FlavorUtils.getAdminIntent(this);
        } else if (BatchManager.getOpenBatch() != null) {
            confirmFairCloseout(bfcAlertPresent);
            return;
        } else {
            intent = FlavorUtils.getEndOfFairIntent(this);
        }
        startActivity(intent);
    }

    // end of fair only
    private void confirmFairCloseout(final boolean bfcWarning) {
        DialogHelper.showTwoButtonAlert(
                this,
                getString(R.string.end_of_fair_tx_upload_confirm_fair_closeout_title),
                getString(R.string.end_of_fair_tx_upload_confirm_fair_closeout_message),
                getString(R.string.ok),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // The current batch number is used as the batch id for the notification
                        // and note updates below.
                        long batchId = BatchManager.getCurrentBatchNumber();
                        int userId = UserHelper.getUserId();
                        // With a warning the batch is marked Warning and gets a note; otherwise it
                        // is marked Ok and its notes removed. Both paths then open the closeout
                        // screen.
                        if (bfcWarning) {
                            BatchManager.updateNotificationType(batchId, NotificationType.Warning, userId);
                            BatchManager.addNote(batchId, NoteType.Notification, "Batch closed by BFC", null, userId);
                        } else {
                            BatchManager.updateNotificationType(batchId, NotificationType.Ok, userId);
                            BatchManager.deleteBatchNotes(batchId, userId);
                        }
                        startActivity(FlavorUtils.getFairCloseoutIntent(LaunchActivity.this));
                    }
                },
                getString(R.string.cancel),
                null);
    }

    private void openSettings() {
        Intent intent = new Intent(this, SettingsActivity.class);
        startActivity(intent);
    }

    /**
     * The password screen is told it was opened for a result. The caller's request code (5000 or
     * 5001) decides in onActivityResult what opens after a successful entry.
     */
    private void requestOneTimePassword(int requestCode) {
        Intent intent = FlavorUtils.getOneTimePasswordIntent(this);
        intent.putExtra("one_time_password_is_for_result", true);
        startActivityForResult(intent, requestCode);
    }
    //endregion

    //region ADAPTER ACTIONS
    @Override
    public void onButtonSelected(LaunchButton button) {
        PosLogger.logConfigWithTag(TAG, "onLaunchButtonClick() called with: button = [" + button + "]");
        // Most buttons are blocked while training mode is on and show the training-disabled
        // message instead. The order buttons (Orders, OrdersPayAtTable, Sale, SaleTerminal,
        // History, OrdersRegisterPortrait) stay usable in training.
        switch (button) {
            case Admin:
                if (AuthSettings.isTrainingMode()) {
                    showTrainingModeDisabled();
                    break;
                }
                // Book-fair admin needs a network connection. A logged-in flavor opens admin
                // directly without the warning flag. A ready but logged-out flavor asks for a
                // one-time password (request 5000). Anything else shows a configuration error
                // toast.
                if (FlavorUtils.isBookFairFlavor()) { // pos vs admin
                    if (HttpClientUtils.isNetworkAvailable(this, false)) {
                        if (FlavorUtils.isFlavorLoggedIn()) { // show admin
                            openAdmin(false);
                        } else if (FlavorUtils.isFlavorReady()) { // ask for pass
                            requestOneTimePassword(5000);
                        } else {
                            DeviceHelper.showToast("Configuration Error", Toast.LENGTH_LONG);
                        }
                    } else {
                        DialogHelper.showTitledAlertWithButton(this,
                                getString(R.string.end_of_fair_tx_upload_device_offline_title),
                                getString(R.string.end_of_fair_tx_upload_device_offline_message),
                                getString(R.string.ok),
                                null);
                    }
                } else {
                    AnalyticsTracker.sendEvent("Home Screen", "Admin");
                    openWebView(getResources().getString(R.string.launch_screen_admin_url), false, true, true, true);
                }
                break;

            case FairInfo:
                if (AuthSettings.isTrainingMode()) {
                    showTrainingModeDisabled();
                    break;
                }
                startActivity(FlavorUtils.getFairInfoIntent(this));
                break;

            case GiftCards:
                if (AuthSettings.isTrainingMode()) {
                    showTrainingModeDisabled();
                    break;
                }

                openGiftCards();
                break;

            case Items:
                if (AuthSettings.isTrainingMode()) {
                    showTrainingModeDisabled();
                    break;
                }

                AnalyticsTracker.sendEvent("Home Screen", "Items");
                openWebView(getResources().getString(R.string.launch_screen_items_url), false, true, true, true);
                break;

            case Loyalty:
                if (AuthSettings.isTrainingMode()) {
                    showTrainingModeDisabled();
                    break;
                }

                AnalyticsTracker.sendEvent("Home Screen", "Loyalty");
                openWebView(getString(R.string.launch_screen_loyalty_url), false, true, true, true);
                break;

            case ExternalLoyalty:
                if (AuthSettings.isTrainingMode()) {
                    showTrainingModeDisabled();
                    break;
                }

                openWebView(LoyaltyUtils.getLoginUrl(), false, false, false, true);
                break;

            case Management:
                if (AuthSettings.isTrainingMode()) {
                    showTrainingModeDisabled();
                    break;
                }

                // Management needs an open batch, where a number of -1 or less means none. Without
                // one, the register-closed dialog is shown instead.
                if (BatchManager.getCurrentBatchNumber() > -1) {
                    AnalyticsTracker.sendEvent("Home Screen", "Management");

                    startActivity(new Intent(this, ManagementMainActivity.class));
                } else {
                    BatchManager.showRegisterClosedDialog(this);
                }

                break;

            case Orders:
                // A logged-in book-fair flavor outside training gets an error instead of the
                // orders screen. In training mode the Orders button still opens.
                if (FlavorUtils.isBookFairFlavor() && FlavorUtils.isFlavorLoggedIn() && !AuthSettings.isTrainingMode()) {
                    DeviceHelper.showToast("Configuration Error", Toast.LENGTH_LONG);
                    PosLogger.logConfigWithTag(TAG, "Configuration Error: Brightleaf admin user cannot view orders");
                    break;
                }
                openOrders(LaunchButton.Orders);
                break;
            case OrdersPayAtTable:
                openOrders(LaunchButton.OrdersPayAtTable);
                break;
            case Sale:
                openOrders(LaunchButton.Sale);
                break;
            case SaleTerminal:
                openOrders(LaunchButton.SaleTerminal);
                break;
            case History:
                openOrders(LaunchButton.History);
                break;
            case OrdersRegisterPortrait:
                openOrders(LaunchButton.OrdersRegisterPortrait);
                break;
            case Reporting:
                if (AuthSettings.isTrainingMode()) {
                    showTrainingModeDisabled();
                    break;
                }

                AnalyticsTracker.sendEvent("Home Screen", "Reporting");

                if (FlavorUtils.isBookFairFlavor()) {
                    startActivity(FlavorUtils.getReportingIntent(this));
                } else {
                    openWebView(getResources().getString(R.string.launch_screen_reporting_url), false, true, true, true);
                }
                break;
            case TimeClock:
                if (AuthSettings.isTrainingMode()) {
                    showTrainingModeDisabled();
                    break;
                }

                AnalyticsTracker.sendEvent("Home Screen", "Timeclock");

                openTimeClock();
                break;

            case Training:
                if (AuthSettings.isTrainingMode()) {
                    showTrainingModeDisabled();
                    break;
                }

                openTraining();
                break;

            case More:
                if (AuthSettings.isTrainingMode()) {
                    showTrainingModeDisabled();
                    break;
                }

                // A new dialog is created on each tap with a freshly built menu list. The user can
                // dismiss it.
                CartListener menuDialog = CartListener.newInstance();
                menuDialog.setCancelable(true);
                menuDialog.setMenuButtons(buildMenuButtons());
                menuDialog.show(getSupportFragmentManager(), CartListener.TAG);
                break;
        }
    }

    /**
     * Opens gift card management only when the terminal processes gift cards or the gateway
     * supports at least one of balance inquiry, deactivate or replace. Otherwise a toast says no
     * gateway actions are supported.
     */
    private void openGiftCards() {
        if (AppSettings.isTerminalGiftCardProcessing()
                || AppSettings.hasGiftCardCapability(GatewayGiftCardCapabilities.BalanceInquiry)
                || AppSettings.hasGiftCardCapability(GatewayGiftCardCapabilities.Deactivate)
                || AppSettings.hasGiftCardCapability(GatewayGiftCardCapabilities.Replace)) {
            AnalyticsTracker.sendEvent("Home Screen", "Gift Cards");
            startActivity(new Intent(this, GiftCardManagementActivity.class));
        } else {
            DeviceHelper.showToast(getString(R.string.gift_card_management_no_gateway_actions_supported), Toast.LENGTH_LONG);
        }
    }

    /**
     * The book-fair flavor enters training through the in-app prompt. Other flavors open the
     * training module for request 242, whose OK result sets trainingPending.
     */
    private void openTraining() {
        if (FlavorUtils.isBookFairFlavor()) {
            showTrainingPrompt();
        } else {
            Intent intent = new Intent(this, TrainingModuleMainActivity.class);
            startActivityForResult(intent, 242);
        }
    }

    /**
     * With an open batch (number above -1), SaleTerminal goes to the sale flow and the other
     * buttons open the register in their mode. Without one, hardware-setup devices open a batch
     * with a zero amount and call this method again. That call expects openBatch to have made the
     * batch number non-negative. Other devices show the open-batch screen, which reports back
     * through request 216.
     */
    private void openOrders(LaunchButton button) {
        if (BatchManager.getCurrentBatchNumber() > -1) {
            AnalyticsTracker.sendEvent("Home Screen", "Orders");

            if (button == LaunchButton.SaleTerminal) {
                startSaleFlow();
            } else {
                openRegisterMain(button);
            }
        } else if (AppSettings.isHardwareSetupRequired()) {
            BatchManager.openBatch(TAG, UserHelper.getUserId(), BigDecimal.ZERO, true);
            AnalyticsTracker.sendEvent("Home Screen", "Start New Batch");

            openOrders(button);
        } else {
            BatchManager.openOpenBatchScreen(this, button);
        }
    }

    @Override
    public void onButtonClick(MenuButton button) {
        PosLogger.logConfigWithTag(TAG, "onBottomMenuItemClicked() called with: button = [" + button + "]");
        // Menu items are not blocked by training mode, unlike the grid buttons.
        switch (button) {
            case GiftCards:
                openGiftCards();
                break;

            case Help:
                AnalyticsTracker.sendEvent("Home Screen", "Help");
                openSupportPage(false);
                break;

            case Support:
                AnalyticsTracker.sendEvent("Home Screen", "Support");
                openSupportPage(true);
                break;

            case SyncNow:
                startSync();
                break;

            case Profile:
                startActivity(new Intent(this, UserProfileMainActivity.class));
                break;

            case RegisterSettings:
                AnalyticsTracker.sendEvent("Home Screen", "Register Settings");
                // For the book-fair flavor, settings need either a logged-in flavor or a one-time
                // password (request 5001). If the flavor is neither logged in nor ready, the tap
                // only logs the analytics event.
                if (FlavorUtils.isBookFairFlavor()) {
                    if (FlavorUtils.isFlavorLoggedIn()) {
                        openSettings();
                    } else if (FlavorUtils.isFlavorReady()) {
                        requestOneTimePassword(5001);
                    }
                } else {
                    openSettings();
                }
                break;

            case Legal:
                openWebView(getString(R.string.terms_of_use_url), true, true, false, false);
                break;

            case LogOut:
                confirmLogout();
                break;
        }
    }

    @Override
    public void onButtonLongClick(MenuButton button) {
        // This mirrors the nav sync button's long press: a full sync, except for the book-fair
        // flavor, where the long press does nothing.
        switch (button) {
            case SyncNow:
                //audit logging
                if (!FlavorUtils.isBookFairFlavor()) {
                    startFullSync();
                }
                break;
        }
    }
    //endregion

    private boolean isGiftCardVisible(boolean visible) {
        // The caller decides placement through the visible argument. The rest requires a
        // non-book-fair flavor and gift cards enabled. In the last group, the card is hidden only
        // when terminal gift card processing is on, a terminal device is present, and that
        // terminal supports none of balance check, deactivate or replace.
        return !FlavorUtils.isBookFairFlavor()
                && AppSettings.isGiftCardEnabled(
                )
                && visible
                && (!AppSettings.isTerminalGiftCardProcessing()
                || !PaymentTerminalHelper.hasTerminalDevice()
                || PaymentTerminalHelper.isGiftCardCheckBalanceSupported()
                || PaymentTerminalHelper.isGiftCardDeactivateSupported()
                || PaymentTerminalHelper.isGiftCardReplaceSupported());
    }
}
