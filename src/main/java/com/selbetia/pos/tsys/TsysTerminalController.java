/*
 * Connects the app's generic payment terminal interface to the SDK's TransactionManager singleton.
 * sendRequest stores each incoming request, makes sure the manager is initialized and the card
 * reader connected when the action needs it, and then dispatches it as a device, tender or batch
 * action. Connection, device-info and transaction results arrive later through three inner
 * callback classes. These read the stored mPaymentTerminalRequest to decide what to report, and
 * after a connect they may pass that same request back into sendRequest. Setup state is kept per
 * host in private SharedPreferences as a JSON map from host to serial number, and the latest
 * terminal info is cached in a static field shared by every instance. Results, errors, prompts and
 * cardholder interactions are reported through TerminalCallbackDispatcher.
 */
package com.selbetia.pos.tsys;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.selbetia.pos.library.services.paymentterminal.PaymentTerminalCallback;
import com.selbetia.pos.library.services.paymentterminal.PaymentTerminalListener;
import com.selbetia.pos.library.constants.enums.PaymentTerminalAction;
import com.selbetia.pos.library.constants.enums.TerminalInteractionType;
import com.selbetia.pos.library.domainobjects.FormField;
import com.selbetia.pos.library.domainobjects.PaymentTerminalEvent;
import com.selbetia.pos.library.domainobjects.PaymentTerminalInteraction;
import com.selbetia.pos.library.domainobjects.PaymentTerminalRequest;
import com.selbetia.pos.library.domainobjects.PaymentTerminalResponse;
import com.selbetia.pos.library.utils.AppState;
import com.selbetia.pos.library.utils.CurrencyFormatter;
import com.selbetia.pos.library.webservices.ApiClient;
import com.selbetia.pos.library.webservices.enums.PaymentCardType;
import com.selbetia.pos.library.webservices.enums.PaymentType;
import com.selbetia.pos.library.webservices.enums.ProviderType;
import com.selbetia.pos.library.webservices.enums.SwiperType;
import com.selbetia.pos.library.webservices.enums.TenderMethod;
import com.selbetia.pos.library.webservices.transferobjects.ProviderConfigDto;
import com.selbetia.pos.library.webservices.transferobjects.ReceiptMetaDataDto;
import com.selbetia.pos.terminal.mapping.TerminalMappers;
import com.norvivan.payments.host.propay.ProPayDatabaseManager;
import com.norvivan.payments.library.callback.TerminalCallback;
import com.norvivan.payments.library.enums.CardType;
import com.norvivan.payments.library.enums.CardholderVerificationCapability;
import com.norvivan.payments.library.enums.CommercialCardField;
import com.norvivan.payments.library.enums.ConnectionType2;
import com.norvivan.payments.library.enums.Country;
import com.norvivan.payments.library.enums.Currency;
import com.norvivan.payments.library.enums.EmvStep;
import com.norvivan.payments.library.enums.EntryMode;
import com.norvivan.payments.library.enums.InitStatus;
import com.norvivan.payments.library.enums.InputCapability;
import com.norvivan.payments.library.enums.ReceiptCapability;
import com.norvivan.payments.library.enums.TerminalLocation;
import com.norvivan.payments.library.enums.TransactionResult;
import com.norvivan.payments.library.enums.TransactionStatus;
import com.norvivan.payments.library.enums.TransactionType2;
import com.norvivan.payments.library.error.ErrorDetails;
import com.norvivan.payments.library.error.GatewayException;
import com.norvivan.payments.library.gateway.type.GatewayType;
import com.norvivan.payments.library.logging.PaymentsLog;
import com.norvivan.payments.library.terminal.TerminalInfoListener;
import com.norvivan.payments.library.transaction.TransactionCallback;
import com.norvivan.payments.sdk.TransactionManager;
import com.norvivan.payments.library.domain.Address;
import com.norvivan.payments.library.domain.CardData;
import com.norvivan.payments.library.domain.CardholderInteractionRequest;
import com.norvivan.payments.library.domain.CardholderInteractionResult;
import com.norvivan.payments.library.domain.CommercialCardData;
import com.norvivan.payments.library.domain.GatewayConfiguration;
import com.norvivan.payments.library.domain.Receipt;
import com.norvivan.payments.library.domain.TerminalConfiguration;
import com.norvivan.payments.library.domain.TerminalInfo;
import com.norvivan.payments.library.domain.TransactionConfiguration;
import com.norvivan.payments.library.domain.TransactionRequest;
import com.norvivan.payments.library.domain.TransactionResponse;

import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import timber.log.Timber;

/**
 * Works on one request at a time, held in mPaymentTerminalRequest. A new sendRequest replaces it
 * even while a connect or transaction for the earlier one is still pending, and the callbacks then
 * answer against the newer request.
 */
public class TsysTerminalController implements PaymentTerminalListener {

    private static final String TAG = TsysTerminalController.class.getName();

    /**
     * These three values reach the TerminalConfiguration only through applyTerminalDelays, and
     * only for the PROPAY and TRANSIT gateway types.
     */
    private static final Integer SHUTDOWN_DELAY = 0;
    private static final Integer ENERGY_SAVER_DELAY = 60;
    private static final Integer SCREEN_TURN_OFF_DELAY = 0;

    /**
     * The field is static, so info cached by one controller is seen by every other instance in the
     * process. It is set on connect and on a device-info reply, and cleared on a connection error
     * or disconnect. While it is non-null, GetSerial and GetInfo are answered without asking the
     * reader.
     */
    private static TerminalInfo sTerminalInfo;

    /**
     * Private preferences file that holds the terminal_details JSON written by saveTerminalDetails
     * and read by restoreTerminalDetails.
     */
    private SharedPreferences mPreference;

    private Context mContext;

    private TsysTerminalModel mTerminalModel;

    private TsysConnection mTsysConnection;

    /**
     * Key under which the setup serial number is stored. It is also sent as the terminal host for
     * every connection type except AUDIO_JACK.
     */
    private String mHost;

    /**
     * The constructor turns a zero or negative port into -1. Only TCP_IP connections pass the port
     * to the SDK.
     */
    private int mPort;

    /**
     * Starts as the constructor value. restoreTerminalDetails overwrites it whenever a stored
     * entry exists for mHost.
     */
    private String mSerialNumber;

    private ProviderConfigDto mProviderConfig;

    /**
     * Read from the provider config key TerminalId. TRANSIT validation requires it, and
     * getTransitGatewayConfig appends it to MerchantId to form device_id.
     */
    private String mRegisterId;

    private TerminalCallbackDispatcher mDispatchCallback;
    /**
     * Both callbacks are created lazily and set to null on disconnect or connection error. A null
     * value means the next transaction or connect builds a fresh one.
     */
    private TransactionCallbackHandler mTransactionCallback;
    private ConnectionCallback mConnectionCallback;

    /**
     * Process-wide SDK singleton, so an earlier controller may already have initialized it. It
     * stays null when the constructor finds the connection type unsupported.
     */
    private TransactionManager mTransactionManager;

    /**
     * The request currently being handled. Callbacks read it at the moment they fire to pick the
     * action they answer and whether to replay it.
     */
    private PaymentTerminalRequest mPaymentTerminalRequest;
    private GatewayType mGatewayType;

    /**
     * Copies the settings into fields. Only for connection types that TerminalMappers accepts does
     * it also set up SDK logging, take the TransactionManager singleton, create the transaction
     * handler and read the register id.
     */
    TsysTerminalController(Context appContext, TsysTerminalModel terminalModel, TsysConnection connectionType, String host, int port,
                           String serialNumber, ProviderConfigDto providerConfigDto,
                           GatewayType gatewayType, PaymentTerminalCallback callback) {
        // Keeps the application context rather than the caller's context, so the controller does
        // not hold an Activity alive.
        mContext                = appContext.getApplicationContext();
        mPreference             = appContext.getSharedPreferences("tsys_controller_prefs", Context.MODE_PRIVATE);
        mTerminalModel          = terminalModel;
        mTsysConnection         = connectionType;
        mHost                   = host;
        // Example: port 0 or -5 becomes -1, while port 8080 stays 8080.
        mPort                   = port > 0 ? port : -1;
        mSerialNumber           = serialNumber;
        mProviderConfig         = providerConfigDto;
        mDispatchCallback       = new TerminalCallbackDispatcher(mContext, callback);
        mGatewayType            = gatewayType;

        if ( TerminalMappers.isSupportedConnection(mTsysConnection) ) {
            // Debug mode follows the API server choice: every server other than Production turns
            // it on.
            PaymentsLog.setDebugMode( ApiClient.getServer() != ApiClient.Server.Production );
            PaymentsLog.setLoggingEnabled( AppState.isLoggingEnabled() );
            PaymentsLog.addLogger( TsysLevelLogger.INSTANCE );
            // The file logger is added only when the enabled flag set just above took effect. The
            // level logger is added in either case.
            if ( PaymentsLog.isLoggingEnabled() ) {
                PaymentsLog.addLogger( TsysAsyncFileLogger.INSTANCE );
            }

            Timber.d("TsysTerminalController() called with: context = [%s], supportedDevice = [%s], " +
                            "connectionType = [%s], host = [%s], port = [%d], providerConfigDto = [%s], " +
                            "gatewayType = [%s], callbacks = [%s]", appContext, terminalModel, connectionType,
                    host, port, providerConfigDto, gatewayType, callback);
            mTransactionManager = TransactionManager.getInstance();
            mTransactionCallback = new TransactionCallbackHandler();

            // Reattach the transaction callback when the manager is already initialized
            if( mTransactionManager.isInitialized() ) {
                // Attaching the handler here lets a manager initialized by an earlier controller
                // deliver its transaction events to this instance.
                mTransactionManager.setTransactionCallback(mTransactionCallback);
            }
            // A missing config, data map or TerminalId leaves mRegisterId null, which
            // isGatewayConfigValid rejects for TRANSIT.
            if (mProviderConfig != null && mProviderConfig.getData() != null) {
                mRegisterId = mProviderConfig.getData().get("TerminalId");
            }

        } else {
            // On this branch mTransactionManager and mTransactionCallback stay null.
            Timber.w("Transaction manager was not initialized since connection type is: %s", connectionType.name());
        }
    }

