package com.selbetia.pos.ui.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.selbetia.pos.audits.constants.enums.AuditEvent;
import com.selbetia.pos.audits.logging.AuditLogger;
import com.selbetia.pos.library.constants.enums.PaymentTerminalAction;
import com.selbetia.pos.library.domainobjects.FormField;
import com.selbetia.pos.library.domainobjects.PaymentTerminalError;
import com.selbetia.pos.library.domainobjects.PaymentTerminalEvent;
import com.selbetia.pos.library.domainobjects.PaymentTerminalInteraction;
import com.selbetia.pos.library.domainobjects.PaymentTerminalRequest;
import com.selbetia.pos.library.domainobjects.PaymentTerminalResponse;
import com.selbetia.pos.library.utils.CurrencyFormatter;
import com.selbetia.pos.library.utils.PosLogger;
import com.selbetia.pos.library.utils.ThreadUtils;
import com.selbetia.pos.library.webservices.enums.TenderMethod;
import com.selbetia.pos.receipt.AppSettings;
import com.selbetia.pos.receipt.ButtonSelectors;
import com.selbetia.pos.receipt.PrefHelper;
import com.selbetia.pos.receipt.SessionIdHolder;
import com.selbetia.pos.devices.BatteryLevelUtils;
import com.selbetia.pos.devices.PaymentTerminalHelper;
import com.selbetia.pos.ui.misc.TerminalDisplay;
import com.selbetia.pos.ui.validation.FormLengthValidator;
import com.selbetia.pos.ui.viewmodel.TerminalResponseHolder;
import com.selbetia.pos.ui.viewmodel.TerminalViewModel;
import com.selbetia.toolkit.ui.form.FormRule;
import com.selbetia.toolkit.ui.form.FormValidator;
import com.selbetia.toolkit.ui.form.iM3FormEditText;
import com.tmobile.pospro.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

/**
 * Dialog that drives one payment-terminal request from dispatch to result, switching its own views
 * between processing, interaction, retry, decline, idle and last-result states. Every terminal
 * outcome reaches this class through the view model's observer, and this class passes it on to the
 * caller via TerminalDialogCallbacks.
 */
public class TerminalDialogFragment extends BaseDialogFragment implements View.OnClickListener {

    public static final String TAG = TerminalDialogFragment.class.getName();

    /**
     * Public accessors
     */

    public static TerminalDialogFragment newInstance() {
        return new TerminalDialogFragment();
    }

    /**
     * Constructor Data
     */

    private PaymentTerminalRequest request;
    private TerminalDialogCallbacks callbacks;
    private Boolean isPaymentAction;

    /**
     * Constructor
     */

    public TerminalDialogFragment() {
    }

    /**
     * Must be called before the dialog is shown: the view model copies request, callbacks and
     * isPaymentAction when the fragment is created, and resume reads request directly. Null
     * request or callbacks throw IllegalArgumentException.
     */
    public void configure(PaymentTerminalRequest request, TerminalDialogCallbacks callbacks) {

        if (request == null || callbacks == null) {
            throw new IllegalArgumentException("PaymentTerminalRequest/TerminalDialogCallbacks required");
        }

        this.request = request;
        this.callbacks = callbacks;

        // Mark the request as a payment action for Auth, Sale and Refund
        if (request.getAction() == PaymentTerminalAction.Auth
                || request.getAction() == PaymentTerminalAction.Sale
                || request.getAction() == PaymentTerminalAction.Refund) {
            // Only set for Auth, Sale and Refund; any other action leaves the field null rather
            // than false, and that null is what reaches the view model.
            this.isPaymentAction = true;
        }
    }

    /**
     * View Model
     */

    private TerminalViewModel viewModel;

    /**
     * Lifecycle
     */

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        viewModel = initViewModel();

        // Registered with this fragment as lifecycle owner, so terminal events are delivered only
        // while the fragment is active and stop once it is destroyed.
        viewModel.getTerminalEvents().observe(this, createObserver());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflate the fragment into a view resource
        View dialogView = inflater.inflate(R.layout.checkout_terminal_dialog_fragment, container, false);

        // Terminal devices need the root view to hold focus; without this it does not receive key
        // input.
        if (AppSettings.isTerminalDevice()) {
            // Request focus for root view
            PosLogger.log(Level.FINE, TAG, "onCreateView() Requesting root view focus");
            dialogView.setFocusable(true);
            dialogView.setFocusableInTouchMode(true);
            dialogView.requestFocus();
        }

        // Grab references to all views
        keySelectionList = (ListView) dialogView.findViewById(R.id.key_selection_list);
        alertIcon = (ImageView) dialogView.findViewById(R.id.icon_terminal_alert);
        stateIcon = (ImageView) dialogView.findViewById(R.id.icon_terminal_state);
        statusTitleLabel = (TextView) dialogView.findViewById(R.id.lbl_status_title);
        statusMessageLabel = (TextView) dialogView.findViewById(R.id.lbl_status_message);
        batteryAlertContainer = (ViewGroup) dialogView.findViewById(R.id.container_battery_alert);
        batteryAlertIcon = (ImageView) dialogView.findViewById(R.id.icon_battery_alert);
        batteryAlertMessage = (TextView) dialogView.findViewById(R.id.lbl_battery_alert_message);
        batteryAlertOkButton = (Button) dialogView.findViewById(R.id.btn_battery_alert_ok);
        batteryLevelContainer = (ViewGroup) dialogView.findViewById(R.id.container_battery_level);
        batteryLevelIcon = (ImageView) dialogView.findViewById(R.id.icon_battery_level);
        batteryLevelLabel = (TextView) dialogView.findViewById(R.id.lbl_battery_level);
        titleLabel = (TextView) dialogView.findViewById(R.id.title);
        topMessageLabel = (TextView) dialogView.findViewById(R.id.lbl_top_message);
        primaryContentContainer = (ViewGroup) dialogView.findViewById(R.id.container_primary_content);
        progressBar = (ProgressBar) dialogView.findViewById(R.id.progressbar);
        repeatButton = (Button) dialogView.findViewById(R.id.btn_repeat);
        getLastButton = (Button) dialogView.findViewById(R.id.btn_getlast);
        startNewButton = (Button) dialogView.findViewById(R.id.btn_startnew);
        useThisButton = (Button) dialogView.findViewById(R.id.btn_usethis);
        cancelButton = (Button) dialogView.findViewById(R.id.btn_cancel);
        repeatButton.setOnClickListener(this);
        getLastButton.setOnClickListener(this);
        startNewButton.setOnClickListener(this);
        useThisButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        batteryAlertOkButton.setOnClickListener(this);

        formFieldsContainer = (ViewGroup) dialogView.findViewById(R.id.container_form_fields);
        continueButton = (Button) dialogView.findViewById(R.id.btn_continue);
        formFieldsIcon = (ImageView) dialogView.findViewById(R.id.icon_form_fields);
        interactionMessageLabel = (TextView) dialogView.findViewById(R.id.lbl_interaction_message);

        // A stray touch outside the dialog must not drop an in-progress terminal flow, so only the
        // dialog's own buttons can close it.
        getDialog().setCanceledOnTouchOutside(false);

        // Also blocks dismissal by the back key; every exit goes through shutdown2().
        setCancelable(false);

