/*
 * Decides at launch which mode the app runs in and hands off to that mode's first screen. onCreate
 * drops a repeated launcher start and applies the server config. Phones, and builds with an empty
 * default account key, then go straight to register mode; other devices reuse the designation
 * stored under "app_designation", or show a two-button chooser when none is stored. Both start
 * methods store their designation before launching, so the chooser appears only until a mode has
 * been picked once. Register mode first requires Bluetooth permissions, detouring through a
 * welcome screen whose RESULT_OK re-enters startRegisterMode.
 */
package com.selbetia.pos.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.selbetia.pos.AppConfig;
import com.selbetia.pos.audits.constants.enums.AuditEvent;
import com.selbetia.pos.audits.logging.AuditLogger;
import com.selbetia.pos.constants.AppConstants;
import com.selbetia.pos.constants.enums.AppDesignation;
import com.selbetia.pos.receipt.AuthSettings;
import com.selbetia.pos.receipt.BluetoothPermissionHelper;
import com.selbetia.pos.receipt.DeviceHelper;
import com.selbetia.pos.receipt.FlavorUtils;
import com.selbetia.pos.receipt.LegacyPrefsMigrator;
import com.selbetia.pos.receipt.PrefHelper;
import com.selbetia.pos.receipt.ServerConfig;
import com.selbetia.pos.receipt.UserHelper;
import com.selbetia.pos.devices.PaymentTerminalHelper;
import com.selbetia.pos.devices.ScannerManager;
import com.selbetia.pos.ui.activity.accessorydisplay.register.RegisterAccSplashActivity;
import com.selbetia.pos.device.helper.FlavorHelperBridge;
import com.tmobile.pospro.R;

import java.util.Date;

public class AppDesignationActivity extends BaseSessionActivity implements View.OnClickListener {

    /**
     * Set only when the chooser layout is inflated in setupViews; onClick is only wired up on that
     * path.
     */
    private Button accessoryDisplayButton;

    private Button registerButton;

