/*
 * Base for hardware setup screens that open search, permission, pairing and congratulation
 * screens. It passes along the flow type taken from the launching intent, which is Onboarding when
 * the intent has none. Child screens are started for a result. When one returns with a result code
 * other than 312, this screen passes that code up and finishes, so a chain of these screens can
 * close together. It also checks Bluetooth and asks the user to turn it on, calling
 * onBluetoothEnabled when they agree.
 */
package com.selbetia.pos.ui.activity;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.selbetia.pos.async.tasks.RegisterUpdateTask;
import com.selbetia.pos.constants.enums.SetupFlowType;
import com.selbetia.pos.library.utils.PosLogger;
import com.selbetia.pos.library.webservices.transferobjects.RegisterHardwareListDto;
import com.selbetia.pos.receipt.AppSettings;
import com.selbetia.pos.receipt.DialogHelper;
import com.selbetia.pos.receipt.PrefHelper;
import com.selbetia.pos.devices.HardwareRegistry;
import com.selbetia.pos.ui.misc.HardwareSelectionWrapper;
import com.tmobile.pospro.R;

import java.util.logging.Level;

public class HardwareSetupActivity extends BaseSessionActivity {

    /**
     * Set in onCreate and forwarded to each setup screen this class opens, so those screens know
     * which flow they belong to.
     */
    protected SetupFlowType setupFlowType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getIntent().getExtras();
        // Without the extra, the flow is treated as Onboarding.
        if (bundle != null && bundle.containsKey("system_setup_flow_type")) {
            setupFlowType = (SetupFlowType) bundle.get("system_setup_flow_type");
        } else {
            setupFlowType = SetupFlowType.Onboarding;
        }
    }

    /**
     * The SettingsDevicePairing flow uses request code 248 and every other flow uses 244; both are
     * handled by the default branch of onActivityResult.
     */
    protected void openHardwareDeviceSearch(HardwareSelectionWrapper hardwareSelection) {
        Intent intent = new Intent(this, HardwareDeviceSearchActivity.class);
        intent.putExtra("system_setup_hardware_for_pairing", hardwareSelection);
        intent.putExtra("system_setup_flow_type", setupFlowType);
        if (setupFlowType == SetupFlowType.SettingsDevicePairing) {
            startActivityForResult(intent, 248);
        } else {
            startActivityForResult(intent, 244);
        }
    }

    protected void openHardwarePermissionRequest(HardwareSelectionWrapper hardwareSelection) {
        Intent intent = new Intent(this, HardwarePermissionRequestActivity.class);
        intent.putExtra("system_setup_hardware_for_pairing", hardwareSelection);
        intent.putExtra("system_setup_flow_type", setupFlowType);
        if (setupFlowType == SetupFlowType.SettingsDevicePairing) {
            startActivityForResult(intent, 248);
        } else {
            startActivityForResult(intent, 244);
        }
    }

    /**
     * Unlike the search and permission screens, pairing always uses request code 244.
     */
    protected void openHardwarePairing(HardwareSelectionWrapper hardwareSelection) {
        Intent intent = new Intent(this, HardwarePairingActivity.class);
        intent.putExtra("system_setup_hardware_for_pairing", hardwareSelection);
        intent.putExtra("system_setup_flow_type", setupFlowType);
        startActivityForResult(intent, 244);
    }

    /**
     * Resets the stored terminal device id and connection type id to -1. It then builds a register
     * hardware list from everything in HardwareRegistry, for the current register id.
     */
    protected void clearPaymentTerminal() {
        PrefHelper.setInt("terminal_device_id", -1);
        PrefHelper.setInt("terminal_connection_type_id", -1);
        RegisterHardwareListDto registerHardwareListDto = new RegisterHardwareListDto();
        registerHardwareListDto.setRegisterHardwareList(HardwareRegistry.getAllHardware());
        new RegisterUpdateTask(AppSettings.getRegisterId(), registerHardwareListDto);
    }

    /**
     * Returns false when the Bluetooth service or its adapter is missing, as well as when the
     * adapter is off.
     */
    protected boolean isBluetoothEnabled() {
        BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        boolean isBluetoothEnabled = bluetoothManager != null && (bluetoothManager.getAdapter() != null && bluetoothManager.getAdapter().isEnabled());
        PosLogger.logConfigWithTag(logTag, "Bluetooth Enabled: " + isBluetoothEnabled);
        return isBluetoothEnabled;
    }

    /**
     * Only the enable button has a listener; cancel just closes the dialog.
     */
    protected void requestBluetoothEnable() {
        DialogInterface.OnClickListener enableListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                launchBluetoothEnableRequest();
            }
        };

        DialogHelper.showTwoButtonAlert(this,
                getString(R.string.hardware_permission_request_bluetooth_disabled_title),
                getString(R.string.hardware_permission_request_bluetooth_disabled_rationale),
                getString(R.string.hardware_permission_request_bluetooth_enable), enableListener,
                getString(R.string.android_permission_cancel), null);
    }

    /**
     * Asks the system to turn Bluetooth on only when a default adapter exists and is off; the
     * answer comes back under request code 225.
     */
    private void launchBluetoothEnableRequest() {
        PosLogger.log(Level.FINE, logTag, "Invoked");
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (bluetoothAdapter != null && !bluetoothAdapter.isEnabled()) {
            PosLogger.log(Level.FINE, logTag, "Making request to enable bluetooth");
            Intent bluetoothPermissionIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(bluetoothPermissionIntent, 225);
        }
    }

    /**
     * Hook for subclasses, called only when the user accepts the enable request; it does nothing
     * here.
     */
    protected void onBluetoothEnabled() {
    }

    protected void openCongratulationScreen(boolean isFromRegistrationFlow) {
        Intent intent = new Intent(this, SystemSetupCongratulationActivity.class);
        // Tells the congratulation screen whether it follows hardware setup from the registration
        // flow.
        intent.putExtra("system_setup_congratulation_is_hardware_setup", isFromRegistrationFlow);
        intent.putExtra("system_setup_flow_type", setupFlowType);
        startActivityForResult(intent, 244);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // Result of the Bluetooth enable request; a refusal is only logged.
            case 225:
                switch (resultCode) {
                    case Activity.RESULT_OK:
                        PosLogger.logConfigWithTag(logTag, "User agreed to enable bluetooth");
                        onBluetoothEnabled();
                        break;
                    case Activity.RESULT_CANCELED:
                        PosLogger.logConfigWithTag(logTag, "User cancelled request to enable bluetooth");
                        break;
                }
                break;
            // Any other request passes its result code up and closes this screen, except result
            // code 312, which keeps this screen open.
            default:
                if (resultCode != 312) {
                    setResult(resultCode);
                    finish();
                }
                break;
        }
    }
}
