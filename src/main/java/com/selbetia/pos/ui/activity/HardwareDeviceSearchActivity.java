/*
 * Pairs a chosen hardware package with one Bluetooth device found by a scan, running a payment
 * terminal setup first when that hardware needs one. onCreate reads the hardware selection from
 * the intent, builds the views, subscribes to the view model's terminal events and starts a scan,
 * whose listener turns the results into the device list. Tapping a device stores its address in
 * the shared selection, then either sends a Setup request or goes straight to the serial number
 * step. Terminal events then move the flow on: a Setup response asks for the serial, a GetSerial
 * response stores it and finishes, and cancel, idle, timeout or error events show a retry dialog.
 * Finishing saves the register template, terminal preferences and hardware list, then returns
 * RESULT_OK in the settings flow or opens the congratulation screen in the setup flow.
 */
package com.selbetia.pos.ui.activity;

import android.app.Activity;
import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.selbetia.pos.async.tasks.RegisterUpdateTask;
import com.selbetia.pos.audits.constants.enums.AuditEvent;
import com.selbetia.pos.audits.logging.AuditLogger;
import com.selbetia.pos.constants.enums.SetupFlowType;
import com.selbetia.pos.receipt.AppSettings;
import com.selbetia.pos.receipt.DialogHelper;
import com.selbetia.pos.receipt.OnboardingAudit;
import com.selbetia.pos.receipt.PrefHelper;
import com.selbetia.pos.receipt.RegisterTemplateCache;
import com.selbetia.pos.devices.HardwareRegistry;
import com.selbetia.pos.devices.PaymentTerminalHelper;
import com.selbetia.pos.library.constants.enums.PaymentTerminalAction;
import com.selbetia.pos.library.domainobjects.BluetoothSearchDevice;
import com.selbetia.pos.library.domainobjects.PaymentTerminalRequest;
import com.selbetia.pos.library.domainobjects.PaymentTerminalResponse;
import com.selbetia.pos.library.utils.BluetoothSearchHelper;
import com.selbetia.pos.library.utils.PosLogger;
import com.selbetia.pos.library.webservices.transferobjects.AgencyRegisterTemplateDto;
import com.selbetia.pos.library.webservices.transferobjects.RegisterHardwareListDto;
import com.selbetia.pos.ui.adapters.HardwareDeviceAdapter;
import com.selbetia.pos.ui.misc.DiscoveredDevice;
import com.selbetia.pos.ui.misc.FontSpan;
import com.selbetia.pos.ui.misc.HardwareSelectionWrapper;
import com.selbetia.pos.ui.viewmodel.SystemSetupHardwareViewModel;
import com.selbetia.pos.ui.viewmodel.TerminalResponseHolder;
import com.selbetia.pos.ui.views.MainNavigation;
import com.selbetia.toolkit.views.iM3TextView;
import com.tmobile.pospro.R;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

/**
 * Screen state lives in these fields and is shared by the scan callbacks, the terminal event
 * observer and the dialog listeners, all of which run on the activity instance.
 */
