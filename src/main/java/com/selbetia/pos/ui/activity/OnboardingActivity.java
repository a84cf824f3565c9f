/*
 * Handles the shared steps of the onboarding screens. On creation, and again whenever the config
 * database is updated, it sets the inherited syncCheckSuspended flag from
 * UserHelper.hasPendingSync(). It also routes the user into setup: continueToSystemSetup first
 * tries the hardware selection screen, and only when both terminal lists are empty or null does it
 * fall back to the hardware setup screen or the incomplete setup screen. confirmSkipPin reaches
 * that routing through the Yes button of a two-button alert. Every setup screen is started for
 * result with request code 244 and the Onboarding flow type.
 */
package com.selbetia.pos.ui.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.selbetia.pos.constants.enums.SetupFlowType;
import com.selbetia.pos.library.utils.PosLogger;
import com.selbetia.pos.receipt.AppSettings;
import com.selbetia.pos.receipt.DialogHelper;
import com.selbetia.pos.receipt.UserHelper;
import com.selbetia.pos.devices.HardwareRegistry;
import com.selbetia.pos.devices.PaymentTerminalHelper;
import com.selbetia.pos.ui.misc.HardwareSelectionWrapper;
import com.tmobile.pospro.R;

import java.util.ArrayList;
import java.util.List;

/**
 *
 * Base Activity for the onboarding flow, which enables the session timer only when
 * at least one user has a pin saved, and leads into the system setup screens.
 *
 */
public class OnboardingActivity extends BaseSessionActivity {

	public static final String TAG = OnboardingActivity.class.getName();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The flag is set once here; onConfigDbUpdated repeats the check so a later change in
		// saved users is picked up.
		updateSessionTimer();
	}

	@Override
	protected boolean isSignatureActivityLocked() {
		// Only delegates to the superclass, so the lock behaviour is unchanged by this class.
		return super.isSignatureActivityLocked();
	}

	@Override
	protected void onConfigDbUpdated() {
		PosLogger.logConfigWithTag(TAG, "onConfigDbUpdated");
		updateSessionTimer();
	}

	protected void updateSessionTimer() {
		if (UserHelper.hasPendingSync()) {
			PosLogger.logConfigWithTag(TAG, "At least one user has pin saved in db, enabling session timer");
			// A true check clears the suspension and a false one sets it, so the flag always
			// reflects the most recent call.
			syncCheckSuspended = false;
		} else {
			PosLogger.logConfigWithTag(TAG, "No user has pin saved in db, disabling session timer");
			syncCheckSuspended = true;
		}
	}

    /**
     * Opens the hardware selection screen if any hardware is available.
     *
     * @return true if the hardware selection screen was started
     */
    protected boolean openHardwareSelection() {
        List<HardwareSelectionWrapper> deviceList = PaymentTerminalHelper.getCurrentRegisterTerminals();
        List<HardwareSelectionWrapper> hardwareList = PaymentTerminalHelper.getAvailableTerminals();

        Intent kickIntent = null;
        // Register terminals take priority: the first one is passed for pairing together with the
        // available list, which is sent even if it is null.
        if (deviceList != null && deviceList.size() > 0) {
            kickIntent = new Intent(this, HardwareSelectionActivity.class);
            // The raw cast requires the helper to return an ArrayList at runtime.
            kickIntent.putParcelableArrayListExtra("system_setup_hardware_for_selection", (ArrayList) hardwareList);
            kickIntent.putExtra("system_setup_hardware_for_pairing", deviceList.get(0));
        } else if (hardwareList != null && hardwareList.size() > 0) {
            kickIntent = new Intent(this, HardwareSelectionActivity.class);
            kickIntent.putParcelableArrayListExtra("system_setup_hardware_for_selection", (ArrayList) hardwareList);
        }

        if (kickIntent == null) {
            return false;
        } else {
            kickIntent.putExtra("system_setup_flow_type", SetupFlowType.Onboarding);
            // Uses request code 244, the same as the fallback screens in continueToSystemSetup, so
            // results from either path arrive with the same code.
            startActivityForResult(kickIntent, 244);
            return true;
        }
    }

	protected void continueToSystemSetup() {
        if (!openHardwareSelection()) {
            Intent intent;
            // The hardware setup screen needs both a register setup image type and a registered
            // payment terminal; if either is missing, the incomplete setup screen is opened
            // instead.
            if (AppSettings.getRegisterSetupImageType() != null && HardwareRegistry.hasPaymentTerminal()) {
                intent = new Intent(this, SystemSetupHardwareActivity.class);
            } else {
                intent = new Intent(this, SystemSetupIncompleteActivity.class);
            }
            intent.putExtra("system_setup_flow_type", SetupFlowType.Onboarding);
            startActivityForResult(intent, 244);
        }
	}

	/* =====================================================================================
	 * Protected
	 * ===================================================================================== */

	/**
	 *  Asks whether to skip creating a pin; on yes, continues to the system setup screens.
	 */
	protected void confirmSkipPin() {
		String title = getString(R.string.create_pin_skip_title);
		String message = getString(R.string.create_pin_skip_message);

		// The No button gets a null listener, so only Yes moves on to system setup.
		DialogHelper.showTwoButtonAlert(this, title, message, getString(R.string.no), null, getString(R.string.yes), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				continueToSystemSetup();
			}
		});
	}
}