        return dialogView;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Terminal does not exist. Initialize the terminal
        if (!viewModel.isTerminalInitialized()) {
            // Initialize the terminal and make a request
            PosLogger.logConfigWithTag(TAG, "onResume() Terminal is not initialized. "
                    + "Constructing new instance. Current Fragment: " + this);

            // Runs only on the first resume. Manual tender is passed so the terminal is set up for
            // keyed entry instead of card presentation.
            viewModel.initTerminal(getActivity(), request.getTenderMethod() == TenderMethod.Manual);

            // Alert the terminal is not ready. OR Dispatch Request
            if (this.isTerminalReady()) {
                dispatchRequest();
            } else {
                // No request is sent when the terminal is missing or still needs setup; the user
                // can only close the dialog.
                showTerminalNotReady2();
            }

        }
        // Terminal was already initialized. Re-showing the processing state.
        else {
            PosLogger.logConfigWithTag(TAG, "onResume() Terminal is already initialized. Current Fragment: " + this);
            // On a later resume the terminal already exists, so only the processing view is
            // rebuilt and no request is sent again.
            showProcessingState();
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
    }

    /**
     * Views
     */

    private ListView keySelectionList;

    private Button repeatButton;
    private Button getLastButton;
    private Button startNewButton;
    private Button useThisButton;
    private Button cancelButton;
    private ProgressBar progressBar;
    private ImageView alertIcon;
    private ImageView stateIcon;
    private TextView statusTitleLabel;
    private TextView statusMessageLabel;

    private ViewGroup primaryContentContainer;
    private ViewGroup batteryAlertContainer;
    private ImageView batteryAlertIcon;
    private TextView batteryAlertMessage;
    private Button batteryAlertOkButton;
    private ViewGroup batteryLevelContainer;
    private ImageView batteryLevelIcon;
    private TextView batteryLevelLabel;

    private TextView titleLabel;
    private TextView topMessageLabel;

    private ViewGroup formFieldsContainer;
    private Button continueButton;
    private ImageView formFieldsIcon;
    private FormValidator formValidator;

    private TextView interactionMessageLabel;


    @Override
    public void onClick(View v) {
        // Debounce guard that runs before any branch, so a double tap cannot send a request twice.
        if (!isClickAllowed()) return;

        if (v == repeatButton) {
            // Marks the stored request as a repeat before it is sent again, so the same request
            // object goes out with the flag set.
            viewModel.getRequest().setRepeatRequest(true);
            dispatchRequest();
        } else if (v == getLastButton) {
            requestLastResult();
        } else if (v == startNewButton) {
            dispatchRequest();
        } else if (v == useThisButton) {
            useLastResult2();
        } else if (v == cancelButton) {

            // If the flow is in-progress. Set the flow to 'Cancelling' and send a CancelRequest to the terminal
            if (viewModel.isFlowInProgress()) {
                // A second tap is ignored while a CancelRequest is still pending. The button is
                // disabled here and re-enabled only when another state rebuilds the view.
                if (!cancelButton.isEnabled()) return;
                cancelButton.setEnabled(false);
                statusTitleLabel.setText(getString(R.string.payment_method_dialog_terminal_cancelling));
                statusMessageLabel.setVisibility(View.GONE);
                // Sends the cancel to the terminal but does not close the dialog; closing waits
                // for the terminal's own OnCancel or result event.
                viewModel.getTerminal().sendRequest(new PaymentTerminalRequest(PaymentTerminalAction.CancelRequest));
            }
            // Flow might have ended. [User action from: Retry/Declined/Idle/Timeout]
            else {
                // With no flow running there is nothing to cancel on the device, so this only
                // closes the dialog and reports a cancellation.
                finishWithResult();
            }
        } else if (v == batteryAlertOkButton) {
            handleBatteryAlertOk();
        }
    }

    private TerminalViewModel initViewModel() {

        // Returns the same view model across configuration changes, so an existing terminal and
        // flow survive recreation.
        viewModel = android.arch.lifecycle.ViewModelProviders.of(this).get(TerminalViewModel.class);

        // Set request & callback data
        viewModel.apply(request, callbacks, isPaymentAction);

        // A non-persistent terminal belongs to this dialog's session only.
        viewModel.setPersistentTerminal(false);

        PosLogger.logNested(Level.CONFIG, TAG, "Returning Terminal instance: " + viewModel.getTerminal());

        return viewModel;
    }

    /**
     * The first dispatch of a session queries the battery; its response then calls sendRequest3().
     * Once the level is known, later dispatches go straight to the real action.
     */
    private void dispatchRequest() {
        //Dispatch a `GetBatteryLevel` call before initiating the real action with battery alert/warning check if:
        //Battery Level check is Supported and... the battery level is not yet known
        if (PaymentTerminalHelper.isBatteryLevelSupported() && !viewModel.isBatteryLevelKnown())
            requestBatteryLevel();
        else
            sendRequest3();
    }

    /**
     * Some terminals require setup to be done before the payment flow. This method checks if the
     * terminal is setup (if needed).
     *
     * @return true if the terminal is initialized and, when setup is required, is set up.
     */
    private boolean isTerminalReady() {

        // Terminal is not initialized
        if (viewModel.getTerminal() == null) return false;

        // Terminal needs setup
        if (PaymentTerminalHelper.isSetupRequired())
            if (!viewModel.getTerminal().isBusy()) return false;

        // True only when a terminal exists and, on platforms that need setup, that setup is
        // complete.
        return true;
    }

    /**
     * Sends only the battery query. The real action is sent from handleDeviceResponse() after the
     * level has been checked.
     */
    private void requestBatteryLevel() {
        if (viewModel.getTerminal() == null) {
            PosLogger.logNested(Level.SEVERE, TAG, "Terminal is null");
            return;
        }
        // Show processing state
        showProcessingState();

        // Check battery level before the requested action
        PosLogger.log(Level.FINE, TAG, "Sending GetBatteryLevel request to terminal...");
        viewModel.getTerminal().sendRequest(new PaymentTerminalRequest(PaymentTerminalAction.GetBatteryLevel));
    }

    private void sendRequest3() {
        if (viewModel.getRequest() == null) {
            PosLogger.logNested(Level.SEVERE, TAG, "Request is null");
            return;
        }

        // Set before sending so that a Cancel tap during the request is routed to the terminal
        // instead of closing the dialog.
        viewModel.setFlowInProgress(true);

        // Clear any previous error
        viewModel.setLastError((PaymentTerminalError)null);

        // Cache action
        PaymentTerminalAction action = viewModel.getRequest().getAction();

        // Show processing state
        showProcessingState();


        // Every dispatched request carries the current session id; tender, gift and cancel results
        // reset the id, so the next dispatch gets a new one.
        viewModel.getRequest().setProcessId(SessionIdHolder.getProcessId());

        PosLogger.logObject(TAG, "initiateAction() " + action, viewModel.getRequest(), true);

        // CloseBatch is sent as a fresh request holding only the action; every other action sends
        // the stored request with its amount, tender method and repeat flag.
        if (action == PaymentTerminalAction.CloseBatch) {
           viewModel.getTerminal().sendRequest(new PaymentTerminalRequest(PaymentTerminalAction.CloseBatch));
        } else {
            viewModel.getTerminal().sendRequest(viewModel.getRequest());
        }
    }

    /**
     * Shows the spinner and card prompt. It then swaps in the generic action message only for
     * prompt actions, so background actions keep the card prompt.
     */
    private void showProcessingState() {
        if (viewModel.getRequest() == null) {
            PosLogger.logNested(Level.SEVERE, TAG, "Request is null");
            return;
        }
        PosLogger.logInvoked(Level.FINE, TAG);
        showBusy();

        // Some actions are "Background" actions.
        // Only update the UI if the current action is a "Prompt" action the user interacts with
        if (TerminalDisplay.isPromptAction(currentAction()))
            showProcessingMessage(null); // null = Generic message
    }