    /**
     * Tells whether a terminal has already been set up for the configured host.
     *
     * @return {@code true} if terminal details are stored for the host, {@code false} otherwise
     */
    @Override
    public boolean isBusy() {
        // Answers from stored setup data, not from any live transaction. As a side effect it loads
        // the stored serial for mHost into mSerialNumber.
        return restoreTerminalDetails();
    }

    /**
     * Submits the specified request.
     *
     * @param request the {@link PaymentTerminalRequest} object to submit to the terminal or to the controller
     */
    @Override
    public void sendRequest( PaymentTerminalRequest request ) {
        Timber.d("sendRequest() called with: action = [%s]", request.getAction());
        // Unsupported actions stop here. ClearBatch is the only one that still gets a synthetic
        // success response.
        if (!isSupportedAction(request)) {
            Timber.w("Requested action [%s] is not supported by [%s]", request.getAction(), TAG);
            if (isClearBatchAction(request)) {
                fireUnsupportedActionResponse(request);
            }
            return;
        }

        // Stored before branching because the connect, device-info and transaction callbacks read
        // this field later, both to decide what to answer and to replay the request.
        mPaymentTerminalRequest = request;
        if (mPaymentTerminalRequest.getAction() == PaymentTerminalAction.Setup) {
            Timber.d("Starting setup....");
            // Setup never goes through dispatchAction. setupTerminal either answers from storage
            // or starts a fresh connection.
            setupTerminal();
        } else if( mPaymentTerminalRequest.getAction() == PaymentTerminalAction.GetLogFile ) {
            // Answered locally without touching the manager or the reader, so it works even when
            // the manager was never initialized.
            mDispatchCallback.notifyResponse(new PaymentTerminalResponse(PaymentTerminalAction.GetLogFile)
                    .setLogFile(LogFile.getLogDirectory(mContext)));
        } else if ( mPaymentTerminalRequest.getAction() == PaymentTerminalAction.BeginSession ) {
            // BeginSession does nothing until setup data exists for the host. After that it
            // initializes the manager or connects the reader as needed, and this branch sends no
            // response itself.
            if (!isBusy()) {
                Timber.d("Terminal has not been setup yet. Ignoring action: [%s]", mPaymentTerminalRequest.getAction());
            } else if (!mTransactionManager.isInitialized()) {
                Timber.d("Transaction Manager NOT initialized. Initializing...");
                initializeTransactionManager();
            } else {
                Timber.d("Transaction Manager initialized.");
                if (!mTransactionManager.isTerminalConnected()) {
                    //Setup connection to terminal if it hasn't been
                    Timber.d("Card reader not connected. Attempting to connect...");
                    // The request stays stored, so when the connect succeeds ConnectionCallback
                    // passes BeginSession back through sendRequest.
                    connectCardReader();
                } else {
                    Timber.d("Card reader is connected. Terminal session has begun.");
                }
            }
        } else if (mTransactionManager.isInitialized()) {
            Timber.d("Transaction Manager already initialized.");
            if ( isTerminalConnectionRequired(request.getAction()) ) {
                Timber.d("Terminal connection required for action.");
                if( mTransactionManager.isTerminalConnected() ) {
                    Timber.d("Card reader is connected. Performing requested action...");
                    // The stored request, not the request parameter, is dispatched. They are the
                    // same object at this point.
                    dispatchAction(mPaymentTerminalRequest);
                } else {
                    Timber.d("Card reader not connected. Attempting to connect...");
                    connectCardReader();
                }
            } else {
                Timber.d("Terminal connection NOT required. Performing action...");
                // Example: a manual Sale, a Void or a Refund reaches the gateway without the
                // reader being connected.
                dispatchAction(mPaymentTerminalRequest);
            }
        } else {
            Timber.d("Transaction Manager NOT initialized. Initializing...");
            // With no initialized manager, ForceDisconnect is logged and dropped without touching
            // the SDK.
            if ( mPaymentTerminalRequest.getAction() == PaymentTerminalAction.ForceDisconnect ) {
                Timber.d("ForceDisconnect received before Transaction Manager initialized. Ignoring request.");
            } else {
                try {
                    // getTerminalConfiguration reads mPaymentTerminalRequest, so the field must be
                    // assigned, as it is above, before this call.
                    mTransactionManager.initialize( mContext, getTerminalConfiguration(), getTransactionConfiguration(), getGatewayConfiguration() );
                    Timber.d("Transaction Manager initialized successfully. Sending request...");
                    // Re-enters sendRequest so the same request goes through all the checks again
                    // now that initialize has run.
                    sendRequest( request );
                } catch (GatewayException ex) {
                    Timber.d(ex, "Failed to initialize controller.");
                    // The SDK's exception detail is only logged. The caller gets a fixed message.
                    mDispatchCallback.notifyError( "Error encountered. Could not connect to reader" );
                }
            }
        }
    }

    /**
     * List of the actions this controller handles. Any other action, including ClearBatch, is
     * turned away by sendRequest.
     */
    private boolean isSupportedAction(PaymentTerminalRequest request) {
        switch (request.getAction()) {
            case GetLogFile:
            case GetSerial:
            case GetInfo:
            case GetBatteryLevel:
            case Setup:
            case Test:
            case ForceDisconnect:
            case ForceAuth:
            case Auth:
            case Capture:
            case Sale:
            case Void:
            case Refund:
            case CancelRequest:
            case SendMessage:
            case RejectCancelRequest:
            case CloseBatch:
            case BeginSession:
                return true;
            default:
                return false;
        }
    }

    /**
     * Verifies if the requested action is a clear batch action
     *
     * @param request The incoming request
     * @return boolean
     */
    private boolean isClearBatchAction(PaymentTerminalRequest request) {
        switch (request.getAction()) {
            case ClearBatch:
                return true;
            default:
                return false;
        }
    }

    /**
     * Sends a success response for an action this controller does not carry out. Only ClearBatch
     * has one, as a GATEWAY_RESPONSE event; any other action is only logged.
     */
    private void fireUnsupportedActionResponse(PaymentTerminalRequest request) {
        switch (request.getAction()) {
            case ClearBatch:
                mDispatchCallback.notifyResponse(new PaymentTerminalResponse(request.getAction())
                        .setEvent(new PaymentTerminalEvent(PaymentTerminalEvent.Type.GATEWAY_RESPONSE, "Batch Clear Successful")));
                break;

            default:
                Timber.w("fireUnsupportedActionResponse():: Action [%s] is not supported by [%s]", request.getAction(), TAG);
                break;
        }
    }

    /**
     * Handles a Setup request.
     *
     * - If a terminal has already been set up, respond with the stored serial number if there is one.
     * - Otherwise disconnect a connected card reader, or initialize the transaction manager and connect.
     */
    private void setupTerminal() {

        // isBusy also reloads mSerialNumber from storage, so the serial checked next is the one
        // stored for this host.
        if (isBusy()) {
            // An empty or null serial still counts as completed setup, and the response is sent
            // without a serial.
            if (!TextUtils.isEmpty(mSerialNumber)) {
                Timber.d("Setup already complete. Responding with success::serial number: %s", mSerialNumber);
                PaymentTerminalResponse response = new PaymentTerminalResponse(PaymentTerminalAction.Setup);
                response.setTerminalSerialNumber(mSerialNumber);
                mDispatchCallback.notifyResponse(response);
            } else {
                Timber.d("Setup already complete. Responding with success without serial number: ");
                mDispatchCallback.notifyResponse(new PaymentTerminalResponse(PaymentTerminalAction.Setup));
            }

        } else {
            Timber.d("Setup not complete. Initializing and connecting to card reader.");

            // A connected reader is disconnected first. When the SDK reports that as a
            // NOT_CONNECTED transaction error, handleDisconnect sees the stored Setup action and
            // initializes again.
            if (mTransactionManager.isTerminalConnected()) {
                mTransactionManager.disconnect();
            } else {
                // Initializing also connects the reader. ConnectionCallback then stores the serial
                // and answers Setup.
                initializeTransactionManager();
            }
        }
    }

    /**
     * Routes by category using PaymentTerminalAction's predicates. If an action belongs to more
     * than one category, the earlier branch takes it.
     */
    private void dispatchAction(PaymentTerminalRequest request) {
        if (PaymentTerminalAction.isDeviceAction(request.getAction())) {
            processDeviceActionRequest();
        } else if (PaymentTerminalAction.isTenderAction(request.getAction())) {
            processTenderActionRequest();
        } else if (PaymentTerminalAction.isBatchAction(request.getAction())) {
            processBatchActionRequest(request);
        } else {
            Timber.w("Unsupported terminal request action = [%s]", request.getAction());
        }
    }

    /**
     * Decides whether the reader must be connected before the action runs. Example: on a
     * non-virtual model, a Sale with TenderMethod.Manual returns false and goes straight to the
     * gateway, while any other Sale returns true. Tender actions other than Sale and Auth return
     * false, and the VirtualTerminal model returns false for every action.
     */
    private boolean isTerminalConnectionRequired(PaymentTerminalAction action) {
        Timber.d("isTerminalConnectionRequired() called with: action = [%s]", action);

        // VirtualTerminal starts as false and skips every check below.
        boolean isConnectionRequired = TsysTerminalModel.VirtualTerminal != mTerminalModel;

        if ( isConnectionRequired ) {

            if ( PaymentTerminalAction.isDeviceAction(action) ) {
                // Device actions need the reader, except ForceDisconnect.
                isConnectionRequired = action != PaymentTerminalAction.ForceDisconnect;
            } else if ( PaymentTerminalAction.isTenderAction(action) ) {
                if ( action == PaymentTerminalAction.Sale || action == PaymentTerminalAction.Auth ) {
                    // The tender method comes from the stored request, not from the action
                    // argument, so the field must hold the request being checked.
                    isConnectionRequired = mPaymentTerminalRequest.getTenderMethod() != TenderMethod.Manual;
                } else {
                    isConnectionRequired = false;
                }
            } else if ( PaymentTerminalAction.isStateFlowAction(action) ) {
                // Among state-flow actions, only BeginSession needs the reader.
                isConnectionRequired = action == PaymentTerminalAction.BeginSession;
            } else {
                isConnectionRequired = false;
            }

        }

        Timber.d("isTerminalConnectionRequired() returned: %s", isConnectionRequired);
        return isConnectionRequired;
    }

