/*
 * Runs the receipt-choice screen shown after a sale or refund is paid, then closes with a result
 * for the caller. onCreate reads the transaction number from the intent and loads the matching
 * cart. A sale with no configured receipt types finishes at once; otherwise the screen builds its
 * buttons and starts observing the view model. Email, print, done and no-receipt choices can come
 * from screen buttons, the terminal Enter key or a standalone customer display, and all of them go
 * to the same handlers. Every path out ends in finishWithResult, and the view model's receipt
 * timeout is started on resume, reset on user interaction and cancelled around email and print
 * work.
 */
package com.selbetia.pos.ui.activity;

import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.ImageViewCompat;
import android.support.v7.widget.CardView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.selbetia.pos.constants.enums.EmailAction;
import com.selbetia.pos.constants.enums.RegisterAccessoryDisplayCommand;
import com.selbetia.pos.domainobjects.AccessoryDisplayCommand;
import com.selbetia.pos.library.constants.enums.PaymentTerminalAction;
import com.selbetia.pos.library.domainobjects.Cart;
import com.selbetia.pos.library.domainobjects.PaymentTerminalRequest;
import com.selbetia.pos.library.domainobjects.PaymentTerminalResponse;
import com.selbetia.pos.library.services.receipt.ReceiptCallback;
import com.selbetia.pos.library.services.receipt.ReceiptPrinter;
import com.selbetia.pos.library.services.receipt.ReceiptSection;
import com.selbetia.pos.library.utils.CurrencyFormatter;
import com.selbetia.pos.library.utils.PosLogger;
import com.selbetia.pos.library.webservices.enums.LoyaltyProviderType;
import com.selbetia.pos.library.webservices.enums.Permission;
import com.selbetia.pos.library.webservices.enums.ReceiptOption;
import com.selbetia.pos.library.webservices.enums.ReceiptType;
import com.selbetia.pos.library.webservices.enums.TransactionType;
import com.selbetia.pos.library.webservices.transferobjects.TransactionMetaDataDto;
import com.selbetia.pos.receipt.AnalyticsTracker;
import com.selbetia.pos.receipt.AppSettings;
import com.selbetia.pos.receipt.AuditMessages;
import com.selbetia.pos.receipt.AuthSettings;
import com.selbetia.pos.receipt.ButtonSelectors;
import com.selbetia.pos.receipt.DeviceHelper;
import com.selbetia.pos.receipt.DialogHelper;
import com.selbetia.pos.receipt.LoyaltyHelper;
import com.selbetia.pos.receipt.LoyaltyUtils;
import com.selbetia.pos.receipt.PrimaryCartManager;
import com.selbetia.pos.receipt.ReceiptBuilder;
import com.selbetia.pos.receipt.UserHelper;
import com.selbetia.pos.devices.CfdManager;
import com.selbetia.pos.devices.PaymentTerminalHelper;
import com.selbetia.pos.devices.PrinterManager;
import com.selbetia.pos.ui.dialog.TerminalDialogFragment;
import com.selbetia.pos.ui.viewmodel.CheckoutReceiptViewModel;
import com.selbetia.pos.ui.viewmodel.ViewModelStub;
import com.selbetia.toolkit.views.iM3TextView;
import com.tmobile.pospro.R;

import java.math.BigDecimal;
import java.util.List;

/**
 * Members used below but not declared here, such as logTag, keyEventsEnabled, accessoryDisplay and
 * the accessory alert helpers, are inherited from BaseSessionActivity.
 */
public class CheckoutReceiptActivity extends BaseSessionActivity implements View.OnClickListener {