    private PaymentTerminalAction currentAction() { return viewModel.getRequest().getAction(); }

    /**
     * A null event means the action's generic processing text; a busy event gives that action's
     * event-specific text.
     */
    private void showProcessingMessage(PaymentTerminalEvent event) {
        PaymentTerminalAction action = viewModel.getRequest().getAction();
        PosLogger.logNested(Level.FINE, TAG, "Using custom processing message for action: " + action);
        TerminalDisplay display = TerminalDisplay.displayForAction(action, event);
        showStatus(display.iconRes, display.colorRes, display.titleRes, display.messageRes);
    }

    /**
     * Battery Alert
     */

    private void handleBatteryAlertOk() {
        // Reads the level stored by the last GetBatteryLevel response, so this works only after
        // that response has set it.
        long levelInPercent = viewModel.getBatteryLevel();

        // Disable future warning for already active session
        setBatteryWarningApplicable(false);

        // Ok clicked at critical level. Abort operation
        if (BatteryLevelUtils.isCritical(levelInPercent)) {
            // Critical batteries never proceed, even after the user acknowledges the warning.
            finishWithResult(); //return failure user action details
        }
        // Ok clicked. Continue with action.
        else {
            PosLogger.logNested(Level.FINE, TAG, "Resetting UI to default state & initiating primary terminal action");

            batteryAlertContainer.setVisibility(View.GONE);
            primaryContentContainer.setVisibility(View.VISIBLE);
            batteryLevelContainer.setVisibility(View.VISIBLE);
            titleLabel.setText(R.string.payment_method_terminal_dialog_title);
            sendRequest3();
        }
    }

    /**
     * Accepts the previously shown last-transaction result instead of running the payment again.
     * The outcome comes back through the observer like any other response.
     */
    private void useLastResult2() {

        // Always set request action to: 'AcceptLastResult'.
        PaymentTerminalAction action = PaymentTerminalAction.AcceptLastResult;
        PosLogger.logConfigWithTag(TAG, "useLastResult() Invoked. Invoking sendRequest() with action: " + action);
        viewModel.setFlowInProgress(true);
        showBusy();
        viewModel.getTerminal().sendRequest(new PaymentTerminalRequest(action));
    }


    /**
     * Methods responsible for configuring visibility and content of views in this fragment
     */

    private void showTerminalNotReady2() {
        // Without the check, changing views after the fragment has paused would touch views that
        // are no longer shown.
        if (isResumed) {
            PosLogger.logConfigWithTag(TAG, "showTerminalNotReady() Fragment is available. Configuring views.");

            // Show List: Alert Icon, Primary Content, Message Title & Message
            setViewsVisibility(View.VISIBLE, alertIcon, primaryContentContainer,
                    statusTitleLabel, statusMessageLabel, cancelButton);
            statusTitleLabel.setTextColor(getResources().getColor(R.color.primary_dark));

            // Show the setup or configuration message
            if (viewModel.getTerminal() != null && PaymentTerminalHelper.isSetupRequired() && !viewModel.getTerminal().isBusy()) {
                statusTitleLabel.setText(getResources().getString(R.string.payment_method_dialog_terminal_notsetup_title));
                statusMessageLabel.setText(getResources().getString(R.string.payment_method_dialog_terminal_notsetup));
            } else {
                statusTitleLabel.setText(getResources().getString(R.string.payment_method_dialog_terminal_notconfigured_title));
                statusMessageLabel.setText(getResources().getString(R.string.payment_method_dialog_terminal_notconfigured));
            }

            // Hide List: Steady State Icon, Progress Bar, ListView, Repeat Button, GetLast Button,
            // StartNew Button, UseThis Button & continue button
            setViewsVisibility(View.GONE, stateIcon, batteryAlertContainer, progressBar, keySelectionList,
                    repeatButton, getLastButton, startNewButton, useThisButton,
                    continueButton, formFieldsContainer, formFieldsIcon, formFieldsIcon, interactionMessageLabel);

            // Now labelled Close: in this state Cancel only closes the dialog, because no flow was
            // started.
            cancelButton.setText(getResources().getString(R.string.close));
            cancelButton.setEnabled(true);

        } else {
            PosLogger.logConfigWithTag(TAG, "showTerminalNotReady() Fragment is not available.");
        }

    }

    private void handleInteraction(final PaymentTerminalInteraction interaction) {

        if (!isResumed) {
            PosLogger.logNested(Level.SEVERE, TAG, "Fragment is not available");
            return;
        }

        // A null interaction, or one with no type, is logged and dropped; the terminal then keeps
        // waiting with no way to answer it.
        if (interaction == null || interaction.getInteractionType() == null){
            PosLogger.logNested(Level.SEVERE, TAG, "Interaction is null");
            return;
        }

        switch (interaction.getInteractionType()){
            case AmountConfirmation:
                showAmountConfirmation(viewModel, interaction);
                break;
            case AidSelection:
                showAidSelection(viewModel, interaction);
                break;
            case FormFields:
                showFormFields(interaction);
                break;
            default:
                PosLogger.logNested(Level.WARNING, TAG, "Interaction type not supported: " + interaction.getInteractionType());
                break;
        }
    }

    /**
     * Only GetBatteryLevel has handling here; other device actions pass through without effect.
     */
    private void handleDeviceResponse(PaymentTerminalResponse response){

        if (!isResumed) {
            PosLogger.logNested(Level.SEVERE, TAG, "Fragment is not available");
            return;
        }

        PosLogger.log(Level.FINE, TAG, "Handling response with action: " + response.getAction());

        if (PaymentTerminalAction.GetBatteryLevel == response.getAction()) {
            // Read the reported battery level
            Long batteryLevel = response.getBatteryPercentage();

            // Reported battery level is null
            if (batteryLevel == null) {
                PosLogger.log(Level.SEVERE, TAG, "Battery percent is null");
                sendRequest3();
            }
            // Show warning if battery is critical or low for the first time in the session
            else {
                // Set battery status
                viewModel.setBatteryLevelKnown(true);

                // Show battery icon
                viewModel.setBatteryLevel(batteryLevel.longValue());
                batteryLevelLabel.setText(getString(R.string.payment_method_terminal_flow_battery_level_format, batteryLevel));
                batteryLevelIcon.setImageResource(BatteryLevelUtils.getBatteryIcon(batteryLevel));
                batteryLevelIcon.setColorFilter(android.support.v4.content.ContextCompat.getColor(app, BatteryLevelUtils.getBatteryColor(batteryLevel)));

                // If battery Level is below warning/critical for the first time in the current session, show alert dialog
                if (shouldShowBatteryWarning(batteryLevel)) {

                    // Alert: Battery Level is below warning for the first time in the session
                    setViewsVisibility(View.GONE, progressBar, primaryContentContainer, repeatButton, getLastButton,
                            startNewButton, useThisButton, cancelButton, continueButton, formFieldsContainer,
                            formFieldsIcon, interactionMessageLabel);
                    titleLabel.setText(R.string.payment_method_terminal_flow_battery_recharge_now_header);
                    batteryAlertContainer.setVisibility(View.VISIBLE);
                    // Low gets the orange warning; otherwise the level is critical and gets the
                    // red one.
                    if (BatteryLevelUtils.isLow(batteryLevel)) {
                        batteryAlertIcon.setImageResource(R.drawable.ic_terminal_flow_battery_orange);
                        batteryAlertMessage.setText(R.string.payment_method_terminal_flow_battery_low_message);
                    } else {
                        batteryAlertIcon.setImageResource(R.drawable.ic_terminal_flow_battery_red);
                        batteryAlertMessage.setText(R.string.payment_method_terminal_flow_battery_critical_low_message);
                    }

                }
                // Terminal battery levels are good. Proceed will actual action
                else {
                    PosLogger.logNested(Level.FINE, TAG, "Initiating primary terminal action!");
                    // Do not check future battery levels if battery level is low or critical
                    setBatteryWarningApplicable(!BatteryLevelUtils.isLow(batteryLevel) && !BatteryLevelUtils.isCritical(batteryLevel));

                    batteryAlertContainer.setVisibility(View.GONE);
                    primaryContentContainer.setVisibility(View.VISIBLE);
                    batteryLevelContainer.setVisibility(View.VISIBLE);
                    sendRequest3();
                }
            }
        }
    }

