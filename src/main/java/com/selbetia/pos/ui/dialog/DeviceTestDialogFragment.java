/*
 * Runs one hardware check inside a dialog and reports the outcome in its status text: an accessory
 * display, scanner, Cfd, card reader, payment terminal or printer, with a cash-drawer variant for
 * the terminal and printer. The caller calls an init method before showing the dialog. That method
 * sets testType and the title, and builds the device session by matching deviceId against the
 * service list AppConfig holds for that kind of device. onResume starts the test once. Device
 * callbacks change the progress bar, status text and cancel button label only while the fragment
 * is resumed. onDismiss releases whichever sessions were created.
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

import com.selbetia.pos.AppConfig;
import com.selbetia.pos.audits.constants.enums.AuditEvent;
import com.selbetia.pos.audits.logging.AuditLogger;
import com.selbetia.pos.constants.enums.RegisterAccessoryDisplayCommand;
import com.selbetia.pos.receipt.AppSettings;
import com.selbetia.pos.receipt.AuthSettings;
import com.selbetia.pos.devices.EmptyPaymentTerminalListener;
import com.selbetia.pos.devices.HardwareRegistry;
import com.selbetia.pos.devices.PaymentTerminalHelper;
import com.selbetia.pos.devices.ScannerManager;
import com.selbetia.pos.domainobjects.AccessoryDisplayCommand;
import com.selbetia.pos.library.constants.enums.PaymentTerminalAction;
import com.selbetia.pos.library.services.hardware.HardwareCallback;
import com.selbetia.pos.library.services.hardware.HardwareService;
import com.selbetia.pos.library.services.hardware.HardwareSession;
import com.selbetia.pos.library.services.setup.SetupCallback;
import com.selbetia.pos.library.services.setup.SetupService;
import com.selbetia.pos.library.services.setup.SetupSession;
import com.selbetia.pos.library.services.receipt.ReceiptCallback;
import com.selbetia.pos.library.services.receipt.ReceiptPrinter;
import com.selbetia.pos.library.services.receipt.ReceiptService;
import com.selbetia.pos.library.services.devicecontrol.ControlCallback;
import com.selbetia.pos.library.services.devicecontrol.ControlService;
import com.selbetia.pos.library.services.devicecontrol.ControlSession;
import com.selbetia.pos.library.services.paymentterminal.PaymentTerminalListener;
import com.selbetia.pos.library.services.paymentterminal.PaymentTerminalService;
import com.selbetia.pos.library.domainobjects.PaymentTerminalAttributes;
import com.selbetia.pos.library.domainobjects.PaymentTerminalRequest;
import com.selbetia.pos.library.domainobjects.PaymentTerminalResponse;
import com.selbetia.pos.library.utils.DeviceUtils;
import com.selbetia.pos.library.utils.PosLogger;
import com.selbetia.pos.ui.activity.accessorydisplay.AccessoryDisplayController;
import com.tmobile.pospro.R;

import java.util.List;

/**
 * Various devices test controller based on params
 */
public class DeviceTestDialogFragment extends BaseDialogFragment implements View.OnClickListener {
    public static final String TAG = DeviceTestDialogFragment.class.getName();

    private TextView statusText;
    private Button cancelButton;
    private Button altButton;
    private ProgressBar progressBar;
    /**
     * testStarted stops onResume from restarting the test after a pause. hasPendingScannerEvent
     * and pendingScannerEvent hold a scanner event that came in while the dialog was not resumed.
     * showAltButton controls whether the toggle button appears and whether dismiss leaves the
     * scanner running.
     */
    private boolean testStarted, hasPendingScannerEvent, showAltButton;

    // general stuff
    private String title;
    /**
     * Set by the init methods and read by onResume to pick a test. If no init method ran, it stays
     * null, and onResume logs the problem and dismisses.
     */
    private TestType testType;

