/*
 * Asks the user to confirm deactivating a gift card. On Yes, it either reports an earlier
 * deactivation at once or runs a background web task and reacts to its response. The host activity
 * must implement DeactivateListener, and the setters must be called before Yes is pressed. Swiped
 * card data, when set, selects a status task; otherwise a gateway deactivate action is sent with
 * the card number. On success, Lite or pay-at-table devices show a confirmation panel with a Done
 * button, other devices dismiss and call onDeactivated, and failures dismiss and show an error
 * dialog.
 */
package com.selbetia.pos.ui.dialog;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selbetia.pos.async.web.GiftCardActionTask;
import com.selbetia.pos.async.web.GiftSwipedStatusTask;
import com.selbetia.pos.library.constants.enums.GiftCardItemAction;
import com.selbetia.pos.library.domainobjects.Response;
import com.selbetia.pos.library.utils.PosLogger;
import com.selbetia.pos.library.webservices.transferobjects.GatewayDto;
import com.selbetia.pos.library.webservices.transferobjects.GiftSwipedRequestDto;
import com.selbetia.pos.library.webservices.transferobjects.StatusResponseDto;
import com.selbetia.pos.receipt.AppSettings;
import com.selbetia.pos.receipt.DialogHelper;
import com.selbetia.pos.ui.misc.FontSpan;
import com.tmobile.pospro.R;

public class GiftCardDeactivateDialog extends BaseDialogFragment implements View.OnClickListener {

    public static final String TAG = GiftCardDeactivateDialog.class.getName();

    /**
     * Panels whose visibility is switched as the dialog moves from the question to progress to the
     * result.
     */
    private LinearLayout defaultContainer, progressContainer, successContainer, buttonContainer;
    private Button yesButton, noButton, doneButton;
    private TextView deactivatedLabel;

    private String cardNumber;
    /**
     * When non-null, this selects the status-task path in submitDeactivation instead of the
     * card-number path.
     */
    private GiftSwipedRequestDto giftRequest;

    /**
     * Defaults to false, so the web call is made unless the caller sets this.
     */
    private boolean alreadyDeactivated;

    private DeactivateListener listener;

    public void setCardNumber(String cardNumber) {
        this.cardNumber = cardNumber;
    }

    public void setSwipedRequest(GiftSwipedRequestDto giftRequest) {
        this.giftRequest = giftRequest;
    }

    /**
     * Set the flag for whether the card has already been deactivated.
     * If TRUE, don't call the webservice again and instead simply notify the deactivate listener.
     *
     * @param value A boolean value
     */
    public void setAlreadyDeactivated(boolean value) {
        this.alreadyDeactivated = value;
    }