    private void handleResponse(final PaymentTerminalResponse response) {

        if (!isResumed) {
            PosLogger.logNested(Level.SEVERE, TAG, "Fragment is not available");
            return;
        }

        // Ignoring all events once a decline has been received
        if (viewModel.isDeclineReceived()) {
            PosLogger.logNested(Level.WARNING, TAG, "Already received Decline! Ignoring subsequent messages...");
            return;
        }

        // Show "Cancel Not Supported" message
        if (PaymentTerminalAction.RejectCancelRequest == response.getAction()) {
            // Only the title changes; the flow goes on and the user may try again later.
            statusTitleLabel.setText(getString(R.string.payment_method_terminal_flow_cancel_not_supported));
        }
        // Show received terminal event
        else {
            boolean hasEvent = response.getEvent() != null;

            if (hasEvent) {
                showEvent(response.getEvent());
            } else {
                PosLogger.logNested(Level.WARNING, TAG, "Terminal Event is null");
            }
        }
    }

    /**
     * Every path ends in a status update: null gives the card prompt, busy events of prompt
     * actions give the action message, and a gateway response gives the terminal's own text.
     */
    private void showEvent(PaymentTerminalEvent event) {

        if (!isResumed) {
            PosLogger.logNested(Level.SEVERE, TAG, "Fragment is not available");
            return;
        }

        // A null event shows the card prompt
        if (event == null) {
            showCardPrompt();
            return;
        }

        PaymentTerminalEvent.Type eventType = event.getType();

        // Busy events of a prompt action show a custom processing message
        if (TerminalDisplay.isBusyEvent(eventType) && TerminalDisplay.isPromptAction(currentAction())) {
            showProcessingMessage(event);
            return;
        }

        if (PaymentTerminalEvent.Type.GATEWAY_RESPONSE == eventType) {
            showTerminalMessage(event);
        } else {
            TerminalDisplay display = TerminalDisplay.displayForEvent(eventType);
            showStatus(display.iconRes, display.colorRes, display.titleRes, display.messageRes);
        }
    }

    private void showCardPrompt(){
        // Manual tender shows the keyed-card icon; other tenders ask the customer to present a
        // card.
        int promptIcon = TenderMethod.Manual == request.getTenderMethod()
                ? R.drawable.ic_terminal_flow_credit_card
                : R.drawable.ic_terminal_flow_present_card;

        showStatus(promptIcon, R.color.color_light_blue,
                TerminalDisplay.getManualEntryTitle(request.getTenderMethod()),
                0);
    }

    private void showTerminalMessage(PaymentTerminalEvent event){

        // Starts from the card prompt and replaces its text only when the gateway sent a non-empty
        // message.
        showCardPrompt();

        if (!TextUtils.isEmpty(event.getMessage())) {
            statusTitleLabel.setText(getString(R.string.payment_method_dialog_terminal_terminal_message));
            statusMessageLabel.setVisibility(View.VISIBLE);
            statusMessageLabel.setText(event.getMessage());
        }
    }

    /**
     * A value of 0 means "leave as is" for the icon and title, and "hide" for the message. When an
     * icon is given, colorRes 0 clears any tint from an earlier status.
     */
    private void showStatus(int iconRes, int colorRes, int titleRes, int messageRes) {

        // Update status row
        batteryAlertContainer.setVisibility(View.GONE);
        primaryContentContainer.setVisibility(View.VISIBLE);

        // Show Event Status (Big steady state icon)
        boolean hasState = iconRes != 0;
        if (hasState) {
            stateIcon.setImageResource(iconRes);
            if (colorRes != 0) {
                stateIcon.setColorFilter(android.support.v4.content.ContextCompat.getColor(app, colorRes));
            } else {
                stateIcon.setColorFilter(Color.TRANSPARENT);
            }
        }

        // Show Event Description Title/Message
        statusTitleLabel.setVisibility(View.VISIBLE);
        if (titleRes != 0) {
            statusTitleLabel.setTextColor(app.getResources().getColor(R.color.primary_dark));
            statusTitleLabel.setText(app.getString(titleRes));
        }
        if (messageRes != 0) {
            statusMessageLabel.setVisibility(View.VISIBLE);
            statusMessageLabel.setTextColor(app.getResources().getColor(R.color.primary_dark));
            statusMessageLabel.setText(app.getString(messageRes));
        } else {
            statusMessageLabel.setVisibility(View.GONE);
        }

        // Show the steady state icon instead of the alert icon
        alertIcon.setVisibility(View.GONE);
        stateIcon.setVisibility(View.VISIBLE);
    }

    private void showBusy() {

        PosLogger.logInvoked(Level.FINE, TAG);

        if (!isResumed) {
            return;
        }

        // Reset the status to the card prompt
        showEvent(null);

        progressBar.setVisibility(View.VISIBLE);

        // Hide necessary views
        setViewsVisibility(View.GONE, alertIcon, batteryAlertContainer, keySelectionList,
                repeatButton, getLastButton, startNewButton, useThisButton, continueButton,
                formFieldsContainer, formFieldsIcon, interactionMessageLabel);

        // Configure Cancel button
        boolean supportsCancel = PaymentTerminalHelper.isCancelSupported();
        // The Cancel button is hidden where the terminal cannot cancel, so the user must wait for
        // the result.
        if (!supportsCancel) {
            cancelButton.setVisibility(View.GONE);
        } else {
            cancelButton.setText(getResources().getString(R.string.cancel));
            cancelButton.setEnabled(true);
            cancelButton.setVisibility(View.VISIBLE);
        }

    }

    private void showDeclined2(PaymentTerminalResponse response) {
        PosLogger.logConfigWithTag(TAG, "showDeclined() Invoked with response: " + response);
        if (!isResumed) return;
        // Set before anything else, so handleResponse() ignores every later event.
        viewModel.setDeclineReceived(true);

        // Show List: Alert Icon, Primary Content, Message Title & Message
        setViewsVisibility(View.VISIBLE, alertIcon, primaryContentContainer,
                statusTitleLabel, statusMessageLabel, cancelButton);
        statusTitleLabel.setText(getString(R.string.payment_method_terminal_flow_payment_declined));

        // Show decline reason, if available
        String reason = "Gateway Error";
        PaymentTerminalEvent event = response.getEvent();
        if (event != null && !TextUtils.isEmpty(event.getMessage())) {
            reason = event.getMessage();
        } else if (!TextUtils.isEmpty(response.getGatewayAuthResponse())) {
            reason = response.getGatewayAuthResponse();
        }
        statusMessageLabel.setText(reason);

        // Hide List: Battery Warning, Steady State Icon, Progress Bar, ListView, Repeat Button, GetLast Button,
        // StartNew Button, UseThis Button & continue button
        setViewsVisibility(View.GONE, stateIcon, batteryAlertContainer, progressBar, keySelectionList,
                repeatButton, getLastButton, startNewButton, useThisButton,
                continueButton, formFieldsContainer, formFieldsIcon, interactionMessageLabel);

        // Show Cancel Button
        cancelButton.setText(getResources().getString(R.string.ok));
        cancelButton.setEnabled(true);

        // Send response back to the Activity
        if (viewModel.getCallbacks() != null) {
            // The decline is reported at once, but the dialog stays open until the user taps OK.
            // That tap then runs finishWithResult() and reports a cancellation as well.
            viewModel.getCallbacks().onResponse(response);
        } else {
            PosLogger.logConfigWithTag(TAG, "showDeclined() Callbacks are NULL for Action: " +
                    viewModel.getRequest().getAction());
        }
    }

