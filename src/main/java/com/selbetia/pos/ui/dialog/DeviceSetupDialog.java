/*
 * Runs a setup dialog for either an accessory display or a payment terminal, chosen by calling
 * setupAccessoryDisplay or setupTerminal before the dialog's view is created. For a display, it
 * connects, asks for the app version and, below a version threshold, offers to send a self-update
 * command. For a terminal, it sends a Setup request, then a serial-number request, and reports
 * success, cancellation or error. Two inner callback classes carry device events back into the
 * dialog and update the shared status text, progress bar and buttons only while isViewActive is
 * set. Dismissing the dialog releases whichever device was created.
 */
package com.selbetia.pos.ui.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.selbetia.pos.audits.constants.enums.AuditEvent;
import com.selbetia.pos.audits.logging.AuditLogger;
import com.selbetia.pos.constants.enums.RegisterAccessoryDisplayCommand;
import com.selbetia.pos.domainobjects.AccessoryDisplayCommand;
import com.selbetia.pos.receipt.PrefHelper;
import com.selbetia.pos.devices.EmptyPaymentTerminalListener;
import com.selbetia.pos.devices.PaymentTerminalHelper;
import com.selbetia.pos.library.constants.enums.PaymentTerminalAction;
import com.selbetia.pos.library.domainobjects.PaymentTerminalRequest;
import com.selbetia.pos.library.domainobjects.PaymentTerminalResponse;
import com.selbetia.pos.library.utils.PosLogger;
import com.selbetia.pos.ui.activity.accessorydisplay.AccessoryDisplayController;
import com.tmobile.pospro.R;

public class DeviceSetupDialog extends BaseDialogFragment implements View.OnClickListener {

    public static final String TAG = DeviceSetupDialog.class.getName();

    private enum SetupType {
        AccessoryDisplay,
        Terminal,
    }

    private enum SetupStage {
        Update,
        Pair,
    }

    /**
     * Set by one of the two setup methods; onCreateView throws if it is still null.
     */
    private SetupType setupType;
    private SetupStage setupStage;

    /**
     * Resolved from the Context passed to a setup method, because onCreateView only copies it into
     * the title view.
     */
    private String title;

    private TextView statusText;
    private Button okButton;
    private Button cancelButton;
    private ProgressBar progressBar;

    /**
     * True from the creation of the view until it is destroyed.
     */
    private boolean isViewActive;

    private boolean terminalSupported;
    private String providerUserName;
    private String providerPassword;

    /**
     * Null for terminal setups; onDismiss destroys it only when present.
     */
    private AccessoryDisplayController accessoryDisplay;
    /**
     * Null for display setups, which is why onDismiss and retrieveSerialNumber check it before
     * sending requests.
     */
    private com.selbetia.pos.library.services.paymentterminal.PaymentTerminalListener paymentTerminal;

    public static DeviceSetupDialog newInstance() {
        return new DeviceSetupDialog();
    }

    /**
     * Must run before the dialog is shown; the connection itself is started later by
     * startUpdateCheck from onCreateView.
     */
    public void setupAccessoryDisplay(Context context, int deviceType, String address) {
        this.setupType = SetupType.AccessoryDisplay;
        this.title = context.getResources().getString(R.string.settings_displays_update_title);
        this.accessoryDisplay = createAccessoryDisplay(deviceType, address);
    }

    /**
     * The listener is built with a TerminalCallback, so every terminal response is routed back
     * into this dialog; the credentials are kept for the Setup request in startTerminalPairing.
     */
    public void setupTerminal(Context context, int deviceType, int transactionType, String address, int port, String providerUserName, String providerPassword) {
        this.setupType = SetupType.Terminal;
        this.title = context.getResources().getString(R.string.settings_terminal_setup_title);
        this.terminalSupported = PaymentTerminalHelper.isSetupRequired(deviceType);
        this.providerUserName = providerUserName;
        this.providerPassword = providerPassword;
        this.paymentTerminal = PaymentTerminalHelper.createTerminal(context, deviceType, transactionType, address, port, new TerminalCallback());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.settings_device_setup_dialog_fragment, container, false);
        ((TextView) rootView.findViewById(R.id.title)).setText(title);
        progressBar = (ProgressBar) rootView.findViewById(R.id.progress_bar);
        statusText = (TextView) rootView.findViewById(R.id.status_text);
        okButton = (Button) rootView.findViewById(R.id.btn_ok);
        cancelButton = (Button) rootView.findViewById(R.id.btn_cancel);
        cancelButton.setOnClickListener(this);
        isViewActive = true;

        // The device flow starts here so the widgets it updates already exist when the first
        // callback arrives.
        if (setupType == SetupType.AccessoryDisplay) {
            startUpdateCheck();
        } else if (setupType == SetupType.Terminal) {
            startTerminalPairing();
        } else {
            // Reached when neither setup method was called before the dialog was shown.
            throw new IllegalStateException("Test type not initialized");
        }

