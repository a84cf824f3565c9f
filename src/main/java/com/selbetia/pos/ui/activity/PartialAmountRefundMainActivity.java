/*
 * Refunds an amount the user types against the first refundable tender of an earlier sale. When
 * the cart arrives in onCartPrinted, loadTenders picks that tender and sets refundableAmount, a
 * currency watcher is attached to the amount field, and the tender's icon and details are shown.
 * Starting the refund deletes any earlier refund transaction, then builds a new one in an
 * AsyncTask. Items matched to the original sale get either their full remaining quantity or the
 * entered amount divided by unit price, and unmatched items are dropped before the totals are
 * written. While that runs, the processing flag makes onKey2 ignore keys, and
 * refundTransactionNumber records the transaction that is deleted when the screen finishes or the
 * refund is recalculated.
 */
package com.selbetia.pos.ui.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.selbetia.pos.MainApplication;
import com.selbetia.pos.constants.enums.LoyaltyAction;
import com.selbetia.pos.library.data.transactions.CartDatabaseWriter;
import com.selbetia.pos.library.domainobjects.Cart;
import com.selbetia.pos.library.domainobjects.CartObject;
import com.selbetia.pos.library.domainobjects.TxDbTender;
import com.selbetia.pos.library.utils.CardUtils;
import com.selbetia.pos.library.utils.CurrencyFormatter;
import com.selbetia.pos.library.utils.CurrencyTextWatcher;
import com.selbetia.pos.library.utils.PosLogger;
import com.selbetia.pos.library.webservices.enums.PaymentCardType;
import com.selbetia.pos.library.webservices.enums.PaymentType;
import com.selbetia.pos.library.webservices.enums.TransactionStatusType;
import com.selbetia.pos.receipt.AuthSettings;
import com.selbetia.pos.receipt.DialogHelper;
import com.selbetia.pos.receipt.FlavorUtils;
import com.selbetia.pos.receipt.PaymentMethodHelper;
import com.selbetia.pos.receipt.PrimaryCartManager;
import com.selbetia.pos.receipt.RefundProcessor;
import com.selbetia.pos.receipt.UserHelper;
import com.selbetia.pos.receipt.ViewHelper;
import com.selbetia.pos.ui.misc.TenderState;
import com.selbetia.pos.ui.views.MainNavigation;
import com.selbetia.pos.ui.views.NumberPadLayout;
import com.selbetia.toolkit.views.iM3Button;
import com.selbetia.toolkit.views.iM3EditText;
import com.selbetia.toolkit.views.iM3TextView;
import com.tmobile.pospro.R;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class PartialAmountRefundMainActivity extends RefundBaseActivity implements View.OnClickListener, NumberPadLayout.OnNumberPadClickListener {

    private iM3EditText amountField;
    private iM3Button refundButton;
    private iM3Button cancelButton;
    private NumberPadLayout keypad;
    /**
     * Set only by loadTenders. It stays null until a cart with at least one tender has been
     * loaded.
     */
    private BigDecimal refundableAmount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.partial_amount_refund_activity);

        // The flag is only ever set to true here and is never cleared in this class.
        if (AuthSettings.isPaxA80Terminal()) {
            paxA80Terminal = true;
        }

        // Views are set up before the cart load starts, so the amount field and buttons already
        // exist when cart data is applied.
        setupNavigation();
        setupViews();

        loadCart(parentTransactionNumber);
    }

    @Override
    protected void setupViews() {
        // Cache views
        amountField = (iM3EditText) findViewById(R.id.field_amount);
        // The field starts at formatted zero with the cursor at its end. The currency watcher is
        // added later, in onCartPrinted, once the refundable amount is known.
        amountField.setText(CurrencyFormatter.format(true, BigDecimal.ZERO));
        amountField.setSelection(amountField.getText().length());

        refundButton = (iM3Button) findViewById(R.id.btn_refund);
        cancelButton = (iM3Button) findViewById(R.id.btn_cancel);
        // Both buttons share this activity's onClick.
        ViewHelper.setClickListeners(this, refundButton, cancelButton);

        keypad = (NumberPadLayout) findViewById(R.id.refund_amount_keypad);
        // The keypad is looked up with a null check, so a layout without it still works with
        // hardware keys through onKey2.
        if (keypad != null) {
            keypad.setOnNumberPadClickListener(this);
        }
    }

    @Override
    protected void setupNavigation() {
        super.setupNavigation();
        MainNavigation mainNavigation = (MainNavigation) findViewById(R.id.main_navigation);
        mainNavigation.setTitle(getString(R.string.refund_partial_refund_title));
    }

    @Override
    protected void onBeforeFinish() {
        // Deletes the refund transaction whenever the screen finishes through the base class's
        // finish path, so an unconfirmed refund is not left behind.
        discardRefundTransaction();
    }

    @Override
    public void onClick(View v) {
        if (isClickAllowed()) {
            // refundButton runs cancelAndFinish, which starts the refund calculation. cancelButton
            // runs finishWithRefundTotals, which deletes any refund transaction and closes the
            // screen.
            if (v == refundButton) {
                cancelAndFinish();
            } else if (v == cancelButton) {
                finishWithRefundTotals();
            }
        }
    }

    @Override
    public void onKey2(KeyEvent event) {
        // Keys are ignored from the moment startRefundCalculation sets processing until it is
        // cleared, so typing cannot change the amount while it is being read.
        if (processing) {
            PosLogger.logConfigWithTag(logTag, "Not Handling KeyEvent refund process is running");
        } else {
            handleKeyEvent(event);
        }
    }

    /**
     * Only ACTION_DOWN events are handled, so each key press counts once. The return value reports
     * whether the key was mapped, but onKey2 does not use it.
     */
    private boolean handleKeyEvent(KeyEvent key) {
        boolean keyHandled = false;

        if (key.getAction() == KeyEvent.ACTION_DOWN) {
            PosLogger.logConfigWithTag(logTag, "Handling KeyEvent: " + KeyEvent.keyCodeToString(key.getKeyCode()));
            switch (key.getKeyCode()) {
                // The top-row and numeric-keypad versions of each digit map to the same pad value.
                case KeyEvent.KEYCODE_0:
                case KeyEvent.KEYCODE_NUMPAD_0:
                    onNumberPadClick(0);
                    keyHandled = true;
                    break;

                case KeyEvent.KEYCODE_1:
                case KeyEvent.KEYCODE_NUMPAD_1:
                    onNumberPadClick(1);
                    keyHandled = true;
                    break;

                case KeyEvent.KEYCODE_2:
                case KeyEvent.KEYCODE_NUMPAD_2:
                    onNumberPadClick(2);
                    keyHandled = true;
                    break;

                case KeyEvent.KEYCODE_3:
                case KeyEvent.KEYCODE_NUMPAD_3:
                    onNumberPadClick(3);
                    keyHandled = true;
                    break;

                case KeyEvent.KEYCODE_4:
                case KeyEvent.KEYCODE_NUMPAD_4:
                    onNumberPadClick(4);
                    keyHandled = true;
                    break;

                case KeyEvent.KEYCODE_5:
                case KeyEvent.KEYCODE_NUMPAD_5:
                    onNumberPadClick(5);
                    keyHandled = true;
                    break;

                case KeyEvent.KEYCODE_6:
                case KeyEvent.KEYCODE_NUMPAD_6:
                    onNumberPadClick(6);
                    keyHandled = true;
                    break;


                case KeyEvent.KEYCODE_7:
                case KeyEvent.KEYCODE_NUMPAD_7:
                    onNumberPadClick(7);
                    keyHandled = true;
                    break;

                case KeyEvent.KEYCODE_8:
                case KeyEvent.KEYCODE_NUMPAD_8:
                    onNumberPadClick(8);
                    keyHandled = true;
                    break;

                case KeyEvent.KEYCODE_9:
                case KeyEvent.KEYCODE_NUMPAD_9:
                    onNumberPadClick(9);
                    keyHandled = true;
                    break;

                // Hardware BACK, DEL, ENTER and CLEAR are sent as pad values 12, 14, 11 and 13, so
                // they behave exactly like the on-screen keys.
                case KeyEvent.KEYCODE_BACK:
                    onNumberPadClick(12);
                    keyHandled = true;
                    break;

                case KeyEvent.KEYCODE_DEL:
                    onNumberPadClick(14);
                    keyHandled = true;
                    break;

                case KeyEvent.KEYCODE_ENTER:
                    onNumberPadClick(11);
                    keyHandled = true;
                    break;

                case KeyEvent.KEYCODE_CLEAR:
                    onNumberPadClick(13);
                    keyHandled = true;
                    break;
            }
        }

        return keyHandled;
    }

    @Override
    public void onNumberPadClick(int buttonId) {
        // 14 backspace, 13 clear, 12 back, 11 enter, everything else is a digit
        if (buttonId == 14) {
            // Action 0 is ACTION_DOWN and key code 67 is KEYCODE_DEL, so the field deletes one
            // character as it would for a backspace key.
            KeyEvent eventDown = new KeyEvent(0, 0, 0, 67, 0, 0, 0,
                    0, 6);
            amountField.dispatchKeyEvent(eventDown);
        } else if (buttonId == 13) {
            // Clear writes "0" and lets the currency watcher reformat it.
            amountField.setText("0");
        } else if (buttonId == 12) {
            // Pad value 12 leaves without refunding, and pad value 11 starts the refund
            // calculation.
            finishWithRefundTotals();
        } else if (buttonId == 11) {
            cancelAndFinish();
        } else {
            appendDigit(buttonId);
        }
    }

    private void cancelAndFinish() {
        // Only starts the calculation. The screen is not finished here.
        startRefundCalculation();
    }

    private void finishWithRefundTotals() {
        // The refund transaction is deleted before finish so the screen never closes with a
        // calculated refund still stored.
        discardRefundTransaction();
        finish();
    }

    private void appendDigit(int buttonId) {
        // 15 is the double zero key
        if (buttonId == 15) {
            // Pad value 15 appends two zeros. Every other value is appended as its decimal text.
            amountField.append("00");
        } else {
            amountField.append(String.valueOf(buttonId));
        }
    }

    private void discardRefundTransaction() {

        // A positive refundTransactionNumber marks a stored refund, and zero or below means
        // nothing needs deleting. The field itself is not reset here, so calling this again asks
        // to delete the same number.
        if (refundTransactionNumber > 0) {
            PosLogger.logConfigWithTag(logTag, "cancelRefundTransaction: Deleting refund transaction...");
            new CartDatabaseWriter(MainApplication.getInstance()).removeTransaction(refundTransactionNumber);
        }
    }

    @Override
    protected void setupItemsList() {

    }

    @Override
    protected void showProgress() {

    }

    @Override
    protected void onCartPrinted(final Cart cart) {
        // cart2 must be assigned before loadTenders, which reads it to build tenderStates and
        // refundableAmount.
        this.cart2 = cart;

        loadTenders();


        // Format the amount fields
        CurrencyTextWatcher currencyTextWatcher = new CurrencyTextWatcher(amountField,
                1, refundableAmount, false, true, 6);
        amountField.addTextChangedListener(currencyTextWatcher);


        // When no tender is refundable, the payment icon and details are left as the layout
        // defines them.
        if (tenderStates != null && tenderStates.size() > 0) {
            // Display payment method details
            ImageView paymentIcon = (ImageView) findViewById(R.id.img_payment_icon);

            // loadTenders keeps at most one tender, so the first entry is the one being refunded.
            TxDbTender tender = tenderStates.get(0).getTender();

            // Set the payment method icon
            int tenderIcon = captureOnTerminal(tender);
            paymentIcon.setImageResource(tenderIcon);

            iM3TextView paymentType = (iM3TextView) findViewById(R.id.txt_payment_type_name);
            paymentType.setText(getString(R.string.payment_method_name_hyphen_format,
                    PaymentMethodHelper.getPaymentMethodLabel(this, tender.getPaymentType())));

            // Set the specific payment details
            iM3TextView paymentDetails = (iM3TextView) findViewById(R.id.txt_payment_details);
            StringBuilder builder = new StringBuilder();
            // Cash shows its label and hides the payment-type line. Credit cards show the card
            // type's display name, or the generic card label when the type is null, followed by a
            // space and the last four digits when redacted info exists. Debit and gift cards show
            // only that space and the last four digits, for example " 1234".
            switch (tender.getPaymentType()) {
                case Cash:
                    builder.append(getString(R.string.payment_method_cash));
                    ViewHelper.setVisibility(View.GONE, paymentType);
                    break;
                case CreditCard:
                case DebitCard:
                case GiftCard:
                    if (tender.getPaymentType() == PaymentType.CreditCard) {
                        if (tender.getPaymentCardType() == null) {
                            builder.append(getString(R.string.payment_method_card));
                        } else {
                            builder.append(tender.getPaymentCardType().displayName);
                        }
                    }
                    if (!TextUtils.isEmpty(tender.getRedactedInfo())) {
                        String lastFour = CardUtils.getLastFour(tender.getRedactedInfo());
                        builder.append(" ").append(lastFour);
                    }
                    break;
                case EbtCard:
                    builder.append(getString(R.string.payment_method_ebt_card_short));
                    break;
                case Check:
                    builder.append(getString(R.string.payment_method_check));
                    break;
                default:
                    builder.append(tender.getTenderName());
                    break;
            }

            paymentDetails.setText(builder.toString());
        }
    }

    @Override
    protected void continueRefund() {
        // Delegates to proceedToRefund, the same step the background calculation calls when it
        // finishes.
        proceedToRefund();
    }

    private BigDecimal getEnteredAmount() {
        // The text is parsed and rounded on every call, so each caller sees whatever the field
        // holds at that moment.
        return CurrencyFormatter.roundMoney(CurrencyFormatter.parse(amountField.getText().toString()));
    }

    private void startRefundCalculation() {
        // processing is cleared here only on the zero-amount path. The calculation path leaves it
        // set while the AsyncTask runs.
        processing = true;

        final BigDecimal enteredAmount = getEnteredAmount();


        // compareTo is used rather than equals so that any scale of zero, such as 0 or 0.00, is
        // rejected the same way.
        if (enteredAmount.compareTo(BigDecimal.ZERO) == 0) {
            processing = false;
            String maxAmount = getString(R.string.refund_partial_amount_must_be_greater,
                    CurrencyFormatter.format(true, BigDecimal.ZERO));
            Toast.makeText(this, maxAmount, Toast.LENGTH_SHORT).show();
        } else {
            // Show the blocker dialog
            DialogHelper.showProgressMessage(this, getString(R.string.refund_items_calculating_refund));

            // A refund from an earlier attempt is deleted before a new one is built, so repeated
            // attempts leave at most one refund transaction.
            if (refundTransactionNumber > 0) {
                discardRefundTransaction();
            }

            // Run the initial calculation
            new AsyncTask<Void, Void, Long>() {

                @Override
                protected Long doInBackground(Void... params) {
                    return refundInBackground(params);
                }

                @Override
                protected void onPostExecute(Long result) {
                    applyRefundResult(result);
                }

                protected Long refundInBackground(Void... params) {
                    // The new refund transaction is loaded into an in-memory cart and its stored
                    // row is then removed, so the item and quantity edits below happen only in
                    // memory.
                    long transactionNumber = RefundProcessor.createRefundTransaction(cart2.getTransactionNumber());
                    refundCart = PrimaryCartManager.loadCartWithBehavior(transactionNumber, FlavorUtils.getCartBehavior().setInMemoryOnly(true).setCalculatingRefund(true));
                    new CartDatabaseWriter(MainApplication.getInstance()).removeTransaction(transactionNumber);

                    //Come up with a quantity for each item and create a new Cart
                    for (CartObject cartObj : refundCart.getItems()) {
                        BigDecimal quantityToRefund = BigDecimal.ZERO;
                        boolean isRefundedItem = false;

                        //updated the quantity of items to have the previously refund quantities subtracted off.
                        for (CartObject itemToRefund : cart2.getItems()) {
                            // A refund item matches the original item whose item number equals the
                            // refund item's parent item number. Only the first match is used.
                            if (itemToRefund.getCartItem().getItemNumber() == cartObj.getCartItem().getParentItemNumber()) {

                                BigDecimal refunded = itemToRefund.getCartItem().getRefundedQuantity();
                                if (refunded != null) {
                                    cartObj.getCartItem().setRefundedQuantity(refunded);
                                }

                                isRefundedItem = true;
                                // When the entered amount equals refundableAmount, the item gets
                                // its remaining quantity, for example 3 sold minus 1 already
                                // refunded gives 2. Otherwise every matched item gets the entered
                                // amount divided by its own unit price, so 10.00 against prices of
                                // 20.00 and 40.00 gives 0.5 and 0.25 at a scale of two or more.
                                if (refundableAmount.compareTo(getEnteredAmount()) == 0) {
                                    if (refunded != null) {
                                        quantityToRefund = itemToRefund.getCartItem().getQuantity().subtract(refunded);
                                    } else {
                                        quantityToRefund = itemToRefund.getCartItem().getQuantity();
                                    }
                                } else {
                                    quantityToRefund = getEnteredAmount().divide(cartObj.getCartItem().getUnitPrice(),
                                            CurrencyFormatter.getScale(),
                                            CurrencyFormatter.getRoundingMode());
                                }
                                break;
                            }
                        }
                        //if we found a matching item, then we add it to the refund.
                        if (isRefundedItem) {
                            // Refund quantities are stored negated. The quantity is only set when
                            // its magnitude differs from the item's current quantity, which avoids
                            // a redundant update.
                            if (cartObj.getCartItem().getQuantity().abs().compareTo(quantityToRefund.abs()) != 0) {
                                refundCart.setItemQuantity(cartObj, quantityToRefund.negate());
                            }
                        } else {
                            //if we didn't, then we remove it.
                            refundCart.removeObject(cartObj);
                        }
                    }

                    for (TenderState ts : tenderStates) {
                        // loadTenders keeps only the first refundable tender, so the entered
                        // amount is refunded once.
                        ts.setAmountPaid(getEnteredAmount());
                    }

                    // The cart is taken out of in-memory-only mode before its totals are read and
                    // written.
                    refundCart.setInMemoryOnly(false);

                    final BigDecimal feeRefundAmount = BigDecimal.ZERO;
                    final BigDecimal feeTaxRefundedAmount = BigDecimal.ZERO;
                    final BigDecimal totalRefundedTips = BigDecimal.ZERO;
                    final BigDecimal totalFeesRefunded = refundCart.getTotalFees();
                    // Fee refund, fee tax and tips are passed as zero, so the recorded total is
                    // the cart's total due plus its total fees, stamped with the current time and
                    // user.
                    RefundProcessor.updateRefundTotals(transactionNumber, feeRefundAmount,
                            feeTaxRefundedAmount, totalRefundedTips,
                            refundCart.getTotalDue().add(feeTaxRefundedAmount).add(totalFeesRefunded),
                            new Date(),
                            UserHelper.getUserId());

                    return transactionNumber;
                }

                protected void applyRefundResult(Long result) {
                    // Remember the refund transaction
                    refundTransactionNumber = result;

                    // Stores the new transaction number first, so a later discard or recalculation
                    // deletes this refund.
                    errorShown = true;
                    proceedToRefund();
                }

            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
        }
    }

    private void loadTenders() {
        if (cart2 != null) {
            final List<TxDbTender> tenders = cart2.getAllTenders();
            // Rebuilt on every load. refundableAmount ends up holding the first shown tender's
            // remaining amount, not a sum over tenders.
            tenderStates = new ArrayList<>();

            // Set up the refundable tenders
            for (TxDbTender tender : tenders) {
                BigDecimal refundedAmount = tender.getRefundedAmount();
                // A null refunded amount counts as zero, so a tender with no refunds has its full
                // total remaining.
                if (refundedAmount == null) {
                    refundedAmount = BigDecimal.ZERO;
                }

                // Show a tender if it can still be refunded. We should also show tenders if the cart total is $0.00, so the
                // Refund is enabled
                boolean visible = tender.getTotalAmount().subtract(refundedAmount).compareTo(BigDecimal.ZERO) > 0 || cart2.getGrandTotal().compareTo(BigDecimal.ZERO) == 0;

                // Only add visible tenders
                if (visible) {
                    // Only the fifth argument varies with the cart: it is true when the sale's
                    // status is PartiallyRefunded.
                    TenderState tenderState = new TenderState(
                            false,
                            tender,
                            false,
                            visible,
                            cart2.getTransactionStatusType() == TransactionStatusType.PartiallyRefunded,
                            false);

                    tenderStates.add(tenderState);
                }

                // When no tender is visible, each pass sets refundableAmount to zero, because none
                // had a positive remainder. With no tenders at all, it keeps its earlier value.
                if (tender.getTotalAmount().subtract(refundedAmount).compareTo(BigDecimal.ZERO) > 0) {
                    refundableAmount = tender.getTotalAmount().subtract(refundedAmount);
                } else {
                    refundableAmount = BigDecimal.ZERO;
                }

                // The typed amount is refunded against the first refundable tender alone.
                if (visible) {
                    break;
                }
            }
        }
    }


    @Override
    protected void startLoyaltyRefund(){
        // The stored refund transaction is loaded with the refund-calculating behavior, without
        // the in-memory-only setting used while building it.
        final Cart cart = PrimaryCartManager.loadCartWithBehavior(refundTransactionNumber, FlavorUtils.getCartBehavior().setCalculatingRefund(true));
        handleLoyaltyReturn(cart, LoyaltyAction.Refund);
    }

    @Override
    protected void proceedWithAction(LoyaltyAction loyaltyAction) {
        // The loyalty action is ignored, so every action continues the refund the same way.
        continueWithRefund();
    }

    /**
     * Returns the icon resource for the tender's payment type.
     */
    private int captureOnTerminal(TxDbTender tender) {
        // A credit card uses its card type when one is set, and otherwise detects the brand from
        // the redacted info. Payment types without a case, such as EbtCard, get the generic icon.
        int tenderIcon;
        switch (tender.getPaymentType()) {
            case Cash:
                tenderIcon = R.drawable.ic_cash_tender;
                break;
            case CreditCard:
                tenderIcon = tender.getPaymentCardType() != null ? getCardIconRes(tender.getPaymentCardType()) : getCardIconResFromNumber(tender.getRedactedInfo());
                break;
            case DebitCard:
                tenderIcon = R.drawable.ic_debit_tender;
                break;
            case GiftCard:
                tenderIcon = R.drawable.ic_gift_card_tender;
                break;
            case Check:
                tenderIcon = R.drawable.ic_check_tender;
                break;
            default:
                tenderIcon = R.drawable.ic_generic_tender_50;
                break;
        }
        return tenderIcon;
    }

    /**
     * Gets the icon for a particular card type. This is a helper function for captureOnTerminal
     */
    private int getCardIconRes(PaymentCardType ctype) {
        int icon;
        // Card types other than the four listed get the generic icon.
        switch (ctype) {
            case Visa:
                icon = R.drawable.ic_visa_tender_50;
                break;
            case MasterCard:
                icon = R.drawable.ic_mastercard_tender_50;
                break;
            case AmericanExpress:
                icon = R.drawable.ic_amex_tender_50;
                break;
            case Discover:
                icon = R.drawable.ic_discover_tender_50;
                break;
            default:
                icon = R.drawable.ic_generic_tender_50;
                break;
        }
        return icon;
    }

    /**
     * Gets the icon for the card type detected from the card number. This is a helper function for captureOnTerminal
     */
    private int getCardIconResFromNumber(String number) {
        int icon;
        // The brands are tested in a fixed order and the first match wins. A number matching none
        // gets the generic icon.
        if (CardUtils.isVisa(number)) {
            icon = R.drawable.ic_visa_tender_50;
        } else if (CardUtils.isMasterCard(number)) {
            icon = R.drawable.ic_mastercard_tender_50;
        } else if (CardUtils.isAmex(number)) {
            icon = R.drawable.ic_amex_tender_50;
        } else if (CardUtils.isDiscover(number)) {
            icon = R.drawable.ic_discover_tender_50;
        } else {
            icon = R.drawable.ic_generic_tender_50;
        }
        return icon;
    }


}