    private void showRetry2(PaymentTerminalError error) {
        String errorMessage = error.getFriendlyMessage();
        PosLogger.logConfigWithTag(TAG, "showRetry() Invoked with message: " + errorMessage);
        if (!isResumed) return;
        setViewsVisibility(View.VISIBLE, alertIcon, primaryContentContainer,
                statusTitleLabel, statusMessageLabel, cancelButton);

        // Update the alert icon/message
        statusTitleLabel.setText(getString(TerminalDisplay.getErrorTitle(error)));
        if (TextUtils.isEmpty(errorMessage)) {
            errorMessage = "Error Processing Request";
        }
        statusMessageLabel.setText(errorMessage);

        // Hide List: Steady State Icon, Progress Bar, ListView,
        // UseThis Button & continue button
        setViewsVisibility(View.GONE, stateIcon, batteryAlertContainer, progressBar, keySelectionList,
                useThisButton, continueButton, formFieldsContainer, formFieldsIcon, interactionMessageLabel);

        cancelButton.setEnabled(true);


        // Update button visibility
        PaymentTerminalEvent.Type errorType = error.getEvent().getType();
        // Communication errors give only an OK button, because repeating or querying a device that
        // cannot be reached is pointless.
        if (PaymentTerminalEvent.Type.COMMUNICATION_ERROR
            == errorType){
            // Hide: Repeat, GetLast & StartNew
            setViewsVisibility(View.GONE, startNewButton, repeatButton, getLastButton);

            // Update cancel button
            cancelButton.setText(getResources().getString(R.string.ok));
            cancelButton.setBackground(android.support.v4.content.ContextCompat.getDrawable(app, R.drawable.button_bg_mint_selector));
            cancelButton.setTextColor(ButtonSelectors.textInverseColors(app));
        } else {
            // Show: GetLast (and Start New) for payments when supported, otherwise Repeat
            if (viewModel.isPaymentAction() && PaymentTerminalHelper.isLastTransactionSupported()) {
                if (viewModel.isLastResultRequested())
                    startNewButton.setVisibility(View.VISIBLE);
                else
                    startNewButton.setVisibility(View.GONE);
                repeatButton.setVisibility(View.GONE);
                getLastButton.setVisibility(View.VISIBLE);
            } else {
                repeatButton.setText(getString(R.string.payment_method_dialog_terminal_repeat));
                repeatButton.setVisibility(View.VISIBLE);
                startNewButton.setVisibility(View.GONE);
            }

            // Update cancel button
            cancelButton.setText(getResources().getString(R.string.cancel));
        }

    }

