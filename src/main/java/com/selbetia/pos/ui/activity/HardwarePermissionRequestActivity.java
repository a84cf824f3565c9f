/*
 * Asks for the Bluetooth-related Android permissions that must be granted before a device search
 * can start for one hardware item, which is read from the intent. Allow goes through
 * requestBluetoothPermissions. That method either shows a device-settings prompt or calls
 * requestAndroidPermissions, whose helper callback leads to startDeviceSearch once everything is
 * granted, or to the denial dialog when a rationale is needed. Skip, a rationale and a denied
 * system request (code 50234) all end in showDenialDialog, whose Allow button re-enters the same
 * request path, so the cycle repeats until permissions are granted or the user skips.
 * startDeviceSearch and onBluetoothEnabled both hand the held hardware to
 * openHardwareDeviceSearch.
 */
package com.selbetia.pos.ui.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.selbetia.pos.library.utils.PosLogger;
import com.selbetia.pos.receipt.BluetoothPermissionHelper;
import com.selbetia.pos.receipt.DialogHelper;
import com.selbetia.pos.ui.misc.HardwareSelectionWrapper;
import com.selbetia.pos.constants.enums.AndroidPermission;
import com.selbetia.pos.constants.enums.SetupFlowType;
import com.selbetia.pos.ui.views.MainNavigation;
import com.tmobile.pospro.R;

import java.util.Arrays;
import java.util.List;
import java.util.logging.Level;

public class HardwarePermissionRequestActivity extends HardwareSetupActivity implements View.OnClickListener
{

	private List<AndroidPermission> permissions;

	private Button skipButton;

	private Button allowButton;

