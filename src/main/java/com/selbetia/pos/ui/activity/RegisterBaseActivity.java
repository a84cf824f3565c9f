/*
 * Provides register-wide behaviour that subclasses inherit. On each resume it connects an
 * accessory display, registers device listeners, starts loyalty store config and, outside
 * production, registers a shake detector that sends a debug log. onPause undoes the display
 * connection and the sensor listener. Key events go first to a HidKeyHandler, whose callbacks land
 * in empty hooks that subclasses can override. Accessory commands are sent only while the display
 * reports ready, and display events are forwarded to overridable hooks. Printing builds one
 * itemized section and sends it to the register printer; PrinterCallback then reprints, dismisses
 * progress indicators or reports errors, using print state kept in fields.
 */
package com.selbetia.pos.ui.activity;

import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.widget.Toast;

import com.selbetia.pos.AppConfig;
import com.selbetia.pos.MainApplication;
import com.selbetia.pos.constants.AppConstants;
import com.selbetia.pos.constants.enums.RegisterAccessoryDisplayCommand;
import com.selbetia.pos.domainobjects.AccessoryDisplayCommand;
import com.selbetia.pos.hid.HidHandlerCallbacks;
import com.selbetia.pos.hid.HidKeyHandler;
import com.selbetia.pos.library.domainobjects.Cart;
import com.selbetia.pos.library.services.loyalty.LoyaltyCallback;
import com.selbetia.pos.library.services.receipt.ReceiptCallback;
import com.selbetia.pos.library.services.receipt.ReceiptPrinter;
import com.selbetia.pos.library.services.receipt.ReceiptSection;
import com.selbetia.pos.library.utils.FileHelper;
import com.selbetia.pos.library.utils.PosLogger;
import com.selbetia.pos.library.utils.ShakeDetector;
import com.selbetia.pos.receipt.AppSettings;
import com.selbetia.pos.receipt.AuthSettings;
import com.selbetia.pos.receipt.DeviceHelper;
import com.selbetia.pos.receipt.DialogHelper;
import com.selbetia.pos.receipt.LoyaltyHelper;
import com.selbetia.pos.receipt.LoyaltyUtils;
import com.selbetia.pos.receipt.ReceiptBuilder;
import com.selbetia.pos.devices.AccessoryDisplayConfig;
import com.selbetia.pos.devices.CashDrawerController;
import com.selbetia.pos.receipt.devices.DeviceListeners;
import com.selbetia.pos.devices.PrinterManager;
import com.selbetia.pos.ui.activity.accessorydisplay.AccessoryDisplayController;
import com.tmobile.pospro.R;

/**
 * 
 * Base activity that handles universal register functions, such as printing and accessory display
 * 
 */
public abstract class RegisterBaseActivity extends AppCompatActivity implements HidHandlerCallbacks {

    /**
     * Uses the runtime class name, so log entries show the concrete subclass rather than this base
     * class.
     */
    protected final String logTag = getClass().getName();
    /**
     * Static and shared by all register activities; its isEnabled() gates the cash drawer toasts.
     */
    protected static final MainApplication app = MainApplication.getInstance();

    /**
     * Copies still to print. printReceipt sets it from AuthSettings, and PrinterCallback.onStart2
     * counts it down, but only for CheckoutMainActivity.
     */
    private int printCopiesRemaining;
    /**
     * Holds the last built section so that extra copies resend the same section without rebuilding
     * it.
     */
    private ReceiptSection printJob;
    /**
     * Controls whether the Android progress dialog is used for the current job; both sendToPrinter
     * and PrinterCallback read it.
     */
    private boolean showPrintProgress;
    /**
     * Set only by printReceipt and never cleared in this class, so once set, every later print
     * outcome also dismisses the accessory alert.
     */
    private boolean accessoryAlertShown;

    private SensorManager sensorManager;
    private ShakeDetector shakeDetector;
    private HidKeyHandler keyEventHandler;
    /**
     * Protected so subclasses can switch key handling; it is passed to the handler with each
     * dispatched event.
     */
    protected boolean keyEventsEnabled;

    // Accessory Display
    protected AccessoryDisplayController accessoryDisplay;

    /* =====================================================================================
     * Runtime
     * ===================================================================================== */

