package com.selbetia.pos.ui.dialog;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selbetia.pos.async.web.GatewayFetchTask;
import com.selbetia.pos.async.web.GiftSwipedTask;
import com.selbetia.pos.library.domainobjects.PaymentTerminalResponse;
import com.selbetia.pos.library.domainobjects.Response;
import com.selbetia.pos.library.domainobjects.TxDbTender;
import com.selbetia.pos.library.utils.CurrencyFormatter;
import com.selbetia.pos.library.utils.PosLogger;
import com.selbetia.pos.library.webservices.transferobjects.GatewayDto;
import com.selbetia.pos.library.webservices.transferobjects.GiftResponseDto;
import com.selbetia.pos.library.webservices.transferobjects.GiftSwipedRequestDto;
import com.selbetia.pos.receipt.AppSettings;
import com.selbetia.pos.receipt.DialogHelper;
import com.selbetia.pos.ui.misc.FontSpan;
import com.tmobile.pospro.R;

import java.math.BigDecimal;

/**
 * Dialog that shows a gift card balance and, when a requested amount is set, decides between zero,
 * insufficient and sufficient outcomes. The outcome is reported through TenderOperationListener,
 * or CheckBalanceListener when no amount is set.
 */
public class GiftCardDialog extends BaseDialogFragment implements View.OnClickListener {

    public static final String TAG = GiftCardDialog.class.getName();

    private LinearLayout defaultContainer, progressContainer;
    private TextView messageText, titleView;
    private TextView balanceText;
    private Button doneButton;
    private LinearLayout messageContainer, buttonContainer;
    private Button insufficientNoButton;
    private Button insufficientYesButton;


    private String cardNumber;
    private GiftSwipedRequestDto giftRequest;
    private PaymentTerminalResponse terminalResponse;

    private TxDbTender tender;
    private BigDecimal requestedAmount;
    private BigDecimal balance;
    private boolean sufficientPending;

    private GiftCardDialog.TenderOperationListener tenderListener;
    private CheckBalanceListener liteListener;

    /**
     * This must be set before the dialog attaches. Attachment picks which listener to cast the
     * activity to, based on whether this value is null.
     */
    public void setAmount(BigDecimal requestedAmount) {
        this.requestedAmount = requestedAmount;
    }

    /**
     * The card number whose balance is fetched from the gateway
     *
     * @param cardNumber A card number string
     */
    public void setCardNumber(String cardNumber) {
        this.cardNumber = cardNumber;
    }

    /**
     * The gift request data retrieved from a card swipe
     *
     * @param giftRequest A gift request data object
     */
    public void setSwipedRequest(GiftSwipedRequestDto giftRequest) {
        this.giftRequest = giftRequest;
    }

    /**
     * The pre-fetched balance of a gift card used during a Terminal-managed payment flow
     *
     * @param response The response from the payment terminal holding the available amount
     */
    public void setTerminalResponse(PaymentTerminalResponse response) {
        this.terminalResponse = response;
    }

    /**
     * A pre-fetched balance of the gift card
     * @param balance The total available balance on the gift card
     */
    public void setBalance(BigDecimal balance) {
        this.balance = balance;
    }

    /**
     * The tender instance
     *
     * @param tender The related tender
     */
    public void setTender(TxDbTender tender) {
        this.tender = tender;
    }

    public static GiftCardDialog newInstance() {
        return new GiftCardDialog();
    }

