/*
 * Shows the chosen hardware package with its name, description and icon, and lets the user start
 * pairing or skip it. Navigation depends on the flow: in the settings flow Back returns
 * RESULT_CANCELED; otherwise either a Change button or Back returns result 312, and Change returns
 * it only when terminals are available. Pairing acts only for Bluetooth hardware: it checks the
 * permission, then whether Bluetooth is on, and then opens the device search screen. When the
 * permission or Bluetooth is missing it asks for that first, and onBluetoothEnabled opens the
 * search once Bluetooth is turned on.
 */
package com.selbetia.pos.ui.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.selbetia.pos.constants.enums.SetupFlowType;
import com.selbetia.pos.receipt.BluetoothPermissionHelper;
import com.selbetia.pos.receipt.DeviceHelper;
import com.selbetia.pos.receipt.DeviceInfo2;
import com.selbetia.pos.receipt.DialogHelper;
import com.selbetia.pos.receipt.RegisterTemplateCache;
import com.selbetia.pos.devices.PaymentTerminalHelper;
import com.selbetia.pos.library.webservices.enums.ConnectionType;
import com.selbetia.pos.library.webservices.enums.RegisterImageType;
import com.selbetia.pos.ui.misc.HardwareSelectionWrapper;
import com.selbetia.pos.ui.views.MainNavigation;
import com.tmobile.pospro.R;

import java.util.List;

/**
 * Holds the selection passed in the intent and hands it on unchanged to the search or permission
 * screen.
 */
public class HardwarePairingActivity
        extends HardwareSetupActivity
        implements View.OnClickListener
{


    private Button skipButton;
    private Button pairButton;
    private HardwareSelectionWrapper systemSetupHardware;


    /**
     * The selection must be read from the intent before setupViews, which reads its name,
     * description and image type.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.hardware_pairing_activity);
        readIntentExtras();
        setupNavigation();
        setupViews();
    }


    @Override
    protected boolean isSignatureActivityLocked()
    {
        return super.isSignatureActivityLocked();
    }


    /**
     * Expects the intent to carry extras; when there are none, getExtras returns null and the next
     * call throws.
     */
    private void readIntentExtras()
    {
        Bundle bundle = getIntent().getExtras();
        systemSetupHardware = bundle.getParcelable("system_setup_hardware_for_pairing");
    }


    private void setupNavigation()
    {
        MainNavigation navigation = (MainNavigation) findViewById(R.id.main_navigation);
        navigation.setTitle(getString(R.string.hardware_pairing_pair_device));
        navigation.configureForSetup();
        // The three branches exclude each other, so exactly one of Back or Change is set up,
        // depending on the flow and on whether the template may be changed.
        if (setupFlowType == SetupFlowType.SettingsDevicePairing)
        {
            navigation.showBackButton();
            navigation.getBackButton().setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    setResult(Activity.RESULT_CANCELED);
                    finish();
                }
            });
        }
        else if (RegisterTemplateCache.isTemplateChangeAllowed())
        {
            navigation.showCustomButton(getString(R.string.hardware_pairing_change));
            navigation.getCustomButton().setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    List<HardwareSelectionWrapper> terminalList = PaymentTerminalHelper.getAvailableTerminals();
                    // A null or empty terminal list keeps the user here with a toast instead of
                    // leaving.
                    if (terminalList == null || terminalList.isEmpty())
                    {
                        String message = getString(R.string.hardware_pairing_empty_location_templates);
                        DeviceHelper.showToast(message, Toast.LENGTH_SHORT);
                    }
                    else
                    {
                        // Uses the same result code 312 as the Back button in the last branch.
                        setResult(312);
                        finish();
                    }
                }
            });
        }
        else
        {
            navigation.showBackButton();
            navigation.getBackButton().setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    setResult(312);
                    finish();
                }
            });
        }
    }


    private void setupViews()
    {
        TextView nameView = (TextView) findViewById(R.id.txt_hardware_name);
        TextView descriptionView = (TextView) findViewById(R.id.txt_hardware_description);
        nameView.setText(systemSetupHardware.getHardwarePkgName());
        descriptionView.setText(systemSetupHardware.getHardwarePkgDescription());
        RegisterImageType type = systemSetupHardware.getRegisterImageType();
        ImageView iconView = (ImageView) findViewById(R.id.img_hardware_icon);
        int iconResId = DeviceInfo2.getRegisterImageResourceId(type);
        // -1 means no image for this type, so the icon keeps whatever the layout sets.
        if (iconResId != -1)
        {
            iconView.setImageResource(iconResId);
        }

        skipButton = (Button) findViewById(R.id.btn_skip);
        pairButton = (Button) findViewById(R.id.btn_pair_device);
        skipButton.setOnClickListener(this);
        pairButton.setOnClickListener(this);

        if (setupFlowType == SetupFlowType.SettingsDevicePairing)
        {
            // In the settings flow Skip is hidden, so the only way out is pairing or the Back
            // button.
            skipButton.setVisibility(View.GONE);
        }
    }


    @Override
    public void onClick(View v)
    {
        if (!isClickAllowed())
        {
            return;
        }

        if (v == skipButton)
        {
            showSkipConfirmation();
        }
        else if (v == pairButton)
        {
            pairDevice();
        }
    }


    private void showSkipConfirmation()
    {
        DialogHelper.showTwoButtonAlert(this,
                getString(R.string.hardware_pairing_card_reader_setup_skipped_title),
                getString(R.string.hardware_pairing_card_reader_setup_skipped_message),
                getString(R.string.label_continue),
                new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        // Continue clears the payment terminal and opens the congratulation screen
                        // with false; Cancel passes no listener.
                        clearPaymentTerminal();
                        openCongratulationScreen(false);
                    }
                },
                getString(R.string.cancel),
                null);
    }


    private void pairDevice()
    {
        // For any connection type other than Bluetooth the button does nothing.
        if (systemSetupHardware.getConnectionType() == ConnectionType.Bluetooth)
        {
            String permissionNeeded = BluetoothPermissionHelper.getRequiredPermission();
            if (BluetoothPermissionHelper.hasPermission(this, permissionNeeded))
            {
                if (isBluetoothEnabled())
                {
                    openHardwareDeviceSearch(systemSetupHardware);
                }
                else
                {
                    // The search opens later through onBluetoothEnabled, once Bluetooth has been
                    // enabled.
                    requestBluetoothEnable();
                }
            }
            else
            {
                // Without the permission the selection goes to the permission request screen
                // instead of the search.
                openHardwarePermissionRequest(systemSetupHardware);
            }
        }
    }


    /**
     * Called once Bluetooth has been turned on after requestBluetoothEnable, and opens the search
     * that pairDevice put off.
     */
    @Override
    protected void onBluetoothEnabled()
    {
        openHardwareDeviceSearch(systemSetupHardware);
    }
}