    @Override
    protected void onResume() {
        super.onResume();
        // initialize the basic key event handler
        if (keyEventHandler == null) {
            // Created on the first resume and reused afterwards; dispatchKeyEvent calls it without
            // a null check, so it assumes onResume has already run.
            keyEventHandler = new HidKeyHandler(this);
        }
        // activate the accessory callbacks
        accessoryDisplay = AccessoryDisplayConfig.createDisplay(new AccessoryDisplayListener());
        // createDisplay may return null, so the display is checked for null here, in onPause and
        // in isAccessoryDisplayReady.
        if (accessoryDisplay != null) {
            accessoryDisplay.connect();
        }

        // initialize the register device callbacks
        registerDeviceListeners();
        // initialize the loyalty config data
        fetchStoreConfig();

        // add shake detector if not production
        if (AppConfig.runMode != AppConstants.Environment.Production){
            // The manager and detector are built only once; later resumes just re-register the
            // listener, matching the unregister in onPause.
            if(sensorManager==null){
                sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
                shakeDetector = new ShakeDetector();
                shakeDetector.setListener(new ShakeDetector.OnShakeListener() {
                    @Override
                    public void onShake(){
                        FileHelper.sendDebugLog(RegisterBaseActivity.this, "com.tmobile.pospro.fileprovider");
                    }
                });
            }
            // Accelerometer samples arrive at UI rate and feed the detector only while the
            // activity is resumed.
            sensorManager.registerListener(shakeDetector, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_UI);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Disconnects the controller created in onResume; the next resume creates a new one.
        if (accessoryDisplay != null) {
            accessoryDisplay.disconnect();
        }
        if (sensorManager!=null){
            sensorManager.unregisterListener(shakeDetector);
        }
    }

    /* =====================================================================================
     * Cash Drawer
     * ===================================================================================== */

    /**
     * Open the cash drawer unless the device type skips drawer actions
     */
    protected void openCashDrawer(){

        // Lite, Pay-at-Table and Terminal devices skip drawer actions
        if (AppSettings.isLiteOrPayAtTableDevice() || AppSettings.isTerminalDevice()) {
            // Returns before any CashDrawerController is created, so none of the callbacks below
            // run for these device types.
            PosLogger.logConfigWithTag(getClass().getName(), "openDrawer - skipping Drawer Actions based on Device Type ("+AppSettings.getDeviceType().name()+")");
            return;
        }
        new CashDrawerController().openCashDrawer(this, new CashDrawerController.CashDrawerCallbacks() {
            @Override
            public void onOpened() {
                // Each drawer result is shown as a toast only while the application reports
                // enabled; otherwise it is dropped.
                if (app.isEnabled()) {
                    DeviceHelper.showToast(getString(R.string.cash_drawer_opened), Toast.LENGTH_SHORT);
                }
            }
            @Override
            public void onError() {
                if (app.isEnabled()) {
                    DeviceHelper.showToast(getString(R.string.cash_drawer_unable_to_open), Toast.LENGTH_SHORT);
                }
            }
            @Override
            public void onUnavailable() {
                if (app.isEnabled()) {
                    DeviceHelper.showToast(getString(R.string.cash_drawer_disabled), Toast.LENGTH_SHORT);
                }
            }
        });
    }

    /* =====================================================================================
     * HID
     * ===================================================================================== */

    @Override
    public void onTextSubmitted(String text) {
        // override in subclass
    }

    @Override
    public void onKey2(KeyEvent event) {
        // override in subclass
    }

    /**
     * Default action for enter key press
     */
    @Override
    public void onEnterPressed() {
        // override in subclass
    }

    /**
     * Override normal key event dispatches
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event){
        // A true result means the HID handler consumed the event and super is skipped, so views
        // never receive it; false passes the event through normally.
        boolean isConsumed = keyEventHandler.onKeyEvent(event, keyEventsEnabled);
        return isConsumed || super.dispatchKeyEvent(event);
    }

    /* =====================================================================================
     * AccessoryDisplay
     * ===================================================================================== */

    private class AccessoryDisplayListener implements AccessoryDisplayController.AccessoryDisplayCallbacks {

        /**
         * Both service connect and device connect send GotoSplash, because gotoAccessorySplash and
         * resetAccessorySplash issue the same command type.
         */
        @Override
        public void onServiceConnected2() {
            gotoAccessorySplash();
        }

        @Override
        public void onDeviceConnected() {
            resetAccessorySplash();
        }

        @Override
        public void onCommandSent(AccessoryDisplayCommand command) {
            // Each display event goes to exactly one subclass hook. Command sent goes to
            // onAccessoryCommandReceived, command error to onAccessoryCommandSent, command
            // received to onAccessoryCommandQueued, device disconnect to onAccessoryAttached, and
            // service disconnect to onAccessoryDetached.
            onAccessoryCommandReceived(command);
        }

        @Override
        public void onCommandError(AccessoryDisplayCommand command) {
            onAccessoryCommandSent(command);
        }
        @Override
        public void onCommandReceived(AccessoryDisplayCommand command) {
            onAccessoryCommandQueued(command);
        }

        @Override
        public void onDeviceDisconnected() {
            onAccessoryAttached();
        }

        @Override
        public void onServiceDisconnected2() {
            onAccessoryDetached();
        }
    }

    /**
     * Check if service is connected and ready for message use
     *
     * @return boolean
     */
    protected boolean isAccessoryDisplayReady() {
        // All three conditions must hold. Every send helper checks this first, so a command issued
        // while the display is absent or still connecting is dropped, not queued.
        return accessoryDisplay != null && accessoryDisplay.isConnected() && accessoryDisplay.isServiceReady();
    }

    /**
     * Call this in the subclass to show a message and an optional progress spinner
     *
     * @param message String
     * @param showProgress boolean
     * @param dismissSeconds int
     */
    protected void showAccessoryAlert(String message, boolean showProgress, int dismissSeconds) {
        if (this.isAccessoryDisplayReady()) {
            AccessoryDisplayCommand command = new AccessoryDisplayCommand();
            command.setCommandType(RegisterAccessoryDisplayCommand.ShowAlert);
            command.setAlertMessage(message);
            command.setAlertShowProgress(showProgress);
            command.setAlertSelfDismissSeconds(dismissSeconds);
            accessoryDisplay.sendCommand(command);
        }
    }

    /**
     * Call this in the subclass to dismiss a message and progress spinner from the accessory display
     */
    protected void dismissAccessoryAlert() {
        if (this.isAccessoryDisplayReady()) {
            AccessoryDisplayCommand command = new AccessoryDisplayCommand();
            command.setCommandType(RegisterAccessoryDisplayCommand.DismissAlert);
            accessoryDisplay.sendCommand(command);
        }
    }

    /**
     * Shows the splash screen on the accessory display
     */
    protected void gotoAccessorySplash() {
        if (this.isAccessoryDisplayReady()) {
            AccessoryDisplayCommand command = new AccessoryDisplayCommand();
            command.setCommandType(RegisterAccessoryDisplayCommand.GotoSplash);
            accessoryDisplay.sendCommand(command);
        }
    }

    /**
     * Call this in the subclass to reset the accessory splash screen
     */
    protected void resetAccessorySplash() {
        if (this.isAccessoryDisplayReady()) {
            AccessoryDisplayCommand command = new AccessoryDisplayCommand();
            command.setCommandType(RegisterAccessoryDisplayCommand.GotoSplash);
            accessoryDisplay.sendCommand(command);
        }
    }

    /**
     * @param command AccessoryDisplayCommand
     */
    protected void onAccessoryCommandReceived(AccessoryDisplayCommand command) {
        // override in child class
    }

    /**
     * @param command AccessoryDisplayCommand
     */
    protected void onAccessoryCommandSent(AccessoryDisplayCommand command) {
        // override in child class
    }

    /**
     * @param command AccessoryDisplayCommand
     */
    protected void onAccessoryCommandQueued(AccessoryDisplayCommand command) {
        // override in child class
    }

    protected void onAccessoryAttached() {
        // override in child class
    }

    protected void onAccessoryDetached() {
        // override in child class
    }

    /**
     * Registers the hardware device listeners for this activity
     */
    protected void registerDeviceListeners() {
        // Called from onResume on every resume; a subclass can override it to register other
        // listeners.
        DeviceListeners.register(this);
    }

    /**
     * Called by base to fetch the store config for loyalty
     */
    protected void fetchStoreConfig() {
        // Runs on every resume and passes a CartCallback, which implements LoyaltyCallback with no
        // members of its own.
        LoyaltyUtils.initialize(this, LoyaltyHelper.getExternalMerchantId(), new CartCallback());
    }

    protected void onStatusChanged(Integer errorId, Integer device, String status) {
        // override in subclass
    }

    private class CartCallback implements LoyaltyCallback {
    }

    /* =====================================================================================
     * Register Functions
     * ===================================================================================== */

    protected void printReceipt(Cart cart, int numberToPrint) {
        // The copy count comes from AuthSettings, not numberToPrint, which only reaches the
        // receipt builder. For example, a setting of 2 makes CheckoutMainActivity print the
        // section twice.
        printCopiesRemaining = AuthSettings.getNumberOfReceipts();
        showPrintProgress = false;
        // A progress alert with no message is shown on the accessory display instead of the
        // Android dialog, which the line above turns off.
        showAccessoryAlert(null, true, 0);
        accessoryAlertShown = true;
        startPrintJob(cart, numberToPrint);
    }

    /**
     * Print one receipt, if showProgress=true, the android dialog spinner is shown
     *
     * @param cart Cart
     * @param showProgress boolean
     */
    protected void printReceiptWithProgress(Cart cart, boolean showProgress) {
        // Set for each job, so the spinner is shown only when requested.
        showPrintProgress = showProgress;
        // Passes -1 as the print count to the builder and leaves printCopiesRemaining unchanged.
        startPrintJob(cart, -1);
    }

    /**
     * Builds a standard receipt and sends it to the printer
     *
     * @param cart Cart
     * @param numberOfPrints passed on to the receipt builder
     */
    private void startPrintJob(Cart cart, int numberOfPrints) {
        // Settings are read fresh for each job, so edits take effect on the next receipt.
        ReceiptBuilder builder = new ReceiptBuilder(this, AppSettings.getAccountType(), AppSettings.getTimeZone())
                .setStoreName(AppSettings.getReceiptImagePath())
                .setStoreAddress(AppSettings.getLocationName())
                .setStorePhone(AppSettings.getReceiptHeader())
                .setStoreFax(AppSettings.getReceiptContactInfo())
                .setStoreEmail(AppSettings.getReceiptFooter());
        // Each resend of this same section ends with a cut.
        printJob = new ReceiptSection().setCutAfter(true);
        printJob.setItems(builder.buildItemizedReceipt(cart, true, numberOfPrints));
        sendToPrinter(printJob);
    }

    /**
     * Send the section to the register printer and report the status through PrinterCallback
     *
     * @param section ReceiptSection
     */
    private void sendToPrinter(ReceiptSection section) {

        // A new PrinterCallback is made for each send; its handlers read the fields above when
        // they fire, not the values held now.
        ReceiptPrinter printer = PrinterManager.getRegisterPrinter(this, new PrinterCallback());
        if (printer != null) {
            if (showPrintProgress) {
                DialogHelper.showProgressMessage((FragmentActivity) this, (CharSequence) "Printing Receipt");
            }
            printer.printSections(section);
        } else {
            // With no printer, no callback will fire, so both indicators are cleared here and the
            // toast is the only report.
            if (accessoryAlertShown) {
                dismissAccessoryAlert();
            }
            if (showPrintProgress) {
                DialogHelper.dismissProgress2(this);
            }
            DeviceHelper.showToast("Register Printer Not Available", Toast.LENGTH_SHORT);
        }
    }

    /* =====================================================================================
     * Callbacks
     * ===================================================================================== */

    private class PrinterCallback implements ReceiptCallback {

        @Override
        public void onStart2() {
            PosLogger.logConfigWithTag(logTag, "Register Printer job complete");
            // Uses class equality, so only CheckoutMainActivity itself counts copies, and its
            // subclasses take the other branch. Trace with a setting of 3: after the first print
            // the count drops to 2 and the job is resent, then to 1 and resent, then to 0 and the
            // alert is dismissed. A setting of 0 or 1 stops after the first print. Other
            // activities always dismiss the dialog and show a completion toast.
            if (RegisterBaseActivity.this.getClass() == CheckoutMainActivity.class) {
                printCopiesRemaining--;
                if (printCopiesRemaining > 0) {
                    sendToPrinter(printJob);
                } else {
                    dismissAccessoryAlert();
                    if (showPrintProgress) {
                        DialogHelper.dismissProgress2(RegisterBaseActivity.this);
                    }
                }
            } else {
                DialogHelper.dismissProgress2(RegisterBaseActivity.this);
                DeviceHelper.showToast("Printing Complete", Toast.LENGTH_SHORT);
            }
        }
        @Override
        public void onFinish() {
            // Clears the accessory alert when the job ends; the Android progress dialog is left to
            // onStart2.
            PosLogger.logConfigWithTag(logTag, "Cash Drawer Opened");
            if (accessoryAlertShown) {
                dismissAccessoryAlert();
            }
        }

        @Override
        public void onStatus(String message) {
            // On the error path both indicators are torn down so the screen is not left showing
            // progress.
            PosLogger.logConfigWithTag(logTag, "Printing error: " + message);
            DeviceHelper.showToast("Register Printer Error", Toast.LENGTH_SHORT);
            if (accessoryAlertShown) {
                dismissAccessoryAlert();
            }
            if (showPrintProgress) {
                DialogHelper.dismissProgress2(RegisterBaseActivity.this);
            }
        }
    }
}