    @Override
    protected boolean isSignatureActivityLocked() {
        return super.isSignatureActivityLocked();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Raised on every creation, before any of the early finish or redirect paths below.
        syncCheckSuspended = true;

        // Started again from the launcher icon while a task already exists,
        // keep the existing one
        if (!isTaskRoot()
                && getIntent().hasCategory(Intent.CATEGORY_LAUNCHER)
                && getIntent().getAction() != null
                && getIntent().getAction().equals(Intent.ACTION_MAIN)) {
            // Returning here skips the server config and routing, leaving the existing task's
            // screens untouched.
            finish();
            return;
        }

        // Applied before a mode is chosen, so every path below, the chooser included, runs with it
        // in place.
        ServerConfig.applyServerConfig(true);

        // Force phones into register mode
        if (DeviceHelper.isPhone()) {
            startRegisterMode();
        } else if (!TextUtils.isEmpty(AppConfig.defaultAccountKey)) {
            // Apply the last set mode or default to showing chooser
            String appDesignation = PrefHelper.getString("app_designation", null);
            // A stored name is parsed with valueOf below, which throws IllegalArgumentException
            // for a string that names no constant.
            if (appDesignation == null) {
                setContentView(R.layout.app_designation_activity);
                setupViews();
            } else {
                // Directly go into the last set mode
                AppDesignation designation = AppDesignation.valueOf(appDesignation);
                if (designation == AppDesignation.Register) {
                    startRegisterMode();
                } else if (designation == AppDesignation.RegisterAccessoryDisplay) {
                    startAccessoryDisplayMode();
                }
            }
        }
        else {
            // Reached on a non-phone whose default account key is empty: the stored designation is
            // not consulted.
            startRegisterMode();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Cleared after the base class resumes, on every resume, including the return from the
        // welcome screen.
        canShowDialogs = false;
    }

    private void setupViews() {
        // Show a warning banner when not running against production
        if (AppConfig.runMode != AppConstants.Environment.Production) {
            findViewById(R.id.non_prod_warning).setVisibility(View.VISIBLE);
        }

        ((TextView) findViewById(R.id.header)).setText(String.format(getString(R.string.app_designation_header), getString(R.string.app_name_descriptive)));

        // Cache button references and register click listeners
        registerButton = (Button) findViewById(R.id.btn_register);
        accessoryDisplayButton = (Button) findViewById(R.id.btn_accessory_display);

        registerButton.setOnClickListener(this);
        accessoryDisplayButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Compares view identity with the cached buttons, which are only assigned once setupViews
        // has run.
        if (view == registerButton) {
            startRegisterMode();
        } else if (view == accessoryDisplayButton) {
            startAccessoryDisplayMode();
        }
    }

    private void startRegisterMode() {
        // Show the welcome screen first when needed, onActivityResult continues from there
        if (!BluetoothPermissionHelper.hasPermissions(getApplicationContext())) {
            // None of the register setup below runs until the welcome screen returns RESULT_OK;
            // onActivityResult then calls back in here and the permission check is repeated.
            showWelcomeScreen();
        } else {
            // Record the update time when the app version changed
            if (PrefHelper.getInt("last_app_version", -1) != 400) {
                // Reached when the stored version differs from 400, including the -1 default on a
                // first run; the version and the current time in milliseconds are both written, so
                // this runs once per change.
                PrefHelper.setInt("last_app_version", 400);
                PrefHelper.setLong("last_app_update", new Date().getTime());
            }

            // Handle migrating preferences from changes to prefs/pairing settings
            LegacyPrefsMigrator.migrateAccessoryDisplay();
            // The migrations run on every register-mode start, in this order, before the user and
            // sync checks below read preferences.
            LegacyPrefsMigrator.migratePrinters();
            LegacyPrefsMigrator.migrateTerminal();
            LegacyPrefsMigrator.migrateScanner();
            LegacyPrefsMigrator.migrateCfd();

            // If there are no users, make sure the initial full sync runs again
            if (UserHelper.getUserCount() == 0) {
                // With zero stored users the full-sync-complete flag is cleared whatever its
                // earlier value.
                AuthSettings.setFullSyncComplete(false);
            }

            // Clear the sync version when no cloud connection is stored
            if (TextUtils.isEmpty(PrefHelper.getString("cloud_amqp_connection", null))) {
                // Null and empty connection strings both count as no connection here.
                PrefHelper.remove("sync_version");
            }

            ScannerManager.refreshCurrentDevice();
            // The second argument is true unless the launching intent carries
            // application_error=true; a missing extra reads as false.
            PaymentTerminalHelper.sendAppLaunch(this, !getIntent().getBooleanExtra("application_error", false));
            // Stored before navigating so the next start on a non-phone with a default account key
            // skips the chooser and comes straight back here.
            PrefHelper.setString("app_designation", AppDesignation.Register.name());
            Intent loginActivityIntent = new Intent(AppDesignationActivity.this, LoginActivity.class);
            // CLEAR_TASK with NEW_TASK replaces the whole task, so back from login cannot land on
            // this screen; finish() below also ends this instance.
            loginActivityIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);

            // If the fair closure process did not exit cleanly, ask the login
            // screen to reset the app
            if (FlavorUtils.isBookFairFlavor() && FlavorHelperBridge.isFairCloseInterrupted()) {
                AuditLogger.logDebug(logTag, AuditEvent.Generic, "Fair closure process did not exit cleanly, resetting app");
                loginActivityIntent.putExtra("login_reset_app", true);
            }

            startActivity(loginActivityIntent);
            finish();
        }
    }

    private void showWelcomeScreen() {
        Intent auditIntent = new Intent(this, WelcomeScreenMainActivity.class);
        // Request code 246 is the one onActivityResult matches to resume register setup.
        startActivityForResult(auditIntent, 246);
    }

    private void startAccessoryDisplayMode() {
        // Stored first, so a later start on a non-phone with a default account key goes straight
        // into this mode.
        PrefHelper.setString("app_designation", AppDesignation.RegisterAccessoryDisplay.name());
        Intent loginActivityIntent = new Intent(AppDesignationActivity.this, RegisterAccSplashActivity.class);
        loginActivityIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(loginActivityIntent);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case 246:
                // Only continue when the welcome screen finished successfully
                if (resultCode == RESULT_OK) {
                    // A cancelled or other result does nothing further, so this activity stays on
                    // screen.
                    startRegisterMode();
                }
                break;
        }
    }
}