    // data for scanner
    private String altButtonText;
    /**
     * Assigned in createScanner only when a scanner service matches the id. ScannerManager checks
     * whether this device is usable or known.
     */
    private int scannerDeviceId;
    private ScannerEvent pendingScannerEvent;
    private ControlSession scanner;

    // data for printer
    private ReceiptPrinter printer;
    private String testLabel;

    /**
     * Shared by the terminal and printer tests. When true they send cash-drawer requests and show
     * cash-drawer messages in place of the normal test.
     */
    private boolean isCashDrawerTest;
    /**
     * Read from PaymentTerminalHelper when the terminal is initialised. startTerminalTest then
     * decides from it whether to report that the terminal is not set up.
     */
    private boolean requiresTerminalSetup;

    // Accessory Display
    private AccessoryDisplayController accessoryDisplay;
    // CFD
    private SetupSession cfd;
    // Terminal
    private PaymentTerminalListener terminal;
    // Card Reader
    private HardwareSession cardReader;

    public static DeviceTestDialogFragment newInstance() {
        DeviceTestDialogFragment frag = new DeviceTestDialogFragment();
        return frag;
    }

    // /////////////////////////////////////////////////////////////
    // Init and start hooks
    // /////////////////////////////////////////////////////////////

    public void initAccessoryDisplay(Context context, int deviceId, String host, String testLabel) {
        // The init methods must run before the view is created, because onCreateView reads title,
        // showAltButton and altButtonText. They must also run before onResume, which chooses the
        // test from testType.
        this.testType = TestType.AccessoryDisplay;
        this.title = context.getResources().getString(R.string.settings_displays_test_title);

        accessoryDisplay = createAccessoryDisplay(deviceId, host);
        this.testLabel = testLabel;
    }

    public void initScanner(Context context, int deviceId, int connectionId, String host) {
        this.testType = TestType.Scanner;
        this.title = context.getResources().getString(R.string.settings_scanner_test_title);

        scanner = createScanner(context, deviceId, connectionId, host);
        // The chosen scanner becomes ScannerManager's current device as soon as the dialog is
        // initialised, before any test runs.
        ScannerManager.setCurrentDevice(deviceId);

        // Known devices get a manual toggle button that calls scanner.start. onDismiss also leaves
        // their scanner session running.
        showAltButton = ScannerManager.isKnownDevice(deviceId);
        altButtonText = "Toggle Scanner";
    }

    public void initCfd(Context context, int deviceId, int connectionId, String host) {
        this.testType = TestType.Cfd;
        this.title = context.getResources().getString(R.string.settings_cfd_test_title);

        cfd = createCfd(context, deviceId, connectionId, host);
    }

    public void initCardReader(Context context, int deviceId, int connectionId, String host, int trackType) {
        this.testType = TestType.CardReader;
        this.title = context.getResources().getString(R.string.settings_cardreader_test_title);

        cardReader = createCardReader(context, deviceId, connectionId, host, trackType);
    }

    public void initTerminal(Context context, int deviceId, int connectionId, String host, int port, boolean isCashDrawerTest) {
        this.testType = TestType.Terminal;
        this.title = context.getResources().getString(R.string.settings_terminal_test_title);

        // Checked once here. startTerminalTest uses the flag together with the terminal's busy
        // state.
        requiresTerminalSetup = PaymentTerminalHelper.isSetupRequired(deviceId);
        terminal = createTerminal(context, deviceId, connectionId, host, port);
        this.isCashDrawerTest = isCashDrawerTest;
    }

    public void initPrinter(Context context, int deviceId, int connectionId, String host, String testLabel, boolean isCashDrawerTest) {
        this.testType = TestType.Printer;
        this.title = context.getResources().getString(R.string.settings_printers_test_title);

        printer = createPrinter(context, deviceId, connectionId, host);
        this.testLabel = testLabel;
        this.isCashDrawerTest = isCashDrawerTest;
    }

