/*
 * Runs checkout as a chain of callbacks rather than one method. The details fragment reports the
 * chosen method and amount, a handler fills the single current tender through prepareTender, and
 * it hands the tender on through startTender, startTenderNoAction or recordTender. The overridden
 * hooks then lead from promptTipIfNeeded through promptSignatureIfNeeded to onTenderDone.
 * onTenderDone decides between the next payment, the next split pass and the end of the order, and
 * cancellations, removals and dismissed receipts lead back to it or to the main screen. The shared
 * state is the primary cart, the current tender, the card auth and fee held across the surcharge
 * screen, and the split totals.
 */
package com.selbetia.pos.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.selbetia.pos.constants.enums.CheckoutFinishAction;
import com.selbetia.pos.devices.PaymentTerminalHelper;
import com.selbetia.pos.domainobjects.FlavorPaymentMethod;
import com.selbetia.pos.domainobjects.SplitBalanceTotalsDue;
import com.selbetia.pos.library.constants.enums.PaymentTerminalAction;
import com.selbetia.pos.library.constants.enums.TenderAction;
import com.selbetia.pos.library.constants.enums.TenderRecordStatus;
import com.selbetia.pos.library.domainobjects.Cart;
import com.selbetia.pos.library.domainobjects.CartFee;
import com.selbetia.pos.library.domainobjects.CheckoutState.CurrentScreen;
import com.selbetia.pos.library.domainobjects.PaymentTerminalRequest;
import com.selbetia.pos.library.domainobjects.PaymentTerminalResponse;
import com.selbetia.pos.library.domainobjects.TenderAuth;
import com.selbetia.pos.library.domainobjects.TenderAdditionalInfo;
import com.selbetia.pos.library.domainobjects.TxDbTender;
import com.selbetia.pos.library.webservices.enums.FeeStatusType;
import com.selbetia.pos.library.webservices.enums.TenderCreditStatusType;
import com.selbetia.pos.library.webservices.enums.TenderProgramType;
import com.selbetia.pos.library.utils.CardUtils;
import com.selbetia.pos.library.utils.CurrencyFormatter;
import com.selbetia.pos.library.utils.PosLogger;
import com.selbetia.pos.library.webservices.enums.PaymentType;
import com.selbetia.pos.library.webservices.enums.SignatureMethod;
import com.selbetia.pos.library.webservices.enums.TenderMethod;
import com.selbetia.pos.library.webservices.enums.TenderStatusType;
import com.selbetia.pos.library.webservices.enums.TenderType;
import com.selbetia.pos.library.webservices.enums.TipMethod;
import com.selbetia.pos.library.webservices.transferobjects.CustomTenderFieldsDto;
import com.selbetia.pos.library.webservices.transferobjects.CustomTenderResponseDto;
import com.selbetia.pos.library.webservices.transferobjects.TransactionCustomFieldDto;
import com.selbetia.pos.library.webservices.gson.GsonHelper;
import com.google.gson.reflect.TypeToken;
import com.selbetia.pos.receipt.AppSettings;
import com.selbetia.pos.receipt.AuthSettings;
import com.selbetia.pos.receipt.DeviceHelper;
import com.selbetia.pos.receipt.DialogHelper;
import com.selbetia.pos.receipt.FlavorUtils;
import com.selbetia.pos.receipt.PaymentMethodHelper;
import com.selbetia.pos.receipt.PrimaryCartManager;
import com.selbetia.pos.ui.dialog.CheckoutCashTenderDialogFragment;
import com.selbetia.pos.ui.dialog.TerminalDialogFragment;
import com.selbetia.pos.ui.fragment.CheckoutMethodDetailsFragment;
import com.selbetia.pos.ui.views.MainNavigation;
import com.tmobile.pospro.R;

import java.math.BigDecimal;
import java.util.Collections;
import java.util.List;