    /**
     * The data sources are checked in a fixed priority order: terminal response, then pre-fetched
     * balance, then swiped data, then card number. Only the first non-null source is used.
     */
    @Override
    public void onResume() {
        super.onResume();
        // A sufficient balance found while paused is reported now
        if (sufficientPending) {
            sufficientPending = false;
            dismiss();
            tenderListener.onSufficientTender(requestedAmount, balance, tender);
        } else if (terminalResponse != null) {
            // Early-out for Terminal gift cards; show the results of the pre-fetched balance
            showTerminalBalance(terminalResponse);
        } else if (balance != null) {
            // Without a requested amount, only the balance is shown
            if (requestedAmount == null) {
                balanceText.setText(CurrencyFormatter.format(true, balance));
                progressContainer.setVisibility(View.INVISIBLE);
                defaultContainer.setVisibility(View.VISIBLE);
                doneButton.setVisibility(View.VISIBLE);
            } else {
                // A pre-fetched balance with a requested amount always goes to the insufficient
                // prompt, even when the balance covers the amount or is zero.
                showInsufficientBalance(balance);
                messageContainer.setVisibility(View.VISIBLE);
                progressContainer.setVisibility(View.INVISIBLE);
                doneButton.setVisibility(View.GONE);
                buttonContainer.setVisibility(View.VISIBLE);
            }

        } else if (giftRequest != null) {

            // Fetch the balance using the swiped card data
            new GiftSwipedTask(getActivity(), giftRequest) {

                @Override
                protected void onPostExecute(Response<GiftResponseDto> response) {
                    handleGiftResponse(response);
                }
            }.execute(AsyncTask.THREAD_POOL_EXECUTOR);

        } else {

            // Fetch the balance using the card number
            new GatewayFetchTask(getActivity(), cardNumber) {

                @Override
                protected void onPostExecute(Response<GatewayDto> response) {
                    handleGatewayResponse(response);
                }
            }.execute(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    /**
     * Responses that arrive after the dialog is no longer resumed are logged and dropped, so no
     * views or dialogs are touched on a dead fragment.
     */
    private void handleGiftResponse(Response<GiftResponseDto> response) {
        if (isResumed) {
            if (response.isSuccessful()) {
                // Show a successful balance check
                showBalance(response);
            } else if (response.isDtoNull()) {
                dismiss();
                DialogHelper.showCommunicationErrorDefault(getActivity());
            } else if (response.isNotFound()) {
                dismiss();
                DialogHelper.showTitledAlert(getActivity(), getString(R.string.gift_card_not_set_dialog_title), getString(R.string.gift_card_not_set_dialog_message));
            } else {
                dismiss();
                DialogHelper.showResponseError(getActivity(), response);
            }
        } else {
            PosLogger.logConfigWithTag(TAG, "not available. Skipping actions upon response object.");
        }
    }

    private void handleGatewayResponse(Response<GatewayDto> response) {
        if (isResumed) {
            // A successful response can still carry no success payload. That case falls through to
            // the error branches below.
            if (response.isSuccessful() && response.getDto().getSuccess() != null) {
                // Show a successful balance check
                showGatewayBalance(response);
            } else if (response.isDtoNull()) {
                dismiss();
                DialogHelper.showCommunicationErrorDefault(getActivity());
            } else if (response.isNotFound()) {
                dismiss();
                DialogHelper.showTitledAlert(getActivity(), getString(R.string.gift_card_not_set_dialog_title), getString(R.string.gift_card_not_set_dialog_message));
            } else {
                dismiss();
                DialogHelper.showResponseError(getActivity(), response);
            }
        } else {
            PosLogger.logConfigWithTag(TAG, "not available. Skipping actions upon response object.");
        }
    }

    /**
     * @param response The gift card balance check response to display
     */
    private void showBalance(Response<GiftResponseDto> response) {
        // This overwrites any pre-fetched balance, so the later partial-tender callback reports
        // the fetched amount.
        balance = response.getDto().getAmount();

        if (requestedAmount == null) {
            balanceText.setText(CurrencyFormatter.format(true, balance));
            progressContainer.setVisibility(View.INVISIBLE);
            defaultContainer.setVisibility(View.VISIBLE);
            doneButton.setVisibility(View.VISIBLE);
        } else {
            // Check balance of zero
            if (balance.compareTo(BigDecimal.ZERO) == 0) {
                messageText.setText(getString(R.string.gift_card_details_zero_balance));
                messageContainer.setVisibility(View.VISIBLE);
                progressContainer.setVisibility(View.INVISIBLE);
                // onClick recognises the zero-balance acknowledgement by this button text.
                // Changing the label here or there breaks that check.
                doneButton.setText(getString(R.string.ok));
                doneButton.setVisibility(View.VISIBLE);
            } else {
                // Check balance versus requested
                if (balance.compareTo(requestedAmount) < 0) {
                    showInsufficientBalance(balance);
                    messageContainer.setVisibility(View.VISIBLE);
                    progressContainer.setVisibility(View.INVISIBLE);
                    doneButton.setVisibility(View.GONE);
                    buttonContainer.setVisibility(View.VISIBLE);
                } else {
                    messageText.setText(getString(R.string.gift_card_details_sufficient_balance));
                    messageContainer.setVisibility(View.VISIBLE);
                    progressContainer.setVisibility(View.INVISIBLE);
                    doneButton.setVisibility(View.INVISIBLE);
                    // Delay for a couple secs
                    new Handler().postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            // While paused, onResume reports the outcome then
                            if (!isDestroyed && !isResumed) {
                                sufficientPending = true;
                                return;
                            }
                            if (!isDestroyed && isResumed) {
                                dismiss();
                            }
                            tenderListener.onSufficientTender(requestedAmount, balance, tender);
                        }
                    }, 2000L);
                }
            }
        }
    }