    /**
     * Turns the app's answer to a cardholder prompt into a CardholderInteractionResult for the
     * matching EMV step and hands it back to the SDK. The prompts come from
     * TransactionCallbackHandler.onCardholderInteraction. Unlisted interaction types are ignored,
     * and nothing is sent while the manager is null.
     */
    @Override
    public void sendInteractionResult(PaymentTerminalInteraction interaction) {
        switch (interaction.getInteractionType()) {
            case AidSelection:
                if (mTransactionManager != null) {
                    CardholderInteractionResult awardAidResult = new CardholderInteractionResult(
                            EmvStep.EMV_APPLICATION_SELECTION);
                    // The app's chosen index is passed on unchanged. The list it picked from was
                    // built by onCardholderInteraction in the order the SDK supplied.
                    awardAidResult.setSelectedAidIndex( interaction.getAidSelectionResult() );
                    mTransactionManager.sendCardholderInteractionResult( awardAidResult );
                }
                break;
            case AmountConfirmation:
                if (mTransactionManager != null) {
                    CardholderInteractionResult confirmAmtResult = new CardholderInteractionResult(EmvStep.FINAL_AMOUNT_CONFIRMATION);
                    confirmAmtResult.setFinalAmountConfirmed(interaction.getAmountConfirmationResult());
                    mTransactionManager.sendCardholderInteractionResult( confirmAmtResult );
                }
                break;


            case FormFields:
                if (mTransactionManager != null) {
                    CardholderInteractionResult formResult = new CardholderInteractionResult(EmvStep.COMMERCIAL_CARD_DATA_ENTRY);
                    Map<FormField, String> formKeyValues = interaction.getFormResult();
                    // A null or empty form still sends a result, without commercial data, so the
                    // SDK step is answered either way.
                    if ( null != formKeyValues && formKeyValues.size() > 0 ) {
                        Map<CommercialCardField, String> commCardFieldValues = mapFormFields(formKeyValues);
                        CommercialCardData data = new CommercialCardData();
                        data.setCommercialCardDataValues(commCardFieldValues);
                        formResult.setCommercialCardData(data);
                    }
                    else {
                        Timber.w("No commercial card data values were received for the interaction result");
                    }
                    mTransactionManager.sendCardholderInteractionResult(formResult);
                }
                break;
        }
    }

    /**
     * Translates form answers back by key: each FormField key is looked up with
     * CommercialCardField.fromKey, and keys with no match are dropped. Example: a two-field form
     * where only one key is known yields a one-entry map.
     */
    private Map<CommercialCardField, String> mapFormFields(Map<FormField, String> fromFormFieldValues) {
        Map<CommercialCardField, String> toTsysFormFieldValues = new HashMap<>();
        for (Map.Entry<FormField, String> keyValuePair : fromFormFieldValues.entrySet()) {
            FormField fromFormField = keyValuePair.getKey();
            String fieldValue = keyValuePair.getValue();
            CommercialCardField commCardDataField = CommercialCardField.fromKey(fromFormField.getKey());
            if (null != commCardDataField) {
                toTsysFormFieldValues.put(commCardDataField, fieldValue);
            }
        }
        return toTsysFormFieldValues;
    }