public class HardwareDeviceSearchActivity
        extends HardwareSetupActivity
        implements View.OnClickListener
{


    private ProgressBar progressBar;
    private iM3TextView statusText;
    private RecyclerView deviceList;
    private HardwareDeviceAdapter deviceAdapter;
    private Button skipButton;
    private Button refreshButton;
    private BluetoothSearchHelper scanner;
    /**
     * Read from the intent in onCreate; selectDevice later writes the chosen address into it, and
     * the setup and save steps read it back.
     */
    private HardwareSelectionWrapper systemSetupHardware;
    private SystemSetupHardwareViewModel viewModel;
    /**
     * Only assigned by showTerminalMessage, so it stays null until the terminal sends its first
     * SendMessage response.
     */
    private android.support.v4.app.DialogFragment progressDialog;
    /**
     * Stays null until a scan completes while the activity is resumed; each completed scan
     * replaces it and restartScan empties it.
     */
    private List<DiscoveredDevice> foundDevices;


    /**
     * The order matters: the layout must be set before the find calls, the selection must be
     * loaded before setupViews reads its Bluetooth name, and the observer is attached before the
     * scan so no terminal event is missed.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        viewModel = obtainViewModel();
        setContentView(R.layout.hardware_device_search_activity);
        loadDeviceFromIntent();
        setupNavigation();
        setupViews();
        viewModel.getEvents().observe(this, createEventObserver());
        startBluetoothScan();
    }


    @Override
    protected boolean isSignatureActivityLocked()
    {
        return super.isSignatureActivityLocked();
    }


    /**
     * ViewModelProviders scopes the view model to this activity, so a recreated activity gets the
     * same instance and its terminal back; the field is set here and again by the caller.
     */
    private SystemSetupHardwareViewModel obtainViewModel()
    {
        viewModel = ViewModelProviders.of(this).get(SystemSetupHardwareViewModel.class);
        return viewModel;
    }


    /**
     * Expects the intent to carry extras; when there are none, getExtras returns null and the next
     * call throws.
     */
    private void loadDeviceFromIntent()
    {
        Bundle bundle = getIntent().getExtras();
        systemSetupHardware = bundle.getParcelable("system_setup_hardware_for_pairing");
    }


    private void setupNavigation()
    {
        MainNavigation navigation = (MainNavigation) findViewById(R.id.main_navigation);
        navigation.setTitle(getString(R.string.hardware_search_select_device));
        navigation.configureForSetup();
    }


    private void setupViews()
    {
        progressBar = (ProgressBar) findViewById(R.id.progress_bar);
        statusText = (iM3TextView) findViewById(R.id.txt_status);
        TextView bluetoothNameView = (TextView) findViewById(R.id.txt_bluetooth_name);

        // Without a Bluetooth name only a generic instruction is shown; buildSerialNumberLabel
        // needs a non-null name because it takes its length.
        if (systemSetupHardware.getBluetoothName() == null)
        {
            bluetoothNameView.setText(R.string.hardware_search_checkout_device_for_serial_number);
        }
        else
        {
            bluetoothNameView.setText(buildSerialNumberLabel());
        }

        skipButton = (Button) findViewById(R.id.btn_skip);
        refreshButton = (Button) findViewById(R.id.btn_refresh);
        skipButton.setOnClickListener(this);
        refreshButton.setOnClickListener(this);

        // In the settings pairing flow Skip reads as Cancel, and showSkipConfirmation changes its
        // dialog texts to match.
        if (setupFlowType == SetupFlowType.SettingsDevicePairing)
        {
            skipButton.setText(R.string.cancel);
        }

        deviceList = (RecyclerView) findViewById(R.id.bluetooth_device_list);
        RecyclerView.ItemDecoration dividerDecoration = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
        // The adapter starts empty and is filled by updateDeviceList once a scan completes.
        deviceAdapter = new HardwareDeviceAdapter(this, new ArrayList<DiscoveredDevice>());
        deviceAdapter.setOnDeviceClickListener(new HardwareDeviceAdapter.OnDeviceClickListener()
        {
            @Override
            public void onItemClick(int position)
            {
                DiscoveredDevice device = deviceAdapter.getDevice(position);
                // A null from getDevice is ignored, so a tap on a position with no device does
                // nothing.
                if (device != null)
                {
                    PosLogger.log(Level.FINE, logTag, "Discovered Device selected: " + device);
                    selectDevice(device);
                }
            }
        });
        deviceList.addItemDecoration(dividerDecoration);
        deviceList.setLayoutManager(new LinearLayoutManager(this));
        deviceList.setAdapter(deviceAdapter);
    }


    /**
     * Builds the label text followed by a space and the name, and makes only the name bold. For
     * example, with a label 8 characters long and the name "AB12", the text is 13 characters and
     * the span runs from 9 to 13, which skips the label and the space.
     */
    private SpannableString buildSerialNumberLabel()
    {
        String lookForLabel = getString(R.string.hardware_search_look_for_label);
        String serialNumber = systemSetupHardware.getBluetoothName();
        String labelResult = lookForLabel + " " + serialNumber;
        SpannableString spanLabel = new SpannableString(labelResult);
        int startIndex = lookForLabel.length() + 1;
        spanLabel.setSpan(new FontSpan(FontSpan.loadBoldTypeface(this)),
                startIndex /* plus one for empty space*/,
                startIndex + serialNumber.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        return spanLabel;
    }


    /**
     * One search helper is created on first use and kept, so a refresh reuses the same helper and
     * listener.
     */
    private void startBluetoothScan()
    {
        if (scanner != null)
        {
            scanner.startSearch(false);
        }
        else
        {
            scanner = new BluetoothSearchHelper(this, new BluetoothScanListener());
            scanner.startSearch(false);
        }
    }


    private void stopBluetoothScan()
    {
        if (scanner != null)
        {
            scanner.stopSearch();
        }
    }


    /**
     * isClickAllowed from the parent class can swallow the click before any button logic runs.
     */
    @Override
    public void onClick(View v)
    {
        if (!isClickAllowed())
        {
            return;
        }

        if (v == skipButton)
        {
            // The scan is stopped before the skip dialog is shown, and neither dialog button
            // starts it again; only Refresh starts a new scan.
            stopBluetoothScan();
            showSkipConfirmation();
        }
        else if (v == refreshButton)
        {
            restartScan();
        }
    }


    /**
     * Unlike the other state methods this one does not check resumed, since it runs from a click
     * or from the scan start. Refresh stays disabled until the scan ends, so a second scan cannot
     * be started from the button.
     */
    private void showScanningState()
    {
        progressBar.setVisibility(View.VISIBLE);
        deviceList.setVisibility(View.GONE);
        statusText.setText(getString(R.string.settings_search_scanning));
        statusText.setVisibility(View.VISIBLE);
        refreshButton.setEnabled(false);
    }


    /**
     * Each result state changes the views only while the activity is resumed; a callback that
     * arrives while paused leaves the scanning views in place.
     */
    private void showDeviceListState()
    {
        if (resumed)
        {
            progressBar.setVisibility(View.GONE);
            deviceList.setVisibility(View.VISIBLE);
            statusText.setVisibility(View.GONE);
            refreshButton.setEnabled(true);
        }
    }


    private void showNotFoundState()
    {
        if (resumed)
        {
            progressBar.setVisibility(View.GONE);
            deviceList.setVisibility(View.GONE);
            statusText.setText(getString(R.string.settings_search_notfound));
            statusText.setVisibility(View.VISIBLE);
            refreshButton.setEnabled(true);
        }
    }


    private void showErrorState(String message)
    {
        if (resumed)
        {
            progressBar.setVisibility(View.GONE);
            deviceList.setVisibility(View.GONE);
            // A null or empty message falls back to the generic scan error text.
            if (!TextUtils.isEmpty(message))
            {
                statusText.setText(message);
            }
            else
            {
                statusText.setText(getString(R.string.settings_search_error));
            }
            statusText.setVisibility(View.VISIBLE);
            refreshButton.setEnabled(true);
        }
    }


    /**
     * Clears the old results and shows the scanning state at once, without waiting for
     * onScanStarted.
     */
    private void restartScan()
    {
        if (foundDevices != null)
        {
            foundDevices.clear();
        }
        showScanningState();
        startBluetoothScan();
    }


    private void updateDeviceList()
    {
        // A null or empty list shows the not-found text instead of an empty list.
        if (foundDevices != null && foundDevices.size() > 0)
        {
            deviceAdapter.setDevices(foundDevices);
            showDeviceListState();
        }
        else
        {
            showNotFoundState();
        }
    }


    private void selectDevice(final DiscoveredDevice selectedDevice)
    {
        // The address must be stored first, because startTerminalSetup and saveTerminalSettings
        // both read it from the shared selection.
        systemSetupHardware.setAddress(selectedDevice.getAddress());
        // Hardware that needs no setup goes straight to the serial number step.
        if (PaymentTerminalHelper.isSetupRequired(systemSetupHardware.getSupportedHardware().id))
        {
            startTerminalSetup();
        }
        else
        {
            continueAfterSetup();
        }
    }


    /**
     * The cached template is replaced when there is none or its id differs from the hardware's;
     * for example, a cached id 4 against a hardware id 7 builds and saves the template for 7.
     * Terminal preferences are written before the hardware list is handed on.
     */
    private void saveRegisterHardware()
    {
        PosLogger.log(Level.FINE, this.logTag, "Invoked");
        AgencyRegisterTemplateDto agencyRegisterTemplate = RegisterTemplateCache.loadSavedTemplate();
        if (agencyRegisterTemplate == null
                || agencyRegisterTemplate.getRegisterTemplateId() != systemSetupHardware.getRegisterTemplateId())
        {
            PosLogger.logConfigWithTag(logTag, "Register doesn't have a template assigned, saving template to register");
            agencyRegisterTemplate = RegisterTemplateCache.buildTemplate(systemSetupHardware.getRegisterTemplateId());
            RegisterTemplateCache.saveTemplate(agencyRegisterTemplate);
        }
        saveTerminalSettings();
        updateRegisterHardwareList();
    }


    /**
     * Wraps every entry from HardwareRegistry in a RegisterHardwareListDto and gives it, with the
     * current register id, to a RegisterUpdateTask.
     */
    private void updateRegisterHardwareList()
    {
        RegisterHardwareListDto registerDto = new RegisterHardwareListDto();
        registerDto.setRegisterHardwareList(HardwareRegistry.getAllHardware());
        new RegisterUpdateTask(AppSettings.getRegisterId(), registerDto);
    }


    /**
     * Stores the Bluetooth address chosen in selectDevice under the terminal_host key, next to the
     * device and connection type ids.
     */
    private void saveTerminalSettings()
    {
        PrefHelper.setInt("terminal_device_id", systemSetupHardware.getSupportedHardware().id);
        PrefHelper.setInt("terminal_connection_type_id", systemSetupHardware.getConnectionType().id);
        PrefHelper.setString("terminal_host", systemSetupHardware.getAddress());
    }


    /**
     * Runs on device selection and again from the retry button of the failure dialog, each time
     * building a new terminal from the stored selection.
     */
    private void startTerminalSetup()
    {
        // A null or empty port becomes -1 and "9100" becomes 9100; text that is not a number makes
        // Integer.valueOf throw NumberFormatException.
        int port = (systemSetupHardware.getPort() != null && !TextUtils.isEmpty(systemSetupHardware.getPort()))
                ? Integer.valueOf(systemSetupHardware.getPort())
                : -1;

        String transactionKey = null;
        // The transaction key is read from preferences only for hardware that requires it;
        // otherwise the request carries null.
        if (PaymentTerminalHelper.isTransactionKeyRequired(systemSetupHardware.getSupportedHardware().id))
        {
            transactionKey = PrefHelper.getStringMaybeDecrypted("location_gateway_provider_transaction_key", null, true);
        }
        viewModel.createTerminal(this,
                systemSetupHardware.getSupportedHardware().id,
                systemSetupHardware.getConnectionType().id,
                systemSetupHardware.getAddress(),
                port,
                false);

        // A terminal the view model could not create goes straight to the failure dialog, so no
        // request is sent.
        if (viewModel.getTerminal() != null)
        {
            PaymentTerminalRequest request = new PaymentTerminalRequest(PaymentTerminalAction.Setup)
                    .setProviderTransactionKey(transactionKey)
                    .setProviderUserName(null)
                    .setProviderPassword(null);
            viewModel.getTerminal().sendRequest(request);
        }
        else
        {
            showSetupFailedDialog();
        }
    }


    /**
     * Every terminal outcome arrives through this observer as a named event, and the branch chosen
     * by the name decides the next step of the flow.
     */
    private Observer<TerminalResponseHolder> createEventObserver()
    {
        return new Observer<TerminalResponseHolder>()
        {
            @Override
            public void onChanged(TerminalResponseHolder holder)
            {
                // A null holder is logged as an exception and otherwise ignored.
                if (holder == null)
                {
                    Exception nullException = new RuntimeException("Observed a null event" +
                            " emitted from lifecycle framework");
                    PosLogger.logThrowableWithTag(logTag, nullException);
                    return;
                }

                final String name = holder.getEventName();
                final PaymentTerminalResponse response = holder.getResponse();
                final PaymentTerminalAction action = holder.getAction();

                if ("OnResponse".equals(name))
                {
                    PosLogger.logObject(logTag, "iM3TerminalOnResponse", response, true);
                    // Response actions other than these three are logged but cause no change.
                    switch (response.getAction())
                    {
                        case SendMessage:
                            // Shows the terminal's message in the setup progress dialog, or
                            // updates the text of that dialog if it is already showing.
                            showTerminalMessage(PaymentTerminalHelper.getResponseMessage(response));
                            break;

                        case Setup:
                            continueAfterSetup();
                            break;

                        case GetSerial:
                            PosLogger.logConfigWithTag(logTag, "saving serial number");
                            // The serial is stored before finishPairingFlow, so it is saved before
                            // the screen closes or moves on.
                            PrefHelper.setString("terminal_serial_number",
                                    response.getTerminalSerialNumber());
                            DialogHelper.dismissProgress2(HardwareDeviceSearchActivity.this);
                            finishPairingFlow();
                            break;
                    }
                }
                else if ("OnCancel".equals(name))
                {
                    PosLogger.logConfigWithTag(logTag, "iM3TerminalOnCancel: " + action);
                    DialogHelper.dismissProgress2(HardwareDeviceSearchActivity.this);
                    showSetupFailedDialog();
                }
                else if ("OnConnectionIdle".equals(name))
                {
                    PosLogger.logConfigWithTag(logTag, "iM3TerminalOnConnectionIdle");
                    // An idle connection is force-disconnected before the failure dialog offers a
                    // retry.
                    viewModel.getTerminal().sendRequest(new PaymentTerminalRequest(PaymentTerminalAction.ForceDisconnect));
                    DialogHelper.dismissProgress2(HardwareDeviceSearchActivity.this);
                    showSetupFailedDialog();
                }
                else if ("OnTimeout".equals(name))
                {
                    PosLogger.logConfigWithTag(logTag, "iM3TerminalOnTimeout");
                    DialogHelper.dismissProgress2(HardwareDeviceSearchActivity.this);
                    showSetupFailedDialog();
                }
                else if ("OnError".equals(name))
                {
                    PosLogger.logConfigWithTag(logTag, "iM3TerminalOnError: " + holder.getErrorFriendlyMessage());
                    DialogHelper.dismissProgress2(HardwareDeviceSearchActivity.this);
                    showSetupFailedDialog();

                    // The friendly message goes to the config log, while the detailed message is
                    // sent to the audit log only when it is not empty.
                    if (!TextUtils.isEmpty(holder.getErrorDetailedMessage()))
                    {
                        AuditLogger.logDebug(logTag,
                                AuditEvent.Generic,
                                "iM3TerminalOnError: " + holder.getErrorDetailedMessage());
                    }
                }
            }
        };
    }


    /**
     * Reached both from a Setup response and from selectDevice when no setup is needed, so both
     * paths end in the serial number step.
     */
    private void continueAfterSetup()
    {
        requestTerminalSerial();
    }


    private void requestTerminalSerial()
    {
        // Without a terminal, or for hardware that cannot report a serial, the pairing is finished
        // at once and no serial is stored.
        if (viewModel.getTerminal() != null)
        {
            if (PaymentTerminalHelper.isSerialNumberSupported(systemSetupHardware.getSupportedHardware().id))
            {
                // The setup progress dialog is replaced by a saving message, which the GetSerial
                // handler later dismisses through dismissProgress2.
                dismissProgressDialog();
                DialogHelper.showProgressMessage(this,
                        (CharSequence) getString(R.string.settings_saving_selections));
                viewModel.getTerminal().sendRequest(new PaymentTerminalRequest(PaymentTerminalAction.GetSerial));
            }
            else
            {
                PosLogger.logConfigWithTag(logTag, "Terminal serial number retrieval not supported, updating register hardware");
                finishPairingFlow();
            }
        }
        else
        {
            PosLogger.logConfigWithTag(logTag, "Terminal is null, updating register hardware ");
            finishPairingFlow();
        }
    }


    private void finishPairingFlow()
    {
        // Hardware is saved before either exit, so both flows keep the pairing.
        saveRegisterHardware();
        if (setupFlowType == SetupFlowType.SettingsDevicePairing)
        {
            setResult(Activity.RESULT_OK);
            finish();
        }
        else
        {
            openCongratulationScreen(true);
        }
    }


    private void showSetupFailedDialog()
    {
        // Each failure is audited, including those reached through the cancel button of the
        // progress dialog.
        OnboardingAudit.logSetupFailure(logTag);
        dismissProgressDialog();
        DialogHelper.showTwoButtonAlert(this
                , getString(R.string.hardware_pairing_card_reader_setup_failed_title)
                , getString(R.string.hardware_pairing_card_reader_setup_failed_message)
                , getString(R.string.try_again)
                , new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        // Try again reruns the whole setup with the same stored address, so no new
                        // scan is done.
                        startTerminalSetup();
                    }
                }
                , getString(R.string.cancel)
                , null);
    }


    /**
     * In the setup flow Continue clears the payment terminal and opens the congratulation screen
     * with false, and Cancel keeps this screen. In the settings flow the texts are swapped, so No
     * (positive) stays here and Yes (negative) closes with RESULT_CANCELED.
     */
    private void showSkipConfirmation()
    {
        String title = getString(R.string.hardware_pairing_card_reader_setup_skipped_title);
        String message = getString(R.string.hardware_pairing_card_reader_setup_skipped_message);
        String positiveButton = getString(R.string.label_continue);
        String negativeButton = getString(R.string.cancel);

        if (setupFlowType == SetupFlowType.SettingsDevicePairing)
        {
            message = getString(R.string.hardware_pairing_card_reader_setup_skipped_message_register_settings);
            positiveButton = getString(R.string.no);
            negativeButton = getString(R.string.yes);
        }

        DialogHelper.showTwoButtonAlert(this,
                title,
                message,
                positiveButton,
                new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        if (setupFlowType != SetupFlowType.SettingsDevicePairing)
                        {
                            clearPaymentTerminal();
                            openCongratulationScreen(false);
                        }
                        // else simply dismiss and remain in this screen.
                    }
                },
                negativeButton,
                new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        if (setupFlowType == SetupFlowType.SettingsDevicePairing)
                        {
                            setResult(Activity.RESULT_CANCELED);
                            finish();
                        }
                        // else simply dismiss and remain in this screen.
                    }
                });
    }


    /**
     * Dismisses only the setup progress dialog; the saving message from showProgressMessage is
     * closed through dismissProgress2.
     */
    private void dismissProgressDialog()
    {
        if (progressDialog != null)
        {
            progressDialog.dismiss();
        }
    }


    private void showTerminalMessage(String message)
    {
        // The existing dialog is reused only while it is still added; if its view is null the new
        // message is dropped.
        if ((progressDialog != null) && (progressDialog.isAdded()))
        {
            // Reuse the existing dialog and update its message.
            View dialog = progressDialog.getView();
            if (dialog != null)
            {
                iM3TextView messageView = (iM3TextView) dialog.findViewById(R.id.message);
                messageView.setText(message);
            }
        }
        else
        {
            // Show a new progress dialog with the message passed in.
            progressDialog = DialogHelper.showSetupProgress(this
                    , message
                    , new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            // The cancel button resets the view model's terminal session, closes
                            // the progress and shows the failure dialog with its retry option.
                            viewModel.resetSession();
                            DialogHelper.dismissProgress2(HardwareDeviceSearchActivity.this);
                            showSetupFailedDialog();
                        }
                    });
        }
    }


    /**
     * Links the search helper to this screen: the scan start shows the spinner, the scan result
     * fills the list and a scan error shows the error text.
     */
    private class BluetoothScanListener
            implements BluetoothSearchHelper.Callbacks
    {
        @Override
        public void onScanStarted()
        {
            PosLogger.logConfigWithTag(logTag, "OnBluetoothScanStarted");
            showScanningState();
        }


        @Override
        public void onScanComplete(List<BluetoothSearchDevice> devices)
        {
            PosLogger.logConfigWithTag(logTag, "OnBluetoothScanComplete");
            // Results that arrive while the activity is not resumed are dropped, and foundDevices
            // keeps its previous value.
            if (resumed)
            {
                // convert list to canonical list of this interface
                foundDevices = new ArrayList<DiscoveredDevice>();
                if (devices != null && devices.size() > 0)
                {
                    for (BluetoothSearchDevice device : devices)
                    {
                        // Each found device keeps its Bluetooth address and name; the second field
                        // is always null.
                        foundDevices.add(new DiscoveredDevice(
                                device.getBluetoothAddress(),
                                null,
                                device.getDeviceName()));
                    }
                }
                updateDeviceList();
            }
        }


        @Override
        public void onScanError(String message)
        {
            PosLogger.logConfigWithTag(logTag, "OnBluetoothScanError: " + message);
            showErrorState(message);
        }
    }
}