    public static GiftCardDeactivateDialog newInstance() {
        return new GiftCardDeactivateDialog();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // This makes sure that the container activity has implemented the callback interface. If not, it throws an exception
        try {
            // Fails fast when the host lacks DeactivateListener, so the response handlers and Done
            // can call listener without checks.
            listener = (DeactivateListener)activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement GiftCardDeactivateCallbacks");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.gift_card_deactivate_dialog_fragment, container, false);

        defaultContainer = (LinearLayout)view.findViewById(R.id.default_container);
        progressContainer = (LinearLayout)view.findViewById(R.id.progress_container);
        successContainer = (LinearLayout)view.findViewById(R.id.success_container);
        buttonContainer = (LinearLayout)view.findViewById(R.id.button_container);

        noButton = (Button)view.findViewById(R.id.btn_no);
        yesButton = (Button)view.findViewById(R.id.btn_yes);
        doneButton = (Button)view.findViewById(R.id.btn_done);
        deactivatedLabel = (TextView)view.findViewById(R.id.card_deactivated_label);

        noButton.setOnClickListener(this);
        yesButton.setOnClickListener(this);
        // Done is registered only when the layout provides it; it is used by the success panel on
        // Lite or pay-at-table devices.
        if (doneButton != null) {
            doneButton.setOnClickListener(this);
        }

        // This dialog shouldn't be cancelable
        getDialog().setCanceledOnTouchOutside(false);
        // Together with the line above, neither an outside touch nor back closes the dialog, so it
        // ends only through its buttons or a response handler.
        setCancelable(false);

        return view;
    }

    @Override
    public void onClick(View v) {
        // isClickAllowed gates every button, so a rejected click has no effect at all.
        if (isClickAllowed()) {
            if (v == noButton) {
                dismiss();
            } else if (v == yesButton) {
                submitDeactivation();
            } else if (v == doneButton) {
                dismiss();
                listener.onDeactivated();
            }
        }
    }

    /**
     * Clicked on Yes: Deactivate Card
     */
    private void submitDeactivation() {
        // Checks run in order: a card already deactivated skips any web call, and swiped data
        // takes priority over the card number.
        if (alreadyDeactivated) {
            dismiss();
            listener.onDeactivationConfirmed();
        } else if (giftRequest != null) {

            // Execute the gift card deactivation task
            new GiftSwipedStatusTask(getActivity(), giftRequest) {

                @Override
                protected void onPreExecute() {
                    // Show progress container
                    defaultContainer.setVisibility(View.INVISIBLE);
                    // Runs on the main thread before the task starts. The question panel becomes
                    // INVISIBLE rather than GONE, so it keeps its layout space while progress
                    // shows.
                    buttonContainer.setVisibility(View.GONE);
                    progressContainer.setVisibility(View.VISIBLE);
                }

                @Override
                protected void onPostExecute(Response<StatusResponseDto> response) {
                    handleStatusResponse(response);
                }

            }.execute(AsyncTask.THREAD_POOL_EXECUTOR);

        } else {

            // Without swiped data, the card number alone identifies the card; if it was never set,
            // the DTO carries null.
            GatewayDto inDto = new GatewayDto();
            inDto.setCardNumber(cardNumber);

            new GiftCardActionTask(getActivity(), null, GiftCardItemAction.Deactivate, inDto, 0L) {

                @Override
                protected void onPreExecute() {
                    // Show progress container
                    defaultContainer.setVisibility(View.INVISIBLE);
                    buttonContainer.setVisibility(View.GONE);
                    progressContainer.setVisibility(View.VISIBLE);
                }

                @Override
                protected void onPostExecute(Response<GatewayDto> response) {
                    handleGatewayResponse(response);
                }

            }.execute(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    /**
     * Hides every other panel in favour of the success panel and Done, then fills the message from
     * the label, card number and suffix in that argument order.
     */
    private void showDeactivatedMessage() {
        defaultContainer.setVisibility(View.GONE);
        progressContainer.setVisibility(View.GONE);
        buttonContainer.setVisibility(View.GONE);
        successContainer.setVisibility(View.VISIBLE);
        doneButton.setVisibility(View.VISIBLE);

        String label = getString(R.string.gift_card_management_gift_card);
        String hasBeen = getString(R.string.gift_card_management_has_been_deactivated);

        // A missing card number is shown as empty text, which makes the bold span below
        // zero-length.
        String shownNumber = cardNumber != null ? cardNumber : "";
        String fullMessage = String.format(getString(R.string.gift_card_management_deactivated_label), label, shownNumber, hasBeen);

        SpannableString textSpan = new SpannableString(fullMessage);
        int length, index;

        // Bold Card Number
        length = shownNumber.length();
        // The span starts one character past the label, matching a format that puts the label, one
        // separator, then the number; for example, a 9-character label and 16-digit number bold
        // indices 10 up to, not including, 26.
        index = label.length() + 1;
        textSpan.setSpan(new FontSpan(FontSpan.loadBoldTypeface(getContext())), index, index + length, Spannable
                .SPAN_EXCLUSIVE_EXCLUSIVE);

        deactivatedLabel.setText(textSpan);
    }

    private void handleStatusResponse(Response<StatusResponseDto> response) {
        // A response that arrives while isResumed is false is only logged, and the dialog's views
        // and state are left untouched.
        if (isResumed) {
            // Failures are checked in order: no DTO means a communication error, not-found shows
            // the card-not-set alert, and anything else shows the response's own error.
            if (response.isSuccessful()) {
                if (AppSettings.isLiteOrPayAtTableDevice()) {
                    showDeactivatedMessage();
                } else {
                    // Dismiss dialog on success
                    dismiss();
                    // Card was deactivated; notify the listener
                    listener.onDeactivated();
                }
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
            // A gateway response counts as successful only when its DTO also carries a success
            // part; otherwise it falls through to the error branches.
            if (response.isSuccessful() && response.getDto().getSuccess() != null) {
                if (AppSettings.isLiteOrPayAtTableDevice()) {
                    showDeactivatedMessage();
                } else {
                    // Dismiss dialog on success
                    dismiss();
                    // Card was deactivated; notify the listener
                    listener.onDeactivated();
                }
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

    // Callback interface for listening for gift card deactivation events
    public interface DeactivateListener {
        /**
         * Called after a web deactivation succeeds, either at once or when Done is pressed on the
         * success panel.
         */
        void onDeactivated();
        /**
         * Called instead of any web call when the card was flagged as already deactivated and the
         * user presses Yes.
         */
        void onDeactivationConfirmed();
    }
}