	private HardwareSelectionWrapper hardware;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hardware_permission_request_activity);
		readIntentExtras();
		setupNavigation();
		setupButtons();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		canShowDialogs = false;
	}

	@Override
	protected boolean isSignatureActivityLocked()
	{
		// Only delegates to the inherited check, so the lock behaves as it does in
		// HardwareSetupActivity.
		return super.isSignatureActivityLocked();
	}

	private void readIntentExtras()
	{

		// getExtras() returns null when the intent carries no extras, so this screen must be
		// started with an extras bundle. HardwareSelectionActivity reads the item to pair under
		// this same key.
		hardware = getIntent().getExtras().getParcelable("system_setup_hardware_for_pairing");
	}

	private void setupNavigation()
	{
		MainNavigation mainNavigation = (MainNavigation) findViewById(R.id.main_navigation);
		mainNavigation.setTitle(getString(R.string.hardware_pairing_pair_device));
		mainNavigation.updateLayout();
	}

	private void setupButtons()
	{
		skipButton = (Button) findViewById(R.id.btn_skip);
		allowButton = (Button) findViewById(R.id.btn_allow);
		skipButton.setOnClickListener(this);
		allowButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v)
	{
		// Clicks are dropped while isClickAllowed() returns false. Skip shows the denial dialog
		// for the full required list, not only for denied entries.
		if (isClickAllowed())
		{
			if (v == skipButton)
			{
				showDenialDialog(BluetoothPermissionHelper.getRequiredPermissions());
			}
			else if (v == allowButton)
			{
				requestBluetoothPermissions();
			}
		}
	}

	private void requestBluetoothPermissions()
	{
		// A true result shows the device-settings prompt instead of asking again through
		// requestAndroidPermissions.
		boolean showSettingsPrompt = BluetoothPermissionHelper.requestPermissions(getApplicationContext(), this, BluetoothPermissionHelper.getRequiredPermissions());
		if (showSettingsPrompt)
		{
			showSettingsRationale();
		}
		else
		{
			requestAndroidPermissions(false);
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
	{
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		PosLogger.logNested(Level.INFO, logTag, "RequestCode: " + requestCode + " / Permissions: " + Arrays.toString(permissions) + " / Grant Results: " + Arrays.toString(grantResults));
		switch (requestCode)
		{
			// Only results for request code 50234 are acted on; results with any other code are
			// logged above and otherwise ignored.
			case 50234:
				if (BluetoothPermissionHelper.allGranted(permissions, grantResults))
				{
					startDeviceSearch();
				}
				else
				{
					PosLogger.logNested(Level.WARNING, logTag, "All required permissions have NOT been granted!");
					List<AndroidPermission> notGranted = BluetoothPermissionHelper.getDeniedPermissions(permissions);
					showDenialDialog(notGranted);
				}
				break;
		}
	}

	/**
	 * If isBluetoothEnabled() returns true, device search starts for the held hardware; otherwise
	 * requestBluetoothEnable() runs instead.
	 */
	private void startDeviceSearch()
	{
		if (isBluetoothEnabled())
		{
			openHardwareDeviceSearch(hardware);
		}
		else
		{
			requestBluetoothEnable();
		}
	}

	@Override
	protected void requestAndroidPermissions(boolean ignoreRationale)
	{
		// Each call resets the field to the full required list; onRationaleNeeded later narrows it
		// to the missing entries.
		permissions = BluetoothPermissionHelper.getRequiredPermissions();
		BluetoothPermissionHelper permissionHelper = new BluetoothPermissionHelper();
		permissionHelper.checkPermissions(getApplicationContext(), this, permissions, new BluetoothPermissionHelper.PermissionCallback()
		{
			@Override
			public void onAllGranted()
			{
				PosLogger.log(Level.INFO, logTag, "All required android system permissions are already granted");
				startDeviceSearch();
			}

			@Override
			public void onRationaleNeeded(List<AndroidPermission> missing)
			{
				// The rationale is shown only while the app is enabled and no dialog tagged
				// permission_rationale is already up. If such a dialog is showing, nothing
				// happens; if the app is not enabled, the request is only logged as severe.
				if (RegisterBaseActivity.app.isEnabled() && !DialogHelper.isDialogShowing(HardwarePermissionRequestActivity.this, "permission_rationale"))
				{
					permissions = missing;
					PosLogger.log(Level.CONFIG, logTag, "Showing confirmation dialog for Permission Rationale");
					showDenialDialog(missing);
				}
				else if (!RegisterBaseActivity.app.isEnabled())
				{
					PosLogger.logNested(Level.SEVERE, logTag, "Required permissions must be requested, but app is not in foreground!");
				}
			}
		});
	}

	private void showDenialDialog(List<AndroidPermission> notGranted)
	{
		// The helper is called before the dialog is built, and its result is kept in a final
		// local. The Allow listener later uses it to choose between the settings prompt (true) and
		// another round through requestAndroidPermissions (false).
		final boolean needsRequest = BluetoothPermissionHelper.requestPermissions(getApplicationContext(), this, notGranted);
		DialogInterface.OnClickListener goToSettingsButtonListener = new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				if (needsRequest)
				{
					showSettingsRationale();
				}
				else
				{
					requestAndroidPermissions(false);
				}
			}
		};
		DialogInterface.OnClickListener cancelButtonListener = new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				// Skipping from the settings pairing flow returns RESULT_CANCELED to the caller;
				// in any other setup flow it moves on to the congratulation screen with false.
				if (setupFlowType == SetupFlowType.SettingsDevicePairing)
				{
					setResult(Activity.RESULT_CANCELED);
					finish();
				}
				else
				{
					openCongratulationScreen(false);
				}
			}
		};
		String title = getString(R.string.android_permission_denied_title);
		String positiveButtonText = getString(R.string.android_permission_allow);
		String negativeButtonText = getString(R.string.android_permission_skip);
		String message = getString(R.string.hardware_permission_request_location_services_bluetooth_skipped_rationale);
		DialogHelper.showTwoButtonAlert(this, title, message, positiveButtonText, goToSettingsButtonListener, negativeButtonText, cancelButtonListener);
	}

	private void showSettingsRationale()
	{
		DialogInterface.OnClickListener goToSettingsButtonListener = new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				openAppSettings();
			}
		};
		String title = getString(R.string.android_permission_required_title);
		String positiveButtonText = getString(R.string.android_permission_device_settings);
		String negativeButtonText = getString(R.string.android_permission_cancel);
		String message = getString(R.string.hardware_permission_request_device_settings_rationale);
		// No cancel listener is passed, so Cancel runs no code here and this screen stays open.
		DialogHelper.showTwoButtonAlert(this, title, message, positiveButtonText, goToSettingsButtonListener, negativeButtonText, null);
	}

	@Override
	protected void onBluetoothEnabled()
	{
		// Opens the device search for the held hardware, the same step startDeviceSearch takes
		// when Bluetooth is already on.
		openHardwareDeviceSearch(hardware);
	}
}