    // /////////////////////////////////////////////////////////////
    // UI Handlers
    // /////////////////////////////////////////////////////////////

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.settings_device_test_dialog_fragment, container, false);

        TextView titleView = (TextView) view.findViewById(R.id.title);
        // The title comes from the init method, so it is null if none was called before the dialog
        // was shown.
        titleView.setText(title);

        progressBar = (ProgressBar) view.findViewById(R.id.progress_bar);
        statusText = (TextView) view.findViewById(R.id.status_text);

        cancelButton = (Button) view.findViewById(R.id.btn_cancel);
        cancelButton.setOnClickListener(this);

        // altButton is only looked up when showAltButton is true. Otherwise it stays null, so the
        // altButton branch in onClick cannot match a clicked view.
        if (showAltButton) {
            altButton = (Button) view.findViewById(R.id.btn_alt);
            altButton.setOnClickListener(this);
            altButton.setText(altButtonText);

            altButton.setVisibility(View.VISIBLE);
        }

        getDialog().setCanceledOnTouchOutside(false);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // The test starts here rather than in onCreateView, so progress and status views already
        // exist when the start methods write to them.
        if (!testStarted) {
            if (testType == TestType.AccessoryDisplay) {
                startAccessoryDisplayTest();
            } else if (testType == TestType.Scanner) {
                startScannerTest();
            } else if (testType == TestType.Cfd) {
                startCfdTest();
            } else if (testType == TestType.CardReader) {
                startCardReaderTest();
            } else if (testType == TestType.Terminal) {
                startTerminalTest();
            } else if (testType == TestType.Printer) {
                startPrinterTest();
            } else {
                PosLogger.logConfigWithTag(TAG, "Test type not initialized");
                dismiss();
            }

            // Set in every branch, including the uninitialised one, so a later resume neither
            // restarts the test nor dismisses again.
            testStarted = true;
        }

        // deliver a scanner event that arrived while the dialog was not resumed
        if (hasPendingScannerEvent) {
            // Runs after the start branch, so a queued enable event replaces the connecting label
            // that startScannerTest has just set with the testing label.
            handleScannerEvent(pendingScannerEvent);
            hasPendingScannerEvent = false;
            pendingScannerEvent = null;
        }
    }

    @Override
    public void onClick(View v) {
        if (!isClickAllowed()) {
            return;
        }

        if (v == cancelButton) {
            dismiss();
        } else if (v == altButton) {
            // startScanner returns at once unless this is a scanner test.
            startScanner();
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        if (accessoryDisplay != null) {
            accessoryDisplay.destroy();
        }

        // When the toggle button was shown, the scanner is left running here. showScannerResult
        // may still have stopped it earlier.
        if (scanner != null && !showAltButton) {
            scanner.stop();
        }

        if (cfd != null) {
            cfd.reset();
        }

        if (terminal != null) {
            // The terminal session is not stopped directly. It is sent a ForceDisconnect request
            // instead.
            terminal.sendRequest(new PaymentTerminalRequest(PaymentTerminalAction.ForceDisconnect));
        }

        if (cardReader != null) {
            cardReader.stop();
        }

        // Each session is released before the base class handles the dismiss.
        super.onDismiss(dialog);
    }

    // /////////////////////////////////////////////////////////////
    // Start Tests
    // /////////////////////////////////////////////////////////////

    private void startScanner() {
        if (testType != TestType.Scanner) {
            return;
        }

        scanner.start();
    }

    // /////////////////////////////////////////////////////////////
    // Accessory Display
    // /////////////////////////////////////////////////////////////

    private AccessoryDisplayController createAccessoryDisplay(int deviceId, String host) {
        AccessoryDisplayController display = new AccessoryDisplayController(deviceId, host, new AccessoryDisplayCallback());
        return display;
    }

    private void startAccessoryDisplayTest() {
        progressBar.setVisibility(View.VISIBLE);
        statusText.setText(getString(R.string.settings_displays_testing_label));

        // Results arrive through AccessoryDisplayCallback. A device connect sends the alert, and a
        // sent command, error or device disconnect shows the result.
        accessoryDisplay.connect();
    }

    private void showAccessoryDisplayResult(String status, String button) {
        // The controller is destroyed before the views are updated, so no more commands go to the
        // display once a result is shown.
        accessoryDisplay.destroy();
        progressBar.setVisibility(View.GONE);

        // In each result helper, an empty or null status or button text leaves the current label
        // as it is.
        if (!android.text.TextUtils.isEmpty(status)) {
            statusText.setText(status);
        }

        if (!android.text.TextUtils.isEmpty(button)) {
            cancelButton.setText(button);
        }
    }

    private class AccessoryDisplayCallback implements AccessoryDisplayController.AccessoryDisplayCallbacks {
        @Override
        public void onServiceConnected2() {
            PosLogger.logConfigWithTag(TAG, "AccessoryDisplayOnServiceConnect");
        }

        @Override
        public void onServiceDisconnected2() {
            PosLogger.logConfigWithTag(TAG, "AccessoryDisplayOnServiceDisconnect");
        }

        @Override
        public void onDeviceConnected() {
            PosLogger.logConfigWithTag(TAG, "AccessoryDisplayOnDeviceConnect");
            // Callbacks can arrive while the fragment is paused. They are then only logged and are
            // not replayed later, unlike the queued scanner event.
            if (isResumed) {
                AccessoryDisplayCommand commandParameters = new AccessoryDisplayCommand();
                commandParameters.setCommandType(RegisterAccessoryDisplayCommand.ShowAlert);
                // The alert text is the formatted test message with testLabel inserted. It shows
                // no progress and dismisses itself after 5 seconds.
                commandParameters.setAlertMessage(String.format(getString(R.string.settings_displays_test_message), testLabel));
                commandParameters.setAlertShowProgress(false);
                commandParameters.setAlertSelfDismissSeconds(5);

                accessoryDisplay.sendCommand(commandParameters);
            }
        }

        @Override
        public void onDeviceDisconnected() {
            PosLogger.logConfigWithTag(TAG, "AccessoryDisplayOnDeviceDisconnect");
            // A device disconnect is reported as a successful test.
            if (isResumed) {
                showAccessoryDisplayResult(getString(R.string.settings_displays_test_success), getString(R.string.done));
            }
        }

        @Override
        public void onCommandReceived(AccessoryDisplayCommand command) {
            PosLogger.logConfigWithTag(TAG, "AccessoryDisplayOnReceiveCommand");
        }

        @Override
        public void onCommandSent(AccessoryDisplayCommand command) {
            PosLogger.logConfigWithTag(TAG, "AccessoryDisplayOnSendCommand");
            if (isResumed) {
                showAccessoryDisplayResult(getString(R.string.settings_displays_test_success), getString(R.string.done));
                accessoryDisplay.destroy();
            }
        }

        @Override
        public void onCommandError(AccessoryDisplayCommand command) {
            PosLogger.logConfigWithTag(TAG, "AccessoryDisplayOnSendCommandError");
            if (isResumed) {
                showAccessoryDisplayResult(getString(R.string.settings_displays_test_failed), getString(R.string.done));
                accessoryDisplay.destroy();
            }
        }
    }

    // /////////////////////////////////////////////////////////////
    // Scanner
    // /////////////////////////////////////////////////////////////

    private ControlSession createScanner(Context context, int deviceId, int connectionId, String host) {
        // Returns null when no scanner services are configured. startScannerTest then shows a
        // connect error.
        if (AppConfig.dataGateways == null) {
            return null;
        }
        List<Integer> locationCodes = HardwareRegistry.getLocationHardwareIds();
        String hardwareName = DeviceUtils.getHardwareName();

        for (ControlService service : AppConfig.dataGateways) {
            // Each service turns the location hardware ids and this device's hardware name into
            // the device ids it supports. For example, if the first service returns [3, 7] and
            // deviceId is 7, that service creates the session and later services are not asked.
            int[] serviceIds = service.resolveCodes(locationCodes, hardwareName);
            for (int serviceId : serviceIds) {
                if (serviceId == deviceId) {
                    // Recorded only on a match, so scannerDeviceId keeps its default 0 when no
                    // service supports the device.
                    scannerDeviceId = deviceId;

                    ControlSession session = service.createSession(context, deviceId, connectionId, host, new ScannerCallback());
                    return session;
                }
            }
        }

        return null;
    }

    private void startScannerTest() {
        if (scanner == null) {
            showScannerResult(getString(R.string.settings_scanner_test_connect_error), getString(R.string.done));
        } else {
            progressBar.setVisibility(View.VISIBLE);
            statusText.setText(getString(R.string.settings_scanner_test_connecting_label));

            // Devices that are not usable are not started here. They wait for the toggle button,
            // and their ready callback may be queued until resume.
            if (ScannerManager.isUsableDevice(scannerDeviceId)) {
                scanner.start();
            }
        }
    }

    private void showScannerResult(String status, String button) {
        if (showAltButton) {
            // altButton is non-null whenever showAltButton is true, because onCreateView looked it
            // up. Hiding it ends manual toggling once a result is shown.
            altButton.setVisibility(View.GONE);
        }

        progressBar.setVisibility(View.GONE);

        if (!android.text.TextUtils.isEmpty(status)) {
            statusText.setText(status);
        }

        if (!android.text.TextUtils.isEmpty(button)) {
            cancelButton.setText(button);
        }

        if (scanner != null) {
            // The scanner is stopped once any result is shown, including the connect error when
            // scanner is null (that case is skipped here).
            scanner.stop();
        }
    }

    @Override
    public void onTextSubmitted(String data) {
        // Text submitted through the base class counts as a finished scanner test. The data is
        // logged but not checked.
        super.onTextSubmitted(data);
        PosLogger.logConfigWithTag(TAG, "onHidScanReceived: " + data);
        if (isResumed) {
            showScannerResult(getString(R.string.settings_scanner_test_complete), getString(R.string.done));
        }
    }

    private class ScannerCallback implements ControlCallback {
        @Override
        public void onReady() {
            PosLogger.logConfigWithTag(TAG, "iM3ScannerOnEnable");
            if (isResumed) {
                handleScannerEvent(ScannerEvent.ScannerOnEnable);
            } else {
                // A ready event that arrives while paused is queued only for a device that is
                // known but not usable. In every other case it is dropped.
                if (!ScannerManager.isUsableDevice(scannerDeviceId) && ScannerManager.isKnownDevice(scannerDeviceId)) {
                    hasPendingScannerEvent = true;
                    pendingScannerEvent = ScannerEvent.ScannerOnEnable;
                }
            }
        }
    }

    private void handleScannerEvent(ScannerEvent event) {
        // The enable event only changes the status label and the test keeps going. Scan and error
        // events end the test through showScannerResult, which also stops the scanner.
        switch (event) {
            case ScannerOnEnable:
                statusText.setText(getString(R.string.settings_scanner_testing_label));
                break;
            case ScannerOnScan:
                showScannerResult(getString(R.string.settings_scanner_test_complete), getString(R.string.done));
                break;
            case ScannerOnError:
                showScannerResult(getString(R.string.settings_scanner_test_connect_error), getString(R.string.done));
                break;
        }
    }

    // /////////////////////////////////////////////////////////////
    // CFD
    // /////////////////////////////////////////////////////////////

    private SetupSession createCfd(Context context, int deviceId, int connectionId, String host) {
        // Follows the same matching rule as createScanner over AppConfig.reportSinks, and returns
        // null when the list is null or no service supports deviceId.
        if (AppConfig.reportSinks == null) {
            return null;
        }
        List<Integer> locationCodes = HardwareRegistry.getLocationHardwareIds();
        String hardwareName = DeviceUtils.getHardwareName();

        for (SetupService service : AppConfig.reportSinks) {
            int[] serviceIds = service.resolveCodes(locationCodes, hardwareName);
            for (int serviceId : serviceIds) {
                if (serviceId == deviceId) {
                    SetupSession session = service.createSession(context, deviceId, connectionId, host, new CfdCallback());
                    return session;
                }
            }
        }

        return null;
    }

    private void startCfdTest() {
        if (cfd == null) {
            showCfdResult(getString(R.string.settings_cfd_test_error), getString(R.string.done));
        } else {
            progressBar.setVisibility(View.VISIBLE);
            // The result view is updated straight after start, so the progress bar is hidden at
            // once, the in-progress text becomes the status and the button reads done.
            cfd.start();

            showCfdResult(getString(R.string.settings_cfd_test_in_progress), getString(R.string.done));
        }
    }

    private void showCfdResult(String status, String button) {
        progressBar.setVisibility(View.GONE);

        if (!android.text.TextUtils.isEmpty(status)) {
            statusText.setText(status);
        }

        if (!android.text.TextUtils.isEmpty(button)) {
            cancelButton.setText(button);
        }
    }

    private class CfdCallback implements SetupCallback {
    }

    // /////////////////////////////////////////////////////////////
    // Card Reader
    // /////////////////////////////////////////////////////////////

    private HardwareSession createCardReader(Context context, int deviceId, int connectionId, String host, int trackType) {
        // Follows the same matching rule over AppConfig.fallbackTerminals. trackType is passed
        // through to the session unchanged.
        if (AppConfig.fallbackTerminals == null) {
            return null;
        }
        List<Integer> locationCodes = HardwareRegistry.getLocationHardwareIds();
        String hardwareName = DeviceUtils.getHardwareName();

        for (HardwareService service : AppConfig.fallbackTerminals) {
            int[] serviceIds = service.resolveCodes(locationCodes, hardwareName);
            for (int serviceId : serviceIds) {
                if (serviceId == deviceId) {
                    HardwareSession session = service.createSession(context, deviceId, connectionId, host, trackType, new CardReaderCallback());
                    return session;
                }
            }
        }

        return null;
    }

    private void startCardReaderTest() {
        if (cardReader == null) {
            showCardReaderResult(getString(R.string.settings_cardreader_test_error), getString(R.string.done));
        } else {
            progressBar.setVisibility(View.VISIBLE);
            statusText.setText(getString(R.string.settings_cardreader_test_preparing_label));

            // The preparing label and progress bar stay until a result helper runs or the dialog
            // is dismissed.
            cardReader.start();
        }
    }

    private void showCardReaderResult(String status, String button) {
        progressBar.setVisibility(View.GONE);

        if (!android.text.TextUtils.isEmpty(status)) {
            statusText.setText(status);
        }

        if (!android.text.TextUtils.isEmpty(button)) {
            cancelButton.setText(button);
        }

        if (cardReader != null) {
            // The reader is stopped whenever a result is shown. onDismiss stops it again if the
            // dialog closes first.
            cardReader.stop();
        }
    }

    private class CardReaderCallback implements HardwareCallback {
    }

    // /////////////////////////////////////////////////////////////
    // Payment Terminal
    // /////////////////////////////////////////////////////////////

    private PaymentTerminalListener createTerminal(Context context, int deviceId, int connectionId, String host, int port) {
        // Follows the same matching rule over AppConfig.serviceRoutes, and returns null when the
        // list is null or nothing matches.
        if (AppConfig.serviceRoutes == null) {
            return null;
        }
        List<Integer> locationCodes = HardwareRegistry.getLocationHardwareIds();
        String hardwareName = DeviceUtils.getHardwareName();

        for (PaymentTerminalService service : AppConfig.serviceRoutes) {
            int[] serviceIds = service.resolveCodes(locationCodes, hardwareName);
            for (int serviceId : serviceIds) {
                if (serviceId == deviceId) {
                    PaymentTerminalAttributes attributes = new PaymentTerminalAttributes();
                    // Connection details from the caller are joined with the account location id
                    // and register terminal id stored in AppSettings.
                    attributes.setDeviceId(deviceId).setConnectionTypeId(connectionId).setHost(host)
                            .setPort(port).setLocationId(AppSettings.getAccountLocationId()).setRegisterTerminalId(AppSettings.getRegisterTerminalId());
                    // The session also gets the public key from AuthSettings and the location
                    // gateway provider config. Its responses go to TerminalCallback.
                    PaymentTerminalListener session = service.createSession(context, attributes, AuthSettings.getPublicKey(),
                            AppSettings.getLocationGatewayProviderConfig(), new TerminalCallback());
                    return session;
                }
            }
        }

        return null;
    }

    private void startTerminalTest() {
        if (terminal == null) {
            showTerminalResult(getString(R.string.settings_terminal_connection_error), getString(R.string.done));
        } else {
            progressBar.setVisibility(View.VISIBLE);

            // If setup is required and the terminal is not busy, the not-setup message is shown
            // and no request is sent. Otherwise the terminal is sent an OpenCashDrawer or Test
            // request, depending on isCashDrawerTest.
            if (requiresTerminalSetup && !terminal.isBusy()) {
                showTerminalResult(getString(R.string.settings_terminal_test_notsetup), getString(R.string.done));
            } else if (isCashDrawerTest) {
                statusText.setText(getString(R.string.settings_cashdrawer_test_start));
                terminal.sendRequest(new PaymentTerminalRequest(PaymentTerminalAction.OpenCashDrawer));
            } else {
                statusText.setText(getString(R.string.settings_terminal_test_preparing_label));
                terminal.sendRequest(new PaymentTerminalRequest(PaymentTerminalAction.Test));
            }
        }
    }

    private class TerminalCallback extends EmptyPaymentTerminalListener {
        @Override
        public void onAction(PaymentTerminalAction action) {
        }

        @Override
        public void onResponse(PaymentTerminalResponse response) {
            if (isResumed) {
                // SendMessage only updates the status text. Test and OpenCashDrawer end the test,
                // and any other action is ignored. OpenCashDrawer goes through showPrinterResult,
                // which makes the same view changes as showTerminalResult.
                switch (response.getAction()) {
                    case SendMessage:
                        statusText.setText(PaymentTerminalHelper.getResponseMessage(response));
                        break;
                    case Test:
                        showTerminalResult(getString(R.string.settings_terminal_test_success), getString(R.string.done));
                        break;
                    case OpenCashDrawer:
                        showPrinterResult(getString(R.string.settings_cashdrawer_test_complete), getString(R.string.done));
                        break;
                }
            }
        }

        @Override
        public void onMessage(String displayMessage, String log) {
            // Handled as the error path. The display message is logged every time, and the audit
            // entry below is written even when the fragment is not resumed.
            PosLogger.logConfigWithTag(TAG, "iM3TerminalOnError: " + displayMessage);
            if (isResumed) {
                // When the terminal supplies no text, a cash-drawer or terminal error message is
                // chosen based on isCashDrawerTest.
                if (TextUtils.isEmpty(displayMessage)) {
                    if (isCashDrawerTest) {
                        displayMessage = getString(R.string.settings_cashdrawer_test_error);
                    } else {
                        displayMessage = getString(R.string.settings_terminal_test_error);
                    }
                }

                showTerminalResult(displayMessage, getString(R.string.done));
            }

            if (!TextUtils.isEmpty(log)) {
                AuditLogger.logDebug(TAG, AuditEvent.Generic, "iM3TerminalOnError:" + log);
            }
        }
    }

    private void showTerminalResult(String status, String button) {
        progressBar.setVisibility(View.GONE);

        if (!android.text.TextUtils.isEmpty(status)) {
            statusText.setText(status);
        }

        if (!android.text.TextUtils.isEmpty(button)) {
            cancelButton.setText(button);
        }
    }

    // /////////////////////////////////////////////////////////////
    // Printer
    // /////////////////////////////////////////////////////////////

    private ReceiptPrinter createPrinter(Context context, int deviceId, int connectionId, String host) {
        // Follows the same matching rule over AppConfig.dataInterceptors, and passes false as the
        // extra flag to createPrinter.
        if (AppConfig.dataInterceptors == null) {
            return null;
        }
        List<Integer> locationCodes = HardwareRegistry.getLocationHardwareIds();
        String hardwareName = DeviceUtils.getHardwareName();

        for (ReceiptService service : AppConfig.dataInterceptors) {
            int[] serviceIds = service.resolveCodes(locationCodes, hardwareName);
            for (int serviceId : serviceIds) {
                if (serviceId == deviceId) {
                    ReceiptPrinter session = service.createPrinter(context, deviceId, connectionId, host, false, new PrinterCallback());
                    return session;
                }
            }
        }

        return null;
    }

    private class PrinterCallback implements ReceiptCallback {
        @Override
        public void onStart2() {
            // Reports the print test as complete.
            PosLogger.logConfigWithTag(TAG, "iM3PrinterOnPrintComplete");
            if (isResumed) {
                showPrinterResult(getString(R.string.settings_printers_test_complete), getString(R.string.done));
            }
        }

        @Override
        public void onFinish() {
            // Reports the cash drawer test as complete.
            PosLogger.logConfigWithTag(TAG, "iM3PrinterOnCashDrawerOpen");
            if (isResumed) {
                showPrinterResult(getString(R.string.settings_cashdrawer_test_complete), getString(R.string.done));
            }
        }

        @Override
        public void onStatus(String status) {
            // Logs the reported status and shows the error text for whichever test, cash drawer or
            // print, is running.
            PosLogger.logConfigWithTag(TAG, "iM3PrinterOnError: " + status);
            if (isResumed) {
                if (isCashDrawerTest) {
                    showPrinterResult(getString(R.string.settings_cashdrawer_test_error), getString(R.string.done));
                } else {
                    showPrinterResult(getString(R.string.settings_printers_test_error), getString(R.string.done));
                }
            }
        }
    }

    private void startPrinterTest() {
        if (printer == null) {
            if (isCashDrawerTest) {
                showPrinterResult(getString(R.string.settings_cashdrawer_test_error), getString(R.string.done));
            } else {
                showPrinterResult(getString(R.string.settings_printers_test_error), getString(R.string.done));
            }
        } else {
            progressBar.setVisibility(View.VISIBLE);

            // The cash drawer test calls flush, and the print test prints a labelled page. In both
            // cases the outcome comes back through PrinterCallback.
            if (isCashDrawerTest) {
                statusText.setText(getString(R.string.settings_cashdrawer_test_start));
                printer.flush();
            } else {
                statusText.setText(getString(R.string.settings_printers_testing_label));
                // testLabel is inserted into the printer_test string with String.format before
                // printing.
                printer.printText(String.format(getString(R.string.printer_test), testLabel), true);
            }
        }
    }

    private void showPrinterResult(String status, String button) {
        progressBar.setVisibility(View.GONE);

        if (!android.text.TextUtils.isEmpty(status)) {
            statusText.setText(status);
        }

        if (!android.text.TextUtils.isEmpty(button)) {
            cancelButton.setText(button);
        }
    }

    /**
     * Events passed to handleScannerEvent, either straight from ScannerCallback or replayed from
     * the pending slot in onResume.
     */
    private enum ScannerEvent {
        ScannerOnEnable,
        ScannerOnScan,
        ScannerOnError
    }

    /**
     * One value per init method. onResume uses it to pick which start method to run.
     */
    private enum TestType {
        AccessoryDisplay, Scanner, Cfd, CardReader, Terminal, Printer
    }

}