        // Stops a stray outside tap from closing the dialog in the middle of an update or a
        // pairing.
        this.getDialog().setCanceledOnTouchOutside(false);

        return rootView;
    }

    @Override
    public void onDestroyView() {
        // Cleared before the views are released so that late device callbacks skip their UI
        // updates.
        isViewActive = false;
        super.onDestroyView();
    }

    @Override
    public void onClick(View v) {
        // Returns early when the base class's isClickAllowed() reports false.
        if (!isClickAllowed()) {
            return;
        }

        // Only the cancel button uses this listener; the OK button gets its own listener in
        // handleVersionCommand.
        if (v == cancelButton) {
            dismiss();
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Runs however the dialog closes, even in the middle of an operation, so the display
        // controller is destroyed and the terminal is told to disconnect; each is null-checked
        // because only one of them was created.
        if (accessoryDisplay != null) {
            accessoryDisplay.destroy();
        }
        if (paymentTerminal != null) {
            paymentTerminal.sendRequest(new PaymentTerminalRequest(PaymentTerminalAction.ForceDisconnect));
        }
        super.onDismiss(dialog);
    }

    //region ACCESSORY DISPLAY
    private AccessoryDisplayController createAccessoryDisplay(int deviceType, String address) {
        return new AccessoryDisplayController(deviceType, address, new AccessoryDisplayEventHandler());
    }

    /**
     * Only shows the checking state and connects; the version request is sent later, from
     * onDeviceConnected.
     */
    private void startUpdateCheck() {
        progressBar.setVisibility(View.VISIBLE);
        statusText.setText(getString(R.string.settings_displays_update_checking));
        setupStage = SetupStage.Update;
        accessoryDisplay.connect();
    }

    private void requestVersion() {
        AccessoryDisplayCommand request = new AccessoryDisplayCommand();
        request.setCommandType(RegisterAccessoryDisplayCommand.GetVersion);
        accessoryDisplay.sendCommand(request);
    }

    /**
     * Other command types are ignored and the dialog keeps waiting. Example: version 350 shows the
     * update prompt with Cancel and Update buttons, while version 400 reports no update and
     * relabels the cancel button OK.
     */
    private void handleVersionCommand(AccessoryDisplayCommand command) {
        if (command.getCommandType() == RegisterAccessoryDisplayCommand.SendVersion) {
            progressBar.setVisibility(View.GONE);
            int displayAppVersion = command.getVersion();
            // Display app versions below 400 can be updated
            if (displayAppVersion < 400) {
                statusText.setText(getString(R.string.settings_displays_update_available));
                cancelButton.setText(getString(R.string.cancel));
                okButton.setText(getString(R.string.update));
                okButton.setVisibility(View.VISIBLE);
                // The button hides itself before sending, so the self-update command goes out once
                // per prompt.
                okButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        okButton.setVisibility(View.GONE);
                        startSelfUpdate();
                    }
                });
            } else {
                statusText.setText(getString(R.string.settings_displays_update_unavailable));
                cancelButton.setText(getString(R.string.ok));
            }
        }
    }

    private void disconnectAccessoryDisplay() {
        accessoryDisplay.destroy();
    }

    /**
     * Sends the command and relabels the cancel button OK without waiting for any reply; closing
     * the dialog then destroys the controller in onDismiss.
     */
    private void startSelfUpdate() {
        progressBar.setVisibility(View.GONE);
        statusText.setText(getString(R.string.settings_displays_update_downloading));
        cancelButton.setText(getString(R.string.ok));
        AccessoryDisplayCommand request = new AccessoryDisplayCommand();
        request.setCommandType(RegisterAccessoryDisplayCommand.SelfUpdate);
        accessoryDisplay.sendCommand(request);
    }

    private class AccessoryDisplayEventHandler implements AccessoryDisplayController.AccessoryDisplayCallbacks {
        @Override
        public void onServiceConnected2() {
            PosLogger.logConfigWithTag(TAG, "AccessoryDisplayOnServiceConnect");
        }

        @Override
        public void onDeviceConnected() {
            // Connecting is what triggers the version request; it is skipped if the view was
            // already destroyed.
            PosLogger.logConfigWithTag(TAG, "AccessoryDisplayOnDeviceConnect");
            if (isViewActive) {
                requestVersion();
            }
        }

        @Override
        public void onCommandSent(AccessoryDisplayCommand command) {
            PosLogger.logConfigWithTag(TAG, "AccessoryDisplayOnSendCommand");
        }

        @Override
        public void onCommandError(AccessoryDisplayCommand command) {
            PosLogger.logConfigWithTag(TAG, "AccessoryDisplayOnSendCommandError");
            // A failed command ends the session by destroying the controller, and the status text
            // is left unchanged.
            if (isViewActive) {
                disconnectAccessoryDisplay();
            }
        }

        @Override
        public void onCommandReceived(AccessoryDisplayCommand command) {
            PosLogger.logConfigWithTag(TAG, "AccessoryDisplayOnReceiveCommand");
            if (isViewActive) {
                handleVersionCommand(command);
            }
        }

        @Override
        public void onDeviceDisconnected() {
            PosLogger.logConfigWithTag(TAG, "AccessoryDisplayOnDeviceDisconnect");
        }

        @Override
        public void onServiceDisconnected2() {
            PosLogger.logConfigWithTag(TAG, "AccessoryDisplayOnServiceDisconnect");
        }
    }
    //endregion

    //region TERMINAL
    private void startTerminalPairing() {
        progressBar.setVisibility(View.VISIBLE);
        statusText.setText(getString(R.string.settings_terminal_test_preparing_label));
        setupStage = SetupStage.Pair;

        // Stays null unless the helper requires a transaction key; otherwise the key is read from
        // stored preferences through PrefHelper.
        String key = null;
        if (PaymentTerminalHelper.isTransactionKeyRequired()) {
            key = PrefHelper.getStringMaybeDecrypted("location_gateway_provider_transaction_key", null, true);
        }

        // The Setup response is handled in TerminalCallback.onResponse, which continues with
        // retrieveSerialNumber.
        paymentTerminal.sendRequest(new PaymentTerminalRequest(PaymentTerminalAction.Setup)
                .setProviderTransactionKey(key)
                .setProviderUserName(this.providerUserName)
                .setProviderPassword(this.providerPassword));
    }

    /**
     * Second step after Setup. When serial retrieval is unsupported, or no terminal exists, it
     * reports success directly instead of waiting for a GetSerial response.
     */
    private void retrieveSerialNumber() {
        if (paymentTerminal != null) {
            if (PaymentTerminalHelper.isSerialNumberSupported()) {
                PosLogger.logConfigWithTag(TAG, "retrieveSerialNumber() sending GetSerial request");
                paymentTerminal.sendRequest(new PaymentTerminalRequest(PaymentTerminalAction.GetSerial));
            } else {
                PosLogger.logConfigWithTag(TAG, "retrieveSerialNumber() Terminal serial number retrieval not supported");
                showResult(getString(R.string.settings_terminal_setup_success), getString(R.string.done));
            }
        } else {
            PosLogger.logConfigWithTag(TAG, "retrieveSerialNumber() Terminal is null");
            showResult(getString(R.string.settings_terminal_setup_success), getString(R.string.done));
        }
    }

    private class TerminalCallback extends EmptyPaymentTerminalListener {
        @Override
        public void onResponse(PaymentTerminalResponse response) {
            // Every response is dropped once the view is destroyed, GetSerial included, so the
            // serial number is saved only while the dialog is showing.
            boolean isAlive = isViewActive;
            if (isAlive) {
                switch (response.getAction()) {
                    case GetSerial: {
                        PosLogger.logConfigWithTag(TAG, "iM3TerminalOnResponse() response received, saving serial number");
                        PrefHelper.setString("terminal_serial_number", response.getTerminalSerialNumber());
                        showResult(getString(R.string.settings_terminal_setup_success), getString(R.string.done));
                        break;
                    }
                    case SendMessage: {
                        // Intermediate messages replace the status text while the flow continues.
                        statusText.setText(PaymentTerminalHelper.getResponseMessage(response));
                        break;
                    }
                    case Setup: {
                        retrieveSerialNumber();
                        break;
                    }
                    default:
                        break;
                }
            }
        }

        @Override
        public void onAction(PaymentTerminalAction action) {
            PosLogger.logConfigWithTag(TAG, "iM3TerminalOnCancel: " + action);
            boolean isAlive = isViewActive;
            if (isAlive) {
                // Any action value that arrives here is reported as a cancellation.
                showResult(getString(R.string.settings_terminal_operation_cancel), getString(R.string.done));
            }
        }

        @Override
        public void onMessage(String debugMessage, String exceptionDeviceInfo) {
            PosLogger.logConfigWithTag(TAG, "iM3TerminalOnError: " + debugMessage);
            boolean isAlive = isViewActive;
            if (isAlive) {
                // The terminal error string is a format pattern, and debugMessage fills its
                // placeholder.
                showResult(String.format(getResources().getString(R.string.settings_terminal_terminal_error), debugMessage), getString(R.string.done));
            }
            // Device details still go to the audit log after the view is gone, since this step
            // touches no widgets.
            if (!TextUtils.isEmpty(exceptionDeviceInfo)) {
                AuditLogger.logDebug(TAG, AuditEvent.Generic, "iM3TerminalOnError:" + exceptionDeviceInfo);
            }
        }
    }

    //endregion

    private void showResult(String message, String buttonText) {
        // An empty or null message or button text leaves the current text in place, so a caller
        // can update just one of them; the progress bar is hidden in every case.
        progressBar.setVisibility(View.GONE);
        if (!TextUtils.isEmpty(message)) {
            statusText.setText(message);
        }
        if (!TextUtils.isEmpty(buttonText)) {
            cancelButton.setText(buttonText);
        }
    }

}