    /**
     * @param response The gift card payment terminal balance response to display
     */
    private void showTerminalBalance(PaymentTerminalResponse response) {
        // This shows the balance only. No comparison against requestedAmount is made on the
        // terminal path.
        balance = response.getGiftCardAvailableAmount();
        balanceText.setText(CurrencyFormatter.format(true, balance));
        progressContainer.setVisibility(View.INVISIBLE);
        defaultContainer.setVisibility(View.VISIBLE);
        doneButton.setVisibility(View.VISIBLE);
    }

    /**
     * @param response The gift card balance check response to display
     */
    private void showGatewayBalance(Response<GatewayDto> response) {
        balance = response.getDto().getSuccess().getGiftCardRemainingBalance();

        if (requestedAmount == null) {
            balanceText.setText(CurrencyFormatter.format(true, balance));
            progressContainer.setVisibility(View.INVISIBLE);
            defaultContainer.setVisibility(View.VISIBLE);
            doneButton.setVisibility(View.VISIBLE);
        } else {
            // Check balance of zero
            if (balance.compareTo(BigDecimal.ZERO) == 0 && tender == null) {
                messageText.setText(getString(R.string.gift_card_details_zero_balance));
                messageContainer.setVisibility(View.VISIBLE);
                progressContainer.setVisibility(View.INVISIBLE);
                doneButton.setText(getString(R.string.ok));
                doneButton.setVisibility(View.VISIBLE);
            } else {
                // Check balance versus requested
                if (balance.compareTo(requestedAmount) < 0) {
                    // Terminal devices skip the yes/no prompt and report a partial tender straight
                    // away.
                    if (AppSettings.isTerminalDevice()) {
                        dismiss();
                        // Always use a partial operation on a terminal managed gift card,
                        // if it does not have a sufficient balance
                        tenderListener.onPartialTender(balance, tender);
                    } else {
                        showInsufficientBalance(balance);
                        messageContainer.setVisibility(View.VISIBLE);
                        progressContainer.setVisibility(View.INVISIBLE);
                        doneButton.setVisibility(View.GONE);
                        buttonContainer.setVisibility(View.VISIBLE);
                    }
                } else {
                    messageText.setText(getString(R.string.gift_card_details_sufficient_balance));
                    messageContainer.setVisibility(View.VISIBLE);
                    progressContainer.setVisibility(View.INVISIBLE);
                    doneButton.setVisibility(View.INVISIBLE);
                    // Delay for a second
                    new Handler().postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            // While paused, onResume reports the outcome then.
                            // Dismissal is guarded against a destroyed fragment, but the listener
                            // is still notified in that case.
                            if (!isDestroyed && !isResumed) {
                                sufficientPending = true;
                                return;
                            }
                            if (!isDestroyed && isResumed) {
                                dismiss();
                            }
                            tenderListener.onSufficientTender(requestedAmount, balance, tender);
                        }
                    }, 1000L);
                }
            }
        }
    }

    /**
     * Switches the message to regular font and left alignment, then bolds the two amounts inside
     * the formatted message.
     */
    private void showInsufficientBalance(BigDecimal remainingBalance) {

        messageText.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "fonts/" + getActivity().getResources().getString(R.string.font_regular)));
        messageText.setGravity(Gravity.LEFT);
        messageText.requestLayout();

        String formattedBalance = CurrencyFormatter.format(true, remainingBalance);
        String formattedRequested = CurrencyFormatter.format(true, requestedAmount);

        String fullMessage = String.format(getString(R.string.gift_card_details_insufficient_balance_message), formattedRequested, formattedBalance);

        SpannableString textSpan = new SpannableString(fullMessage);
        int length, index;

        // Bold Requested Amount
        length = formattedRequested.length();
        // indexOf finds the first match. If both amounts format to the same text, both spans cover
        // the same range. If the format string omits an amount, the index is -1 and setSpan fails.
        index = fullMessage.indexOf(formattedRequested);
        textSpan.setSpan(new FontSpan(FontSpan.loadBoldTypeface(getActivity())), index, index + length, Spannable
                .SPAN_EXCLUSIVE_EXCLUSIVE);

        // Bold Balance Available
        length = formattedBalance.length();
        index = fullMessage.indexOf(formattedBalance);
        textSpan.setSpan(new FontSpan(FontSpan.loadBoldTypeface(getActivity())), index, index + length, Spannable
                .SPAN_EXCLUSIVE_EXCLUSIVE);

        titleView.setText(getString(R.string.gift_card_details_insufficient_balance_title));
        messageText.setText(textSpan);
    }

    /**
     * The listener type depends on requestedAmount at attach time. Only the matching field is set,
     * so the other one stays null.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // This makes sure that the container activity has implemented the callback interface. If not, it throws an exception
        if (requestedAmount != null) {
            try {
                tenderListener = (TenderOperationListener)activity;
            } catch (ClassCastException e) {
                throw new IllegalStateException(activity.toString() + " must implement GiftCardCheckBalancePaymentFlowCallbacks");
            }
        } else {
            try {
                liteListener = (CheckBalanceListener)activity;
            } catch (ClassCastException e) {
                throw new IllegalStateException(activity.toString() + " must implement GiftCardCheckBalancePaymentFlowCallbacks");
            }
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.gift_card_check_balance_dialog_fragment, container, false);

        defaultContainer = (LinearLayout)view.findViewById(R.id.default_container);
        progressContainer = (LinearLayout)view.findViewById(R.id.progress_container);

        balanceText = (TextView)view.findViewById(R.id.current_balance_value);
        doneButton = (Button)view.findViewById(R.id.btn_done);

        // Message / Buttons
        messageContainer = (LinearLayout)view.findViewById(R.id.payment_flow_message_container);
        titleView = (TextView)view.findViewById(R.id.title);
        messageText = (TextView)view.findViewById(R.id.message);
        buttonContainer = (LinearLayout)view.findViewById(R.id.payment_flow_btn_container);
        insufficientNoButton = (Button)view.findViewById(R.id.btn_insufficient_no);
        insufficientYesButton = (Button)view.findViewById(R.id.btn_insufficient_yes);

        // Listeners
        doneButton.setOnClickListener(this);
        insufficientNoButton.setOnClickListener(this);
        insufficientYesButton.setOnClickListener(this);
        // This check balance dialog shouldn't be cancelable
        getDialog().setCanceledOnTouchOutside(false);
        setCancelable(false);

        return view;
    }


    @Override
    public void onClick(View v) {
        if (isClickAllowed()) {
            // Dismiss dialog on every click
            dismiss();
            if (v == doneButton) {
                // On lite or pay-at-table devices the done button calls liteListener. That
                // listener is null if a requested amount was set.
                if (AppSettings.isLiteOrPayAtTableDevice()) {
                    liteListener.onLiteDone();
                } else {
                    // Zero balance response dialog
                    if (doneButton.getText().equals(getString(R.string.ok))) {
                        tenderListener.onZeroBalanceAcknowledged();
                    }
                }

            } else if (v == insufficientNoButton) {
                // Decline a partial payment with the insufficient balance
                tenderListener.onInsufficientDeclined();
            } else if (v == insufficientYesButton) {
                // This sends whichever balance was last stored, which may be pre-fetched or
                // fetched.
                tenderListener.onPartialTender(balance, tender);
            }
        }
    }

    /**
     * Callback interface for listening for gift card checking events
     */
    public interface TenderOperationListener {

        /**
         * Callback for applying a partial payment with an insufficient
         * gift card balance.
         *
         * @param amount The gift card balance
         * @param tender The related tender
         */
        void onPartialTender(BigDecimal amount, TxDbTender tender);

        /**
         * Callback for the balance being a sufficient amount to fulfill tender requirements
         *
         * @param requestedAmount The requested payment amount
         * @param balance   The card's remaining balance
         * @param tender The related tender
         *
         */
        void onSufficientTender(BigDecimal requestedAmount, BigDecimal balance, TxDbTender tender);

        /**
         * Callback for the user declining a partial payment with an insufficient balance
         */
        void onInsufficientDeclined();

        /**
         * Callback for the gift card balance response of zero
         */
        void onZeroBalanceAcknowledged();
    }

    /**
     * Callback interface for the plain balance check flow
     */
    public interface CheckBalanceListener {

        /**
         * Callback for dismissing the Check Balance Dialog for Lite devices
         */
        void onLiteDone();

    }
}