    private Cart cart;
    private List<ReceiptType> receiptTypes;
    /**
     * Comes from the intent and is never -1 after handleIntent, which throws if neither extra
     * supplies it.
     */
    private long transactionNumber;
    /**
     * -1 means no split pass; any other value selects which split portion's grand total is shown
     * and printed.
     */
    private int splitBalancePass;
    private boolean splitBalanceRemaining;
    private ReceiptOption receiptOption;
    /**
     * Set only from the intent's refund extra, so it can differ from isRefundCart(), which checks
     * the loaded cart's transaction type.
     */
    private boolean isRefund;
    /**
     * Shared by every RegisterPrinterCallback instance, so the copy count carries across chained
     * print jobs.
     */
    private int printCopiesRemaining;
    /**
     * Filled only by an AddressOnly email result. It pre-fills the next email prompt and is sent
     * to the customer display.
     */
    private String customerEmail;
    private iM3TextView amountView;
    private CardView emailButton;
    private CardView printButton;
    private CardView doneButton, noReceiptButton;

    private CheckoutReceiptViewModel viewModel;

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.checkout_receipt_activity);
        viewModel = initViewModel();

        // handleIntent must run first because loadCart picks the cart by the transaction number it
        // reads.
        handleIntent();
        loadCart();

        receiptOption = AppSettings.getReceiptOptions();
        receiptTypes = AppSettings.getReceiptTypes();

        // isRefundCart() is true only for refund carts, so refunds always show this screen. A
        // sale skips the screen only when no receipt types are configured, or the list is empty.
        if (!isRefundCart() && (receiptTypes == null || receiptTypes.size() == 0)) {
            // Skip Receipt screen if no defined receipt types
            finishCheckout(false);
        } else {
            // Read only when the screen stays open, since only the print path uses it.
            printCopiesRemaining = AuthSettings.getNumberOfReceipts();

            setupViews();

            // Runs after setupViews because it sets visibility on the buttons that setupViews
            // looks up.
            updateButtonVisibility();

            observeViewModel(viewModel);

            // Only this terminal model routes key presses to onKey2.
            if (AuthSettings.isPaxA80Terminal()) {
                // Enable capturing of key input
                keyEventsEnabled = true;
            }
            AnalyticsTracker.sendScreenView("Receipt Selection");
        }
    }

    @Override
    protected boolean isSignatureActivityLocked() {
        return super.isSignatureActivityLocked();
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshCheckout();
    }

    @Override
    public void onKey2(KeyEvent event) {
        // Advance past this screen upon Enter from terminal
        if (AppSettings.isTerminalDevice() && event.getKeyCode() == KeyEvent.KEYCODE_ENTER &&
                event.getAction() != KeyEvent.ACTION_DOWN &&
                (doneButton.getVisibility() == View.VISIBLE ||
                        noReceiptButton.getVisibility() == View.VISIBLE)) {
            finishCheckout(false);
        }
    }

    private CheckoutReceiptViewModel initViewModel() {
        // The provider scopes the view model to this activity, so the same instance and its
        // LiveData survive configuration changes.
        viewModel = ViewModelProviders.of(this).get(CheckoutReceiptViewModel.class);
        return viewModel;
    }

    private boolean isRefundCart() {
        // Returns false while cart is still null, so it is only meaningful after loadCart.
        return cart != null && (cart.getTransactionType() == TransactionType.Refund ||
                cart.getTransactionType() == TransactionType.OpenRefund);
    }

    private void loadCart() {
        // A transaction other than the primary one is loaded by number, except in training mode,
        // which always uses the primary cart.
        if (transactionNumber != PrimaryCartManager.getPrimaryTransactionNumber() &&
                !AuthSettings.isTrainingMode()) {
            cart = PrimaryCartManager.loadCart(transactionNumber);
            // A loaded refund cart with no item count gets one computed from the absolute item
            // totals, so negative refund quantities do not cancel out.
            if (isRefundCart() && cart.getItemCountWithQty() == null) {
                cart.setItemCountWithQty(PrimaryCartManager.sumAbsoluteItemTotals(cart.getCartObjects()));
            }
        } else {
            cart = PrimaryCartManager.getPrimaryCart();
        }
    }

    private void handleIntent() {
        // The refund extra takes precedence: when both extras are present, the checkout number is
        // ignored.
        if (getIntent().hasExtra("refund_transaction_number")) {
            isRefund = true;
            transactionNumber = getIntent().getLongExtra("refund_transaction_number", -1L);
        } else {
            transactionNumber = getIntent().getLongExtra("checkout_transaction_number", -1L);
        }

        if (transactionNumber == -1) {
            throw new IllegalStateException("CHECKOUT_TRANSACTION_NUMBER intent extra is undefined");
        }

        // Both split extras have defaults, so a plain checkout reads as not split (false, -1).
        splitBalanceRemaining = getIntent().getBooleanExtra("checkout_is_split_balance_remaining", false);
        splitBalancePass = getIntent().getIntExtra("checkout_current_split_balance_pass", -1);
    }

    private void setupViews() {
        amountView = (iM3TextView) findViewById(R.id.txt_checkout_receipt_amount);
        // For example, pass 1 shows getGrandTotal(1), the amount of that split portion, while -1
        // shows the whole cart's grand total.
        if (splitBalancePass != -1) {
            amountView.setText(CurrencyFormatter.format(true, cart.getGrandTotal(splitBalancePass)));
        } else {
            amountView.setText(CurrencyFormatter.format(true, cart.getGrandTotal()));
        }

        emailButton = (CardView) findViewById(R.id.btn_email);
        ImageViewCompat.setImageTintList((ImageView) findViewById(R.id.image_email),
                ButtonSelectors.lightBlueColors(this));

        printButton = (CardView) findViewById(R.id.btn_print);
        ImageViewCompat.setImageTintList((ImageView) findViewById(R.id.image_print),
                ButtonSelectors.amberColors(this));

        noReceiptButton = (CardView) findViewById(R.id.btn_no_receipt);
        ImageViewCompat.setImageTintList((ImageView) findViewById(R.id.image_no_receipt),
                ButtonSelectors.scarletColors(this));

        doneButton = (CardView) findViewById(R.id.btn_done);
        ImageView image_done = (ImageView) findViewById(R.id.image_done);
        ImageViewCompat.setImageTintList(image_done,
                ButtonSelectors.mintColors(this));
        // Uses the intent flag, not the cart type, to pick the refund icon and label.
        if (isRefund) {
            image_done.setImageResource(R.drawable.ic_receipt_complete_refund);
        }

        iM3TextView text_done = (iM3TextView) findViewById(R.id.txt_done);
        String saleLabel = getString(AppSettings.getSaleLabelRes(false));

        // Exactly one exit button is shown. With a split balance left, Done reads as continue
        // order; for a sale under AllowSelectionAndDismiss, No Receipt is shown instead; otherwise
        // Done reads as complete order for a refund or a sale.
        if (splitBalanceRemaining) {
            doneButton.setVisibility(View.VISIBLE);
            text_done.setText(getString(R.string.receipt_type_continue_order, saleLabel));
        } else if (ReceiptOption.AllowSelectionAndDismiss == receiptOption && !isRefund) {
            noReceiptButton.setVisibility(View.VISIBLE);
        } else {
            doneButton.setVisibility(View.VISIBLE);
            if (isRefund) {
                text_done.setText(getString(R.string.receipt_type_complete_order,
                        getString(R.string.refund)));
            } else {
                text_done.setText(getString(R.string.receipt_type_complete_order, saleLabel));
            }
        }

        emailButton.setOnClickListener(this);
        printButton.setOnClickListener(this);
        noReceiptButton.setOnClickListener(this);
        doneButton.setOnClickListener(this);
    }

    @Override
    public void onUserInteraction() {
        // Any touch or key restarts the view model's receipt timeout, so an active cashier keeps
        // the screen open.
        viewModel.resetReceiptTimeout();
    }

    private void refreshCheckout() {
        viewModel.startReceiptTimeout();
    }

    @Override
    protected void registerDeviceListeners() {
        // Device listener registration here only puts the thank-you text on the customer display.
        CfdManager.displayMessage(this, getString(R.string.cfd_label_thanks));
    }

    @Override
    public void onClick(View view) {
        // isClickAllowed gates every button click, so a blocked click is dropped without logging.
        if (isClickAllowed()) {
            PosLogger.logConfigWithTag(logTag, "ONCLICK: " + getResources().getResourceEntryName(view.getId()));

            if (view == emailButton) {
                emailCustomerReceipt();
            } else if (view == printButton) {
                printCustomerReceipt();
            } else if (view == doneButton || view == noReceiptButton) {
                finishCheckout(false);
            }
        }
    }

    private void emailCustomerReceipt() {
        // Checks run in order: training mode blocks email outright, a refund then needs the email
        // permission, and a split balance still owing blocks email with a toast.
        if (AuthSettings.isTrainingMode()) {
            showTrainingModeDisabled();
        } else if (isRefundCart() && !UserHelper.hasPermission(Permission.TransactionsEmailCustomerReceipt)) {
            DialogHelper.showPermissionPrompt(this, Permission.TransactionsEmailCustomerReceipt);
        } else if (splitBalanceRemaining) {
            DeviceHelper.showToast(getString(R.string.receipt_type_email_disabled), Toast.LENGTH_LONG);
        } else {
            promptForEmail();
        }
    }

    private void promptForEmail() {
        // The timeout is cancelled while the terminal collects the address and restarted on both
        // the response and the cancel callback.
        if (PaymentTerminalHelper.isEmailEntrySupported()) {
            viewModel.cancelReceiptTimeout();
            TerminalDialogFragment terminalDialog = TerminalDialogFragment.newInstance();
            terminalDialog.configure(new PaymentTerminalRequest(PaymentTerminalAction.PromptEmail), new TerminalDialogFragment.TerminalDialogCallbacks() {
                @Override
                public void onResponse(PaymentTerminalResponse terminalResponse) {
                    // The address entered on the terminal is written to the cart directly; the
                    // second argument is passed as true.
                    cart.setTransactionReceiptEmail(terminalResponse.getEmail(), true);
                    PosLogger.logConfigWithTag(logTag, "Email updated in db");
                    refreshCheckout();
                }

                @Override
                public void onTerminalCancelled(PaymentTerminalAction paymentTerminalAction, String errorMessage) {
                    PosLogger.logConfigWithTag(logTag, "Email Receipt Cancelled");
                    refreshCheckout();
                }
            });
            terminalDialog.show(getSupportFragmentManager(), TerminalDialogFragment.TAG);
        } else {
            Intent intent = new Intent(this, EnterEmailActivity.class);

            intent.putExtra("enter_email_transaction_number", transactionNumber);
            intent.putExtra("enter_email_action", EmailAction.UpdateRecord);
            if (!TextUtils.isEmpty(customerEmail)) {
                intent.putExtra("enter_email_customer", customerEmail);
            }
            // Request code 203 is matched in onActivityResult; the existing address, if any, is
            // passed along to pre-fill the entry screen.
            startActivityForResult(intent, 203);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        switch (requestCode) {
            case 203:
                if (resultCode == RESULT_OK) {
                    // The cart is reloaded before reading the result, so the audit below uses the
                    // cart as it is loaded now rather than the copy from onCreate.
                    loadCart();

                    EmailAction action = (EmailAction) intent.getSerializableExtra("enter_email_action");
                    // AddressOnly only keeps the address in this activity, while UpdateRecord logs
                    // an email-receipt audit entry for the cart.
                    if (action == EmailAction.AddressOnly) {
                        customerEmail = intent.getStringExtra("enter_email_customer");
                    } else if (action == EmailAction.UpdateRecord) {
                        AuditMessages.logEmailReceipt(logTag, cart);
                        PosLogger.logConfigWithTag(logTag, "Email updated in db");
                    } else {
                        PosLogger.logConfigWithTag(logTag, "Wrong EmailAction: " + action.name());
                    }

                    // Under AllowSelectionAndDismiss, choosing a receipt also ends the checkout;
                    // under other options the screen stays for further choices.
                    if (receiptOption == ReceiptOption.AllowSelectionAndDismiss) {
                        finishCheckout(false);
                    }
                } else if (resultCode == RESULT_CANCELED) {
                    PosLogger.logConfigWithTag(logTag, "Email Receipt Cancelled");
                }
                break;
        }
    }

    private void printCustomerReceipt() {
        // Only refunds need the print permission; sales print without a check.
        if (isRefundCart() && !UserHelper.hasPermission(Permission.TransactionsPrintCustomerReceipt)) {
            DialogHelper.showPermissionPrompt(this, Permission.TransactionsPrintCustomerReceipt);
        } else {
            // The timeout is cancelled before printing so it cannot close the screen mid-job; the
            // printer callback restarts it or finishes.
            viewModel.cancelReceiptTimeout();
            // A new callback is passed for each printer request, and it reacts when the print job
            // reports back.
            ReceiptPrinter receiptPrinter = PrinterManager.getRegisterPrinter(this, new RegisterPrinterCallback());
            if (receiptPrinter == null) {
                DeviceHelper.showToast(getString(R.string.register_printer_setup_required), Toast.LENGTH_LONG);
            } else {
                printToRegisterPrinter(receiptPrinter);
            }
        }
    }

    private void finishCheckout(boolean redirect) {
        // Only SpotOn loyalty adds steps; any other provider, or none, finishes at once.
        if (LoyaltyHelper.getProviderType(cart) == LoyaltyProviderType.SpotOn) {
            if (LoyaltyUtils.isActive()) {
                spotOnFinish();
            } else {
                // When SpotOn is inactive, auto-redeem is switched on. A user-driven finish shows
                // the disconnected dialog first, while a redirected finish from the view model
                // closes without it.
                LoyaltyUtils.setAutoRedeem(true);

                if (!redirect) {
                    showSpotOnDisconnectedDialog();
                } else {
                    finishWithResult();
                }
            }
        } else {
            finishWithResult();
        }
    }

    private void showSpotOnDisconnectedDialog() {
        DialogHelper.showTitledAlertWithButton(this, getString(R.string.alert),
                getString(R.string.loyalty_spoton_dialog_disconnected),
                getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finishWithResult();
                    }
                });
    }

    private void spotOnFinish() {
        viewModel.cancelReceiptTimeout();
        // The amount sent is subtotal plus discount total, clamped at zero; for example, 20.00 and
        // -25.00 give -5.00, which is sent as 0.
        BigDecimal discountAmount = cart.getSubtotal().add(cart.getDiscountTotal());
        // No negative purchases
        if (discountAmount.compareTo(BigDecimal.ZERO) < 0) {
            discountAmount = BigDecimal.ZERO;
        }

        // The transaction number is sent as a string key. When applyPoints returns true, a
        // progress message stays up until onStatusChanged dismisses it and finishes.
        if (LoyaltyUtils.applyPoints(String.valueOf(cart.getTransactionNumber()), discountAmount)) {
            DialogHelper.showProgressMessage(this, getString(R.string.loyalty_spoton_finishing));
            startSpotOnFinish();
        } else {
            // Complete immediately upon Loyalty failing
            finishWithResult();
        }
    }

    private void startSpotOnFinish() {
        // The view model's SpotOn timeout backs up the confirmation; when it fires, the status
        // observer finishes the checkout anyway.
        viewModel.startSpotOnTimeout();
    }

    @Override
    protected void onStatusChanged(Integer action, Integer status, String transactionId) {
        // Save Spot On confirmation ID to Cart metadata
        if (!TextUtils.isEmpty(transactionId)) {
            TransactionMetaDataDto metaData = cart.getTransactionMetaData();
            if (metaData == null) {
                metaData = new TransactionMetaDataDto();
            }
            metaData.setSpotOn(transactionId);
            cart.setTransactionMetaData(metaData);
        }

        DialogHelper.dismissProgress2(this);
        finishWithResult();
    }

    private void finishWithResult() {
        Intent returnIntent = new Intent();
        // Only refunds return the transaction number; a sale returns RESULT_OK with an empty
        // intent.
        if (isRefund) {
            returnIntent.putExtra("refund_transaction_number", transactionNumber);
        }
        setResult(RESULT_OK, returnIntent);
        finish();
    }

    /**
     * The No Receipt button is left as it is; only email, print and done are toggled while a print
     * job runs.
     */
    private void disableButtons() {
        emailButton.setEnabled(false);
        printButton.setEnabled(false);
        doneButton.setEnabled(false);
    }

    private void enableButtons() {
        emailButton.setEnabled(true);
        printButton.setEnabled(true);
        doneButton.setEnabled(true);
    }

    private void updateButtonVisibility() {
        // This only ever makes buttons visible and never hides one, so a button not listed here
        // keeps its layout visibility.
        if (isRefundCart()) {
            /*
             * Refunds
             * Show Email button based on permissions
             */
            printButton.setVisibility(View.VISIBLE);

            if (UserHelper.hasPermission(Permission.TransactionsEmailCustomerReceipt)) {
                emailButton.setVisibility(View.VISIBLE);
            }
        } else if (receiptTypes != null) {
            /*
             * Sales
             * Show Receipt Type buttons based on settings and capabilities
             */
            for (ReceiptType type : receiptTypes) {
                // For sales, an Email type shows its button only on non-terminal devices, and a
                // Print type shows its button only when a printer is present.
                if (type.equals(ReceiptType.Email) && !AppSettings.isTerminalDevice()) {
                    emailButton.setVisibility(View.VISIBLE);

                } else if (type.equals(ReceiptType.Print) &&
                        PrinterManager.hasPrinters()) {
                    // Print requires a hardware printer
                    printButton.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    private void printToRegisterPrinter(ReceiptPrinter receiptPrinter) {
        // The audit entry and toast come before the job starts, and the buttons stay disabled
        // until the callback reports success or failure.
        AuditMessages.logPrintReceipt(logTag, cart, "Register");
        DeviceHelper.showToast(getString(R.string.printer_printing_receipt), Toast.LENGTH_SHORT);
        disableButtons();
        showAccessoryAlert(null, true, 0);
        ReceiptBuilder builder = new ReceiptBuilder(this, AppSettings.getAccountType(),
                AppSettings.getTimeZone()).setStoreName(AppSettings.getReceiptImagePath()).
                setStoreAddress(AppSettings.getLocationName()).
                setStorePhone(AppSettings.getReceiptHeader()).
                setStoreFax(AppSettings.getReceiptContactInfo()).
                setStoreEmail(AppSettings.getReceiptFooter());
        // One section holds the whole itemized receipt for the current split pass, and the paper
        // is cut after it.
        ReceiptSection receiptSection = new ReceiptSection().setCutAfter(true);
        receiptSection.setItems(builder.buildItemizedReceipt(cart, true, splitBalancePass));
        receiptPrinter.printSections(receiptSection);
    }

    @Override
    protected void gotoAccessorySplash() {
        // Both splash hooks send the receipt screen instead, so the customer display keeps showing
        // receipt choices while this activity is open.
        sendAccessoryReceiptCommand();
    }

    @Override
    protected void resetAccessorySplash() {
        sendAccessoryReceiptCommand();
    }

    private void sendAccessoryReceiptCommand() {
        if (isAccessoryDisplayReady()) {
            AccessoryDisplayCommand command = new AccessoryDisplayCommand();
            // Checkout Receipt Screen shown in Standalone CFD
            command.setCommandType(RegisterAccessoryDisplayCommand.GotoReceipt);

            // Prevent display of Print button on device without Register Printer
            List<ReceiptType> receiptTypes = AppSettings.getReceiptTypes();
            for (int i = 0; i < receiptTypes.size(); i++) {
                if (receiptTypes.get(i).equals(ReceiptType.Print) &&
                        !PrinterManager.hasRegisterPrinter()) {
                    receiptTypes.remove(i);
                    break;
                }
            }

            command.setReceiptTypes(receiptTypes);

            // A known address is sent so the customer display can show it.
            if (!TextUtils.isEmpty(customerEmail)) {
                command.setReceiptEmail(customerEmail);
            }
            accessoryDisplay.sendCommand(command);
        }
    }

    @Override
    protected void onAccessoryCommandQueued(AccessoryDisplayCommand command) {
        // A SendReceipt command carries the customer's choice from the display and goes to the
        // same handlers as the on-screen buttons. Any other command type is passed to the base
        // class.
        if (command.getCommandType() == RegisterAccessoryDisplayCommand.SendReceipt) {
            // Allow Receipt selection from Standalone CFD
            if (command.getReceiptChosenType() == ReceiptType.Email) {
                emailCustomerReceipt();
            } else if (command.getReceiptChosenType() == ReceiptType.Print) {
                printCustomerReceipt();
            } else if (command.getReceiptChosenType() == ReceiptType.None) {
                finishCheckout(false);
            }
        } else {
            super.onAccessoryCommandQueued(command);
        }
    }

    private void observeViewModel(CheckoutReceiptViewModel viewModel) {
        viewModel.getTransactionsRequested().observe(this, new Observer<ViewModelStub>() {
            @Override
            public void onChanged(ViewModelStub responseBody) {
                // Passes redirect=true, so an inactive SpotOn provider finishes without the
                // disconnected dialog.
                finishCheckout(true);
            }
        });

        viewModel.getStatusChanged().observe(this, new Observer<ViewModelStub>() {
            @Override
            public void onChanged(ViewModelStub responseBody) {
                // Auto-redeem is switched on, then the status handler runs with null arguments, so
                // no confirmation ID is saved; it only dismisses the progress message and
                // finishes.
                LoyaltyUtils.setAutoRedeem(true);
                onStatusChanged(null, null, null);
            }
        });
    }

    private class RegisterPrinterCallback implements ReceiptCallback {

        @Override
        public void onStart2() {
            PosLogger.logConfigWithTag(logTag, "Register Printer job complete");
            enableButtons();
            dismissAccessoryAlert();
            // This callback counts the copies. For example, with 2 configured receipts, the first
            // call drops the count to 1 and prints again, and the second drops it to 0 and ends.
            printCopiesRemaining -= 1;
            if (printCopiesRemaining > 0) {
                printToRegisterPrinter(
                        PrinterManager.getRegisterPrinter(CheckoutReceiptActivity.this,
                                new RegisterPrinterCallback()));
            } else {
                // After the last copy, the screen either ends the checkout
                // (AllowSelectionAndDismiss) or restarts the timeout for further choices.
                if (receiptOption == ReceiptOption.AllowSelectionAndDismiss) {
                    finishCheckout(false);
                } else {
                    refreshCheckout();
                }
            }
        }

        @Override
        public void onFinish() {
            PosLogger.logConfigWithTag(logTag, "Cash Drawer Opened");
        }

        @Override
        public void onStatus(String status) {
            // The failure path re-enables the buttons and restarts the timeout without using up a
            // copy, so the user can retry printing.
            PosLogger.logConfigWithTag(logTag, "Unable to print to Register Printer: " + status);
            DeviceHelper.showToast(getString(R.string.management_printer_error), Toast.LENGTH_LONG);
            enableButtons();
            dismissAccessoryAlert();
            refreshCheckout();
        }
    }
}