    /**
     * Returns true when the stored JSON map has an entry for mHost, and copies that entry's value
     * into mSerialNumber. Example: stored {"host-a":"SN1"} with mHost host-a sets mSerialNumber to
     * SN1 and returns true. An unset preference, or a map for another host, returns false and
     * leaves mSerialNumber unchanged.
     */
    private boolean restoreTerminalDetails() {
        // The empty default makes a never-written preference return false without parsing.
        String serializedData = mPreference.getString("terminal_details", "");
        if (!TextUtils.isEmpty(serializedData)) {
            Type typeSpec = new TypeToken<HashMap<String, String>>() {
            }.getType();
            // The anonymous TypeToken subclass keeps the generic map type, so Gson builds a
            // HashMap of strings rather than a map of untyped values.
            HashMap<String, String> dataMap = new Gson().fromJson(serializedData, typeSpec);
            // A null mHost never matches a stored key.
            for (Map.Entry<String, String> entry : dataMap.entrySet()) {
                if (entry.getKey().equals(mHost)) {
                    mSerialNumber = dataMap.get(entry.getKey());
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Writes a new one-entry map that replaces the whole stored value, so only the most recently
     * set up host is remembered. apply() updates the in-memory preferences at once and writes to
     * disk asynchronously.
     */
    private void saveTerminalDetails(String serialNumber) {
        HashMap<String, String> dataMap = new HashMap<>();
        dataMap.put(mHost, serialNumber);

        String serializedData = new Gson().toJson(dataMap);

        mPreference.edit()
                .putString("terminal_details", serializedData)
                .apply();
    }

    /**
     * Handles device actions once the manager is ready. Info actions use the cached static
     * terminal info when they can, Test connects the reader, and ForceDisconnect only drops the
     * transaction callback.
     */
    private void processDeviceActionRequest() {
        Timber.d("processDeviceActionRequest() called");
        final PaymentTerminalAction action = mPaymentTerminalRequest.getAction();
        if (isDeviceInfoAction(action)) {
            // With nothing cached, any info action asks the reader, and TerminalInfoCallback
            // answers later.
            if (sTerminalInfo == null) {
                notifyConnecting(PaymentTerminalEvent.Type.CONNECTING);
                //Acquire Terminal Info required
                mTransactionManager.getDeviceInfo( new TerminalInfoCallback() );
            } else if (action == PaymentTerminalAction.GetBatteryLevel) {
                // Battery level can change, so it is fetched fresh even when info is cached.
                notifyConnecting(PaymentTerminalEvent.Type.CONNECTING);
                mTransactionManager.getDeviceInfo( new TerminalInfoCallback() );
            } else if (action == PaymentTerminalAction.GetSerial) {
                // The serial is answered from the cache. This response carries no swiper type or
                // event.
                PaymentTerminalResponse response = new PaymentTerminalResponse(action);
                response.setTerminalSerialNumber( sTerminalInfo.getSerialNumber() );
                mDispatchCallback.notifyResponse( response );
            } else if (action == PaymentTerminalAction.GetInfo) {
                // Terminal Info was previously populated
                fireDeviceInfoResponse(action);
            }
        } else if (action == PaymentTerminalAction.Setup) {
            if (mTransactionManager.isInitialized()) {
                connectCardReader();
            } else {
                initializeTransactionManager();
            }
        } else if (action == PaymentTerminalAction.Test) {
            // Test connects the reader; the answer is sent from ConnectionCallback once the
            // connection is up. Without stored setup data and with an uninitialized manager, it
            // initializes first, and initialization then connects.
            if (!restoreTerminalDetails()) {
                if (mTransactionManager.isInitialized()) {
                    connectCardReader();
                } else {
                    initializeTransactionManager();
                }
            } else {
                connectCardReader();
            }
        } else if ( action == PaymentTerminalAction.ForceDisconnect ) {
            Timber.d("ForceDisconnect received. Explicitly ignoring request.");
            // ForceDisconnect sends no command to the reader. It only drops the transaction
            // callback, and a later transaction or CloseBatch creates a new one.
            mTransactionCallback = null;
        }
    }

    /**
     * These three are the actions answered from TerminalInfo.
     */
    private boolean isDeviceInfoAction(PaymentTerminalAction action) {
        return (action == PaymentTerminalAction.GetSerial ||
                action == PaymentTerminalAction.GetInfo ||
                action == PaymentTerminalAction.GetBatteryLevel);
    }

    /**
     * Builds a three-entry map of app name, app version and terminal type from the cached info. A
     * missing terminal type gets placeholder text, and a null cache produces an error instead of a
     * response.
     */
    private void fireDeviceInfoResponse(PaymentTerminalAction action) {
        if (sTerminalInfo != null) {
            PaymentTerminalResponse response = new PaymentTerminalResponse(action);
            Map<String, String> terminalInfoMap = new HashMap<>();
            terminalInfoMap.put("App Name", sTerminalInfo.getAppName());
            terminalInfoMap.put("App Version", sTerminalInfo.getAppVersion());

            if (sTerminalInfo.getTerminalType() != null) {
                terminalInfoMap.put("Terminal Type", sTerminalInfo.getTerminalType().name());
            } else {
                Timber.w("Terminal type could not be retrieved.");
                terminalInfoMap.put("Terminal Type", "Could not retrieve terminal type");
            }

            response.setDeviceInfoMap(terminalInfoMap);
            mDispatchCallback.notifyResponse(response);
        } else {
            Timber.w("Terminal Info is null");
            mDispatchCallback.notifyError("Terminal information could not be retrieved");
        }
    }

    /**
     * Initializes the SDK with the terminal, transaction and gateway configurations built from the
     * current fields, then connects the reader. The outcome of the connect arrives in
     * ConnectionCallback.
     */
    private void initializeTransactionManager() {
        try {
            // getTerminalConfiguration dereferences mPaymentTerminalRequest, so this runs only
            // after a request has been stored. getGatewayConfiguration may also open the PROPAY
            // offline store at this point.
            mTransactionManager.initialize(mContext, getTerminalConfiguration(), getTransactionConfiguration(), getGatewayConfiguration());
            // When initialize returns without throwing but the manager still reports not
            // initialized, only a log line is written and the caller gets no response.
            if (mTransactionManager.isInitialized()) {
                connectCardReader();
            } else {
                Timber.d( "processDeviceActionRequest() called: Could not connect to Transaction Manager: It could not be initialized" );
            }
        } catch (GatewayException ex) {
            Timber.w("processDeviceActionRequest() called :: %s", "Could not initialize Transaction Manager");
            mDispatchCallback.notifyError( "Error encountered. Could not connect to reader" );
        }
    }

    /**
     * Reuses one ConnectionCallback across connects until a disconnect or a connection error
     * clears it.
     */
    private void connectCardReader() {
        if (mConnectionCallback == null) {
            mConnectionCallback = new ConnectionCallback();
        }

        // connect returns before the result is known. Success and failure both arrive on
        // mConnectionCallback.
        mTransactionManager.connect( mConnectionCallback );

        if( mPaymentTerminalRequest != null &&
                PaymentTerminalAction.isStateFlowAction(mPaymentTerminalRequest.getAction()) &&
                mPaymentTerminalRequest.getAction() == PaymentTerminalAction.BeginSession) {
            // A BeginSession request skips the "Connecting" message
        } else {
            // Every action except BeginSession shows Connecting, including when no request is
            // stored.
            notifyConnecting(PaymentTerminalEvent.Type.CONNECTING);
        }
    }

    /**
     * Returns null when the stored action needs no reader or the connection is Internal, so the
     * SDK is initialized without a terminal configuration. Otherwise it describes the model's
     * input, cardholder verification and output capabilities.
     */
    private TerminalConfiguration getTerminalConfiguration() {

        final boolean isConnectionRequired = isTerminalConnectionRequired( mPaymentTerminalRequest.getAction() );
        final boolean notInternalConnection = !TsysConnection.Internal.equals(mTsysConnection);
        Timber.w("getTerminalConfiguration called with isConnectionRequired = [%s], isNotInternalConnection = [%s]",
                isConnectionRequired, notInternalConnection);
        if ( isTerminalConnectionRequired( mPaymentTerminalRequest.getAction() ) && !TsysConnection.Internal.equals(mTsysConnection)) {
            TerminalConfiguration terminalConfiguration = new TerminalConfiguration();
            terminalConfiguration.setTerminalType( TerminalMappers.toTerminalType(mTerminalModel) );
            // The SDK connection type comes from the app's connection enum through
            // TerminalMappers, and it decides which of host and port are set next.
            ConnectionType2 connectionType = TerminalMappers.toConnectionType(mTsysConnection);
            terminalConfiguration.setConnectionType( connectionType );
            // AUDIO_JACK takes no host. TCP_IP is the only type that also gets the port.
            if ( connectionType != ConnectionType2.AUDIO_JACK ) {
                terminalConfiguration.setHost(mHost);
            }
            if ( connectionType == ConnectionType2.TCP_IP ) {
                terminalConfiguration.setPort(mPort);
            }
            // Every configured model is treated as attended on merchant premises.
            terminalConfiguration.setOperatingEnvironment( TerminalLocation.ON_MERCHANT_PREMISES_ATTENDED );

            // Models not listed keep only type, connection, host, port and location. RP450TransIT
            // and Moby8500TansIT get no delays; the other listed models call applyTerminalDelays.
            switch (mTerminalModel) {
                case RP450TransIT:
                    terminalConfiguration.setCapability( InputCapability.ICC_CHIP_CONTACT_CONTACTLESS );
                    terminalConfiguration.setAuthenticationCapability( CardholderVerificationCapability.NO_CAPABILITY );
                    terminalConfiguration.setOutputCapability( ReceiptCapability.DISPLAY_ONLY );
                    break;

                case RP450BtTransIT:
                    terminalConfiguration.setCapability( InputCapability.ICC_CHIP_CONTACT_CONTACTLESS );
                    terminalConfiguration.setAuthenticationCapability( CardholderVerificationCapability.NO_CAPABILITY );
                    terminalConfiguration.setOutputCapability( ReceiptCapability.DISPLAY_ONLY );
                    applyTerminalDelays(terminalConfiguration);
                    break;

                case Moby3000TransIT:
                    terminalConfiguration.setCapability( InputCapability.ICC_CHIP_CONTACT_CONTACTLESS );
                    terminalConfiguration.setAuthenticationCapability( CardholderVerificationCapability.NO_CAPABILITY );
                    terminalConfiguration.setOutputCapability( ReceiptCapability.DISPLAY_ONLY );
                    applyTerminalDelays(terminalConfiguration);
                    break;

                case Moby3000ProPay:
                case Moby3000ProPay_Mobile:
                    terminalConfiguration.setCapability( InputCapability.ICC_CHIP_CONTACT_CONTACTLESS );
                    terminalConfiguration.setAuthenticationCapability( CardholderVerificationCapability.NO_CAPABILITY );
                    terminalConfiguration.setOutputCapability( ReceiptCapability.DISPLAY_ONLY );
                    applyTerminalDelays(terminalConfiguration);
                    break;

                case Moby8500TansIT:
                    //Transit
                    terminalConfiguration.setCapability( InputCapability.ICC_CHIP_CONTACT_CONTACTLESS );
                    // Only the Moby8500 models declare PIN entry as the cardholder verification
                    // capability.
                    terminalConfiguration.setAuthenticationCapability( CardholderVerificationCapability.PIN_ENTRY );
                    terminalConfiguration.setOutputCapability( ReceiptCapability.DISPLAY_ONLY );
                    break;

                case Moby8500ProPay:
                case Moby8500ProPay_Mobile:
                    //ProPay & Mobile
                    terminalConfiguration.setCapability( InputCapability.MAGSTRIPE_ICC_KEYED_ENTRY_ONLY );
                    terminalConfiguration.setAuthenticationCapability( CardholderVerificationCapability.PIN_ENTRY );
                    terminalConfiguration.setOutputCapability( ReceiptCapability.DISPLAY_ONLY );
                    applyTerminalDelays(terminalConfiguration);
                    break;
            }

            Timber.d("getTerminalConfiguration() returned: [%s]", terminalConfiguration);
            return terminalConfiguration;
        } else {
            Timber.d("getTerminalConfiguration() returned: null");
            return null;
        }
    }

    /**
     * Sets the shutdown, energy-saver and screen-off delays only when the gateway type is PROPAY
     * or TRANSIT. With any other gateway type, or null, the configuration is left without them.
     */
    private void applyTerminalDelays(TerminalConfiguration terminalConfiguration) {
        if (mGatewayType != null &&
                (mGatewayType == GatewayType.PROPAY ||
                        mGatewayType == GatewayType.TRANSIT) ) {

            Timber.d("Setting terminal delays: shutdown delay = [%s], energy saver mode delay = [%s], " +
                            "screen turn off delay = [%s]", SHUTDOWN_DELAY, ENERGY_SAVER_DELAY, SCREEN_TURN_OFF_DELAY);
            terminalConfiguration.setShutdownDelay(SHUTDOWN_DELAY);
            terminalConfiguration.setEnergySaverModeDelay(ENERGY_SAVER_DELAY);
            terminalConfiguration.setScreenTurnOffDelay(SCREEN_TURN_OFF_DELAY);
        }
    }

    /**
     * Currency and country are fixed to USD and US, whatever the provider config holds.
     */
    private TransactionConfiguration getTransactionConfiguration() {

        final TransactionConfiguration transactionConfiguration = new TransactionConfiguration();

        transactionConfiguration.setCurrencyCode( Currency.USD );
        transactionConfiguration.setCountryCode( Country.US );

        // Contactless is turned off only for PROPAY. Every other gateway type, including null,
        // leaves it on.
        if ( mGatewayType == GatewayType.PROPAY ) {
            Timber.d("Contactless not supported by Gateway: %s", GatewayType.PROPAY);
            transactionConfiguration.setContactlessEnabled(false);
        } else {
            transactionConfiguration.setContactlessEnabled(true);
        }

        return transactionConfiguration;
    }

    /**
     * Picks the gateway credentials builder from the provider config and mGatewayType.
     */
    private GatewayConfiguration getGatewayConfiguration() {

        Timber.d("getGatewayConfiguration() called");

        GatewayConfiguration gatewayConfiguration = null;
        if (mProviderConfig != null) {
            if (mProviderConfig.getData() != null) {
                if (mProviderConfig.getProviderType() == ProviderType.Gateway) {
                    if (mGatewayType == GatewayType.TRANSIT) {
                        gatewayConfiguration = getTransitGatewayConfig();
                    } else if (mGatewayType == GatewayType.PROPAY) {
                        gatewayConfiguration = getPropayGatewayConfig();
                    }
                } else {
                    Timber.w("Non-Gateway Providers not supported.");
                }
            } else {
                Timber.w("No provider config data present.");
            }
        } else {
            Timber.w("No provider config available");
        }

        // Never returns null: a missing provider config, missing data, a non-Gateway provider
        // type, or a gateway type other than TRANSIT and PROPAY all fall back to an empty
        // GatewayConfiguration.
        return gatewayConfiguration == null ? new GatewayConfiguration() : gatewayConfiguration;
    }

    /**
     * Builds TRANSIT credentials with three keys: transaction_key, device_id and app_version.
     */
    private GatewayConfiguration getTransitGatewayConfig() {

        Timber.d("getTransitGatewayConfig() called");

        GatewayConfiguration transitConfig = new GatewayConfiguration();
        transitConfig.setGatewayType(GatewayType.TRANSIT);

        Map<String, String> inMap = mProviderConfig.getData();
        // Example: MerchantId M1 and register R2 give device_id M1R2. By Java string
        // concatenation, a missing MerchantId or register id appears as the text null.
        String outGuid = inMap.get("MerchantId") + mRegisterId; // Device id is a combination of MerchantId + RegisterId
        inMap.put("device_id", outGuid);

        Map<String, String> outMap = new HashMap<>();
        outMap.put("transaction_key", inMap.get("TransactionKey"));
        outMap.put("device_id", outGuid);
        // app_version carries the store number from AppState.
        outMap.put("app_version", AppState.getStoreNumber());

        transitConfig.setCredentials( outMap );

        return transitConfig;
    }

    /**
     * Passes the map returned by getData() as the credentials after adding lowercase username,
     * password and pin keys next to the capitalized ones, so every other entry in that map goes to
     * the SDK as well.
     */
    private GatewayConfiguration getPropayGatewayConfig() {

        Timber.d("getPropayGatewayConfig() called");

        GatewayConfiguration propayConfig = new GatewayConfiguration();
        propayConfig.setGatewayType(GatewayType.PROPAY);

        // isGatewayConfigValid checks these same three keys for emptiness before a tender
        // transaction, but this builder runs at initialization without that check.
        Map<String, String> credentials = mProviderConfig.getData();
        String username = credentials.get("Username");
        String password = credentials.get("Password");
        String pin = credentials.get("PIN");

        // The ProPay offline store keeps this user's transactions; it must be open before the manager starts.
        ProPayDatabaseManager.Configuration storeConfig = new ProPayDatabaseManager.Configuration();
        storeConfig.setSaveAllowed(true);
        ProPayDatabaseManager.init(mContext, username, storeConfig);

        credentials.put("username", username);
        credentials.put("password", password);
        credentials.put("pin", pin);

        propayConfig.setCredentials( credentials );

        return propayConfig;
    }

    /**
     * Asks the SDK to cancel the running transaction. The handlers treat a DEVICE_BUSY status
     * while CancelRequest is stored as RejectCancelRequest, and a CancelRequest response as a
     * cancel notice.
     */
    private void processCancelRequest() {
        Timber.d("processCancelRequest() called");
        mTransactionManager.cancelTransaction();
    }

    /**
     * Only CONNECTING produces a message. Any other type is ignored.
     */
    private void notifyConnecting(PaymentTerminalEvent.Type type) {
        if (type == PaymentTerminalEvent.Type.CONNECTING) {
            mDispatchCallback.notifySendMessage(PaymentTerminalEvent.Type.CONNECTING, "Connecting...");
        }
    }

    /**
     * Builds one TransactionRequest from the stored request and starts it on the manager.
     */
    private void processTenderActionRequest() {
        Timber.d("processTenderActionRequest() called");
        final PaymentTerminalAction action = mPaymentTerminalRequest.getAction();

        // CancelRequest skips gateway validation. Every other tender action first needs a valid
        // gateway config, and isGatewayConfigValid reports its own error when it returns false.
        if (action == PaymentTerminalAction.CancelRequest) {
            processCancelRequest();

        } else if (isGatewayConfigValid()) {

            // Each populate method sets the transaction type, except for Auth and Sale, which
            // share populatePaymentRequest and set their type right after it.
            TransactionRequest transactionRequest = new TransactionRequest();
            if (action == PaymentTerminalAction.ForceAuth) {
                populateForcedAuthRequest(transactionRequest, mPaymentTerminalRequest);

            } else if (action == PaymentTerminalAction.Auth) {
                populatePaymentRequest(transactionRequest, mPaymentTerminalRequest);
                transactionRequest.setTransactionType(TransactionType2.AUTH);

            } else if (action == PaymentTerminalAction.Capture) {
                populateCaptureRequest(transactionRequest, mPaymentTerminalRequest);

            } else if (action == PaymentTerminalAction.Sale) {
                populatePaymentRequest(transactionRequest, mPaymentTerminalRequest);
                transactionRequest.setTransactionType(TransactionType2.SALE);

            } else if (action == PaymentTerminalAction.Void) {
                populateVoidRequest(transactionRequest, mPaymentTerminalRequest);

            } else if (action == PaymentTerminalAction.Refund) {
                populateRefundRequest(transactionRequest, mPaymentTerminalRequest);
            }

            // A request left without a transaction type, for example for an action not listed
            // above, is never started and gets no response.
            if (transactionRequest.getTransactionType() != null) {
                if (mTransactionCallback == null) {
                    mTransactionCallback = new TransactionCallbackHandler();
                }
                // The handler is recreated here after a ForceDisconnect or a disconnect cleared
                // it.
                mTransactionManager.startTransaction(transactionRequest, mTransactionCallback);
            }
        }
    }

    /**
     * Fills in a forced authorization: amounts, the gateway code supplied on the request as the
     * forced auth code and, for Manual tender only, keyed card data.
     */
    private void populateForcedAuthRequest(TransactionRequest transactionRequest, final PaymentTerminalRequest request) {
        if (request != null) {
            populateAmounts(transactionRequest, request);
            transactionRequest.setForcedAuthCode(request.getForceAuthGatewayCode());

            if (request.getTenderMethod() == TenderMethod.Manual) {
                transactionRequest.setKeyedCardData(buildKeyedCardData(request));
            }
            transactionRequest.setTransactionType( TransactionType2.FORCED_AUTH );
        }
    }

    /**
     * Fills in Sale and Auth. The transaction number becomes the invoice number as text; for
     * example, 42 becomes "42". The tender type comes from the payment type.
     */
    private void populatePaymentRequest(TransactionRequest transactionRequest, final PaymentTerminalRequest request) {
        if (request != null) {
            populateAmounts(transactionRequest, request);
            transactionRequest.setInvoiceNumber( String.valueOf(request.getTransactionNumber()) );
            transactionRequest.setTenderType(getTenderType(request));

            // The tax already set by populateAmounts is set again from the same source, but only
            // when the cents string is not null.
            String taxAmount = CurrencyFormatter.toCentsString(request.getTaxAmount());
            if (taxAmount != null) {
                transactionRequest.setTax(Long.valueOf( taxAmount ));
            }

            transactionRequest.setTaxCategory(TerminalMappers.toTaxType(request.getTaxCategory()));

            if (request.getTenderMethod() == TenderMethod.Manual) {
                transactionRequest.setKeyedCardData(buildKeyedCardData(request));
            }
        }
    }

    /**
     * Capture, Void and Refund all carry the amounts plus the original transaction's gateway id
     * and POS reference.
     */
    private void populateCaptureRequest(TransactionRequest transactionRequest, final PaymentTerminalRequest request) {
        if (request != null) {
            populateAmounts(transactionRequest, request);
            populateReferenceIds(transactionRequest, request);
            transactionRequest.setTransactionType( TransactionType2.CAPTURE );
        }
    }

    private void populateVoidRequest(TransactionRequest transactionRequest, final PaymentTerminalRequest request) {
        populateAmounts(transactionRequest, request);
        populateReferenceIds(transactionRequest, request);
        transactionRequest.setTransactionType( TransactionType2.VOID );
    }

    private void populateRefundRequest(TransactionRequest transactionRequest, final PaymentTerminalRequest request) {
        if (request != null) {
            populateAmounts(transactionRequest, request);
            populateReferenceIds(transactionRequest, request);
            transactionRequest.setTransactionType( TransactionType2.REFUND );
        }
    }

    /**
     * Card data for keyed entry, built entirely from the fields the app collected.
     */
    private CardData buildKeyedCardData(PaymentTerminalRequest keyedPaymentRequest) {
        Timber.d("TenderMethod is Manual. Populating card data with keyed info.");
        CardData keyedCardData = new CardData();
        keyedCardData.setPan(keyedPaymentRequest.getKeyedCardNumber());
        keyedCardData.setCvv2(keyedPaymentRequest.getKeyedCvv());
        // The expiration is the month value followed by the year value.
        keyedCardData.setExpirationDate( keyedPaymentRequest.getCardExpMonth() + keyedPaymentRequest.getCardExpYear() );
        // A card-present keyed entry is marked KEYED; otherwise it is marked PHONE.
        keyedCardData.setCardDataSource( keyedPaymentRequest.isCardPresent() ? EntryMode.KEYED : EntryMode.PHONE );

        // The postal code goes both on the card data and on the cardholder address built below.
        keyedCardData.setPostalCode(keyedPaymentRequest.getKeyedPostalCode());

        keyedCardData.setAvsType( TerminalMappers.toAvsType(keyedPaymentRequest.getAvsType() ) );

        keyedCardData.setCardholderAddress(buildAddress(keyedPaymentRequest));

        return keyedCardData;
    }

    private Address buildAddress(PaymentTerminalRequest keyPaymentRequest) {
        Address address = new Address();
        address.setAddressLine1(keyPaymentRequest.getKeyedAddress());
        address.setPostalCode(keyPaymentRequest.getKeyedPostalCode());
        return address;
    }

    /**
     * Credit maps to CREDIT, debit to DEBIT, and any other payment type to null.
     */
    private CardType getTenderType(final PaymentTerminalRequest request) {
        return request.getPaymentType() == PaymentType.CreditCard ? CardType.CREDIT
                : request.getPaymentType() == PaymentType.DebitCard ? CardType.DEBIT : null;
    }

    /**
     * Every amount goes through CurrencyFormatter.toCentsString and then parseLongOrNull. Total
     * and cash back fall back to 0 when the value is missing or unparseable, while tax and tip may
     * stay null.
     */
    private void populateAmounts(TransactionRequest transactionRequest, PaymentTerminalRequest request) {
        transactionRequest.setTotal(getTotalAmount(request));
        transactionRequest.setTax( getTaxAmount(request) );
        transactionRequest.setTip(getTipAmount(request));
        transactionRequest.setCashBack(getCashBackAmount(request));
    }

    /**
     * Example: a cents string of "500" gives 500L, while a null string gives 0L rather than null.
     */
    private Long getCashBackAmount(final PaymentTerminalRequest request) {
        Long cashBackAmount = TerminalMappers.parseLongOrNull( CurrencyFormatter.toCentsString(request.getCashBackAmount()) );
        return cashBackAmount != null ? cashBackAmount : 0L;
    }

    /**
     * Unlike total and cash back, a missing tip is passed on as null.
     */
    private Long getTipAmount(PaymentTerminalRequest request) {
        return TerminalMappers.parseLongOrNull( CurrencyFormatter.toCentsString( request.getTipAmount() ) );
    }

    private Long getTaxAmount(final PaymentTerminalRequest request) {
        return TerminalMappers.parseLongOrNull( CurrencyFormatter.toCentsString(request.getTaxAmount()) );
    }

    /**
     * A missing or unparseable amount becomes 0L, so setTotal never receives null.
     */
    private Long getTotalAmount(final PaymentTerminalRequest request) {
        Long amount = TerminalMappers.parseLongOrNull( CurrencyFormatter.toCentsString(request.getAmount()) );
        return amount != null ? amount : 0L;
    }

    /**
     * Links the new transaction to the original one through its gateway transaction id, with the
     * request's process id as the POS reference.
     */
    private void populateReferenceIds(TransactionRequest transactionRequest, PaymentTerminalRequest request) {
        transactionRequest.setGatewayTransactionId(request.getGatewayIdentifier());
        transactionRequest.setPosReferenceNumber(request.getProcessId());
    }

    /**
     * Checks the credentials required by the configured gateway type and reports the first missing
     * one through notifyError before returning false. Other gateway types pass with no credential
     * checks. Example: a PROPAY config with Username and Password but an empty PIN reports "Pin
     * required.".
     */
    private boolean isGatewayConfigValid() {
        if (mProviderConfig != null && mProviderConfig.getData() != null) {
            if (mProviderConfig.getProviderType() == ProviderType.Gateway) {
                // Custom validation for properties required inside the Credentials map
                if (mGatewayType == GatewayType.TRANSIT) {
                    String transactionKey = mProviderConfig.getData().get("TransactionKey");
                    if (TextUtils.isEmpty(transactionKey)) {
                        mDispatchCallback.notifyError("Transaction key required.");
                        return false;
                    }

                    // mRegisterId is read only in the constructor, so a later change to TerminalId
                    // in the provider data does not affect this check.
                    if (TextUtils.isEmpty(mRegisterId)) {
                        mDispatchCallback.notifyError("Register Terminal ID required.");
                        return false;
                    }
                } else if (mGatewayType == GatewayType.PROPAY) {
                    // All three PROPAY credentials must be non-empty, and they are checked in the
                    // order username, password, pin.
                    Map<String, String> credentials = mProviderConfig.getData();
                    String username = credentials.get("Username");
                    String password = credentials.get("Password");
                    String pin = credentials.get("PIN");

                    if (TextUtils.isEmpty(username)) {
                        mDispatchCallback.notifyError("Username required.");
                        return false;
                    }

                    if (TextUtils.isEmpty(password)) {
                        mDispatchCallback.notifyError("Password required.");
                        return false;
                    }

                    if (TextUtils.isEmpty(pin)) {
                        mDispatchCallback.notifyError("Pin required.");
                        return false;
                    }
                }

                return true;
            } else {
                mDispatchCallback.notifyError("Current Provider Type is not Supported");
                return false;
            }
        } else {
            mDispatchCallback.notifyError("Gateway not properly configured");
            return false;
        }
    }

    /**
     * Null-safe lookup of the model's swiper type. It returns null when there is no model or no
     * hardware info.
     */
    private SwiperType getSwiperType() {
        return mTerminalModel != null && mTerminalModel.hardware != null ? mTerminalModel.hardware.swiperType : null;
    }

    /**
     * Only CloseBatch starts a transaction. It shares the transaction handler, recreating it if a
     * disconnect cleared it, and the result comes back through onTransactionResponse.
     */
    private void processBatchActionRequest(PaymentTerminalRequest request) {
        if (request == null) {
            Timber.e("processBatchActionRequest():: Payment terminal request is null");
            mDispatchCallback.notifyError("Error encountered while attempting to close batch");
        }
        final PaymentTerminalAction action = request.getAction();
        Timber.d("processBatchActionRequest() called with: request = [%s]", request);
        if (PaymentTerminalAction.CloseBatch == action) {
            if (mTransactionCallback == null) {
                mTransactionCallback = new TransactionCallbackHandler();
            }
            mTransactionManager.startTransaction(buildBatchCloseRequest(request), mTransactionCallback);
        }
    }

    /**
     * A batch close carries only its type and the operating user id, with no amounts or card data.
     */
    private TransactionRequest buildBatchCloseRequest(PaymentTerminalRequest request) {
        TransactionRequest batchCloseRequest = new TransactionRequest();
        batchCloseRequest.setTransactionType(TransactionType2.BATCH_CLOSE);
        batchCloseRequest.setOperatingUserId(request.getUserId());
        return batchCloseRequest;
    }

    /**
     * Receives the reader's info after getDeviceInfo, caches it in the static field, and answers
     * the stored request with it.
     */
    private class TerminalInfoCallback implements TerminalInfoListener {
        @Override
        public void setTerminalInfo(TerminalInfo terminalInfo) {
            Timber.d("onTerminalInfo() called with: terminalInfo=[%s]", terminalInfo);
            TsysTerminalController.this.setTerminalInfo(terminalInfo);

            // The answer follows the action stored when the reply arrives, not necessarily the one
            // that asked.
            if (mPaymentTerminalRequest != null) {
                Timber.d("PaymentTerminalAction is " + mPaymentTerminalRequest.getAction());
                handleDeviceInfoResponse( mPaymentTerminalRequest, sTerminalInfo );
            } else {
                Timber.w("Payment Terminal Request is null");
                mDispatchCallback.notifyError("Something went wrong. Try again");
            }
        }

        /**
         * GetInfo reads the static cache just updated rather than the info parameter; both hold
         * the same object here. Actions other than the three info actions get no response from
         * here.
         */
        private void handleDeviceInfoResponse(PaymentTerminalRequest request, TerminalInfo info) {
            Timber.d("handleDeviceInfoResponse() called with: request=[%s], terminalInfo=[%s]", request, info);
            final PaymentTerminalAction action = request.getAction();
            PaymentTerminalResponse response = new PaymentTerminalResponse(action);

            if (action == PaymentTerminalAction.GetSerial) {
                response.setTerminalSerialNumber( info.getSerialNumber() );
                mDispatchCallback.notifyResponse(response);

            } else if (action == PaymentTerminalAction.GetInfo) {
                fireDeviceInfoResponse(action);

            } else if (action == PaymentTerminalAction.GetBatteryLevel) {
                // Example: a level of 80 is reported as 80. A null level reports an error and then
                // still sends a response with 0.
                Integer batteryLevel = info.getBatteryLevel();
                long percentage = 0;
                if (batteryLevel != null) {
                    try {
                        percentage = batteryLevel;
                    } catch (NumberFormatException nfe) {
                        Timber.w("processDeviceActionRequest():: Error parsing battery level");
                        mDispatchCallback.notifyError("Could not retrieve battery level.");
                    }
                } else {
                    mDispatchCallback.notifyError("Could not retrieve battery level.");
                }
                // The response is sent even after an error was reported, carrying 0 as the
                // percentage.
                response.setBatteryPercentage(percentage);

                mDispatchCallback.notifyResponse(response);
            }
        }

        @Override
        public void onError(ErrorDetails error) {
            Timber.d("onError() called with: error=[%s]", error);
            // Reader errors reach the caller with the SDK's message text.
            mDispatchCallback.notifyError(error.getMessage());
        }

    }

    /**
     * Receives progress, errors, final results and cardholder prompts for every started
     * transaction, including batch close. The constructor also sets it on a manager that was
     * already initialized.
     */
    private class TransactionCallbackHandler implements TransactionCallback {
        @Override
        public void onStatusUpdate(TransactionStatus status) {

            if (mDispatchCallback == null) {
                Timber.e("mCallbackMarshaller is null. The status update cannot be delivered.");
                return;
            }

            // Each status becomes a message event with fixed text. Statuses not listed produce
            // nothing.
            switch (status) {
                // Non-error statuses
                case MULTIPLE_CARDS_DETECTED:
                    mDispatchCallback.notifySendMessage(PaymentTerminalEvent.Type.CONTACTLESS_FAILED, "Multiple Cards Detected. Use a Single Card");
                    break;
                // Both kinds of fallback ask the cardholder to swipe.
                case FALLBACK_INITIATED:
                case TECHNICAL_FALLBACK_INITIATED:
                    mDispatchCallback.notifySendMessage(PaymentTerminalEvent.Type.FALLBACK_SWIPE, "Chip Read Failed. Swipe Card");
                    break;
                // Once the card is read, the app is told processing has started.
                case CARD_READ:
                    mDispatchCallback.notifySendMessage(PaymentTerminalEvent.Type.PROCESSING, "Processing");
                    break;
                case RETRY_PIN:
                    mDispatchCallback.notifySendMessage(PaymentTerminalEvent.Type.ENTER_PIN, "PIN entered was incorrect.Try Again");
                    break;
                case SEE_PHONE:
                    mDispatchCallback.notifySendMessage(PaymentTerminalEvent.Type.CONTACTLESS_FAILED, "See Contactless Device for Instruction");
                    break;
                case WAITING_FOR_CARD:
                    mDispatchCallback.notifySendMessage(PaymentTerminalEvent.Type.READY_FOR_TRANSACTION, "Insert/Tap/Swipe");
                    break;
                case REMOVE_CARD:
                    mDispatchCallback.notifySendMessage(PaymentTerminalEvent.Type.REMOVE_CARD, "Please Remove Card");
                    break;
                case DO_NOT_REMOVE_CARD:
                    mDispatchCallback.notifySendMessage(PaymentTerminalEvent.Type.PROCESSING, "Do not Remove Card");
                    break;
                case ENTER_PIN:
                    mDispatchCallback.notifySendMessage(PaymentTerminalEvent.Type.ENTER_PIN, "Enter PIN");
                    break;
                case LAST_PIN_ATTEMPT:
                    mDispatchCallback.notifySendMessage(PaymentTerminalEvent.Type.ENTER_PIN, "Last PIN Attempt");
                    break;
                case PIN_ACCEPTED:
                    mDispatchCallback.notifySendMessage(PaymentTerminalEvent.Type.PROCESSING, "PIN Accepted");
                    break;

                // Error statuses
                case CARD_READ_ERROR:
                    // This error is only shown as a message. The transaction is not cancelled
                    // here.
                    mDispatchCallback.notifySendMessage(PaymentTerminalEvent.Type.CARD_READ_ERROR, "An Irrecoverable error occurred reading the card data. Cancel this transaction and start a new one");
                    break;
                case BAD_READ:
                    mDispatchCallback.notifySendMessage(PaymentTerminalEvent.Type.CARD_READ_ERROR, "Swipe or Insert Card Again");
                    break;
                // A busy reader while a cancel is stored is answered with a RejectCancelRequest
                // response instead of the busy message.
                case DEVICE_BUSY:
                    if (mPaymentTerminalRequest != null &&
                            mPaymentTerminalRequest.getAction() == PaymentTerminalAction.CancelRequest) {
                        PaymentTerminalResponse response = new PaymentTerminalResponse( PaymentTerminalAction.RejectCancelRequest );
                        mDispatchCallback.notifyResponse( response );
                    } else {
                        mDispatchCallback.notifySendMessage(PaymentTerminalEvent.Type.DEVICE_BUSY, "The terminal is busy. Your request cannot be processed.");
                    }
                    break;
                // Both contactless failure and swiping a chip card ask for the card to be
                // inserted.
                case CONTACTLESS_INTERFACE_FAILED_TRY_CONTACT:
                    mDispatchCallback.notifySendMessage(PaymentTerminalEvent.Type.INSERT_CARD_INSTEAD, "NFC Failed. Insert Card.");
                    break;
                case ICC_SWIPED:
                    mDispatchCallback.notifySendMessage(PaymentTerminalEvent.Type.INSERT_CARD_INSTEAD, "Chip Detected. Insert Card");
                    break;
            }
        }

        @Override
        public void onError(final ErrorDetails error) {
            // A not-connected error is handled as a disconnect
            if (InitStatus.NOT_CONNECTED == error.getDetails()) {
                handleDisconnect();
            } else {
                mDispatchCallback.notifyError( error.getMessage() );
            }
        }

        /**
         * Reports a finished transaction against the stored request. A CancelRequest response
         * while CancelRequest is stored becomes a cancel notice, and anything else becomes a
         * normal response.
         */
        @Override
        public void onTransactionResponse(TransactionResponse transactionResponse) {
            Timber.d("onTransactionComplete() called with: response = [" + transactionResponse + "]");
            // With no stored request the result cannot be matched to an action, so only an error
            // is sent.
            if (mPaymentTerminalRequest == null) {
                if (mDispatchCallback != null) {
                    mDispatchCallback.notifyError("Could not retrieve response from gateway");
                }
                Timber.e("mPaymentTerminalRequest is null. The response [%s] cannot be delivered because the request action is unknown.", transactionResponse);
                return;
            } else if (mPaymentTerminalRequest.getAction() != null) {
                Timber.d("onTransactionComplete() called with: response = [" + new PaymentTerminalResponse(mPaymentTerminalRequest.getAction()).getAction() + "]");
                PaymentTerminalResponse paymentTerminalResponse = buildPaymentResponse(transactionResponse);

                // buildPaymentResponse returns null only when the SDK response itself is null,
                // because the stored request was already checked above.
                if (paymentTerminalResponse != null) {
                    if (paymentTerminalResponse.getAction() == PaymentTerminalAction.CancelRequest &&
                            mPaymentTerminalRequest.getAction() == PaymentTerminalAction.CancelRequest) {
                        mDispatchCallback.notifyCancel( paymentTerminalResponse.getAction() );
                    } else {
                        mDispatchCallback.notifyResponse(paymentTerminalResponse);
                    }
                } else {
                    // For a null SDK response the caller still gets a response that carries only
                    // the action and the swiper type.
                    mDispatchCallback.notifyResponse(new PaymentTerminalResponse(mPaymentTerminalRequest.getAction()).setSwiperType(getSwiperType()));
                }
            } else {
                if (mDispatchCallback != null) {
                    mDispatchCallback.notifyError("Could not retrieve response from gateway");
                }
                Timber.d("onTransactionComplete() called:: Payment Terminal Action is null. Transaction Response: %s", transactionResponse);
            }
        }

        /**
         * Merges the SDK result with the stored request. Where the gateway leaves the identifier,
         * auth code or payment type null, the request's value is used instead.
         */
        private PaymentTerminalResponse buildPaymentResponse(TransactionResponse response) {
            PaymentTerminalResponse terminalResponse = null;

            if (response != null) {
                final TsysTerminalModel supportedDevice = mTerminalModel;
                final PaymentTerminalRequest request = mPaymentTerminalRequest;
                if (request != null) {

                    PaymentTerminalAction paymentTerminalAction;
                    // A stored CancelRequest fixes the action no matter what transaction type the
                    // SDK reports. Otherwise the SDK type is mapped; for example, if
                    // toTerminalAction has no mapping for that type, a stored Sale is used.
                    if ( request.getAction() == PaymentTerminalAction.CancelRequest ) {
                        paymentTerminalAction = PaymentTerminalAction.CancelRequest;
                    } else {
                        paymentTerminalAction = TerminalMappers.toTerminalAction( response.getTransactionType() );
                        if ( paymentTerminalAction == null ) {
                            paymentTerminalAction = request.getAction();
                        }
                    }

                    terminalResponse = new PaymentTerminalResponse(paymentTerminalAction);

                    // Void, Capture and Refund keep the original gateway id through this fallback
                    // when the gateway returns none.
                    terminalResponse.setGatewayIdentifier(response.getGatewayTransactionId());
                    if (terminalResponse.getGatewayIdentifier() == null) {
                        Timber.w("Gateway returned a null [GatewayIdentifier]");
                        terminalResponse.setGatewayIdentifier(request.getGatewayIdentifier());
                    }

                    terminalResponse.setGatewayAuthCode(response.getGatewayAuthCode());
                    if (terminalResponse.getGatewayAuthCode() == null) {
                        Timber.w("Gateway returned a null [GatewayAuthCode]");
                        terminalResponse.setGatewayAuthCode(request.getGatewayAuthCode());
                    }

                    // Example: messages "APPROVED" and "OK" become "APPROVED" and "OK" joined by a
                    // newline, in map iteration order. The same text goes into the auth response
                    // and into a GATEWAY_RESPONSE event.
                    Map<TransactionType2, String> responseMap = response.getResponseMessages();
                    if (responseMap != null) {
                        StringBuilder responseBuilder = new StringBuilder();
                        for (Map.Entry<TransactionType2, String> entry : responseMap.entrySet()) {
                            if (responseBuilder.length() != 0) {
                                responseBuilder.append("\n");
                            }
                            responseBuilder.append(entry.getValue());
                        }
                        terminalResponse.setGatewayAuthResponse(responseBuilder.toString());
                        terminalResponse.setEvent(new PaymentTerminalEvent(PaymentTerminalEvent.Type.GATEWAY_RESPONSE, responseBuilder.toString()));
                    } else {
                        terminalResponse.setGatewayAuthResponse("");
                        terminalResponse.setEvent(new PaymentTerminalEvent(PaymentTerminalEvent.Type.GATEWAY_RESPONSE, "Empty Gateway Response"));
                    }

                    // An unmapped card type leaves the response's card type unset.
                    PaymentCardType cardType = TerminalMappers.toCardType( response.getCardType() );
                    if (cardType != null) {
                        terminalResponse.setPaymentCardType(cardType);
                    }

                    // The SDK amount is formatted as a cents string and converted with
                    // fromCentsString. A null approved amount is reported as "0" from
                    // BigDecimal.ZERO, while a null tip leaves the tip unset.
                    String approvedAmount = TerminalMappers.formatLong( response.getApprovedAmount() );
                    if (approvedAmount != null) {
                        terminalResponse.setApprovedAmount(CurrencyFormatter.fromCentsString(approvedAmount));
                    } else {
                        terminalResponse.setApprovedAmount(BigDecimal.ZERO.toPlainString());
                    }

                    String tipAmount = TerminalMappers.formatLong( response.getTipAmount() );
                    if (tipAmount != null) {
                        terminalResponse.setTipAmount(CurrencyFormatter.fromCentsString( tipAmount ));
                    }

                    // Only CREDIT and DEBIT map. Any other tender type, or none, falls back to the
                    // request's payment type below.
                    if ( response.getTenderType() != null ) {
                        if ( CardType.CREDIT == response.getTenderType() ) {
                            terminalResponse.setPaymentType(PaymentType.CreditCard);
                        } else if ( CardType.DEBIT == response.getTenderType() ){
                            terminalResponse.setPaymentType(PaymentType.DebitCard);
                        }
                    }

                    if (terminalResponse.getPaymentType() == null) {
                        Timber.w("Gateway returned a null [PaymentType]");
                        terminalResponse.setPaymentType(request.getPaymentType());
                    }

                    // The card data source maps to the app's tender method. An unmapped source
                    // leaves it unset.
                    TenderMethod tenderMethod = TerminalMappers.toTenderMethod( response.getCardDataSourceType() );
                    if (tenderMethod != null) {
                        terminalResponse.setTenderMethod(tenderMethod);
                    }

                    // Only APPROVED and PARTIALLY_APPROVED count as not declined. A null result
                    // leaves the declined flag unset.
                    if (response.getTransactionResult() != null) {
                        if ( TransactionResult.APPROVED == response.getTransactionResult() || TransactionResult.PARTIALLY_APPROVED == response.getTransactionResult() ) {
                            terminalResponse.setTenderDeclined(false);
                        } else {
                            terminalResponse.setTenderDeclined(true);
                        }
                    }

                    // An empty or null masked PAN is sent as an empty string, never as null.
                    if( !TextUtils.isEmpty( response.getMaskedPan() ) ) {
                        terminalResponse.setRedactedInfo( response.getMaskedPan() );
                    } else {
                        terminalResponse.setRedactedInfo( "" );
                    }

                    // Terminal capture comes from the model's capabilities, and the swiper type
                    // from its hardware description.
                    if (supportedDevice != null) {
                        terminalResponse.setTerminalCapture( supportedDevice.capabilities.isTerminalCapture() );
                    }
                    terminalResponse.setSwiperType( getSwiperType() );

                    // Receipt data is attached only when the SDK returned a receipt.
                    if ( response.getReceipt() != null ) {
                        terminalResponse.setReceiptMetaData( buildReceiptMetaData( response.getReceipt() ) );
                    }
                }
            }

            return terminalResponse;
        }

        /**
         * Copies the EMV receipt values one to one. Only the POS entry mode is converted, through
         * TerminalMappers, into the chip indicator label.
         */
        private ReceiptMetaDataDto buildReceiptMetaData(Receipt tsysReceipt) {
            ReceiptMetaDataDto metaData = new ReceiptMetaDataDto();
            metaData.setAid( tsysReceipt.getAid() );
            metaData.setApplicationLabel( tsysReceipt.getApplicationLabel() );
            metaData.setCryptogram( tsysReceipt.getCryptogram() );
            metaData.setTerminalVerificationResults( tsysReceipt.getTerminalVerificationResult() );
            metaData.setIssuerApplicationData( tsysReceipt.getIssuerApplicationData() );
            metaData.setAuthorizationResponseCode( tsysReceipt.getAuthorizationCode() );
            metaData.setEmvChipIndicator( TerminalMappers.toCardDataSourceLabel( tsysReceipt.getPosEntryMode() ) );
            return metaData;
        }

        /**
         * Forwards SDK prompts to the app, whose answer comes back through sendInteractionResult
         * with the matching type. Prompt types not listed get no answer from here.
         */
        @Override
        public void onCardholderInteraction(CardholderInteractionRequest cardholderInteractionRequest) {

            switch (cardholderInteractionRequest.getCardholderInteractionType()) {
                case EMV_APPLICATION_SELECTION:

                    mDispatchCallback.notifyInteraction(
                            new PaymentTerminalInteraction(TerminalInteractionType.AidSelection)
                                    .setAids(Arrays.asList(cardholderInteractionRequest.getSupportedApplications()))
                    );
                    break;

                case FINAL_AMOUNT_CONFIRMATION:
                    // The final amount goes from the SDK's long through formatLong and
                    // fromCentsString into a BigDecimal for the app. A null amount sends no
                    // prompt, and the SDK step is then left unanswered from here.
                    String tsysLibAmt = TerminalMappers.formatLong( cardholderInteractionRequest.getFinalTransactionAmount() );
                    if ( tsysLibAmt != null ) {
                        String formattedTsysLibAmt = CurrencyFormatter.fromCentsString( tsysLibAmt );

                        BigDecimal bigDecimalAmount = new BigDecimal( formattedTsysLibAmt );
                        mDispatchCallback.notifyInteraction(new PaymentTerminalInteraction(TerminalInteractionType.AmountConfirmation)
                                .setTransactionAmount( bigDecimalAmount ));
                    }

                    break;

                case COMMERCIAL_CARD_DATA_ENTRY:
                    // A null or empty field array sends no prompt, because toFormFields returns
                    // null for an empty array.
                    if (cardholderInteractionRequest.getCommercialCardDataFields() != null) {
                        List<FormField> formFields = toFormFields(cardholderInteractionRequest.getCommercialCardDataFields());
                        if (null != formFields) {
                            mDispatchCallback.notifyInteraction(new PaymentTerminalInteraction(TerminalInteractionType.FormFields)
                                    .setFormKeys(formFields.toArray(new FormField[0]))
                            );
                        }
                    }

                    break;
            }
        }

    }

    /**
     * Receives the outcome of connect. On success it caches terminal info and either finishes
     * Setup or Test or replays the stored request through sendRequest. On error it clears the
     * cache and reports.
     */
    private class ConnectionCallback implements TerminalCallback {

        /**
         * Caching happens before the stored request is examined, so a replayed GetSerial or
         * GetInfo is answered from this info.
         */
        @Override
        public void setTerminalInfo(TerminalInfo tsysTerminalInfo) {
            Timber.d("onConnected() called with: terminalInfo = [%s]", tsysTerminalInfo);
            // Store the Terminal Info for later requests
            cacheTerminalInfo( tsysTerminalInfo );

            if (mPaymentTerminalRequest != null) {
                Timber.d("PaymentTerminalRequest is NOT null.");
                final PaymentTerminalAction action = mPaymentTerminalRequest.getAction();
                Timber.d("PaymentTerminalAction is " + action);
                if (PaymentTerminalAction.isDeviceAction(action)) {
                    Timber.d("PaymentTerminalAction is a DeviceAction.");
                    if ( action == PaymentTerminalAction.Setup ) {
                        Timber.d("Connection established. Operation complete for Setup.");
                        // Resolve the serial number for the Setup response
                        PaymentTerminalResponse setupResponse = new PaymentTerminalResponse( action );

                        // The serial is saved, which makes isBusy true for this host, only when
                        // the model supports serial numbers and the reader returned a non-empty
                        // one. Otherwise Setup is answered without a serial and nothing is stored,
                        // so later BeginSession requests keep being ignored.
                        if ( mTerminalModel != null && mTerminalModel.capabilities !=null) {
                            if( mTerminalModel.capabilities.isSerialNumberSupported() ) {
                                if( tsysTerminalInfo != null ) {
                                    String serialNumber = tsysTerminalInfo.getSerialNumber();
                                    if ( !TextUtils.isEmpty( serialNumber ) ) {
                                        // Store the serial number for this host
                                        saveTerminalDetails( serialNumber );
                                        setupResponse.setTerminalSerialNumber( serialNumber );
                                    }
                                }
                            }
                        }

                        mDispatchCallback.notifyResponse( setupResponse );

                    } else if ( action == PaymentTerminalAction.Test ) {
                        Timber.d("Connection established. Operation complete for Test.");
                        mDispatchCallback.notifyResponse( new PaymentTerminalResponse( PaymentTerminalAction.Test ) );

                    } else {
                        // The replay sends the request back through sendRequest, which checks the
                        // connection again before dispatching it.
                        Timber.d("Connection established. Resending request with action: %s", mPaymentTerminalRequest.getAction());
                        sendRequest( mPaymentTerminalRequest );
                    }
                } else {
                    Timber.d("PaymentTerminalAction is NOT DeviceAction. Resending request with action: %s",
                            mPaymentTerminalRequest.getAction());
                    sendRequest( mPaymentTerminalRequest );
                }
            } else {
                Timber.w("Payment Terminal Request is null");
                mDispatchCallback.notifyError("Something went wrong. Try again");
            }
        }

        /**
         * Clears the cached info, sends a cancel notice for a stored CancelRequest, an error for
         * any other stored action, and a ForceDisconnect cancel notice when no action is stored.
         */
        @Override
        public void onError(ErrorDetails error) {
            cacheTerminalInfo( null );
            if (mPaymentTerminalRequest != null && mPaymentTerminalRequest.getAction() != null) {
                final PaymentTerminalAction action = mPaymentTerminalRequest.getAction();

                if (PaymentTerminalAction.CancelRequest == action) {
                    mDispatchCallback.notifyCancel(action);
                } else {
                    mDispatchCallback.notifyError("Device disconnected.");
                }
            } else {
                mDispatchCallback.notifyCancel(
                        PaymentTerminalAction.ForceDisconnect);
            }

            // Clearing the callback makes the next connectCardReader build a new one.
            mConnectionCallback = null;
            mConnectionCallback = null;
        }

        /**
         * Writes the outer class's static cache, with the same effect as setTerminalInfo.
         */
        private void cacheTerminalInfo(final TerminalInfo info) {
            sTerminalInfo = info;
        }
    }

    /**
     * Reacts to a NOT_CONNECTED transaction error: clears the cached info, answers the stored
     * action, and for Setup starts initialization and connection again. This is how setupTerminal
     * finishes after it disconnects a connected reader.
     */
    private void handleDisconnect() {
        setTerminalInfo( null );

        // A stored CancelRequest counts the disconnect as a completed cancel. With no stored
        // request, the caller gets a ForceDisconnect cancel notice.
        if (mPaymentTerminalRequest != null && mPaymentTerminalRequest.getAction() != null) {
            final PaymentTerminalAction action = mPaymentTerminalRequest.getAction();
            if (PaymentTerminalAction.CancelRequest == action) {
                mDispatchCallback.notifyCancel(action);

            } else if (PaymentTerminalAction.Setup == action) {
                Timber.i("Disconnected previous terminal to prepare for terminal setup. Setting up new terminal.");
                // The connect started here has already received the existing ConnectionCallback
                // object, so it still gets the result even though the field is cleared just below.
                initializeTransactionManager();
            } else {
                mDispatchCallback.notifyError("Device disconnected.");
            }
        } else {
            mDispatchCallback.notifyCancel(PaymentTerminalAction.ForceDisconnect);
        }

        // Both callbacks are cleared. connectCardReader, the transaction dispatch and
        // processBatchActionRequest recreate them when needed.
        mTransactionCallback = null;
        mConnectionCallback = null;
    }

    /**
     * Instance-side writer for the static cache. Setting it to null clears it for every
     * controller.
     */
    private void setTerminalInfo(final TerminalInfo info) {
        sTerminalInfo = info;
    }

    /**
     * Builds one FormField per SDK field, copying key, length limits, description, hint, regex and
     * the required flag. It returns null rather than an empty list for a null or empty array, and
     * the caller then sends no prompt.
     */
    private List<FormField> toFormFields(CommercialCardField[] tsysCCDataFields) {
        if (tsysCCDataFields == null || tsysCCDataFields.length == 0) {
            return null;
        } else {
            List<FormField> formFields = new ArrayList<>();
            for (CommercialCardField field : tsysCCDataFields) {
                FormField formField = new FormField();
                formField.setKey(field.key);
                formField.setMinLength(field.minLength);
                formField.setMaxLength(field.maxLength);
                formField.setDescription(field.description);
                formField.setHint(field.hint);
                formField.setRegex(field.regex);
                formField.setRequired(field.required);
                formFields.add(formField);
            }

            return formFields;
        }
    }
}
