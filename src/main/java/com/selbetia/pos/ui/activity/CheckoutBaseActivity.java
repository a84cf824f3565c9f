/*
 * Runs the payment stage of a checkout against the primary cart, taking each tender from creation
 * through recording, credit-slip printing and the tip and signature prompts, and unwinding paid
 * tenders when the sale is abandoned. runTender either passes an authorized tender to
 * authorizeOrSale or records it at once. recordTender and captureAndContinue both end in
 * printCreditSlipIfNeeded, whose captured flag makes continueCheckout ask for a tip or for a
 * signature. Subclasses supply the screens and the tip, signature, fee, void, receipt and loyalty
 * callbacks. processType, the split-balance counters and two flags survive recreation through the
 * saved-instance bundle. On terminal devices, finishing resets the cart and the payment terminal
 * session in place instead of returning a result.
 */
package com.selbetia.pos.ui.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.selbetia.pos.async.task.CartStockCheckTask;
import com.selbetia.pos.async.tasks.StationPrinter;
import com.selbetia.pos.audits.logging.AuditLogger;
import com.selbetia.pos.audits.constants.enums.AuditEvent;
import com.selbetia.pos.constants.AppConstants;
import com.selbetia.pos.constants.enums.CheckoutFinishAction;
import com.selbetia.pos.constants.enums.LoyaltyAction;
import com.selbetia.pos.devices.EmptyPaymentTerminalListener;
import com.selbetia.pos.devices.PaymentTerminalHelper;
import com.selbetia.pos.devices.PrinterManager;
import com.selbetia.pos.domainobjects.SplitBalanceTotalsDue;
import com.selbetia.pos.library.services.receipt.ReceiptCallback;
import com.selbetia.pos.library.services.receipt.ReceiptElement;
import com.selbetia.pos.library.services.receipt.ReceiptPrinter;
import com.selbetia.pos.library.services.receipt.ReceiptSection;
import com.selbetia.pos.library.constants.enums.PaymentTerminalAction;
import com.selbetia.pos.library.constants.enums.TenderAction;
import com.selbetia.pos.library.constants.enums.TenderRecordStatus;
import com.selbetia.pos.library.constants.enums.TransactionRecordStatus;
import com.selbetia.pos.library.domainobjects.Cart;
import com.selbetia.pos.library.domainobjects.CartDiscount;
import com.selbetia.pos.library.domainobjects.CartFee;
import com.selbetia.pos.library.domainobjects.CartItem;
import com.selbetia.pos.library.domainobjects.CartObject;
import com.selbetia.pos.library.domainobjects.CheckoutState.CurrentScreen;
import com.selbetia.pos.library.domainobjects.PaymentTerminalRequest;
import com.selbetia.pos.library.domainobjects.PaymentTerminalResponse;
import com.selbetia.pos.library.domainobjects.Response;
import com.selbetia.pos.library.domainobjects.TenderAuth;
import com.selbetia.pos.library.domainobjects.TxDbTender;
import com.selbetia.pos.library.utils.CardUtils;
import com.selbetia.pos.library.utils.CurrencyFormatter;
import com.selbetia.pos.library.utils.PosLogger;
import com.selbetia.pos.library.utils.UniqueNumberGenerator;
import com.selbetia.pos.library.webservices.enums.DiscountLevelType;
import com.selbetia.pos.library.webservices.enums.DiscountMethodType;
import com.selbetia.pos.library.webservices.enums.DiscountMode;
import com.selbetia.pos.library.webservices.enums.DiscountType;
import com.selbetia.pos.library.webservices.enums.PaymentCardType;
import com.selbetia.pos.library.webservices.enums.PaymentType;
import com.selbetia.pos.library.webservices.enums.ReceiptOption;
import com.selbetia.pos.library.webservices.enums.SignatureMethod;
import com.selbetia.pos.library.webservices.enums.TenderCreditStatusType;
import com.selbetia.pos.library.webservices.enums.TenderMethod;
import com.selbetia.pos.library.webservices.enums.TenderProgramType;
import com.selbetia.pos.library.webservices.enums.TenderProgramValueType;
import com.selbetia.pos.library.webservices.enums.TipMethod;
import com.selbetia.pos.library.webservices.enums.TransactionStatusType;
import com.selbetia.pos.library.webservices.gson.GsonHelper;
import com.selbetia.pos.library.webservices.transferobjects.GatewayDto;
import com.selbetia.pos.library.webservices.transferobjects.ReceiptMetaDataDto;
import com.selbetia.pos.receipt.AppSettings;
import com.selbetia.pos.receipt.AuthSettings;
import com.selbetia.pos.receipt.BatchManager;
import com.selbetia.pos.receipt.CustomFieldBuilder;
import com.selbetia.pos.receipt.DialogHelper;
import com.selbetia.pos.receipt.DeviceHelper;
import com.selbetia.pos.receipt.FlavorUtils;
import com.selbetia.pos.receipt.PaymentMethodHelper;
import com.selbetia.pos.receipt.PrimaryCartManager;
import com.selbetia.pos.receipt.ReceiptBuilder;
import com.selbetia.pos.receipt.SessionIdHolder;
import com.selbetia.pos.receipt.TenderUtils;
import com.selbetia.pos.receipt.AuditMessages;
import com.selbetia.pos.receipt.UserHelper;
import com.selbetia.pos.ui.dialog.TerminalDialogFragment;
import com.tmobile.pospro.R;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;
import java.util.logging.Level;

/**
 * Overrides the parent's gateway callbacks (beginGatewayCall, onTenderAction, onTenderResponse,
 * onTenderFailure, onTenderActionWithFee) to turn gateway outcomes into cart changes and dialogs;
 * concrete checkout screens extend it and fill in the abstract hooks.
 */
public abstract class CheckoutBaseActivity extends TenderLoaderActivity {

    /**
     * Request codes for the activities this class starts; onActivityResult routes on them, and
     * also on the literal codes 208 and 238 used by the loyalty lookup screens.
     */
    public static final int REQUEST_SPLIT_BALANCE = 204;
    public static final int REQUEST_ENTER_TIP = 205;
    public static final int REQUEST_ENTER_SIGNATURE = 206;
    public static final int REQUEST_RECEIPT_SELECTION = 207;
    public static final int REQUEST_NON_CASH_ADJUSTMENT = 209;
    /**
     * Intent and bundle keys shared by this activity, the activities it starts and the caller that
     * receives its finish result.
     */
    public static final String EXTRA_CHECKOUT_SPLIT_BALANCE_PASS = "checkout_current_split_balance_pass";
    public static final String EXTRA_CHECKOUT_SPLIT_BALANCE_WAYS = "checkout_split_balance_ways";
    public static final String EXTRA_CHECKOUT_ORDER_AMOUNT = "checkout_order_amount";
    public static final String EXTRA_CHECKOUT_TIP_AMOUNT = "checkout_tip_amount";
    public static final String EXTRA_CHECKOUT_TENDER_METHOD = "checkout_tender_method";
    public static final String EXTRA_CHECKOUT_FEE = "checkout_fee";
    public static final String EXTRA_CHECKOUT_TOTAL_AMOUNT = "checkout_total_amount";
    public static final String EXTRA_CHECKOUT_ENCODED_SIGNATURE = "checkout_encoded_signature";
    public static final String EXTRA_CHECKOUT_PAYMENT_TYPE = "checkout_payment_type";
    public static final String EXTRA_CHECKOUT_PROCESS_TYPE = "checkout_payment_process_type";
    public static final String EXTRA_CHECKOUT_TRANSACTION_NUMBER = "checkout_transaction_number";
    protected static final String EXTRA_CHECKOUT_LOYALTY_OFFERED = "checkout_loyalty_offered";
    public static final String EXTRA_CHECKOUT_INVENTORY_QUANTITY_CHECKED = "checkout_inventory_quantity_checked";
    public static final String EXTRA_CHECKOUT_SPLIT_BALANCE_TOTALS_DUE = "checkout_split_balance_totals_due";
    public static final String EXTRA_CHECKOUT_IS_CANCEL = "checkout_is_cancel";