    private void showIdle2() {
        PosLogger.logConfigWithTag(TAG, "showIdle() Invoked");
        if (!isResumed) return;

        // Show List: Progress Bar, Primary Content, Message Title & Message
        setViewsVisibility(View.VISIBLE, progressBar, primaryContentContainer,
                statusTitleLabel, statusMessageLabel, cancelButton);
        statusTitleLabel.setTextColor(getResources().getColor(R.color.primary_dark));

        statusTitleLabel.setText(getString(R.string.payment_method_dialog_terminal_idle));
        statusMessageLabel.setText(getString(R.string.payment_method_dialog_terminal_idle_message));

        // Hide List: Alert Icon, Steady State Icon, ListView, Repeat Button, GetLast Button,
        // StartNew Button, UseThis Button & continue button
        setViewsVisibility(View.GONE, alertIcon, stateIcon, batteryAlertContainer, keySelectionList,
                repeatButton, getLastButton, startNewButton, useThisButton, continueButton,
                formFieldsContainer, formFieldsIcon, interactionMessageLabel);

        // Change the button text to: Disconnect & onClick to: shutdown with cancel
        cancelButton.setText(getResources().getString(R.string.payment_method_dialog_terminal_disconnect));
        // Replaces this fragment as the Cancel click listener for the rest of the dialog's life,
        // so later Cancel taps skip the in-progress and debounce checks.
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shutdown2(true);
            }
        });
        cancelButton.setEnabled(true);

    }

    private void setViewsVisibility(int visibility, View... views) {
        for (View view : views)
            view.setVisibility(visibility);
    }

    /**
     * Invoke (Activity/Fragment) Callback to notify flow completion
     */
    private void finishWithResult() {
        // Shutdown the Transaction Session
        shutdown2(false);

        // Notify the activity of the result (if needed)
        if (viewModel.getCallbacks() != null) {
            // The redirect message is the detailed error message when present, otherwise the
            // friendly one, otherwise null.
            String redirectMessage = null;
            PaymentTerminalError error = viewModel.getLastError();
            if (error != null) {
                if (!TextUtils.isEmpty(error.getDetailedMessage()))
                    redirectMessage = error.getDetailedMessage();
                else if (!TextUtils.isEmpty(error.getFriendlyMessage()))
                    redirectMessage = error.getFriendlyMessage();
            }
            // Every exit through this method is reported as a cancellation, including the OK after
            // a decline or a critical-battery abort.
            viewModel.getCallbacks().onTerminalCancelled(viewModel.getRequest().getAction(), redirectMessage);
        }
    }


    /**
     * Dismiss this fragment, cancelling the terminal transaction first if requested
     * @param shouldInvokeOnCancel - whether to cancel the terminal transaction
     */
    public void shutdown2(boolean shouldInvokeOnCancel) {
        // Invoke on Cancel
        if (shouldInvokeOnCancel)
            viewModel.cancelTransaction();

        // dismiss() is called only while resumed; otherwise the dialog is left open and only a
        // warning is logged.
        if (isResumed) {
            PosLogger.logConfigWithTag(TAG, "shutdown() Fragment is available. Invoking method: dismiss()");
            // Dismiss this dialog
            dismiss();

        } else {
            PosLogger.log(Level.WARNING, TAG, "shutdown() Fragment is not available. Current Fragment: " + this);
        }
    }

    /**
     * The dialog is dismissed before the result is reported, so the callback runs with this dialog
     * already going away. Unlike the other paths, callbacks are not null-checked here.
     */
    private void notifyResponse(PaymentTerminalResponse response) {
        PosLogger.logNested(Level.FINE, TAG, "Current Thread Info: " + ThreadUtils.getCurrentThreadInfo());

        shutdown2(false);

        // Report response to the activity
        viewModel.getCallbacks().onResponse(response);
    }

    /**
     * Observer for terminal events emitted by the view model
     */
    private android.arch.lifecycle.Observer<TerminalResponseHolder> createObserver() {

        return new android.arch.lifecycle.Observer<TerminalResponseHolder>() {
            @Override
            public void onChanged(TerminalResponseHolder responseHolder) {

                // Null emissions are logged as a throwable and skipped.
                if (responseHolder == null) {
                    PosLogger.logThrowableWithTag(TAG, new RuntimeException("Observed a null event emitted from lifecycle framework"));
                    return;
                }

                String eventType = responseHolder.getEventName();
                PaymentTerminalResponse response = responseHolder.getResponse();
                // Filled only for OnCancel events; the other event types leave it unused.
                PaymentTerminalAction cancelAction = responseHolder.getAction();

                if ("OnResponse".equals(eventType)) {
                    PosLogger.logObject(TAG, "iM3TerminalOnResponse", response, true);
                    if (PaymentTerminalAction.isTenderAction(response.getAction())) {
                        // GetLastResult stops the flow and shows the stored result for the user to
                        // accept or reject; it is not treated as a payment result.
                        if (response.getAction() == PaymentTerminalAction.GetLastResult) {
                            viewModel.setFlowInProgress(false);         // Flow stopped
                            // Set up UI to show list of found keys/values from last transaction (or none found)
                            showLastResultList(response.getApprovedAmount(), response.getLastResultMap());
                        } else {
                            // Any other tender result ends the session, so the next dispatch gets
                            // a new process id.
                            SessionIdHolder.resetSessionId();
                            // Process as Decline
                            if (response.isTenderDeclined()) {
                                viewModel.setFlowInProgress(false);
                                showDeclined2(response);
                            }
                            // Display Remove Card event with Continue button
                            else if (response.getEvent() != null && response.getEvent().getType() == PaymentTerminalEvent.Type.REMOVE_CARD) {
                                viewModel.setFlowInProgress(false);

                                // Send event to UI event handler
                                handleResponse(response);

                                // Show Continue button with progress bar hidden
                                progressBar.setVisibility(View.GONE);
                                // The Repeat button is reused as Continue. A tap on it still goes
                                // through the repeat branch of onClick().
                                repeatButton.setText(getString(R.string.label_continue));
                                repeatButton.setVisibility(View.VISIBLE);
                                cancelButton.setVisibility(View.GONE);
                            }
                            // Process as payment result
                            else {
                                notifyResponse(response);
                            }
                        }
                    } else if (PaymentTerminalAction.isDeviceAction(response.getAction())) {
                        handleDeviceResponse(response);
                    } else if (PaymentTerminalAction.isGiftAction(response.getAction())) {
                        // Process as Gift result
                        SessionIdHolder.resetSessionId();
                        notifyResponse(response);
                    } else if (PaymentTerminalAction.isDisplayAction(response.getAction())) {
                        // Process as Display result
                        notifyResponse(response);
                    } else if (response.getAction() == PaymentTerminalAction.SendMessage
                            || response.getAction() == PaymentTerminalAction.RejectCancelRequest) {
                        handleResponse(response);
                    } else {
                        PosLogger.logConfigWithTag(TAG, "Unhandled action: " + response.getAction());
                    }
                }
                else if ("OnCancel".equals(eventType)) {
                    PosLogger.logConfigWithTag(TAG, "iM3TerminalOnCancel: " + cancelAction);

                    // Shutdown flow
                    SessionIdHolder.resetSessionId();
                    shutdown2(false);

                    // Notify activity
                    if (viewModel.getCallbacks() != null)
                        viewModel.getCallbacks().onTerminalCancelled(cancelAction, null);
                }
                else if("OnInteractionRequired".equals(eventType)) {
                    handleInteraction(responseHolder.getInteraction());
                }
                else if ("OnConnectionIdle".equals(eventType)) {
                    PosLogger.logConfigWithTag(TAG, "iM3TerminalOnConnectionIdle");
                    showIdle2();
                }
                else if ("OnTimeout".equals(eventType)) {
                    PosLogger.logConfigWithTag(TAG, "iM3TerminalOnTimeout");
                    // Timeouts stop the flow, so Cancel then closes the dialog instead of sending
                    // a CancelRequest.
                    viewModel.setFlowInProgress(false);        // Stopped progressbar

                    // Show retry state
                    PaymentTerminalError timeoutError = new PaymentTerminalError(getResources().getString(R.string.payment_method_dialog_terminal_timeout), null);
                    showRetry2(timeoutError);
                }
                else if ("OnError".equals(eventType)) {
                    PosLogger.logConfigWithTag(TAG, "iM3TerminalOnError");

                    // Show error and retry button
                    viewModel.setFlowInProgress(false);        // Stopped progressbar
                    PaymentTerminalError error = responseHolder.getError();
                    // Kept so finishWithResult() can pass its message on if the user then cancels.
                    viewModel.setLastError(error);

                    // Show the issue
                    showRetry2(error);

                    // Report the exception
                    if (!TextUtils.isEmpty(error.getDetailedMessage())) {
                        AuditLogger.logDebug(TAG, AuditEvent.Generic, "iM3TerminalOnError:" + error.getDetailedMessage());
                    }
                }
            }
        };
    }





    /**
     * Some helpers for dealing with battery level
     */
    private void setBatteryWarningApplicable(boolean doCheck) {
        // The key lives in shared preferences, so the setting outlasts this dialog.
        PrefHelper.setBoolean("is_battery_level_warning_applicable", doCheck);
    }

    /**
     * Critical always warns. Low warns only while the stored flag is true, and the flag defaults
     * to true when it has never been set.
     */
    private boolean shouldShowBatteryWarning(Long batteryLevelInPercent) {
        // Battery level is critical
        if (BatteryLevelUtils.isCritical(batteryLevelInPercent))
            return true;
        // Battery level is does not need to be checked (is already checked and is good)
        else if (!PrefHelper.getBoolean2("is_battery_level_warning_applicable",true))
            return false;
        // Return the battery level result
        else
            return BatteryLevelUtils.isLow(batteryLevelInPercent);
    }

    /**
     * Create all content and buttons required to perform the: GetLast operation
     */
    private void requestLastResult() {
        viewModel.setFlowInProgress(true);
        // Recorded so a later retry screen also offers Start New.
        viewModel.setLastResultRequested(true);

        // Show List: Primary Content, Message Title, Progress Bar
        setViewsVisibility(View.VISIBLE, primaryContentContainer,
                statusTitleLabel, progressBar);
        statusTitleLabel.setTextColor(getResources().getColor(R.color.primary_dark));

        statusTitleLabel.setText(getString(R.string.payment_method_dialog_terminal_gettinglast));

        // Hide List: Message, Battery Warning, Repeat Button, GetLast Button,
        // StartNew Button, UseThis Button, Cancel Button & continue button
        setViewsVisibility(View.GONE, statusMessageLabel, batteryAlertContainer, repeatButton, getLastButton,
                startNewButton, useThisButton, cancelButton, continueButton,
                formFieldsContainer, formFieldsIcon, interactionMessageLabel);

        // Send a request with the action: GetLastResult
        viewModel.getTerminal().sendRequest(new PaymentTerminalRequest(PaymentTerminalAction.GetLastResult));
    }

    private void showLastResultList(String amount, Map<String,String> resultMap) {

        if (!isResumed) {
            PosLogger.logConfigWithTag(TAG, "updateGetLastList() Fragment is not available.");
            return;
        }
        PosLogger.logConfigWithTag(TAG, "updateGetLastList() Fragment is available. Configuring list.");
        // Show List: Primary Content, Message Title, Start New Button, and Cancel button
        setViewsVisibility(View.VISIBLE, primaryContentContainer, statusTitleLabel, startNewButton, cancelButton);

        // Hide List: Alert Icon, Steady State Icon, Message, Progress Bar,
        // Repeat Button, GetLast Button & continue button
        setViewsVisibility(View.GONE, alertIcon, stateIcon, batteryAlertContainer, statusMessageLabel, progressBar,
                repeatButton, getLastButton, continueButton, formFieldsContainer, formFieldsIcon, interactionMessageLabel);

        cancelButton.setEnabled(true);

        boolean emptyLastResult = true;
        // A null map is treated the same as an empty one.
        if (resultMap != null && resultMap.size() > 0) {
            emptyLastResult = false;
        }

        // Response map is not null. Display the response in a ListView
        if (!emptyLastResult) {

            // Transform response key/value map to list entries
            List<GetLastEntry> entries = new ArrayList<>();
            for (String key : resultMap.keySet()) {
                entries.add(new GetLastEntry(key, resultMap.get(key)));
            }

            // Set up list view
            keySelectionList.setAdapter(new GetLastAdapter(getActivity(), entries));
            keySelectionList.setVisibility(View.VISIBLE);
            keySelectionList.setDividerHeight(1);

            // Update the message status
            boolean sameAmount;
            if (TextUtils.isEmpty(amount)) sameAmount = false;
            else {
                // Amounts are compared as parsed values, not as strings, so formatting differences
                // do not matter. An empty returned amount always counts as a mismatch.
                sameAmount = CurrencyFormatter.parse(amount)
                        .compareTo(CurrencyFormatter.parse(viewModel.getRequest().getAmount())) == 0;
            }

            if (sameAmount) {
                statusTitleLabel.setTextColor(getResources().getColor(R.color.primary_dark));
                statusTitleLabel.setText(getResources().getString(R.string.payment_method_dialog_terminal_getlast_found));
                useThisButton.setEnabled(true);
            }
            else {
                statusTitleLabel.setTextColor(getResources().getColor(R.color.color_firebrick));
                statusTitleLabel.setText(getResources().getString(R.string.payment_method_dialog_terminal_getlast_found_wrongamount));
                // A mismatched amount still shows the button but disables it, so a result for a
                // different amount cannot be accepted.
                useThisButton.setEnabled(false);
            }
            useThisButton.setVisibility(View.VISIBLE);
        }
        // An empty result set was returned
        else {
            keySelectionList.setVisibility(View.GONE);
            statusTitleLabel.setTextColor(getResources().getColor(R.color.primary_dark));
            statusTitleLabel.setText(getResources().getString(R.string.payment_method_dialog_terminal_getlast_none));
            useThisButton.setVisibility(View.GONE);
        }
    }

    private void showAidSelection(final TerminalViewModel viewModel, final PaymentTerminalInteraction interaction){

        if (!isResumed) {
            PosLogger.logNested(Level.SEVERE, TAG, "Fragment is not available");
            return;
        }

        // Grab a copy of the Aids
        final List<String> AIDs = interaction.getAids();
        PosLogger.logInvokedWith(Level.INFO, TAG, AIDs);

        // Show AID select list
        setViewsVisibility(View.VISIBLE, primaryContentContainer,
                formFieldsIcon, topMessageLabel, keySelectionList, startNewButton, cancelButton);

        // Hide other views
        setViewsVisibility(View.GONE, alertIcon, stateIcon, batteryAlertContainer, batteryLevelContainer,
                statusTitleLabel, statusMessageLabel, progressBar, startNewButton,
                useThisButton, repeatButton, getLastButton,
                continueButton, formFieldsContainer, interactionMessageLabel);

        cancelButton.setEnabled(true);

        // Setup Adapter
        keySelectionList.setAdapter(new AidSelectAdapter(getActivity(), AIDs));
        // Negative divider height is kept as is; the list items supply their own spacing.
        keySelectionList.setDividerHeight(-1);

        keySelectionList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Send response (Launches response listener: onResponse)
                TerminalDialogFragment.this.viewModel.getTerminal().sendInteractionResult(interaction.setAidSelectionResult(position));

                // Hide: Select App Icon, Select Text & List
                // Show: Throbber & Terminal Processing Message
                titleLabel.setText(R.string.payment_method_terminal_dialog_title);
                progressBar.setVisibility(View.VISIBLE);
                setViewsVisibility(View.GONE, formFieldsIcon, topMessageLabel, keySelectionList);
                if (viewModel.isBatteryLevelKnown())
                    batteryLevelContainer.setVisibility(View.VISIBLE);
                showEvent(new PaymentTerminalEvent(
                        PaymentTerminalEvent.Type.PROCESSING,
                        "Processing AID Selection..."));

            }
        });

        // Set up messages
        titleLabel.setText(getString(R.string.payment_method_dialog_terminal_select_application));
        topMessageLabel.setTextColor(getResources().getColor(R.color.primary_dark));
        topMessageLabel.setText(getString(R.string.payment_method_dialog_terminal_select_an_application_from_below));

        // Set up icon
        formFieldsIcon.setImageResource(R.drawable.ic_terminal_flow_additional_info);
        formFieldsIcon.setColorFilter(android.support.v4.content.ContextCompat.getColor(app, R.color.color_light_blue));
    }

    private void showFormFields(final PaymentTerminalInteraction interaction) {

        if (!isResumed) {
            PosLogger.logNested(Level.SEVERE, TAG, "Fragment is not available");
            return;
        }

        // Show the form fields and hide the other views
        setViewsVisibility(View.VISIBLE, primaryContentContainer, continueButton, formFieldsContainer, formFieldsIcon);
        setViewsVisibility(View.GONE, alertIcon, batteryAlertContainer, batteryLevelContainer,
                statusTitleLabel, statusMessageLabel, progressBar, startNewButton, useThisButton,
                repeatButton, getLastButton, keySelectionList, cancelButton, topMessageLabel,
                stateIcon, interactionMessageLabel);

        // Set up icon
        formFieldsIcon.setImageResource(R.drawable.ic_terminal_flow_additional_info);
        formFieldsIcon.setColorFilter(android.support.v4.content.ContextCompat.getColor(app, R.color.color_light_blue));

        // Set up messages
        titleLabel.setText(R.string.payment_method_dialog_terminal_addition_information);
        // With no form keys the container keeps whatever was there before. formValidator may also
        // remain null, in which case submitFormFields() skips validation.
        if (interaction.getFormKeys() != null) {
            buildFormFields(interaction.getFormKeys());
        }

        continueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitFormFields(interaction);
            }
        });
    }

    /**
     * Create form fields and add length rules to text validators.
     */
    private void buildFormFields(FormField[] formFields) {

        if (getActivity() == null) {
            PosLogger.logNested(Level.SEVERE, TAG, "Fragment is not attached to an activity");
            return;
        }

        final LayoutInflater inflater = (LayoutInflater) getActivity()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (inflater == null) {
            PosLogger.logNested(Level.SEVERE, TAG, "Inflater service is null");
            return;
        }

        // Remove possible existing fields
        formFieldsContainer.removeAllViews();

        formValidator = new FormValidator();
        for (FormField field : formFields) {
            final View item = inflater.inflate(
                    R.layout.terminal_interaction_form_field_item, formFieldsContainer, false);

            // Set up UI (label and editText)
            ((TextView) item.findViewById(R.id.field_label)).setText(getString(R.string.payment_method_dialog_terminal_field_label_enter_format, field.getDescription()));
            final iM3FormEditText valueField = (iM3FormEditText) item.findViewById(R.id.field_value);
            valueField.setHint(field.getHint());
            valueField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);

            // Set up length validator (optional min/max)
            int minLength = field.getMinLength();
            int maxLength = field.getMaxLength();
            // A rule is added if either bound is positive; the other bound stays 0 when it was not
            // given.
            if (minLength > 0 || maxLength > 0) {
                FormRule lengthValidator = new FormLengthValidator(minLength, maxLength, false);
                formValidator.addRules(valueField, new FormRule[]{lengthValidator});
            } else {
                PosLogger.logConfigWithTag(TAG, "setupFormFields: getMin/MaxLengths for Field is Unknown - No Length Validator Added");
            }

            // Hang on to field with this view, for submission
            item.setTag(field);

            formFieldsContainer.addView(item);
        }
    }

    private void submitFormFields(PaymentTerminalInteraction interaction) {
        if (formValidator == null || formValidator.validate()) {

            // Validation succeeded. Submit data back onResponse listener (Result)

            // Construct the prompt/value map
            Map<FormField, String> formValues = new HashMap<>();
            for (int index = 0; index < formFieldsContainer.getChildCount(); ++index) {
                ViewGroup item = (ViewGroup) formFieldsContainer.getChildAt(index);
                // Relies on the item layout holding the value field as its second child.
                EditText valueField = (EditText) item.getChildAt(1);
                // Values are trimmed before they are sent.
                formValues.put((FormField) item.getTag(), valueField.getText().toString().trim());
            }
            // Set result
            interaction.setFormResult(formValues);

            // Send response (Launches response listener: onResponse)
            viewModel.getTerminal().sendInteractionResult(interaction);

            // Hide: Form Fields, Continue Button & Icon
            // Show: Throbber & Terminal Processing Message
            titleLabel.setText(R.string.payment_method_terminal_dialog_title);
            progressBar.setVisibility(View.VISIBLE);
            setViewsVisibility(View.GONE, formFieldsContainer, continueButton, formFieldsIcon);
            if (viewModel.isBatteryLevelKnown())
                batteryLevelContainer.setVisibility(View.VISIBLE);
            showEvent(new PaymentTerminalEvent(
                    PaymentTerminalEvent.Type.PROCESSING,
                    "Processing Level 2 Data..."));


        } else {
            PosLogger.logConfigWithTag(TAG, "handleFormFieldsContinueClicked() validation failed");
        }
    }

    private void showAmountConfirmation(final TerminalViewModel viewModel, final PaymentTerminalInteraction interaction){

        if(!isResumed) {
            PosLogger.logNested(Level.SEVERE, TAG, "Fragment is not available");
            return;
        }

        // Cleared while the customer confirms, so Cancel closes the dialog instead of sending a
        // CancelRequest.
        viewModel.setFlowInProgress(false);

        setViewsVisibility(View.VISIBLE, primaryContentContainer, continueButton, cancelButton, interactionMessageLabel);
        setViewsVisibility(View.GONE, alertIcon, batteryAlertContainer, batteryLevelContainer,
                statusTitleLabel, statusMessageLabel, progressBar, startNewButton, useThisButton,
                repeatButton, getLastButton, keySelectionList, topMessageLabel, stateIcon, formFieldsContainer, formFieldsIcon);

        // Set up messages
        titleLabel.setText(R.string.payment_method_dialog_amount_confirmation_title);
        interactionMessageLabel.setText(CurrencyFormatter.format(true, interaction.getTransactionAmount()));
        continueButton.setText(getString(R.string.confirm));

        continueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitAmountConfirmation(viewModel, interaction);
            }
        });
    }

    private void submitAmountConfirmation(TerminalViewModel viewModel, PaymentTerminalInteraction interaction){
        viewModel.setFlowInProgress(true);
        // Only a positive confirmation is ever sent; to decline, the user uses Cancel.
        interaction.setAmountConfirmationResult(true);
        viewModel.getTerminal().sendInteractionResult(interaction);
        titleLabel.setText(R.string.payment_method_terminal_dialog_title);
        progressBar.setVisibility(View.VISIBLE);
        setViewsVisibility(View.GONE, continueButton, interactionMessageLabel);
        // Restores the label so the shared Continue button is correct for a later form prompt.
        continueButton.setText(getString(R.string.label_continue));

        if (viewModel.isBatteryLevelKnown())
            batteryLevelContainer.setVisibility(View.VISIBLE);
        showEvent(new PaymentTerminalEvent(
                PaymentTerminalEvent.Type.PROCESSING,
                "Processing Amount Confirmation..."));
    }


    /* X X X X X X X X X X X X X X X X X X X X X X X X X X X X X X
    Declared Inner class - Data Adapters
    X X X X X X X X X X X X X X X X X X X X X X X X X X X X X X */


    private class GetLastEntry {

        private String key;
        private String value;

        public GetLastEntry(String key, String value) {
            this.key = key;
            this.value = value;
        }

        public String getKey() {
            return key;
        }

        public String getValue() {
            return value;
        }
    }

    /**
     * List adapter for last-result key/value rows; rows are recycled through a view holder stored
     * in each row's tag.
     */
    private class GetLastAdapter extends ArrayAdapter<GetLastEntry> {
        private final LayoutInflater inflater;
        private final List<GetLastEntry> entries;

        public GetLastAdapter(Context context, List<GetLastEntry> entries) {
            super(context, R.layout.checkout_terminal_dialog_fragment_list_item, entries);
            this.entries = entries;
            this.inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public View getView(int position, View rowView, ViewGroup parent) {
            GetLastViewHolder viewHolder;

            if (rowView == null) {
                rowView = inflater
                        .inflate(
                                R.layout.checkout_terminal_dialog_fragment_list_item,
                                parent, false);
                viewHolder = new GetLastViewHolder();
                viewHolder.keyLabel = (TextView) rowView.findViewById(R.id.getlast_key);
                viewHolder.valueLabel = (TextView) rowView.findViewById(R.id.getlast_value);
                rowView.setTag(viewHolder);
            } else {
                viewHolder = (GetLastViewHolder) rowView.getTag();
            }

            GetLastEntry entry = entries.get(position);
            viewHolder.keyLabel.setText(entry.getKey());
            viewHolder.valueLabel.setText(entry.getValue());

            return rowView;
        }

        private class GetLastViewHolder {
            public TextView keyLabel;
            public TextView valueLabel;
        }

    }

    /**
     * List adapter showing one button per application id; the button label is the id string as
     * given.
     */
    private class AidSelectAdapter extends ArrayAdapter<String> {
        private final List<String> aids;
        private final LayoutInflater inflater;

        AidSelectAdapter(Context context, List<String> aids) {
            super(context, R.layout.checkout_terminal_dialog_fragment_aid_select_list_item, aids);
            this.aids = aids;
            this.inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public View getView(int position, View rowView, ViewGroup parent) {
            AidViewHolder viewHolder;
            if (rowView == null) {
                rowView = inflater.inflate(R.layout.checkout_terminal_dialog_fragment_aid_select_list_item, parent, false);
                viewHolder = new AidViewHolder();
                viewHolder.aidButton = (Button) rowView.findViewById(R.id.btn_key);
                rowView.setTag(viewHolder);
            } else {
                viewHolder = (AidViewHolder) rowView.getTag();
            }

            viewHolder.aidButton.setText(aids.get(position));
            return rowView;
        }

        private class AidViewHolder {
            Button aidButton;
        }
    }



    /* X X X X X X X X X X X X X X X X X X X X X X X X X X X X X X
        Declared Inner Callback/Listener
    X X X X X X X X X X X X X X X X X X X X X X X X X X X X X X X*/


    /**
     * Interface responsible for delegating/notifying common iM3Terminal operation/result state.
     */
    public interface TerminalDialogCallbacks {

        /**
         * Called when payment flow is completed.
         */
        void onResponse(PaymentTerminalResponse response);

        /**
         * Called when payment flow is canceled.
         */
        void onTerminalCancelled(PaymentTerminalAction cancelAction, String redirectMessage);
    }

}