/**
 * Checkout of the primary cart: CheckoutMethodDetailsFragment takes the payment method and amount,
 * each payment becomes a tender of the cart (cash, check, gift certificate and custom tenders are
 * recorded locally, keyed cards go through the gateway, card payments on the payment terminal),
 * and once the balance is paid the gift cards are activated, loyalty is applied, the receipt is
 * offered and the order is completed. The caller gets RESULT_OK with the finish action.
 */
public class CheckoutMainActivity extends CheckoutBaseActivity implements CheckoutMethodDetailsFragment.Callbacks,
        CheckoutCashTenderDialogFragment.CashTenderCallbacks {

    public static final String TAG = CheckoutMainActivity.class.getName();

    /**
     * The same tag is used to add the fragment and to find it, so after a configuration change the
     * restored fragment is found instead of a second one being added.
     */
    private static final String DETAILS_FRAGMENT_TAG = "checkout_method_details";

    private TextView balanceView;
    private View detailsContainer;
    private LinearLayout paymentMethodsView;
    /**
     * Set once the first method button has been clicked automatically, so later onFragmentReady
     * calls do not jump back to the first method.
     */
    private boolean methodShown;
    /**
     * The last method button clicked; onTenderDone clicks it again to reopen the same method after
     * a partial payment.
     */
    private View selectedMethod;
    /**
     * Set on every method click, and null for buttons that are not custom tenders;
     * onCustomTenderSubmitted reads it to name the tender.
     */
    private CustomTenderResponseDto customTender;
    private FlavorPaymentMethod flavorPaymentMethod;
    /**
     * The encrypted card data, kept for the surcharge screen's result and for onRetryRequested;
     * onCancelRequested clears it.
     */
    private TenderAuth pendingAuth;
    /**
     * The surcharge fee offered for the pending card; null outside the surcharge flow and after a
     * cancel.
     */
    private CartFee pendingFee;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.checkout_main_activity);

        // A caller may already have set processType; otherwise checkout starts as a normal payment
        // that is not split.
        if (processType == null) {
            processType = CheckoutProcessType.Normal;
        }

        mainNavigation = (MainNavigation) findViewById(R.id.main_navigation);
        mainNavigation.setTitle(getString(R.string.checkout_title));
        mainNavigation.showBackButton();
        // The toolbar back button goes through onBackPressed, so paid tenders are unwound just as
        // with the system back key.
        mainNavigation.getBackButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        balanceView = (TextView) findViewById(R.id.checkout_balance);
        detailsContainer = findViewById(R.id.checkout_method_details_container);

        // The Sale route (a Terminal or phone register) opens checkout with no cart: a new one takes the
        // transaction's custom fields, and the amount keyed in becomes its manual item (onKeyPressed).
        if (PrimaryCartManager.getPrimaryCart() == null) {
            PrimaryCartManager.recreatePrimaryCart();
        }
        // The fields arrive as a JSON list; TypeToken keeps the element type, which erasure would
        // drop from a plain List.class.
        String customFields = getIntent().getStringExtra("checkout_transaction_custom_fields");
        if (customFields != null) {
            List<TransactionCustomFieldDto> fields = GsonHelper.createGson().fromJson(customFields, new TypeToken<List<TransactionCustomFieldDto>>() {}.getType());
            // The cart was created above if it was missing, so it exists by this point.
            PrimaryCartManager.getPrimaryCart().setTransactionCustomFields(fields);
        }

        // A button per payment type of the location; custom tenders get theirs once loaded.
        paymentMethodsView = (LinearLayout) findViewById(R.id.checkout_payment_methods);
        List<PaymentType> paymentTypes = AppSettings.getPaymentTypes();
        // Buttons follow the UI order of PaymentType, not the order of the settings.
        Collections.sort(paymentTypes, PaymentType.getUiComparator());
        for (PaymentType paymentType : paymentTypes) {
            // Custom and flavor-defined methods get their buttons from their own lists, here and
            // in onTendersLoaded, so the generic entries are skipped.
            if (paymentType != PaymentType.CustomTender && paymentType != PaymentType.FlavorDefined) {
                addMethodButton(paymentType, paymentType == PaymentType.Cash ? getString(R.string.payment_method_cash)
                        : PaymentMethodHelper.getPaymentMethodLabel(this, paymentType), null, null);
            }
        }
        // Every flavor method shares PaymentType.FlavorDefined; the method object bound to its
        // button tells them apart.
        List<FlavorPaymentMethod> flavorMethods = FlavorUtils.getPaymentMethods(this);
        if (flavorMethods != null) {
            for (FlavorPaymentMethod method : flavorMethods) {
                addMethodButton(PaymentType.FlavorDefined, method.getName(), null, method);
            }
        }
        findViewById(R.id.btn_checkout_split_balance).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The split starts from the whole unpaid total, not getRemainingBalance, which an
                // earlier split could already have capped to one share.
                startSplitBalance(getUnpaidTotal());
            }
        });

        // Added only when absent, because a recreated activity gets the fragment back from the
        // fragment manager.
        if (getSupportFragmentManager().findFragmentByTag(DETAILS_FRAGMENT_TAG) == null) {
            addFragment(R.id.checkout_method_details_container, CheckoutMethodDetailsFragment.newInstance(), DETAILS_FRAGMENT_TAG);
        }

        // A new tender is started for the first payment, and the custom tenders are loaded.
        initNewTender();
        // The load completes later in onTendersLoaded, so the custom tender buttons are appended
        // after the built-in and flavor buttons.
        loadCustomTenders(false);
        // Shows the starting balance before any payment is made.
        updateTenderButtons();
    }

    @Override
    public void onBackPressed() {
        // Paid tenders are unwound first; with none the checkout simply closes.
        if (PrimaryCartManager.getPrimaryCart().getPaidTenders().size() > 0) {
            confirmGoBack();
        } else {
            finishCheckout(CheckoutFinishAction.None);
        }
    }

    /**
     * Each button captures its own type, custom tender and flavor method. A click copies them into
     * the activity fields before the fragment opens that method, so the submit callbacks that
     * follow read the matching values.
     */
    private void addMethodButton(final PaymentType paymentType, String label, final CustomTenderResponseDto tender, final FlavorPaymentMethod flavorMethod) {
        Button button = new Button(this);
        button.setText(label);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedMethod = v;
                customTender = tender;
                flavorPaymentMethod = flavorMethod;
                getDetailsFragment().showPaymentMethodDetails(paymentType);
            }
        });
        paymentMethodsView.addView(button);
    }

    private CheckoutMethodDetailsFragment getDetailsFragment() {
        // Null until the fragment has been added; onFragmentReady checks for that, while the other
        // callers assume it exists.
        return (CheckoutMethodDetailsFragment) getSupportFragmentManager().findFragmentByTag(DETAILS_FRAGMENT_TAG);
    }

    /**
     * Fills the current tender for a payment of the given amount: the order part is at most the
     * remaining balance, anything above it is change.
     */
    private TxDbTender prepareTender(PaymentType paymentType, TenderMethod tenderMethod, BigDecimal amount) {
        // An amount of 50 on a balance of 30 gives order and total amounts of 30, 50 received and
        // 20 change; an amount of 20 gives an order amount of 20 and 0 change.
        BigDecimal balance = getRemainingBalance();
        BigDecimal orderAmount = amount.min(balance);
        // Changes the activity's one current tender rather than making a new one; initNewTender
        // runs at start-up and after every finished, cancelled or removed tender, so this fills a
        // fresh tender.
        TxDbTender tender = getTender();
        tender.setPaymentType(paymentType);
        // Tenders that are not card-read (cash, check, custom) are entered by hand.
        tender.setTenderMethod(tenderMethod != null ? tenderMethod : TenderMethod.Manual);
        tender.setTenderType(TenderType.Normal);
        tender.setTenderStatusType(TenderStatusType.Completed);
        TipMethod tipMethod = AppSettings.getTipMethod();
        tender.setTipMethod(tipMethod != null ? tipMethod : TipMethod.None);
        // The signature starts as None; onSignatureEntered switches it to Screen once a signature
        // is captured.
        tender.setSignatureMethod(SignatureMethod.None);
        tender.setOrderAmount(orderAmount);
        tender.setTotalAmount(orderAmount);
        tender.setAmountReceived(amount);
        tender.setChangeAmount(amount.subtract(orderAmount));
        return tender;
    }

    // region CheckoutMethodDetailsFragment.Callbacks

    @Override
    public void onPaymentSelected(final PaymentType paymentType, final TenderMethod method) {
        // Terminal payments need a terminal device; without one a toast is shown and the tender is
        // left untouched.
        if (!PaymentTerminalHelper.hasTerminalDevice()) {
            DeviceHelper.showToast(getString(R.string.checkout_terminal_required), Toast.LENGTH_SHORT);
            return;
        }
        // Read once and captured by the callback, so the fallback below uses the amount that was
        // requested even if the field changes later.
        final BigDecimal amount = getDetailsFragment().getEnteredAmount();
        TerminalDialogFragment dialog = TerminalDialogFragment.newInstance();
        dialog.configure(new PaymentTerminalRequest(PaymentTerminalAction.Sale)
                        .setAmount(CurrencyFormatter.toTerminalAmount(amount))
                        .setPaymentType(paymentType),
                new TerminalDialogFragment.TerminalDialogCallbacks() {
                    @Override
                    public void onResponse(PaymentTerminalResponse response) {
                        // An approved amount reported by the terminal replaces the requested one:
                        // 40 approved on a request of 60 makes prepareTender work with 40, leaving
                        // the rest of the balance for another payment.
                        BigDecimal approved = response.getApprovedAmount() != null
                                ? new BigDecimal(response.getApprovedAmount()) : amount;
                        TxDbTender tender = prepareTender(paymentType, method, approved);
                        tender.setTerminalCapture(true);
                        tender.setPaymentCardType(response.getPaymentCardType());
                        tender.setRedactedInfo(response.getRedactedInfo());
                        tender.setAuthCode(response.getGatewayAuthCode());
                        // Everything the terminal returns is copied here, because the tender is
                        // finalized at once and no later gateway call fills these fields.
                        TenderAdditionalInfo info = tender.getAdditionalInfo();
                        info.setTerminalBatchId(response.getTerminalBatchId());
                        info.setTerminalTenderId(response.getTerminalTenderId());
                        info.setGatewayIdentifier(response.getGatewayIdentifier());
                        info.setGatewayGroupIdentifier(response.getGatewayGroupIdentifier());
                        info.setGatewayAuthDateTime(response.getGatewayAuthDateTime());
                        info.setGatewayAuthResponse(response.getGatewayAuthResponse());
                        info.setGatewayCardToken(response.getGatewayCardToken());
                        info.setSwiperType(response.getSwiperType());
                        info.setTerminalTenderData(response.getTerminalTenderData());
                        // The terminal has approved the card: the tender is recorded, with no second sale at the gateway.
                        tender.setTenderRecordStatus(TenderRecordStatus.Finalized);
                        recordTender(null);
                    }

                    @Override
                    public void onTerminalCancelled(PaymentTerminalAction cancelAction, String redirectMessage) {
                        // A cancel on the terminal resets to a fresh tender through the same path
                        // as every other cancel.
                        onCancelRequested();
                    }
                });
        dialog.show(getSupportFragmentManager(), TerminalDialogFragment.TAG);
    }

    @Override
    public void onCardPaymentSubmitted(PaymentType paymentType, String cardNumber, int expirationMonth, int expirationYear,
                                       String cvv, String streetAddress, String billingZipcode, boolean isCardNotPresent,
                                       boolean forceAuthorize, String authCode) {
        // A keyed card is always Manual, whatever method the details fragment was showing.
        TxDbTender tender = prepareTender(paymentType, TenderMethod.Manual, getDetailsFragment().getEnteredAmount());
        tender.setCardNotPresent(isCardNotPresent);
        tender.setForceAuth(forceAuthorize);
        // Slips, receipts and the gateway request show the keyed card only masked.
        tender.setRedactedInfo(CardUtils.maskCardNumber(cardNumber, 6, 4, '*', false));
        // The given auth code is kept only for a forced authorization; otherwise it is ignored.
        if (forceAuthorize) {
            tender.setAuthCode(authCode);
        }
        try {
            // The card data is encrypted with the register key before it goes to the gateway.
            TenderAuth auth = new TenderAuth(AuthSettings.getPublicKey());
            auth.setKeyedCardNumber(cardNumber);
            auth.setKeyedExpirationMonth(String.valueOf(expirationMonth));
            auth.setKeyedExpirationYear(String.valueOf(expirationYear));
            auth.setKeyedCvv(cvv);
            // Kept in fields because the surcharge path continues in onActivityResult, and
            // onRetryRequested resends the same auth.
            pendingAuth = auth;
            // Cleared so that a fee from an earlier attempt cannot be added to this card.
            pendingFee = null;
            if (getTenderProgramType() == TenderProgramType.Surcharge) {
                // The location's non-cash fee is offered first; the card goes on from onActivityResult.
                Cart cart = PrimaryCartManager.getPrimaryCart();
                pendingFee = cart.getNewSurchargeFee(AppSettings.getTenderProgramName(cart), AppSettings.getTenderProgramValueType(cart),
                        AppSettings.getTenderProgramValue(cart), FeeStatusType.Applied);
                // A percentage fee comes without an amount, so one is worked out from the order
                // amount through scaleAmount and roundMoney before the screen shows it.
                if (pendingFee.getAmount() == null) {
                    pendingFee.setAmount(CurrencyFormatter.roundMoney(CurrencyFormatter.scaleAmount(pendingFee.getSetPercentage().multiply(tender.getOrderAmount()))));
                }
                Intent intent = new Intent(this, NonCashAdjustmentActivity.class);
                intent.putExtra("non_cash_adjustment_fee_amount", CurrencyFormatter.format(true, pendingFee.getAmount()));
                intent.putExtra("non_cash_adjustment_original_amount", CurrencyFormatter.format(true, tender.getOrderAmount()));
                intent.putExtra(" non_cash_adjustment_is_from_manual_entry", true);
                startActivityForResult(intent, REQUEST_NON_CASH_ADJUSTMENT);
            } else {
                startTender(auth, null);
            }
        } catch (Exception e) {
            // Any failure while the encrypted auth is built is logged and shown as an error, and
            // no tender is started.
            PosLogger.logThrowableWithTag(TAG, e);
            onErrorMessage(getString(R.string.checkout_card_encryption_error));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_NON_CASH_ADJUSTMENT) {
            // Add (OK) pays the card with the fee, Skip (308) without it; Back cancels the payment.
            if (resultCode == RESULT_OK) {
                // Adds the fee to the tender that prepareTender filled: an order of 50.00 with a
                // fee of 1.50 becomes 51.50 for the order, total and received amounts, and 1.50 is
                // stored as the fees.
                TxDbTender tender = getTender();
                BigDecimal withFee = tender.getOrderAmount().add(pendingFee.getAmount());
                tender.setTotalFees(pendingFee.getAmount());
                tender.setOrderAmount(withFee);
                tender.setTotalAmount(withFee);
                tender.setAmountReceived(withFee);
                startTender(pendingAuth, pendingFee);
            } else if (resultCode == 308) {
                startTender(pendingAuth, null);
            } else {
                onCancelRequested();
            }
        }
    }

    @Override
    public void onCustomTenderSubmitted(CustomTenderFieldsDto customTenderFields, BigDecimal amount, TenderAction tenderAction, boolean receiptEmail) {
        TxDbTender tender = prepareTender(PaymentType.CustomTender, null, amount);
        // Holds whatever the last clicked button set; with none, the tender gets no name.
        if (customTender != null) {
            tender.setTenderName(customTender.getName());
        }
        tender.setCustomFields(customTenderFields);
        if (tenderAction != null) {
            startTenderAction(tenderAction);
        } else {
            startTenderNoAction();
        }
    }

    @Override
    public void onCheckPaymentSubmitted(BigDecimal amount, String checkNote) {
        // Check and gift certificate payments both store the note as the tender's description.
        prepareTender(PaymentType.Check, null, amount).setDescription(checkNote);
        startTenderNoAction();
    }

    @Override
    public void onGiftCertificateSubmitted(BigDecimal amount, String checkNote) {
        prepareTender(PaymentType.GiftCertificate, null, amount).setDescription(checkNote);
        startTenderNoAction();
    }

    @Override
    public void onCashSubmitted(BigDecimal enteredAmount) {
        // Only cash above the balance needs the change screen; an exact or smaller amount is
        // recorded straight away.
        if (enteredAmount.compareTo(getRemainingBalance()) > 0) {
            // Cash above the balance shows the change screen; its Finish records the tender.
            showCashTenderDialog(getRemainingBalance(), enteredAmount, 0, null);
            return;
        }
        prepareTender(PaymentType.Cash, null, enteredAmount);
        // The drawer opens for the cash before the tender is recorded.
        openCashDrawer();
        startTenderNoAction();
    }

    @Override
    public void onTenderFinished(BigDecimal cashTendered, BigDecimal changeDue, PaymentType paymentType, CustomTenderFieldsDto fieldsRequest, TenderAction queuedAction) {
        // The cash tendered is passed as the amount, so prepareTender works out the change itself
        // from the balance.
        prepareTender(PaymentType.Cash, null, cashTendered);
        startTenderNoAction();
    }

    @Override
    public void onTenderCancelled() {
        onCancelRequested();
    }

    @Override
    public void onFragmentReady() {
        CheckoutMethodDetailsFragment fragment = getDetailsFragment();
        if (fragment != null) {
            // Runs again after every change to the tenders, so the amount field always shows what
            // is left to pay.
            fragment.setAmount(getRemainingBalance());
            // The first payment method's details open with the checkout.
            if (!methodShown && paymentMethodsView.getChildCount() > 0) {
                methodShown = true;
                // performClick runs the button's listener, which sets the current method fields
                // just as a real tap would.
                paymentMethodsView.getChildAt(0).performClick();
            }
        }
    }

    @Override
    public BigDecimal getRemainingBalance() {
        // Two caps apply and the smaller wins: an unpaid total of 100 in a split whose lead share
        // is 40, with 15 already paid in this pass, gives min(100, 25) = 25, and an overpaid
        // result becomes 0.
        BigDecimal remaining = getUnpaidTotal();
        // While the balance is split, a pass is due its own share, less what the pass has been paid.
        if (processType == CheckoutProcessType.SplitBalance) {
            remaining = remaining.min(splitBalanceTotalsDue.getLeadTotal().subtract(PrimaryCartManager.getPrimaryCart().getTotalPaid(getSplitBalancePass())));
        }
        return remaining.signum() > 0 ? remaining : BigDecimal.ZERO;
    }

    private BigDecimal getUnpaidTotal() {
        Cart cart = PrimaryCartManager.getPrimaryCart();
        // Counts every tender on the cart, unlike the per-pass total used for splits.
        return cart.getTotalDue().subtract(cart.getTotalPaid());
    }

    @Override
    public CustomTenderResponseDto getCustomTender() {
        return customTender;
    }

    @Override
    public FlavorPaymentMethod getFlavorPaymentMethod() {
        return flavorPaymentMethod;
    }

    @Override
    public void onFlavorDefinedSubmitted(BigDecimal amount) {
        // Flavor payments go straight to the cart and skip prepareTender and the tender flow, so
        // only the balance display is refreshed.
        FlavorUtils.addPaymentWithAmount(this, PrimaryCartManager.getPrimaryCart(), getFlavorPaymentMethod(), amount);
        updateTenderButtons();
    }

    @Override
    public void onFlavorDefinedAction() {
        FlavorUtils.addPayment(this, PrimaryCartManager.getPrimaryCart(), getFlavorPaymentMethod());
        updateTenderButtons();
    }

    @Override
    public void onKeyPressed() {
        // A key on the amount pad counts as activity for the session timer; on a terminal the amount is the sale's.
        onUserInteraction();
        // Other registers keep the cart's prices as they are; for them a key press only resets the
        // session timer.
        if (AppSettings.isTerminalDevice()) {
            updateManualItemPrice(getDetailsFragment().getAmountValue());
            updateTenderButtons();
        }
    }

    // endregion

    // region Checkout flow

    /**
     * A tender was recorded or captured: checkout ends when the balance is paid, otherwise the
     * next payment starts.
     */
    private void onTenderDone() {
        DialogHelper.dismissProgress2(this);
        updateTenderButtons();
        // The order of the checks matters: a split pass that is not the last one also brings its
        // balance to zero, so it has to be tested first.
        if (getRemainingBalance().signum() == 0 && processType == CheckoutProcessType.SplitBalance && !splitBalanceTotalsDue.isLastTotal()) {
            // A paid pass of a split gets its receipt; the next pass follows (onReceiptDismissed).
            showReceiptSelection();
        } else if (getRemainingBalance().signum() == 0) {
            // The whole order is paid; gift card activation and the rest of the finishing steps
            // start from here.
            startActivationFlow(PrimaryCartManager.getPrimaryCart());
        } else {
            initNewTender();
            showScreen(CurrentScreen.Main);
            // onFragmentReady sets the amount field to the new balance before the method is opened
            // again.
            onFragmentReady();
            // The chosen method opens again on what is left to pay (its quick-cash amounts, a cleared form).
            CheckoutMethodDetailsFragment fragment = getDetailsFragment();
            if (fragment.isManualEntryShown()) {
                fragment.cancelManualEntry();
            }
            if (fragment.isDynamicTenderFieldsShown()) {
                fragment.closeDynamicTenderFields();
            }
            if (selectedMethod != null) {
                selectedMethod.performClick();
            }
        }
    }

    @Override
    protected void showScreen(CurrentScreen screen) {
        // Only the details panel depends on the screen; every screen other than Main hides it.
        detailsContainer.setVisibility(screen == CurrentScreen.Main ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void promptTipIfNeeded() {
        TxDbTender tender = getTender();
        // Only a tender whose credit status is Authorized, under the Retail tip method, asks for a
        // tip; every other tender goes on to the signature step.
        if (tender.getTenderCreditStatusType() == TenderCreditStatusType.Authorized && AppSettings.getTipMethod() == TipMethod.Retail) {
            // An authorized card asks for the tip, then is captured with it (onTipEntered).
            promptTip(tender.getOrderAmount(), tender.getPaymentType(), tender.getTenderMethod());
        } else {
            promptSignatureIfNeeded();
        }
    }

    @Override
    protected void promptSignatureIfNeeded() {
        // A captured or sold card asks for the signature as the signature method says.
        if (getSignatureMethod() == SignatureMethod.Screen && getTender().getSignature() == null) {
            promptSignature();
        } else {
            onTenderDone();
        }
    }

    @Override
    protected void onFeeRecorded() {
        updateTenderButtons();
    }

    @Override
    protected void updateTenderButtons() {
        // The balance label is the only tender state this screen shows; it uses
        // getRemainingBalance, so during a split it shows the share of the current pass.
        balanceView.setText(CurrencyFormatter.format(true, getRemainingBalance()));
    }

    @Override
    protected void onTenderVoided() {
        tenderRemoved();
    }

    @Override
    protected void showTerminalCaptureDialog(TxDbTender tender) {
        // Called once a tender is taken off the cart.
        tenderRemoved();
    }

    private void tenderRemoved() {
        updateTenderButtons();
        // While all tenders are being unwound, each removal starts the next until none remain;
        // otherwise checkout returns to a fresh payment on the main screen.
        if (tenderStage == TenderStage.UnwindingAllTenders) {
            unwindNextTender();
        } else {
            initNewTender();
            showScreen(CurrentScreen.Main);
            onFragmentReady();
        }
    }

    @Override
    protected void onSplitBalanceWaysChanged(int numberOfWays) {
        processType = CheckoutProcessType.SplitBalance;
        splitBalanceWays = numberOfWays;
        // The unpaid total, not the remaining balance, is divided, so a new split replaces any
        // earlier one; each pass then pays the lead share.
        splitBalanceTotalsDue = new SplitBalanceTotalsDue(CurrencyFormatter.splitAmounts(getUnpaidTotal(), numberOfWays));
        // onTenderDone then shows the first pass, with its share as the balance.
        onTenderDone();
    }

    @Override
    protected void onTipEntered(BigDecimal tipAmount, PaymentType paymentType, TenderMethod tenderMethod, CartFee cartFee) {
        TxDbTender tender = getTender();
        // The tip is added to the order amount: 50.00 with a tip of 5.00 captures 55.00, set as
        // both the total and the amount received.
        BigDecimal total = tender.getOrderAmount().add(tipAmount);
        PrimaryCartManager.getPrimaryCart().setTenderAmounts(tender, tender.getOrderAmount(), tender.getChangeAmount(), tipAmount,
                total, total, tender.getSignatureMethod());
        captureTender3(tender, false);
    }

    @Override
    protected void onTipCancelled() {
        onCancelRequested();
    }

    @Override
    protected void onSignatureEntered(String encodedSignature) {
        // Set before the signature is stored, so the saved tender shows that it was signed on
        // screen.
        getTender().setSignatureMethod(SignatureMethod.Screen);
        PrimaryCartManager.getPrimaryCart().setTenderSignature(getTender(), encodedSignature);
        onTenderDone();
    }

    @Override
    protected void onSignatureCancelled() {
        showScreen(CurrentScreen.Main);
    }

    @Override
    protected void onLoyaltyLookupFinished(boolean backButtonNavigation) {
        // Loyalty lookup ends checkout with no finish action, whichever way the lookup was left.
        finishCheckout(CheckoutFinishAction.None);
    }

    @Override
    protected void onReceiptDismissed() {
        // A finished pass that is not the last removes its share, so the next share leads, and the
        // flow returns to onTenderDone for it.
        if (processType == CheckoutProcessType.SplitBalance && !splitBalanceTotalsDue.isLastTotal()) {
            splitBalanceTotalsDue.removeTotal(splitBalanceTotalsDue.getLeadTotal());
            onTenderDone();
            return;
        }
        // Reached for an order that is not split, or after the receipt of the last split pass.
        completeTransaction2();
        finishCheckout(CheckoutFinishAction.ResetShowOrderComplete);
    }

    @Override
    protected void onLoadStarted() {
        PosLogger.logConfigWithTag(TAG, "Loading custom tenders");
    }

    @Override
    protected void onTendersLoaded(List<CustomTenderResponseDto> tenders) {
        // A failed or empty load adds no buttons, and the built-in methods stay usable.
        if (tenders != null) {
            for (CustomTenderResponseDto tender : tenders) {
                addMethodButton(PaymentType.CustomTender, tender.getName(), tender, null);
            }
        }
    }

    @Override
    protected void onCashRefundRequested(TxDbTender tender) {
        // A refund the card could not take is paid out in cash.
        tender.setPaymentType(PaymentType.Cash);
        tender.setRefundFromFailure(true);
        openCashDrawer();
        startTenderNoAction();
    }

    @Override
    protected void onErrorMessage(String message) {
        DeviceHelper.showToast(message, Toast.LENGTH_LONG);
    }

    @Override
    protected void onCancelRequested() {
        // Clears the card state so a later retry cannot resend a cancelled card, then resets to a
        // fresh tender on the main screen.
        pendingAuth = null;
        pendingFee = null;
        initNewTender();
        showScreen(CurrentScreen.Main);
        onFragmentReady();
    }

    @Override
    protected void onRetryRequested() {
        // Repeats the last card attempt with its auth and fee; after a cancel both are null.
        startTender(pendingAuth, pendingFee);
    }

    // endregion
}