    /**
     * Carries the CheckoutFinishAction back to the launching activity when checkout ends without
     * the terminal-device path.
     */
    public static final String EXTRA_CHECKOUT_FINISH_ACTION = "checkout_finish_action";
    public static final String EXTRA_CHECKOUT_IS_SPLIT_BALANCE_REMAINING = "checkout_is_split_balance_remaining";

    /**
     * SplitBalance changes what is saved and restored, the pass number, the go-back message and
     * whether the receipt screen is told that a balance remains.
     */
    protected CheckoutProcessType processType;
    /**
     * Total number of ways the balance is split; together with the size of splitBalanceTotalsDue
     * it gives the current pass.
     */
    protected int splitBalanceWays;
    /**
     * Must be non-null whenever processType is SplitBalance, because saving, getSplitBalancePass
     * and showReceiptSelection read it without a null check.
     */
    protected SplitBalanceTotalsDue splitBalanceTotalsDue;
    protected boolean loyaltyOffered;
    protected boolean inventoryQuantityChecked;
    /**
     * Set just before unwinding starts; when no paid tenders remain, true finishes the checkout
     * and false calls onNoTendersLeft instead.
     */
    protected boolean unwindRequested;
    /**
     * Set to true after a gateway failure, just before the tender buttons are refreshed.
     */
    protected boolean tenderRecorded;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs after super so the base activity restores first; on a fresh launch the bundle is
        // null and the fields keep their defaults.
        restoreState(savedInstanceState);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable(EXTRA_CHECKOUT_PROCESS_TYPE, processType);
        // The split counters are written only for a split checkout, matching restoreState, which
        // reads them only in that same case.
        if (processType == CheckoutProcessType.SplitBalance) {
            outState.putInt(EXTRA_CHECKOUT_SPLIT_BALANCE_WAYS, splitBalanceWays);
            // The totals are stored as a JSON string and parsed back with GsonHelper in
            // restoreState.
            outState.putString(EXTRA_CHECKOUT_SPLIT_BALANCE_TOTALS_DUE, splitBalanceTotalsDue.toJson());
        }
        outState.putBoolean(EXTRA_CHECKOUT_LOYALTY_OFFERED, loyaltyOffered);
        outState.putBoolean(EXTRA_CHECKOUT_INVENTORY_QUANTITY_CHECKED, inventoryQuantityChecked);
    }

    /**
     * Restores specific values from saved state.
     */
    protected void restoreState(Bundle savedInstanceState) {
        // A null bundle means a first launch, not a recreation, so nothing is read.
        if (savedInstanceState != null) {
            processType = (CheckoutProcessType) savedInstanceState.getSerializable(EXTRA_CHECKOUT_PROCESS_TYPE);
            if (processType == CheckoutProcessType.SplitBalance) {
                splitBalanceWays = savedInstanceState.getInt(EXTRA_CHECKOUT_SPLIT_BALANCE_WAYS);
                splitBalanceTotalsDue = GsonHelper.createGson().fromJson(savedInstanceState.getString(EXTRA_CHECKOUT_SPLIT_BALANCE_TOTALS_DUE), SplitBalanceTotalsDue.class);
            }
            loyaltyOffered = savedInstanceState.getBoolean(EXTRA_CHECKOUT_LOYALTY_OFFERED);
            inventoryQuantityChecked = savedInstanceState.getBoolean(EXTRA_CHECKOUT_INVENTORY_QUANTITY_CHECKED);
        }
    }

    protected abstract void showScreen(CurrentScreen screen);

    protected abstract void promptTipIfNeeded();

    /**
     * Starts a fresh tender on the primary cart; getTender returns this new tender from then on.
     */
    protected void initNewTender() {
        // force a new tender to be initiated
        PrimaryCartManager.getPrimaryCart().initNewTender();

        // During an open refund, the new tender number is mapped to a freshly generated auxiliary
        // number, so each refund tender carries its own number.
        if (PrimaryCartManager.isPrimaryCartOpenRefundPending()) {
            // force a new refund tender number
            PrimaryCartManager.getPrimaryCart().putInAuxiliaryNumberMap(getTender().getTenderNumber(), UniqueNumberGenerator.next());
        }
    }

    /**
     * Reads the tender from the primary cart on every call rather than caching it, so it always
     * reflects the latest initNewTender or cart replacement.
     */
    protected TxDbTender getTender() {
        return PrimaryCartManager.getPrimaryCart().getTender();
    }

    /**
     * Records the current tender with no auth, action or fee; see runTender.
     */
    protected void startTenderNoAction() {
        runTender(null, null, null);
    }

    protected void startTender(TenderAuth tenderAuth, CartFee cartFee) {
        runTender(tenderAuth, null, cartFee);
    }

    protected void startTenderAction(TenderAction tenderAction) {
        runTender(null, tenderAction, null);
    }

    /**
     * Entry point for every tender. An authorized tender goes to authorizeOrSale with its auth and
     * fee, and tenderAction is ignored on that path. Any other tender is marked and recorded at
     * once.
     */
    protected void runTender(TenderAuth tenderAuth, TenderAction tenderAction, CartFee cartFee) {
        // tenderStage belongs to the parent and tells later callbacks that a tender is being
        // created rather than unwound.
        tenderStage = TenderStage.CreatingTender;

        showScreen(CurrentScreen.Main);

        if (TenderUtils.isAuthorized2(getTender())) {
            authorizeOrSale(getTender(), tenderAuth, cartFee);
        } else {
            // A queued action leaves the tender ActionRequired for later processing; without one
            // it is Finalized. In both cases it is recorded straight away with its fee.
            if(tenderAction != null) {
                getTender().setQueuedTenderAction(tenderAction);
                getTender().setTenderRecordStatus(TenderRecordStatus.ActionRequired);
            }
            else {
                getTender().setTenderRecordStatus(TenderRecordStatus.Finalized);
            }
            recordTender(cartFee);
        }
    }

    @Override
    protected void beginGatewayCall(TenderAction tenderAction, int batchNumber) {
        showRetryAttemptDialog(batchNumber);
        showProgress(null, true, 0);
    }

    @Override
    protected void onTenderActionWithFee(TxDbTender tender, TenderAction tenderAction, CartFee cartFee) {
        // Auth and Sale record the tender, Capture captures it and moves on to the signature
        // stage, and Void removes it locally. Any other action throws, so a new TenderAction
        // handled by the gateway needs a case here.
        switch (tenderAction) {
            case Auth:
            case Sale:
                recordTender(cartFee);
                break;
            case Capture:
                captureAndContinue();
                break;
            case Void:
                voidOnTerminal(tender, cartFee);
                break;
            default:
                throw new IllegalStateException("Unsupported GatewayAction: " + tenderAction);
        }
    }

    @Override
    protected void onTenderAction(TxDbTender tender, TenderAction tenderAction) {
        // Logs the failure as a connection error, closes both progress indicators and shows a
        // generic communication error.
        AuditMessages.logTenderFailed(logTag, PrimaryCartManager.getPrimaryCart(), tender, "Connection Error");

        DialogHelper.dismissProgress2(this);
        cancelProgress();

        showErrorDialog(getString(R.string.communicationerror_message));
    }

    @Override
    protected void onTenderResponse(TxDbTender tender, TenderAction tenderAction, Response<GatewayDto> response) {
        // An accepted response reaching this callback is logged as a busy server and any other as
        // a locked transaction; both show the same busy dialog.
        String eventExplanation = response.isAccepted() ? "Server Busy" : "Transaction Locked";
        AuditMessages.logTenderFailed(logTag, PrimaryCartManager.getPrimaryCart(), tender, eventExplanation);

        DialogHelper.dismissProgress2(this);
        cancelProgress();

        showServerBusyDialog();
    }

    @Override
    protected void onTenderFailure(TxDbTender tender, TenderAction tenderAction, Response<GatewayDto> response, String message, String detailedSubMessage, boolean showUnwindRecommended) {
        // When an unwind is recommended the failure is not logged as a tender failure, and the
        // detailed sub-message is shown instead of the gateway response.
        if (!showUnwindRecommended) {
            String eventExplanation = DialogHelper.getResponseMessage(CheckoutBaseActivity.this, response);
            AuditMessages.logTenderFailed(logTag, PrimaryCartManager.getPrimaryCart(), tender, eventExplanation);
        }

        DialogHelper.dismissProgress2(this);
        cancelProgress();
        
        if (showUnwindRecommended) {
            onErrorMessage(detailedSubMessage);
        } else {
            showResponseError(response);
        }

        // Even after a failure the tender buttons are refreshed, so the screen reflects what is
        // now on the cart.
        tenderRecorded = true;
        updateTenderButtons();
    }

    protected void recordTenderNoFee() {
        recordTender(null);
    }

    /**
     * Adds the current tender to the cart under the current split pass (-1 when not splitting),
     * attaches any fee, then starts the credit-slip and tip sequence.
     */
    protected void recordTender(CartFee cartFee) {
        AuditMessages.logTenderAdded(logTag, PrimaryCartManager.getPrimaryCart(), getTender());

        PrimaryCartManager.getPrimaryCart().addTender(getTender(), getSplitBalancePass());

        if (cartFee != null) {
            // Links the fee to this tender number and amount; later getTenderFee and removeFee
            // calls find the fee through that tender.
            cartFee.addAssociatedTenderNumber(getTender().getTenderNumber());
            cartFee.addAssociatedTenderFeeAmount(cartFee.getAmount());
            PrimaryCartManager.getPrimaryCart().addFee(cartFee);
            onFeeRecorded();
        }

        showScreen(CurrentScreen.Main);
        // A new session id is started after each recorded tender, so the next terminal or gateway
        // exchange does not reuse this one.
        SessionIdHolder.resetSessionId();
        // Not captured, so continueCheckout will go to the tip prompt rather than the signature
        // prompt.
        printCreditSlipIfNeeded(false /*captured*/);
    }

    protected abstract void onFeeRecorded();

    /**
     * Enables or disables the tender buttons for the tenders now on the cart.
     */
    protected abstract void updateTenderButtons();

    /**
     * Decides whether a credit slip is needed. Because && binds tighter than ||, promptComplete is
     * true for an open refund, for screen signatures, or for any payment type other than credit
     * card, except a gift card when gift-card slips are on. For example, cash skips the slip,
     * while a credit card with screen signatures off goes on to the slip checks.
     */
    private void printCreditSlipIfNeeded(boolean captured) {
        boolean promptComplete = PrimaryCartManager.isPrimaryCartOpenRefundPending()
                || AppSettings.isScreenSignatureEnabled()
                || getTender().getPaymentType() != PaymentType.CreditCard
                && (getTender().getPaymentType() != PaymentType.GiftCard || !AppSettings.isGiftCardCreditSlipEnabled());

        if (promptComplete) {
            continueCheckout(captured);
        } else {
            // A merchant copy is printed only for restaurant tipping, after a capture, or when the
            // tender's credit status is Completed; otherwise checkout goes straight on.
            boolean promptMerchantCopy = AppSettings.getTipMethod() == TipMethod.Restaurant
                    || captured
                    || getTender().getTenderCreditStatusType() == TenderCreditStatusType.Completed;

            if (promptMerchantCopy) {
                // When the terminal can reprint the last receipt (auth code present, terminal
                // printing supported, no register printer), the merchant copy is not printed and
                // only the customer copy is offered.
                if (!TextUtils.isEmpty(getTender().getAuthCode())
                        && PaymentTerminalHelper.isPrintingSupported()
                        && !PrinterManager.hasRegisterPrinter())
                {
                    DialogHelper.dismissProgress2(CheckoutBaseActivity.this);
                    promptCustomerCopy(captured);
                } else {
                    printCreditSlip(false /*customerCopy*/, captured);
                }
            } else {
                continueCheckout(captured);
            }
        }
    }

    /**
     * Prints one slip copy by one of three routes: reprinting from the payment terminal, printing
     * on the register printer, or skipping when neither is available. continueAfter is passed
     * through to continueCheckout, so the captured flag survives every retry and prompt.
     */
    private void printCreditSlip(final boolean customerCopy, final boolean continueAfter) {
        String copy = getString(R.string.printer_receipt_merchantcopy);
        if (customerCopy) {
            copy = getString(R.string.printer_receipt_customercopy);
        }

        // onStart2 chains the merchant copy to the customer-copy question and the customer copy to
        // continueCheckout. onStatus offers retry, which calls this method again with the same
        // arguments, or skip. onFinish does nothing.
        ReceiptCallback receiptCallback = new ReceiptCallback() {
            @Override
            public void onStart2() {
                DialogHelper.dismissProgress2(CheckoutBaseActivity.this);
                if (!customerCopy) {
                    promptCustomerCopy(continueAfter);
                } else {
                    continueCheckout(continueAfter);
                }
            }

            @Override
            public void onStatus(final String status) {
                DialogHelper.dismissProgress2(CheckoutBaseActivity.this);
                DialogHelper.showTwoButtonAlert(CheckoutBaseActivity.this,
                        getString(R.string.alert),
                        String.format(getString(R.string.printer_error_tryagain), getString(R.string.settings_printers_register_label)),
                        getString(R.string.retry), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                printCreditSlip(customerCopy, continueAfter);
                            }
                        }, getString(R.string.skip), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                continueCheckout(continueAfter);
                            }
                        });
            }

            @Override
            public void onFinish() {
            }
        };

        // A null printer means no register printer is configured; this decides the branch below.
        ReceiptPrinter callback = PrinterManager.getRegisterPrinter(this, receiptCallback);

        // The terminal reprint is used only when there is no register printer, so a configured
        // register printer always takes precedence.
        if(!TextUtils.isEmpty(getTender().getAuthCode())
            && PaymentTerminalHelper.isPrintingSupported() && callback == null) {
            // send print last receipt
            DialogHelper.showProgressMessage((android.support.v4.app.FragmentActivity) this, (CharSequence) String.format(getString(R.string.printer_creditslip_progress), copy));
            // A terminal response continues checkout. A terminal message shows retry or skip and
            // logs the terminal's code when one is given.
            PaymentTerminalHelper.sendPrintLastReceipt(this, customerCopy, new EmptyPaymentTerminalListener() {
                @Override
                public void onResponse(PaymentTerminalResponse paymentTerminalResponse) {
                    DialogHelper.dismissProgress2(CheckoutBaseActivity.this);
                    continueCheckout(continueAfter);
                }

                @Override
                public void onMessage(String message, String code) {
                    DialogHelper.dismissProgress2(CheckoutBaseActivity.this);
                    DialogHelper.showTwoButtonAlert(CheckoutBaseActivity.this,
                            getString(R.string.alert),
                            String.format(getString(R.string.printer_error_tryagain), "Terminal"),
                            getString(R.string.retry), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    printCreditSlip(customerCopy, continueAfter);
                                }
                            }, getString(R.string.skip), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    continueCheckout(continueAfter);
                                }
                            });

                    if (!TextUtils.isEmpty(code)) {
                        AuditLogger.logDebug(logTag, AuditEvent.Generic, "iM3TerminalOnError:" + code);
                    }
                }
            });
        } else if (callback != null) {
            // printer is configured and ready
            DialogHelper.showProgressMessage((android.support.v4.app.FragmentActivity) this, (CharSequence) String.format(getString(R.string.printer_creditslip_progress), copy));

            // The receipt fields are taken from the current tender, the primary cart, the
            // signed-in user and the local batch.
            Date tenderCreationDateTime = getTender().getCreationDateTime();
            String username = UserHelper.getUserDisplayName(UserHelper.getUserId(), true);
            long transactionNumber = PrimaryCartManager.getPrimaryCart().getTransactionNumber();
            int batchNumber = BatchManager.getCurrentLocalBatchNumber();
            PaymentCardType cardType = getTender().getPaymentCardType();
            // Only the last four characters of the redacted card info go on the slip.
            String maskedNumber = CardUtils.getLastFour(getTender().getRedactedInfo());
            TenderMethod tenderMethod = getTender().getTenderMethod();
            String authorizationNumber = getTender().getAuthCode();
            ReceiptMetaDataDto metaData = getTender().getReceiptMetaData();
            PaymentType paymentType = getTender().getPaymentType();

            List<ReceiptElement> elements = new ReceiptBuilder(this,
                    AppSettings.getAccountType(),
                    AppSettings.getTimeZone())
                    .setStoreAddress(AppSettings.getReceiptHeader())
                    .setStoreEmail(AppSettings.getReceiptFooter())
                    .setStoreTaxId(AppSettings.getCardholderAgreement()).buildTenderReceipt(tenderCreationDateTime,
                            username,
                            transactionNumber,
                            batchNumber,
                            cardType,
                            maskedNumber,
                            tenderMethod,
                            authorizationNumber,
                            metaData,
                            getTender(),
                            copy,
                            paymentType);

            // The slip is a single section with a cut after it; checkout continues from the
            // receipt callback, not from this line.
            callback.printSections(new ReceiptSection().setItems(elements).setCutAfter(true));
        } else {
            // With no printing route, the slip is skipped and checkout continues as if it had
            // printed.
            PosLogger.logConfigWithTag(logTag, "No register printer configured - skipping credit slip");
            continueCheckout(continueAfter);
        }
    }

    /**
     * Yes prints the customer copy, which then continues checkout from the print callback; No
     * continues directly. Both keep the continueAfter flag.
     */
    private void promptCustomerCopy(final boolean continueAfter) {
        DialogHelper.showTwoButtonAlert(this, getString(R.string.alert), getString(R.string.printer_creditslip_customercopy_message),
                getString(R.string.yes), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        printCreditSlip(true, continueAfter);
                    }
                }, getString(R.string.no), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        continueCheckout(continueAfter);
                    }
                });
    }

    /**
     * The flag picks the next prompt: true after a capture leads to the signature prompt, false
     * after a recorded tender leads to the tip prompt.
     */
    private void continueCheckout(boolean transactionComplete) {
        if (transactionComplete) {
            promptSignatureIfNeeded();
        } else {
            promptTipIfNeeded();
        }
    }
    /**
     * Called by continueCheckout once a captured tender has been printed or skipped.
     */
    protected abstract void promptSignatureIfNeeded();

    /**
     * Captures the tender with the signature method worked out now, then runs the slip sequence
     * with captured true, which ends at the signature prompt.
     */
    private void captureAndContinue() {
        PrimaryCartManager.getPrimaryCart().captureTender(getTender(), getSignatureMethod());

        showScreen(CurrentScreen.Main);
        SessionIdHolder.resetSessionId();
        printCreditSlipIfNeeded(true /*captured*/);
    }

    /**
     * Completes the sale as Completed and ReadyToUpload. An open refund replaces the primary cart;
     * a normal sale completes the cart under the primary batch order number and updates stock
     * counts. In both cases the uploader is then poked.
     */
    protected void completeTransaction2() {
        FlavorUtils.clearFlavorState();
        FlavorUtils.syncFlavor();
        if (PrimaryCartManager.isPrimaryCartOpenRefundPending()) {
            TransactionStatusType status = TransactionStatusType.Completed;
            TransactionRecordStatus recordStatus = TransactionRecordStatus.ReadyToUpload;
            PrimaryCartManager.replacePrimaryCart(status, recordStatus, null);
        } else {
            TransactionStatusType status = TransactionStatusType.Completed;
            TransactionRecordStatus recordStatus = TransactionRecordStatus.ReadyToUpload;
            PrimaryCartManager.getPrimaryCart().completeTransaction(PrimaryCartManager.getPrimaryBatchOrderNumber(), status, recordStatus);

            updateLocalQuantities();
        }
        notifyOrderComplete();
    }

    /**
     * Updates local quantities on hand in the background, only when inventory tracking is on
     * outside training mode. A failure is only logged; it does not stop completion.
     */
    private void updateLocalQuantities() {
        // Only update local quantities when inventory tracking is on and not in training mode
        if (AppSettings.isInventoryTrackingEnabled() && !AuthSettings.isTrainingMode()) {
            // The transaction number is read before the task starts, so the failure log names the
            // transaction that was completed.
            final long transactionNumber = PrimaryCartManager.getPrimaryCart().getTransactionNumber();
            new CartStockCheckTask(this, PrimaryCartManager.getPrimaryCart().getCartObjects(), false) {
                @Override
                protected void onPostExecute(Boolean success) {
                    if (!success) {
                        AuditLogger.logDebug(logTag, AuditEvent.Generic, "Failed to update local quantity on hand value(s) upon completion of transaction " + transactionNumber);
                    }
                }
            }.execute(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
        }
    }

    private void notifyOrderComplete() {
        pokeTransactionUploader(PrimaryCartManager.getPrimaryCart());
    }

    /**
     * Unwinds one tender. A tender that is neither authorized nor a wallet tender is removed
     * locally and the terminal capture dialog is shown; otherwise the void goes through
     * voidTenderWithFee together with the tender's fee.
     */
    protected void captureOnTerminal(TxDbTender tender) {
        tenderStage = TenderStage.UnwindingTender;
        PrimaryCartManager.getPrimaryCart().setTenderBeingUnwound(tender);

        CartFee txDbFee = PrimaryCartManager.getPrimaryCart().getTenderFee(tender);

        if (!TenderUtils.isAuthorized2(tender) && !TenderUtils.isWalletTender(tender)) {
            voidOnTerminal(tender, txDbFee);
        } else {
            voidTenderWithFee(tender, txDbFee);
        }
    }

    /**
     * Removes the tender, and its fee when there is one, from the cart without an error flag,
     * resets the session and hands off to the subclass's terminal capture dialog.
     */
    private void voidOnTerminal(TxDbTender tender, CartFee txDbFee) {
        AuditMessages.logTenderDeleted(logTag, PrimaryCartManager.getPrimaryCart(), tender);

        PrimaryCartManager.getPrimaryCart().removeTender(tender, false, null);

        if (txDbFee != null) {
            PrimaryCartManager.getPrimaryCart().removeFee(txDbFee, tender.getTenderNumber());
        }

        showScreen(CurrentScreen.Main);
        SessionIdHolder.resetSessionId();
        showTerminalCaptureDialog(tender);
    }

    /**
     * When a void fails, the tender is still removed, this time flagged with the error message,
     * and the subclass is told through onTenderVoided.
     */
    protected void onVoidFailed(TxDbTender tender, String errorMessage) {
        AuditMessages.logTenderDeleteFailed(logTag, PrimaryCartManager.getPrimaryCart(), tender, "Unable to void successfully");
        
        SessionIdHolder.resetSessionId();
        PrimaryCartManager.getPrimaryCart().removeTender(tender, true, errorMessage);
        showScreen(CurrentScreen.Main);
        onTenderVoided();
    }

    protected abstract void onTenderVoided();

    /**
     * On Yes the tender unwind starts; Cancel has no listener and just closes the dialog. Split
     * checkouts get their own warning text.
     */
    protected void confirmGoBack() {
        String title = getString(R.string.please_confirm);
        String message = (processType == CheckoutProcessType.SplitBalance) ? getString(R.string.dialog_confirmtransactiongoback_splitbalance_message) : getString(R.string.dialog_confirmtransactiongoback_message);
        String positiveButton = getString(R.string.yes);
        String negativeButton = getString(R.string.cancel);

        DialogHelper.showTwoButtonAlert(this, title, message, positiveButton, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                unwindRequested = true;
                unwindNextTender();
            }
        }, negativeButton, null);
    }

    @Override
    protected void onReversalsComplete() {
        unwindRequested = true;
        unwindNextTender();
    }

    /**
     * Handles one tender per call, always the first paid tender. An authorized tender from the
     * current batch is voided, one from an older batch is refunded, and an unauthorized one is
     * removed locally. With no paid tenders left, an unwind request clears payments and finishes
     * (Cancel when the launching intent asked for it, otherwise None); otherwise onNoTendersLeft
     * runs.
     */
    protected void unwindNextTender() {
        tenderStage = TenderStage.UnwindingAllTenders;

        List<TxDbTender> paidTenders = PrimaryCartManager.getPrimaryCart().getPaidTenders();
        if (paidTenders.size() > 0) {
            TxDbTender tender = paidTenders.get(0);
            PrimaryCartManager.getPrimaryCart().setTenderBeingUnwound(tender);

            CartFee txDbFee = PrimaryCartManager.getPrimaryCart().getTenderFee(tender);

            if (TenderUtils.isAuthorized2(tender)) {
                // A void works only within the batch the tender belongs to; a tender from an
                // earlier batch is refunded instead.
                if (tender.getBatchNumber() == BatchManager.getCurrentBatchNumber()) {
                    voidTenderWithFee(tender, txDbFee);
                } else {
                    refundTenderWithFee(tender, txDbFee);
                }
            } else {
                voidOnTerminal(tender, txDbFee);
            }
        } else {
            if (unwindRequested) {
                FlavorUtils.clearCartPayments(PrimaryCartManager.getPrimaryCart());
                Intent intent = getIntent();
                if (intent.getBooleanExtra(EXTRA_CHECKOUT_IS_CANCEL, false)) {
                    finishCheckout(CheckoutFinishAction.Cancel);
                } else {
                    finishCheckout(CheckoutFinishAction.None);
                }
            } else {
                onNoTendersLeft();
            }
        }
    }

    /**
     * Hook for subclasses; it does nothing by default.
     */
    protected void onNoTendersLeft() {
    }

    /**
     * Screen for Retail tipping with screen signatures on, Paper for Restaurant tipping, and None
     * otherwise. Both need an authorized tender above the signature threshold. For example, Retail
     * with screen signatures off gives None.
     */
    protected SignatureMethod getSignatureMethod() {
        if (getTender() != null && TenderUtils.isAuthorized2(getTender()) && isAmountValid()) {
            if (AppSettings.getTipMethod() == TipMethod.Retail) {
                if (AppSettings.isScreenSignatureEnabled()) {
                    return SignatureMethod.Screen;
                }
            } else if (AppSettings.getTipMethod() == TipMethod.Restaurant) {
                return SignatureMethod.Paper;
            }
        }

        return SignatureMethod.None;
    }

    /**
     * True only when there is a current tender and its total is above the configured signature
     * threshold.
     */
    protected boolean isAmountValid() {
        return getTender() != null && AppSettings.isAboveSignatureThreshold(getTender().getTotalAmount());
    }

    /**
     * Reports whether the current tender's PIN is verified, as PaymentMethodHelper judges it.
     */
    protected boolean isTenderPending() {
        return PaymentMethodHelper.isPinVerified(getTender());
    }

    /**
     * @return Current pass, or -1 if not splitting.
     */
    protected int getSplitBalancePass() {
        // Pass numbers rise as entries leave the totals list. For example, with 3 ways, 3 totals
        // due gives pass 1, 2 gives pass 2 and 1 gives pass 3.
        int pass = -1;
        if (processType == CheckoutProcessType.SplitBalance) {
            pass = splitBalanceWays - splitBalanceTotalsDue.getTotals().size() + 1;
        }
        return pass;
    }

    protected void startSplitBalance(BigDecimal grandTotal) {
        // Ways still open equals ways minus the passes already paid, which works out to the number
        // of totals still due. For example, 4 ways with pass 3 gives 4 - 2 = 2.
        int splitBalanceWays = this.splitBalanceWays - (getSplitBalancePass() - 1);
        Intent intent = new Intent(this, SplitBalanceActivity.class);
        intent.putExtra(EXTRA_CHECKOUT_ORDER_AMOUNT, grandTotal);
        intent.putExtra(EXTRA_CHECKOUT_SPLIT_BALANCE_WAYS, splitBalanceWays);
        startActivityForResult(intent, REQUEST_SPLIT_BALANCE);
    }

    protected abstract void onSplitBalanceWaysChanged(int numberOfWays);

    protected void promptTip(BigDecimal grandTotal, PaymentType paymentType, TenderMethod tenderMethod) {
        promptTipWithFee(grandTotal, paymentType, tenderMethod, null);
    }

    /**
     * Shows the tip screen, then asks for the tip either on the payment terminal or in
     * EnterTipActivity. Both routes end in onTipEntered or onTipCancelled, and the fee is carried
     * through unchanged.
     */
    protected void promptTipWithFee(final BigDecimal grandTotal, final PaymentType paymentType, final TenderMethod tenderMethod, final CartFee cartFee) {
        showScreen(CurrentScreen.Tip);
        if (PaymentTerminalHelper.isTipEntrySupported()) {
            // construct dialog fragment
            TerminalDialogFragment fragment = TerminalDialogFragment.newInstance();
            // The terminal shows three preset tip buttons from the first three taxRates
            // entries, each with its amount computed from the grand total.
            fragment.configure(new PaymentTerminalRequest(PaymentTerminalAction.PromptTip)
                .setTipPercentage1(AppConstants.taxRates[0].toString())
                .setTipAmount1(CurrencyFormatter.format(true, CurrencyFormatter.calculatePercentage(grandTotal, AppConstants.taxRates[0])))
                .setTipPercentage2(AppConstants.taxRates[1].toString())
                .setTipAmount2(CurrencyFormatter.format(true, CurrencyFormatter.calculatePercentage(grandTotal, AppConstants.taxRates[1])))
                .setTipPercentage3(AppConstants.taxRates[2].toString())
                .setTipAmount3(CurrencyFormatter.format(true, CurrencyFormatter.calculatePercentage(grandTotal, AppConstants.taxRates[2])))
                ,
                new TerminalDialogFragment.TerminalDialogCallbacks() {
                    @Override
                    public void onResponse(PaymentTerminalResponse paymentTerminalResponse) {
                        String tipAmount = paymentTerminalResponse.getTipAmount();
                        String tipAction = paymentTerminalResponse.getTipButtonNumber();

                        // An amount typed on the terminal takes precedence. Otherwise buttons 1 to
                        // 3 give the percentage of the grand total for the matching taxRates
                        // entry, button 4 means no tip, and any other button number triggers no
                        // callback.
                        if (!TextUtils.isEmpty(tipAmount)) {
                            onTipEntered(new BigDecimal(tipAmount), paymentType, tenderMethod, cartFee);
                        } else {
                            if (tipAction.equals("1")) {
                                onTipEntered(CurrencyFormatter.calculatePercentage(grandTotal, AppConstants.taxRates[0]), paymentType, tenderMethod, cartFee);
                            } else if (tipAction.equals("2")) {
                                onTipEntered(CurrencyFormatter.calculatePercentage(grandTotal, AppConstants.taxRates[1]), paymentType, tenderMethod, cartFee);
                            } else if (tipAction.equals("3")) {
                                onTipEntered(CurrencyFormatter.calculatePercentage(grandTotal, AppConstants.taxRates[2]), paymentType, tenderMethod, cartFee);
                            } else if (tipAction.equals("4")) {
                                onTipEntered(BigDecimal.ZERO, paymentType, tenderMethod, cartFee);
                            }
                        }
                    }

                    @Override
                    public void onTerminalCancelled(PaymentTerminalAction cancelledTerminalAction, String cancelCode) {
                        onTipCancelled();
                    }
                });

            fragment.show(getSupportFragmentManager(), TerminalDialogFragment.TAG);
        } else {
            // The fee extra is added only when present; onActivityResult reads the tip amount,
            // payment type, tender method and fee back from the result intent.
            Intent intent = new Intent(this, EnterTipActivity.class);
            intent.putExtra(EXTRA_CHECKOUT_ORDER_AMOUNT, grandTotal);
            intent.putExtra(EXTRA_CHECKOUT_PAYMENT_TYPE, paymentType);
            intent.putExtra(EXTRA_CHECKOUT_TENDER_METHOD, tenderMethod);

            if (cartFee != null) {
                intent.putExtra(EXTRA_CHECKOUT_FEE, cartFee);
            }

            startActivityForResult(intent, REQUEST_ENTER_TIP);
        }
    }

    protected abstract void onTipEntered(BigDecimal tipAmount, PaymentType paymentType, TenderMethod tenderMethod, CartFee cartFee);

    protected abstract void onTipCancelled();
    
    /**
     * Asks for a signature on the terminal, showing the cardholder agreement as the disclaimer and
     * receiving a Base64 signature, or else in EnterSignatureActivity with the tender total. Both
     * routes end in onSignatureEntered or onSignatureCancelled.
     */
    protected void promptSignature() {
        showScreen(CurrentScreen.Signature);
        if (PaymentTerminalHelper.isSignatureEntrySupported()) {
            PosLogger.logConfigWithTag(logTag, "promptForSignature() Signature Entry is supported. Constructing new dialog: " + TerminalDialogFragment.class);

            TerminalDialogFragment dialog = TerminalDialogFragment.newInstance();
            dialog.configure(new PaymentTerminalRequest(PaymentTerminalAction.PromptSignature).setSignatureDisclaimer(AppSettings.getCardholderAgreement()),
                    new TerminalDialogFragment.TerminalDialogCallbacks() {
                @Override
                public void onResponse(PaymentTerminalResponse paymentTerminalResponse) {
                    onSignatureEntered(paymentTerminalResponse.getBase64Signature());
                }

                @Override
                public void onTerminalCancelled(PaymentTerminalAction cancelledTerminalAction, String cancelCode) {
                    onSignatureCancelled();
                }
            });

            dialog.show(getSupportFragmentManager(), TerminalDialogFragment.TAG);
        } else {
            PosLogger.logConfigWithTag(logTag, "promptForSignature() Signature Entry is not supported. Starting new activity: " + EnterSignatureActivity.class);

            Intent intent = new Intent(this, EnterSignatureActivity.class);
            intent.putExtra(EXTRA_CHECKOUT_TOTAL_AMOUNT, getTender().getTotalAmount());
            startActivityForResult(intent, REQUEST_ENTER_SIGNATURE);
        }
    }

    protected abstract void onSignatureEntered(String encodedSignature);

    protected abstract void onSignatureCancelled();

    @Override
    protected void onActivationsComplete() {
        applyLoyalty(PrimaryCartManager.getPrimaryCart());
    }

    @Override
    protected void continueFlow() {

        // Proceed with printing station tickets
        final Cart cart = PrimaryCartManager.getPrimaryCart();
        if (cart != null && cart.hasUnprintedItems()) {
            cart.queueAction(new Runnable() {
                @Override
                public void run() {
                    new StationPrinter(cart, null);
                }
            }, "printStationReceipts");
        }

        // Show receipt selection
        showReceiptSelection();
    }

    /**
     * Marks a split as pending while totals remain and stamps the cart with the primary batch
     * order number. It then follows the receipt setting: dismiss at once, auto-print then dismiss,
     * or open the receipt screen with the transaction number, pass and pending flag.
     */
    protected void showReceiptSelection() {
        PosLogger.logNested(Level.FINE, logTag, "Invoked");

        boolean splitBalancePending = false;
        // A split with totals still due is pending. The cart takes the primary batch order number
        // now, so that the receipt shows it and later passes and the completed sale share it.
        if (processType == CheckoutProcessType.SplitBalance && !splitBalanceTotalsDue.isLastTotal()) {
            splitBalancePending = true;
        }
        PrimaryCartManager.getPrimaryCart().setBatchOrderNumber(PrimaryCartManager.getPrimaryBatchOrderNumber());

        showScreen(CurrentScreen.ReceiptSelection);
        ReceiptOption defaultReceiptOption = AppSettings.getReceiptOptions();

        if(defaultReceiptOption == ReceiptOption.NoReceiptAndDismiss) {
            //Don't print / show Receipt screen
            onReceiptDismissed();
            return;
        }
        if(defaultReceiptOption == ReceiptOption.AutoPrintAndDismiss) {
            //Print receipt automatically
            printReceipt(PrimaryCartManager.getPrimaryCart(), getSplitBalancePass());
            onReceiptDismissed();
        } else {
            // show receipt options
            Intent intent = new Intent(this, CheckoutReceiptActivity.class);
            intent.putExtra(EXTRA_CHECKOUT_TRANSACTION_NUMBER, PrimaryCartManager.getPrimaryCart().getTransactionNumber());
            intent.putExtra(EXTRA_CHECKOUT_SPLIT_BALANCE_PASS, getSplitBalancePass());
            intent.putExtra(EXTRA_CHECKOUT_IS_SPLIT_BALANCE_REMAINING, splitBalancePending);
            startActivityForResult(intent, REQUEST_RECEIPT_SELECTION);
        }
    }

    /**
     * Results are counted as completed only for RESULT_OK. The receipt screen leads to
     * onReceiptDismissed whatever its result code.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        
        boolean completed = resultCode == RESULT_OK;
        switch (requestCode) {
            case REQUEST_SPLIT_BALANCE:
                if (completed) {
                    // -1 is the default for a missing extra, so a result without a way count is
                    // ignored.
                    final int extraSplitBalanceWays = data.getIntExtra(EXTRA_CHECKOUT_SPLIT_BALANCE_WAYS, -1);
                    if (extraSplitBalanceWays != -1) {
                        onSplitBalanceWaysChanged(extraSplitBalanceWays);
                    }
                }
                break;
            case REQUEST_ENTER_TIP:
                if (completed) {
                    onTipEntered((BigDecimal) data.getSerializableExtra(EXTRA_CHECKOUT_TIP_AMOUNT),
                            (PaymentType) data.getSerializableExtra(EXTRA_CHECKOUT_PAYMENT_TYPE),
                            (TenderMethod) data.getSerializableExtra(EXTRA_CHECKOUT_TENDER_METHOD),
                            (CartFee) data.getParcelableExtra(EXTRA_CHECKOUT_FEE));
                } else {
                    onTipCancelled();
                }
                break;
            case REQUEST_ENTER_SIGNATURE:
                if (completed) {
                    onSignatureEntered(data.getStringExtra(EXTRA_CHECKOUT_ENCODED_SIGNATURE));
                } else {
                    onSignatureCancelled();
                }
                break;
            case REQUEST_RECEIPT_SELECTION:
                onReceiptDismissed();
                break;
            // Both request codes are results of the loyalty lookup screens; 238 marks that
            // back-button navigation returns to loyalty main.
            case 208:
            case 238:
                // 238 is reported as back-button navigation and 208 is not.
                onLoyaltyLookupFinished(requestCode == 238);
                break;
            default:
                PosLogger.logConfigWithTag(logTag, "onActivityResult - no matching requestCode");
                break;
        }
    }

    protected abstract void onLoyaltyLookupFinished(boolean backButtonNavigation);

    protected abstract void onReceiptDismissed();

    /**
     * A terminal device resets in place through handleTerminalFinish. Any other device returns the
     * action to the caller with RESULT_OK and closes.
     */
    protected void finishCheckout(CheckoutFinishAction completed) {
        if(AppSettings.isTerminalDevice()) {
            handleTerminalFinish(completed);
        } else {
            Intent intent = new Intent();
            intent.putExtra(EXTRA_CHECKOUT_FINISH_ACTION, completed);
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    /**
     * SplitBalance means the order total is being paid in several passes.
     */
    public enum CheckoutProcessType {
        Normal, SplitBalance
    }

    /**
     * Loyalty actions and the no-gift-cards case are ignored here.
     */
    @Override
    protected void proceedWithAction(LoyaltyAction loyaltyAction) {
    }

    @Override
    protected void onNoGiftCards() {
    }

    /**
     * Builds a cash discount for a tender and links it to the tender number with a per-tender
     * amount of zero. It is added only when the cart is ready for discounts; otherwise a toast is
     * shown and null is returned, so callers must handle null.
     */
    protected CartDiscount createTenderDiscount(TxDbTender tender, BigDecimal discountPlusTenderAmount) {
        CartDiscount tenderDiscount = createCashDiscount(tender.getAmountReceived(), discountPlusTenderAmount);
        tenderDiscount.addAssociatedTenderNumbers(tender.getTenderNumber());
        tenderDiscount.addAssociatedTenderDiscountAmount(BigDecimal.ZERO);

        CartDiscount finalizedDiscount = null;
        if (PrimaryCartManager.isPrimaryCartReadyForDiscounts()) {
            finalizedDiscount = PrimaryCartManager.getPrimaryCart().addDiscount(tenderDiscount).getCartDiscount();
        } else {
            DeviceHelper.showToast(getString(R.string.discount_cart_not_ready), Toast.LENGTH_LONG);
        }
        return finalizedDiscount;
    }

    /**
     * Builds an order-level amount discount in payment-type mode, with inventory id -1 and the
     * cash discount label as name and description; its amount comes from calculateCashDiscount.
     */
    protected CartDiscount createCashDiscount(BigDecimal amountPaid, BigDecimal amountDueAfterDiscount) {
        CartDiscount cartDiscount = new CartDiscount();
        cartDiscount.setLevelType(DiscountLevelType.Order);
        cartDiscount.setMethodType(DiscountMethodType.None);
        cartDiscount.setMode(DiscountMode.PaymentTypeDiscount);

        String cashDiscountName = getString(R.string.checkout_cash_tender_cash_discount_label);
        cartDiscount.setName(cashDiscountName);
        cartDiscount.setDescription(cashDiscountName);

        BigDecimal discountAmount = calculateCashDiscount(amountDueAfterDiscount, amountPaid);

        cartDiscount.setType(DiscountType.Amount);
        cartDiscount.setSetAmount(discountAmount);
        cartDiscount.setInventoryId(-1);
        return cartDiscount;
    }

    /**
     * Removes from the cart every object the cart reports for removal along with this tender.
     */
    protected void captureViaGateway(TxDbTender tenderToCapture) {
        for(CartObject cartObject : PrimaryCartManager.getPrimaryCart().getDiscountsToRemoveFromTenderRemoval(tenderToCapture)) {
            PrimaryCartManager.getPrimaryCart().removeObject(cartObject);
        }
    }

    /**
     * Calculates the cash discount value to be added to the Cart.
     *
     * @return BigDecimal discount value, or zero if none is configured
     */
    protected BigDecimal calculateCashDiscount(BigDecimal amountPaid, BigDecimal amountDueAfterDiscount) {
        // With no tender program value configured, the discount is zero. A fixed value is returned
        // unchanged whatever the amounts.
        BigDecimal calculatedDiscount = AppSettings.getTenderProgramValue(PrimaryCartManager.getPrimaryCart());
        if (calculatedDiscount == null) {
            calculatedDiscount = BigDecimal.ZERO;
        } else {
            // When the first argument is at least the second, it is capped at the second. For
            // example, 50 against 40 uses 40.
            if ((amountPaid.subtract(amountDueAfterDiscount).compareTo(BigDecimal.ZERO) >= 0)) {
                amountPaid = amountDueAfterDiscount;
            }

            if (AppSettings.getTenderProgramValueType(PrimaryCartManager.getPrimaryCart()) == TenderProgramValueType.Percentage) {
                // A percentage value is multiplied by the capped amount, then scaled and rounded
                // to money.
                calculatedDiscount = CurrencyFormatter.roundMoney(CurrencyFormatter.scaleAmount(calculatedDiscount.multiply(amountPaid)));
            }
        }

        return calculatedDiscount;
    }

    protected TenderProgramType getTenderProgramType() {
        return AppSettings.getTenderProgramType(PrimaryCartManager.getPrimaryCart());
    }

    /**
     * Only valid on terminal devices, otherwise it throws. An empty cart gets a single untracked
     * manual item at the given price and the current user; otherwise only the first item's unit
     * price changes.
     */
    protected void updateManualItemPrice(BigDecimal amount) {
        if (!AppSettings.isTerminalDevice()) {
            throw new IllegalStateException("updateTerminalModeManualItem only valid for Terminal app mode");
        }

        Cart order = PrimaryCartManager.getPrimaryCart();

        if (order.getItems().size() == 0) {
            // Quantity 1 with inventory and category ids of -1 marks the item as manual; it is
            // discountable, not a gift card, has no cost and allows partial payment.
            CartItem cartItem = new CartItem();
            cartItem.setQuantity(BigDecimal.ONE);
            cartItem.setInventoryId(-1);
            cartItem.setTitle(getString(R.string.label_manual_item));
            cartItem.getAdditionalInfo().setCategoryId(-1);
            cartItem.setUnitPrice(amount);
            cartItem.setGiftCard(false);
            cartItem.setDiscountable(true);
            cartItem.setCost(null);
            cartItem.setTrackable(false);
            cartItem.setAllowPartial(true);

            order.addItem(cartItem);
            order.setTransactionUser(UserHelper.getDisplayName(), UserHelper.getUserId());
        } else {
            order.setItemUnitPrice((CartObject) order.getItems().get(0), amount);
        }
    }

    /**
     * Only valid on terminal devices. Cancel logs the cancellation and, for a non-empty cart,
     * records it as Cancelled and ready to upload, then starts a fresh cart; in all cases it
     * restarts the terminal session. Reset and ResetShowOrderComplete reset the register. None
     * reaches resetRegister with both flags false, which does nothing.
     */
    private void handleTerminalFinish(CheckoutFinishAction checkoutFinishAction) {
        if (!AppSettings.isTerminalDevice()) {
            throw new IllegalStateException("handleTerminalModeFinishCheckout only valid for Terminal app mode");
        }

        if (checkoutFinishAction == CheckoutFinishAction.Cancel) {
            AuditMessages.logOrderCancelled(logTag, "order screen", PrimaryCartManager.getPrimaryCart());

            if (!PrimaryCartManager.isCartEmpty()) {
                String cancellationComments = getString(R.string.order_cancelled_by, getString(AppSettings.getSaleLabelRes(false)), UserHelper.getCurrentUserDisplayName(false));
                PrimaryCartManager.getPrimaryCart().setTransactionComments(cancellationComments);
                // Before completion, the cart records who cancelled it and the item alert details
                // of its current objects.
                PrimaryCartManager.getPrimaryCart().setTransactionItemAlertIndicatorDetailList(FlavorUtils.getCartObjects(PrimaryCartManager.getPrimaryCart()));
                // complete transaction as Cancelled
                TransactionStatusType status = TransactionStatusType.Cancelled;
                TransactionRecordStatus recordStatus = TransactionRecordStatus.ReadyToUpload;
                PrimaryCartManager.getPrimaryCart().completeTransaction(PrimaryCartManager.getPrimaryBatchOrderNumber(), status, recordStatus);
                PrimaryCartManager.recreatePrimaryCart();
            }
            onFragmentReady();
        } else if (checkoutFinishAction == CheckoutFinishAction.Reset) {
            resetRegister(true, false);
        } else if (checkoutFinishAction == CheckoutFinishAction.ResetShowOrderComplete) {
            resetRegister(true, true);
        } else if (checkoutFinishAction == CheckoutFinishAction.None) {
            resetRegister(false, false);
        }
        // With transaction fields enabled and custom fields present, the activity also returns the
        // action and closes; otherwise it stays open for the next order.
        if(AppSettings.isTransactionFieldsEnabled() && CustomFieldBuilder.getCustomFields() != null) {
            Intent intent = new Intent();
            intent.putExtra(EXTRA_CHECKOUT_FINISH_ACTION, checkoutFinishAction);
            setResult(RESULT_OK, intent);
            finish();
        }

    }
    /**
     * A completed order is handed to the uploader, a fresh cart is created and the terminal
     * session is restarted. The audit logs and toast appear only when showToast is true.
     */
    private void resetRegister(boolean isOrderComplete, boolean showToast) {
        if (!AppSettings.isTerminalDevice()) {
            throw new IllegalStateException("terminalModeResetRegister only valid for Terminal app mode");
        }

        if (isOrderComplete) {
            if (showToast) {
                AuditMessages.logTransactionComplete(logTag, PrimaryCartManager.getPrimaryCart());
                AuditMessages.logReceiptAudit(logTag,  PrimaryCartManager.getPrimaryCart());
            }

            pokeTransactionUploader(PrimaryCartManager.getPrimaryCart());

            PrimaryCartManager.recreatePrimaryCart();
            onFragmentReady();
        }

        if (showToast) {
            // Show toast if needed
            DeviceHelper.showToast(getString(R.string.register_toast_order_complete), Toast.LENGTH_SHORT);
        }
    }

    /**
     * Ends and then begins the payment terminal session, so the next order starts on a new
     * session.
     */
    private void onFragmentReady() {
        if (!AppSettings.isTerminalDevice()) {
            throw new IllegalStateException("terminalResetOrder only valid for Terminal app mode");
        }

        PaymentTerminalHelper.endSession(this);
        PaymentTerminalHelper.beginSession(this);
    }

    /**
     * Called after a tender has been removed locally, so the subclass can handle that tender on
     * the terminal.
     */
    protected abstract void showTerminalCaptureDialog(TxDbTender tender);
}
