package com.norvivan.payments.sdk;

import android.content.Context;
import android.text.TextUtils;

import timber.log.Timber;

import com.norvivan.payments.library.callback.TerminalCallback;
import com.norvivan.payments.library.domain.CardData;
import com.norvivan.payments.library.domain.CardholderInteractionRequest;
import com.norvivan.payments.library.domain.CardholderInteractionResult;
import com.norvivan.payments.library.domain.CommercialCardData;
import com.norvivan.payments.library.domain.GatewayConfiguration;
import com.norvivan.payments.library.domain.Receipt;
import com.norvivan.payments.library.domain.TerminalCapabilities;
import com.norvivan.payments.library.domain.TerminalConfiguration;
import com.norvivan.payments.library.domain.TerminalInfo;
import com.norvivan.payments.library.domain.TransactionConfiguration;
import com.norvivan.payments.library.domain.TransactionRequest;
import com.norvivan.payments.library.domain.TransactionResponse;
import com.norvivan.payments.library.enums.CardBrand;
import com.norvivan.payments.library.enums.CardProductType;
import com.norvivan.payments.library.enums.CardType;
import com.norvivan.payments.library.enums.CommercialCardField;
import com.norvivan.payments.library.enums.ConnectionType2;
import com.norvivan.payments.library.enums.EmvStep;
import com.norvivan.payments.library.enums.EntryMode;
import com.norvivan.payments.library.enums.ErrorType;
import com.norvivan.payments.library.enums.InitStatus;
import com.norvivan.payments.library.enums.TerminalModel;
import com.norvivan.payments.library.enums.TransactionResult;
import com.norvivan.payments.library.enums.TransactionStatus;
import com.norvivan.payments.library.enums.TransactionType2;
import com.norvivan.payments.library.enums.VoidReasonCode;
import com.norvivan.payments.library.error.ErrorDetails;
import com.norvivan.payments.library.error.GatewayException;
import com.norvivan.payments.library.gateway.GatewayFactory;
import com.norvivan.payments.library.gateway.RequestSender;
import com.norvivan.payments.library.gateway.ResponseListener;
import com.norvivan.payments.library.gateway.request.GatewayRequest;
import com.norvivan.payments.library.gateway.request.GatewayResponse;
import com.norvivan.payments.library.gateway.type.GatewayType;
import com.norvivan.payments.library.terminal.AidConfigLoader;
import com.norvivan.payments.library.terminal.LoadCallback;
import com.norvivan.payments.library.terminal.SessionFactory;
import com.norvivan.payments.library.terminal.TerminalController;
import com.norvivan.payments.library.terminal.TerminalInfoListener;
import com.norvivan.payments.library.terminal.TransactionSession;
import com.norvivan.payments.library.terminal.messages.CardTransactionState;
import com.norvivan.payments.library.terminal.messages.TerminalInteractionResult;
import com.norvivan.payments.library.terminal.messages.TerminalRequest;
import com.norvivan.payments.library.terminal.messages.TerminalResponse;
import com.norvivan.payments.library.terminal.types.InteractionType;
import com.norvivan.payments.library.terminal.types.TerminalAction;
import com.norvivan.payments.library.terminal.types.TerminalStatus;
import com.norvivan.payments.library.transaction.TransactionCallback;
import com.norvivan.payments.library.utils.CardDataHelper;
import com.norvivan.payments.library.utils.ReceiptFactory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Coordinates transactions with configured/paired payment terminals.
 */
public class TransactionManager {
    /**
     * Holds the session factories taken from GatewayRegistry by initialize. It is empty until
     * then, so initTerminalController cannot match any factory before initialize has run.
     */
    private SessionFactory[] terminalFactories;
    /**
     * Wraps the listener from the latest connect call. It is set to null after a connected result
     * or a connect error has been dispatched, so each connect attempt reports at most once through
     * it.
     */
    private ConnectCallbackDispatcher connectCallback;
    /**
     * Static flag, set only as the last step of initialize. If gateway or terminal setup throws,
     * it keeps its previous value, and nothing here ever sets it back to false.
     */
    private static boolean initialized;
    /**
     * Dispatcher for transaction errors, statuses, cardholder prompts and results. resetFields
     * does not touch it, so it survives across transactions until startTransaction replaces it or
     * setTransactionCallback swaps its listener.
     */
    private TransactionCallbackDispatcher callbackMarshaller;
    private static TransactionManager instance;
    private TransactionConfiguration transactionConfig;
    private TerminalConfiguration terminalConfig;
    private GatewayConfiguration gatewayConfig;
    /**
     * Sender created by the first matching GatewayFactory. Every gateway answer returns through
     * GatewayResponseHandler to handleGatewayResponse.
     */
    private RequestSender gatewayController;
    /**
     * The request being processed. performHostProcessing and every completion method read it, and
     * resetFields sets it to null.
     */
    private TransactionRequest transactionRequest;
    /**
     * Session with the terminal. It stays null when initialize got no terminal configuration or no
     * factory supported both the terminal type and the connection type.
     */
    private TransactionSession terminalController;
    /**
     * The SALE or AUTH gateway answer, set only by handleSaleResponse and handleAuthResponse.
     * Reversals, commercial-field checks, receipts and the terminal's final decision all read it
     * after later gateway calls have come back.
     */
    private GatewayResponse gatewayResponse;
    private GatewayRequest gatewayRequest;
    /**
     * Holds follow-up requests (adjustments and reversals) so that gatewayRequest keeps the
     * original sale or auth. sendCommercialCardData and isTransactionAdjustmentRequired still need
     * that original.
     */
    private GatewayRequest adjustmentRequest;
    /**
     * An approved terminal result held back while commercial card data is collected.
     * handleTransactionAdjustmentResponse dispatches it. resetFields does not clear it.
     */
    private TransactionResponse transactionResponse;
    private Context context;
    /**
     * The gateway action most recently sent. isVoidingTransaction reads it to tell a reversal of
     * an auth or sale apart from a standalone void.
     */
    private com.norvivan.payments.library.gateway.type.TransactionType2 processingAction;
    private CardData cardData;
    /**
     * Set to true in updateTerminalInfo and to false in reset. Card-present sale and auth report
     * "Card reader not connected" while it is false.
     */
    private boolean terminalConnected;
    private ExecutorHolder executor;
    /**
     * Maps each SDK transaction type to the gateway status message for it, and is attached to
     * every TransactionResponse. resetFields assigns a new map instead of clearing this one, so
     * the entries in a map already passed to a builder are left alone.
     */
    private Map<TransactionType2, String> responseMap;
    /**
     * False from the moment a host-processing request is sent until resetFields runs. While it is
     * false, cancelTransaction answers DEVICE_BUSY instead of cancelling.
     */
    private AtomicBoolean gatewayIdle;
    /**
     * True once a cancel has been accepted, until resetFields runs. Any further cancel during that
     * time only gets a DEVICE_BUSY status.
     */
    private AtomicBoolean cancelPending;
    /**
     * True from just before terminalController.start until the connect completes or fails. While
     * it is set, reset and showMessage send their failure to the connect callback instead of the
     * transaction callback.
     */
    private AtomicBoolean connectPending;
    /**
     * One-shot dispatcher for getDeviceInfo. It is cleared after the first terminal info is
     * delivered.
     */
    private TerminalInfoCallbackDispatcher deviceInfoCallback;
    /**
     * Terminal details reported by the session on connect or on an INFO request.
     * performHostProcessing writes the configured terminal type into it and attaches it to the
     * gateway request, so one of those events must come first.
     */
    private TerminalInfo terminalInfo;

    /**
     * Use this to retrieve the singleton instance of the transaction manager.
     *
     * @return the shared transaction manager
     */
    public static TransactionManager getInstance() {
        // Double-checked creation: the outer check skips the lock once the instance exists, and
        // the inner check stops two threads that both passed the outer check from each creating an
        // instance.
        if (instance == null) {
            synchronized (TransactionManager.class) {
                if (instance == null) {
                    instance = new TransactionManager();
                }
            }
        }
        return instance;
    }

    /**
     * Starts with an empty factory array and idle, non-pending flags, so the fields read by
     * connect, cancel and the handlers are non-null before initialize.
     */
    private TransactionManager() {
        terminalFactories = new SessionFactory[0];
        executor = ExecutorHolder.getInstance();
        responseMap = new HashMap<>();
        gatewayIdle = new AtomicBoolean(true);
        cancelPending = new AtomicBoolean(false);
        connectPending = new AtomicBoolean(false);
    }

    /**
     * Always call this first.  This will initialize the gateway controller and,
     * when a terminal configuration is given, the terminal controller.
     *
     * @param context           Application context
     *                          Do not pass an activity/service/broadcast receiver context here.
     * @param terminalConfig    Terminal configuration.
     * @param transactionConfig Additional transaction configuration.
     * @param gatewayConfig     Provides credentials and configuration needed to communicate with the payments gateway.
     * @throws GatewayException if no gateway or terminal controller could be created
     */
    public void initialize(Context context,
                           TerminalConfiguration terminalConfig,
                           TransactionConfiguration transactionConfig,
                           GatewayConfiguration gatewayConfig) throws GatewayException {
        Timber.d("initialize() called with: " +
                "terminalConfig = [%s], transactionConfig = [%s]", terminalConfig, transactionConfig);

        // The configurations are stored before any controller is built, because
        // initTerminalController reads this.terminalConfig and this.transactionConfig rather than
        // only its parameters.
        this.transactionConfig = transactionConfig;
        this.terminalConfig = terminalConfig;
        this.gatewayConfig = gatewayConfig;
        // Only the application context is kept. The javadoc forbids activity, service and receiver
        // contexts, and this singleton outlives them.
        this.context = context.getApplicationContext();

        this.terminalFactories = GatewayRegistry.terminalFactories;

        // The gateway is set up first. If no factory matches, the exception leaves initialize
        // before the terminal step, and initialized is not set.
        initGatewayController(gatewayConfig, terminalConfig);

        // Without a terminal configuration only gateway-direct operations can run. A card-present
        // sale or auth then reports that the terminal controller is unavailable.
        if (this.terminalConfig != null) {
            initTerminalController(this.context, terminalConfig);
        }

        initialized = true;
    }

    /**
     * Picks the first factory that lists the configured gateway type. When a terminal type is
     * configured, that factory must also list the terminal. Example: factory A supports gateway G
     * with a null terminal list, and factory B supports G and terminal T. With terminal T
     * configured, A is skipped and B is used. With no terminal type, A is chosen because it comes
     * first. The same exception is thrown when the registry is empty and when nothing matches.
     */
    private void initGatewayController(GatewayConfiguration gatewayConfig, TerminalConfiguration terminalConfig)
            throws GatewayException {
        GatewayFactory[] gatewayFactories = GatewayRegistry.gatewayFactories;
        if (gatewayFactories.length > 0) {
            if ((terminalConfig != null) && (terminalConfig.getTerminalType() != null)) {
                //use terminal type to filter factories.
                for (GatewayFactory gatewayFactory : gatewayFactories) {
                    GatewayType[] gatewayTypes = gatewayFactory.getSupportedGateways();
                    if (gatewayTypes != null) {
                        for (GatewayType gatewayType : gatewayTypes) {
                            if (gatewayType == gatewayConfig.getGatewayType()) {
                                TerminalModel[] terminals = gatewayFactory.getSupportedTerminals();
                                if (terminals != null) {
                                    for (TerminalModel terminal : terminals) {
                                        if (terminal == terminalConfig.getTerminalType()) {
                                            // The sender gets a fresh GatewayResponseHandler,
                                            // which routes every answer back into
                                            // handleGatewayResponse.
                                            gatewayController = gatewayFactory.create(gatewayConfig, new GatewayResponseHandler());
                                            return;
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            } else {
                for (GatewayFactory gatewayFactory : gatewayFactories) {
                    GatewayType[] gatewayTypes = gatewayFactory.getSupportedGateways();
                    if (gatewayTypes != null) {
                        for (GatewayType gatewayType : gatewayTypes) {
                            if (gatewayType == gatewayConfig.getGatewayType()) {
                                gatewayController = gatewayFactory.create(gatewayConfig,
                                        new GatewayResponseHandler());
                                return;
                            }
                        }
                    }
                }
            }
        }
        // Reached only when no factory returned early. A null array of supported gateways or
        // terminals counts as no match.
        throw new GatewayException("initGatewayController() :: No gateway controller factories are provided.");
    }

    /**
     * Uses the first session factory that supports both the configured terminal type and the
     * configured connection type. If none matches, terminalController stays null without an error.
     * Any exception thrown by the factory calls is wrapped in a GatewayException.
     */
    private void initTerminalController(Context context, TerminalConfiguration terminalConfig) throws GatewayException {
        Timber.d("initTerminalController()");
        if (this.terminalConfig != null) {
            try {
                for (SessionFactory terminalFactory : this.terminalFactories) {
                    TerminalModel[] types = terminalFactory.getSupportedTypes();
                    if (types != null) {
                        for (TerminalModel type : types) {
                            if (type == terminalConfig.getTerminalType()) {
                                ConnectionType2[] supportedConnections = terminalFactory.getAppsFor(type);
                                if (supportedConnections != null) {
                                    for (ConnectionType2 supportedConnection : supportedConnections) {
                                        if (supportedConnection == terminalConfig.getConnectionType()) {
                                            // The session reports back through a new
                                            // TerminalEventHandler. Its connect, status, prompt
                                            // and decision callbacks drive the rest of this class.
                                            this.terminalController = terminalFactory.createSession(context,
                                                    terminalConfig, this.transactionConfig,
                                                    new TerminalEventHandler());
                                            return;
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            } catch (Exception ex) {
                throw new GatewayException(ex, "Error while initializing Terminal Controller.");
            }
        }
    }

    /**
     * Part of the connect flow for EMV-capable terminals. On the background executor it loads the
     * AID configuration for the terminal and gateway pair and then sends a SETUP request. The
     * SETUP response arrives at processDecision, which completes the connect.
     */
    private void connectTerminal(TerminalModel terminal, GatewayType type) {
        runOnExecutor(new Runnable() {
            @Override
            public void run() {
                final AidConfigLoader loader = GatewayRegistry.configurationLoader;
                GatewayRegistry.configurationLoader.load(context, terminal, type, new LoadCallback() {
                    @Override
                    public void onLoaded() {
                        // The loader results are copied into terminalConfig before SETUP is built,
                        // because the SETUP request carries that configuration object.
                        terminalConfig.setContactAids(loader.getSupportedAids());
                        terminalConfig.setContactlessAids(loader.getAidConfigurations());
                        terminalConfig.setTacMap(loader.getActionCodes());
                        TerminalRequest terminalRequest = new TerminalRequest(TerminalAction.SETUP);
                        terminalRequest.setTerminalConfiguration(terminalConfig);
                        terminalController.submitRequest(terminalRequest);
                    }

                    @Override
                    public void onError(final String error) {
                        // A load failure clears any transaction state and goes to the connect
                        // callback; connectPending is cleared.
                        resetFields();
                        Timber.w("onError() called with error=[" + error + "]");
                        connectPending.set(false);
                        if (connectCallback != null) {
                            connectCallback.dispatchError(new ErrorDetails() {
                                @Override
                                public InitStatus getDetails() {
                                    return InitStatus.NOT_INITIALIZED;
                                }

                                @Override
                                public String getMessage() {
                                    return error;
                                }
                            });
                            connectCallback = null;
                        }
                    }
                });
            }
        });
    }

    /**
     * Opens a connection to the configured terminal.
     *
     * @param terminalCallback receives the connection result; nothing happens when it is null
     */
    public void connect(TerminalCallback terminalCallback) {

        // ensureInitialized only reports an error and does not stop this method. When a session
        // exists, the outcome arrives later at updateTerminalInfo, optionally by way of the SETUP
        // round trip, or at reset or showMessage on failure.
        Timber.d("connect() called.");

        ensureInitialized();
        if (terminalCallback != null) {
            connectCallback = new ConnectCallbackDispatcher(terminalCallback, ExecutorHolder.getInstance().getMainThreadExecutor());

            if (terminalController != null) {
                runOnExecutor(new Runnable() {
                    @Override
                    public void run() {
                        // The flag is raised on the background thread just before start. This lets
                        // failure callbacks that arrive during start route to the connect
                        // callback.
                        connectPending.set(true);
                        terminalController.start();
                    }
                });
            } else if (connectCallback != null) {
                // Without a session the connect callback gets NOT_INITIALIZED at once.
                // connectCallback is left set here.
                connectCallback.dispatchError(new ErrorDetails() {
                    @Override
                    public InitStatus getDetails() {
                        return InitStatus.NOT_INITIALIZED;
                    }

                    @Override
                    public String getMessage() {
                        return "Terminal not available.";
                    }
                });
            }
        }
    }

    /**
     * Initializes retrieving the current terminal info and dispatches it to the listener.
     *
     * @param deviceInfoCallback receives the terminal info; nothing happens when it is null
     */
    public void getDeviceInfo(TerminalInfoListener deviceInfoCallback) {
        // Sends an INFO request. The answer comes back through validateTerminalInfo, which
        // delivers it once and then drops the dispatcher.
        Timber.d("getDeviceInfo() called.");
        ensureInitialized();
        if (deviceInfoCallback != null) {
            this.deviceInfoCallback = new TerminalInfoCallbackDispatcher(deviceInfoCallback, ExecutorHolder.getInstance().getMainThreadExecutor());
            if (terminalController != null) {
                runOnExecutor(new Runnable() {
                    @Override
                    public void run() {
                        terminalController.submitRequest(new TerminalRequest(TerminalAction.INFO));
                    }
                });
            } else {
                this.deviceInfoCallback.dispatchError(new ErrorDetails() {
                    @Override
                    public InitStatus getDetails() {
                        return InitStatus.NOT_INITIALIZED;
                    }

                    @Override
                    public String getMessage() {
                        return "Terminal not available.";
                    }
                });
            }
        }
    }

    /**
     * Registers a transaction callback
     *
     * @param callback the listener for transaction events
     */
    public void setTransactionCallback(TransactionCallback callback) {
        // Reuses the existing dispatcher and only swaps its listener. startTransaction always
        // builds a new dispatcher, so a listener set here lasts until the next transaction starts.
        if (callbackMarshaller != null) {
            callbackMarshaller.setListener(callback);
        } else {
            callbackMarshaller = new TransactionCallbackDispatcher(callback, ExecutorHolder.getInstance().getMainThreadExecutor());
        }
    }

    /**
     * Initiate a transaction.
     *
     * @param transactionRequest The initial transaction request
     * @param transactionCallback Registers a listener.
     */
    public void startTransaction(final TransactionRequest transactionRequest, TransactionCallback transactionCallback) {
        // ensureInitialized runs before the dispatcher is replaced, so its error goes to the
        // previous dispatcher, if there is one. Errors from the perform methods go to the new one.
        Timber.d("startTransaction() called with: request=[%s]", transactionRequest);
        ensureInitialized();
        callbackMarshaller = new TransactionCallbackDispatcher(transactionCallback, ExecutorHolder.getInstance().getMainThreadExecutor());
        this.transactionRequest = transactionRequest;
        // TIP_ADJUST and any other type not listed reach the default branch and get an
        // INVALID_DATA error.
        switch (this.transactionRequest.getTransactionType()) {
            case SALE:
                performSale(this.transactionRequest);
                break;
            case AUTH:
                performAuth(this.transactionRequest);
                break;
            case CAPTURE:
                performCapture(this.transactionRequest);
                break;
            case FORCED_AUTH:
                performForcedAuth(this.transactionRequest);
                break;
            case VOID:
                performVoid(this.transactionRequest);
                break;
            case REFUND:
                performRefund(this.transactionRequest);
                break;
            case BATCH_CLOSE:
                performBatchClose(this.transactionRequest);
                break;
            default:
                reportInvalidOperation();
                break;
        }
    }

    /**
     * Without keyed card data, a TENDER_GOODS request goes to the terminal. The terminal later
     * asks for online authorization through processCardState and performHostProcessing. With keyed
     * data the terminal is bypassed and the gateway is called directly.
     */
    private void performSale(TransactionRequest transactionRequest) {
        Timber.d("performSale()");
        if (transactionRequest.getKeyedCardData() == null) {
            final TerminalRequest terminalRequest = new TerminalRequest(TerminalAction.TENDER_GOODS);
            terminalRequest.setTransactionType(transactionRequest.getTransactionType());
            terminalRequest.setTotalAmount(transactionRequest.getTotal());
            terminalRequest.setTipAmount(transactionRequest.getTip());
            terminalRequest.setCashBackAmount(transactionRequest.getCashBack());
            terminalRequest.setTenderType(transactionRequest.getTenderType());
            if (terminalController != null) {
                if (terminalConnected) {
                    runOnExecutor(new Runnable() {
                        @Override
                        public void run() {
                            terminalController.submitRequest(terminalRequest);
                        }
                    });
                } else {
                    reportCardReaderNotConnected();
                }
            } else {
                reportTerminalUnavailable();
            }
        } else {
            performKeyedSale(transactionRequest);
        }
    }

    private void reportCardReaderNotConnected() {
        if (callbackMarshaller != null) {
            callbackMarshaller.dispatchError(new ErrorDetails() {
                @Override
                public InitStatus getDetails() {
                    return InitStatus.TERMINAL_ERROR;
                }

                @Override
                public String getMessage() {
                    return "Card reader not connected.";
                }
            });
        }
    }

    /**
     * Follows the same path as performSale. The transaction type copied onto the terminal request,
     * and later the type chosen in getGatewayProcessingAction, is what makes this an auth.
     */
    private void performAuth(TransactionRequest transactionRequest) {
        Timber.d("performAuth()");
        if (transactionRequest.getKeyedCardData() == null) {
            final TerminalRequest terminalRequest = new TerminalRequest(TerminalAction.TENDER_GOODS);
            terminalRequest.setTransactionType(transactionRequest.getTransactionType());
            terminalRequest.setTotalAmount(transactionRequest.getTotal());
            terminalRequest.setTipAmount(transactionRequest.getTip());
            terminalRequest.setCashBackAmount(transactionRequest.getCashBack());
            terminalRequest.setTenderType(transactionRequest.getTenderType());
            if (terminalController != null) {
                if (terminalConnected) {
                    runOnExecutor(new Runnable() {
                        @Override
                        public void run() {
                            terminalController.submitRequest(terminalRequest);
                        }
                    });
                } else {
                    reportCardReaderNotConnected();
                }
            } else {
                reportTerminalUnavailable();
            }
        } else {
            performKeyedSale(transactionRequest);
        }
    }

    /**
     * Sends keyed card data straight to the gateway as AUTH when the request type is AUTH and as
     * SALE otherwise. The answer returns through handleSaleResponse or handleAuthResponse. Unless
     * the entry mode it reports is SCR or CONTACTLESS_EMV, it then completes the transaction or
     * asks for commercial card data.
     */
    private void performKeyedSale(TransactionRequest transactionRequest) {
        GatewayRequest.GatewayRequestBuilder builder = new GatewayRequest.GatewayRequestBuilder(
                transactionRequest.getTransactionType() == TransactionType2.AUTH
                        ? com.norvivan.payments.library.gateway.type.TransactionType2.AUTH
                        : com.norvivan.payments.library.gateway.type.TransactionType2.SALE);

        builder.setAmount(transactionRequest.getTotal())
                .setTaxAmount(transactionRequest.getTax())
                .setTipAmount(transactionRequest.getTip())
                .setProcessingOptions(transactionRequest.getTenderType())
                .setCardData(transactionRequest.getKeyedCardData())
                .setTaxCategory(transactionRequest.getTaxCategory())
                .setCustomerReference(transactionRequest.getInvoiceNumber());
        // The keyed card data is kept for setCardDetails, which builds the masked PAN, card type
        // and receipt of the final response.
        cardData = transactionRequest.getKeyedCardData();

        if (terminalConfig != null) {
            TerminalCapabilities terminalCapabilities = new TerminalCapabilities();
            terminalCapabilities.setAuthenticationCapability(terminalConfig.getAuthenticationCapability());
            terminalCapabilities.setOutputCapability(terminalConfig.getOutputCapability());
            terminalCapabilities.setOperatingEnvironment(terminalConfig.getOperatingEnvironment());
            terminalCapabilities.setAuthenticationCapability(terminalConfig.getAuthenticationCapability());
        }
        gatewayRequest = builder.build();
        if (gatewayController != null) {
            runOnExecutor(new Runnable() {
                @Override
                public void run() {
                    // processingAction is taken from the built request on the background thread,
                    // just before sending.
                    processingAction = gatewayRequest.getTransactionType();
                    gatewayController.sendRequest(gatewayRequest);
                }
            });
        } else {
            reportGatewayUnavailable();
        }
    }

    /**
     * Sends a forced authorization with keyed card data, using the gateway transaction id from the
     * request as the order id. The answer goes through handleForceAuthResponse to
     * completeTransaction.
     */
    private void performForcedAuth(TransactionRequest transactionRequest) {
        GatewayRequest.GatewayRequestBuilder builder = new GatewayRequest.GatewayRequestBuilder(
                com.norvivan.payments.library.gateway.type.TransactionType2.FORCE_AUTH);

        builder.setAmount(transactionRequest.getTotal())
                .setTaxAmount(transactionRequest.getTax())
                .setTipAmount(transactionRequest.getTip())
                .setCardData(transactionRequest.getKeyedCardData())
                .setOrderId(transactionRequest.getGatewayTransactionId());
        this.processingAction = com.norvivan.payments.library.gateway.type.TransactionType2.FORCE_AUTH;
        if (gatewayController != null) {
            gatewayRequest = builder.build();
            runOnExecutor(new Runnable() {
                @Override
                public void run() {
                    gatewayController.sendRequest(gatewayRequest);
                }
            });
        } else {
            reportGatewayUnavailable();
        }
    }

    /**
     * Sends a capture against the gateway transaction id. If the earlier gatewayRequest is still
     * held, its card data, auth options and processing options are copied in. resetFields sets
     * gatewayRequest to null after each dispatched result, so the copy happens only while an
     * earlier request has not been reset.
     */
    private void performCapture(TransactionRequest transactionRequest) {
        final GatewayRequest.GatewayRequestBuilder builder = new GatewayRequest.GatewayRequestBuilder(
                com.norvivan.payments.library.gateway.type.TransactionType2.CAPTURE);

        builder.setAmount(transactionRequest.getTotal())
                .setTaxAmount(transactionRequest.getTax())
                .setTipAmount(transactionRequest.getTip())
                .setOrderId(transactionRequest.getGatewayTransactionId());
        if (gatewayController != null) {
            runOnExecutor(new Runnable() {
                @Override
                public void run() {
                    if (gatewayRequest != null) {
                        // processingAction is set only in this branch. A CAPTURE answer never
                        // counts as a reversal, because the request type is CAPTURE, so it
                        // completes through completeRefundResponse.
                        processingAction = com.norvivan.payments.library.gateway.type.TransactionType2.CAPTURE;
                        builder.setCardData(gatewayRequest.getCardData())
                                .setAuthOptions(gatewayRequest.getAuthOptions())
                                .setProcessingOptions(gatewayRequest.getProcessingOptions());
                    }
                    gatewayRequest = builder.build();
                    gatewayController.sendRequest(gatewayRequest);
                }
            });
        } else {
            reportGatewayUnavailable();
        }
    }

    /**
     * Sends a batch close with the operating user id as notes. The answer completes through
     * completeBatchCloseResponse.
     */
    private void performBatchClose(TransactionRequest transactionRequest) {
        final GatewayRequest.GatewayRequestBuilder builder = new GatewayRequest.GatewayRequestBuilder(
                com.norvivan.payments.library.gateway.type.TransactionType2.BATCH_CLOSE);

        builder.setNotes(transactionRequest.getOperatingUserId());
        if (gatewayController != null) {
            runOnExecutor(new Runnable() {
                @Override
                public void run() {
                    gatewayRequest = builder.build();
                    processingAction = com.norvivan.payments.library.gateway.type.TransactionType2.BATCH_CLOSE;
                    gatewayController.sendRequest(gatewayRequest);
                }
            });
        } else {
            reportGatewayUnavailable();
        }
    }

    /**
     * Answers a COMMERCIAL_CARD_DATA_ENTRY prompt. Amounts and timeout come from the original
     * gatewayRequest, and the order id comes from the stored gatewayResponse, so both must still
     * hold the original sale or auth when this runs. The adjustment answer is handled by
     * handleTransactionAdjustmentResponse.
     */
    private void sendCommercialCardData(CommercialCardData commercialCardData) {
        final GatewayRequest.GatewayRequestBuilder builder = new GatewayRequest.GatewayRequestBuilder(
                com.norvivan.payments.library.gateway.type.TransactionType2.TRANSACTION_ADJUSTMENT);

        builder.setTimeoutMillis(gatewayRequest.getTimeoutMillis())
                .setAmount(gatewayRequest.getAmount())
                .setTipAmount(gatewayRequest.getTipAmount())
                .setOrderId(gatewayResponse.getApprovalCode())
                .setCommercialCardData(commercialCardData);
        if (gatewayController != null) {
            runOnExecutor(new Runnable() {
                @Override
                public void run() {
                    processingAction = com.norvivan.payments.library.gateway.type.TransactionType2.TRANSACTION_ADJUSTMENT;
                    // The adjustment is stored in adjustmentRequest so gatewayRequest keeps the
                    // original sale or auth.
                    adjustmentRequest = builder.build();
                    gatewayController.sendRequest(adjustmentRequest);
                }
            });
        } else {
            reportGatewayUnavailable();
        }
    }

    /**
     * Voids a host transaction. The gateway transaction id is used first, then the POS reference
     * number as description. With neither, an INVALID_DATA error is reported and nothing is sent.
     * processingAction is not set here, so after a reset the VOID answer takes the
     * completeRefundResponse branch of handleGatewayResponse.
     */
    private void performVoid(TransactionRequest transactionRequest) {
        Timber.d("performVoid() called with: transactionRequest =[%s]", transactionRequest);
        GatewayRequest.GatewayRequestBuilder builder = new GatewayRequest.GatewayRequestBuilder(
                com.norvivan.payments.library.gateway.type.TransactionType2.VOID);

        builder.setAmount(this.transactionRequest.getTotal())
                .setTaxAmount(this.transactionRequest.getTax())
                .setTipAmount(this.transactionRequest.getTip())
                .setPaymentOptions(VoidReasonCode.VOIDED_BY_CUSTOMER);

        if (!TextUtils.isEmpty(transactionRequest.getGatewayTransactionId())) {
            //If a transaction ID is provided in the transaction request, void this transaction from the host.
            builder.setOrderId(transactionRequest.getGatewayTransactionId());
        } else if (!TextUtils.isEmpty(transactionRequest.getPosReferenceNumber())) {
            //If a transaction ID is not provided but a reference number is, void this transaction from the host
            //by reference number.
            builder.setDescription(transactionRequest.getPosReferenceNumber());
        } else {
            //If neither is provided, there is not enough information to perform a void.
            reportMissingVoidReference();
            return;
        }

        if (gatewayController != null) {
            runOnExecutor(new Runnable() {
                @Override
                public void run() {
                    gatewayRequest = builder.build();
                    gatewayController.sendRequest(gatewayRequest);
                }
            });
        } else {
            reportGatewayUnavailable();
        }
    }

    /**
     * Reverses a partially approved sale or auth from completeTransaction. The id is chosen in
     * this order: approval code from the gateway answer, then the request's gateway transaction
     * id, then the POS reference number. It is sent as adjustmentRequest with processingAction
     * VOID. The answer therefore passes isVoidingTransaction and completes through
     * completeReversalResponse with the stored original response.
     */
    private void performVoidAfterAuth(TransactionRequest transactionRequest, GatewayResponse response) {
        Timber.d("performVoid() called with: transactionRequest =[%s]", transactionRequest);
        GatewayRequest.GatewayRequestBuilder builder = new GatewayRequest.GatewayRequestBuilder(
                com.norvivan.payments.library.gateway.type.TransactionType2.VOID);

        builder.setAmount(this.transactionRequest.getTotal())
                .setTaxAmount(this.transactionRequest.getTax())
                .setPaymentOptions(ResultMapper.mapTransactionResult(null));

        if (!TextUtils.isEmpty(response.getApprovalCode())) {
            //If the gateway returned a transaction ID, reverse that transaction.
            builder.setOrderId(response.getApprovalCode());
        } else if (!TextUtils.isEmpty(transactionRequest.getGatewayTransactionId())) {
            //If a transaction ID is provided in the transaction request, void this transaction from the host.
            builder.setOrderId(transactionRequest.getGatewayTransactionId());
        } else if (!TextUtils.isEmpty(transactionRequest.getPosReferenceNumber())) {
            //If a transaction ID is not provided but a reference number is, void this transaction from the host
            //by reference number.
            builder.setDescription(transactionRequest.getPosReferenceNumber());
        } else {
            //If neither is provided, there is not enough information to perform a void.
            reportMissingVoidReference();
            return;
        }


        if (gatewayController != null) {
            runOnExecutor(new Runnable() {
                @Override
                public void run() {
                    processingAction = com.norvivan.payments.library.gateway.type.TransactionType2.VOID;
                    adjustmentRequest = builder.build();
                    gatewayController.sendRequest(adjustmentRequest);
                }
            });
        } else {
            reportGatewayUnavailable();
        }
    }

    /**
     * Shared by void, reversal and refund when no id or reference is available.
     */
    private void reportMissingVoidReference() {
        if (callbackMarshaller != null) {
            callbackMarshaller.dispatchError(new ErrorDetails() {
                @Override
                public InitStatus getDetails() {
                    return InitStatus.INVALID_DATA;
                }

                @Override
                public String getMessage() {
                    return "Unable to void the transaction. Missing transaction id or reference number.";
                }
            });
        }
    }

    /**
     * Reverses a host-approved transaction after the terminal returned REVERSAL_REQUIRED. The
     * order id comes from the stored gatewayResponse, the card data from the terminal response,
     * and the payment option is mapped from the terminal decision. isTransactionReversible has
     * already checked that gatewayResponse is non-null.
     */
    private void performVoidFromTerminal(TerminalResponse response) {
        final GatewayRequest.GatewayRequestBuilder builder = new GatewayRequest.GatewayRequestBuilder(
                com.norvivan.payments.library.gateway.type.TransactionType2.VOID);

        builder.setAmount(this.transactionRequest.getTotal())
                .setTaxAmount(this.transactionRequest.getTax())
                .setOrderId(this.gatewayResponse.getApprovalCode())
                .setCardData(response.getCardData())
                .setPaymentOptions(ResultMapper.mapTransactionResult(response.getTerminalDecisionType()));
        if (gatewayController != null) {
            runOnExecutor(new Runnable() {
                @Override
                public void run() {
                    processingAction = com.norvivan.payments.library.gateway.type.TransactionType2.VOID;
                    adjustmentRequest = builder.build();
                    gatewayController.sendRequest(adjustmentRequest);
                }
            });
        } else {
            reportGatewayUnavailable();
        }
    }

    /**
     * Same id priority as performVoid. processingAction is set to REFUND, and the REFUND answer
     * completes through completeRefundResponse.
     */
    private void performRefund(final TransactionRequest transactionRequest) {
        Timber.d("performRefund() called with: transactionRequest =[%s]", transactionRequest);
        final GatewayRequest.GatewayRequestBuilder builder = new GatewayRequest.GatewayRequestBuilder(
                com.norvivan.payments.library.gateway.type.TransactionType2.REFUND);

        builder.setAmount(this.transactionRequest.getTotal())
                .setTaxAmount(this.transactionRequest.getTax())
                .setPaymentOptions(VoidReasonCode.VOIDED_BY_CUSTOMER)
                .setTipAmount(this.transactionRequest.getTip());
        if (!TextUtils.isEmpty(transactionRequest.getGatewayTransactionId())) {
            //If a transaction ID is provided in the transaction request, refund this transaction on the host.
            builder.setOrderId(transactionRequest.getGatewayTransactionId());
        } else if (!TextUtils.isEmpty(transactionRequest.getPosReferenceNumber())) {
            //If a transaction ID is not provided but a reference number is, refund this transaction on the host
            //by reference number.
            builder.setDescription(transactionRequest.getPosReferenceNumber());
        } else {
            //If neither is provided, there is not enough information to perform a refund.
            reportMissingVoidReference();
            return;
        }
        if (gatewayController != null) {
            runOnExecutor(new Runnable() {
                @Override
                public void run() {
                    processingAction = com.norvivan.payments.library.gateway.type.TransactionType2.REFUND;
                    gatewayRequest = builder.build();
                    gatewayController.sendRequest(gatewayRequest);
                }
            });
        } else {
            reportGatewayUnavailable();
        }

    }

    private void reportTerminalUnavailable() {
        if (callbackMarshaller != null) {
            callbackMarshaller.dispatchError(new ErrorDetails() {
                @Override
                public InitStatus getDetails() {
                    return InitStatus.NOT_INITIALIZED;
                }

                @Override
                public String getMessage() {
                    return "Terminal controller is not available. The request cannot be processed.";
                }
            });
        }
    }

    private void reportGatewayUnavailable() {
        if (callbackMarshaller != null) {
            callbackMarshaller.dispatchError(new ErrorDetails() {
                @Override
                public InitStatus getDetails() {
                    return InitStatus.NOT_INITIALIZED;
                }

                @Override
                public String getMessage() {
                    return "Gateway controller is not available. The request cannot be processed.";
                }
            });
        }
    }

    /**
     * Sends a response to the requested card holder interaction(s).
     *
     * @param interactionResult the cardholder's answer to the pending interaction
     */
    public void sendCardholderInteractionResult(final CardholderInteractionResult interactionResult) {

        // Turns the integrator's answer into a terminal interaction. Application selection passes
        // on the chosen AID index, and amount confirmation passes on the confirmed flag.
        // Commercial card data goes to the gateway instead and returns early. Any other step sends
        // a result with no interaction type set.
        Timber.d("sendCardholderInteractionResult() called with: interactionResult = [%s]",
                interactionResult);

        final TerminalInteractionResult result = new TerminalInteractionResult();

        switch(interactionResult.getCardholderInteractionType()) {
            case EMV_APPLICATION_SELECTION:
                result.setInteractionType(InteractionType.EMV_APPLICATION_SELECTION);
                result.setSelectedApplicationIndex(interactionResult.getSelectedAidIndex());
                break;
            case FINAL_AMOUNT_CONFIRMATION:
                result.setInteractionType(InteractionType.FINAL_AMOUNT_CONFIRMATION);
                result.setFinalAmountConfirmed(interactionResult.getFinalAmountConfirmed());
                break;
            case COMMERCIAL_CARD_DATA_ENTRY:
                sendCommercialCardData(interactionResult.getCommercialCardData());
                return;
            default:
                break;
        }

        // applyInteraction runs on the background executor and uses terminalController, so this
        // must only answer a prompt that a terminal session raised.
        runOnExecutor(new Runnable() {
            @Override
            public void run() {
                if (interactionResult.getCardholderInteractionType() != EmvStep.COMMERCIAL_CARD_DATA_ENTRY) {
                    terminalController.applyInteraction(result);
                }
            }
        });
    }

    /**
     * A transaction in progress can be cancelled using the {@code cancelTransaction} method.
     */
    public void cancelTransaction() {
        // Checked in order: if a cancel is already pending, the reply is DEVICE_BUSY. If there is
        // no session, a local CANCELLED response is sent. If a host request is in flight, the
        // reply is DEVICE_BUSY. Otherwise the session is told to complete.
        if (cancelPending.get()) {
            if (callbackMarshaller != null) {
                callbackMarshaller.dispatchStatusUpdate(TransactionStatus.DEVICE_BUSY);
            } else {
                Timber.d("Transaction callback marshaller is null, could not broadcast status [%s]", TransactionStatus.DEVICE_BUSY);
            }
        } else if (terminalController == null){
            // The CANCELLED response is built and sent here without contacting the gateway.
            // resetFields is not called, so cancelPending stays true and later cancels get
            // DEVICE_BUSY until some transaction result resets it.
            cancelPending.set(true);
            TransactionResponse.Builder builder = new TransactionResponse.Builder();
            builder.setTransactionResult(TransactionResult.CANCELLED);
            if (callbackMarshaller != null) {
                callbackMarshaller.dispatchTransactionResponse(builder.build());
            } else {
                Timber.d("Transaction callback marshaller is null, could not broadcast transaction response");
            }
        } else if (!gatewayIdle.get()) {
            if (callbackMarshaller != null) {
                callbackMarshaller.dispatchStatusUpdate(TransactionStatus.DEVICE_BUSY);
            } else {
                Timber.d("Transaction callback marshaller is null, could not broadcast status [%s]", TransactionStatus.DEVICE_BUSY);
            }
        } else {
            cancelPending.set(true);
            // The outcome comes back as a terminal decision through processDecision. A
            // TRANSACTION_CANCELLED decision then becomes a CANCELLED response, and that dispatch
            // resets cancelPending.
            terminalController.complete();
        }
    }

    /**
     * Disconnects and releases resources of the connected device.
     */
    public void disconnect() {
        // Does nothing unless a session exists and is marked connected. terminalConnected is not
        // changed here; it becomes false when the session calls reset.
        Timber.d("disconnect()");
        if (terminalController != null && terminalConnected) {
            runOnExecutor(new Runnable() {
                @Override
                public void run() {
                    terminalController.cancel();
                }
            });
        }
    }

    /**
     * @return true if the manager is initialized, false otherwise.
     */
    public boolean isInitialized() {
        return initialized;
    }

    /**
     * @return true if the manager is connected to a terminal, false otherwise.
     */
    public boolean isTerminalConnected() {
        return terminalConnected;
    }


    /**
     * Passes the terminal's application names to the integrator. The chosen index comes back
     * through sendCardholderInteractionResult.
     */
    private void requestEmvApplicationSelection(CardTransactionState request) {
        CardholderInteractionRequest cardholderRequest = new CardholderInteractionRequest();
        cardholderRequest.setCardholderInteractionType(EmvStep.EMV_APPLICATION_SELECTION);
        cardholderRequest.setSupportedApplications(request.getApplicationNames());
        if (callbackMarshaller != null) {
            callbackMarshaller.dispatchCardholderInteraction(cardholderRequest);
        }
    }

    /**
     * Asks the integrator to confirm the terminal's final amount. The answer returns through
     * sendCardholderInteractionResult as FINAL_AMOUNT_CONFIRMATION.
     */
    private void requestFinalAmountConfirmation(CardTransactionState request) {
        CardholderInteractionRequest cardholderRequest = new CardholderInteractionRequest();
        cardholderRequest.setCardholderInteractionType(EmvStep.FINAL_AMOUNT_CONFIRMATION);
        cardholderRequest.setFinalTransactionAmount(request.getAmount());
        if (callbackMarshaller != null) {
            callbackMarshaller.dispatchCardholderInteraction(cardholderRequest);
        }
    }

    /**
     * The prompt's answer comes back through sendCardholderInteractionResult, which routes it to
     * sendCommercialCardData.
     */
    private void requestCommercialCardData() {
        Timber.d("requestCommercialCardData() called");
        CardholderInteractionRequest cardholderRequest = new CardholderInteractionRequest();
        cardholderRequest.setCardholderInteractionType(EmvStep.COMMERCIAL_CARD_DATA_ENTRY);
        cardholderRequest.setCommercialCardDataFields(getNecessaryCommercialFields());
        if (callbackMarshaller != null) {
            callbackMarshaller.dispatchCardholderInteraction(cardholderRequest);
        }
    }

    /**
     * The purchase order number is always requested, and American Express adds four more fields.
     * Example: an Amex card gets five fields and a Visa card gets one. It reads gatewayResponse,
     * which is non-null on every caller's path because isTransactionAdjustmentRequired returned
     * true first.
     */
    private CommercialCardField[] getNecessaryCommercialFields() {
        Timber.d("getNecessaryCommercialFieldsToRequest() called");

        List<CommercialCardField> fields = new ArrayList<>();
        fields.add(CommercialCardField.PURCHASE_ORDER_NUMBER);

        if (CardBrand.AMERICAN_EXPRESS == gatewayResponse.getReceiptData()) {
            fields.add(CommercialCardField.SUPPLIER_REF_NUMBER);
            fields.add(CommercialCardField.CUSTOMER_REF_ID);
            fields.add(CommercialCardField.SHIP_TO_ZIP);
            fields.add(CommercialCardField.CHARGE_DESCRIPTOR);
        }

        CommercialCardField[] commercialCardFields = fields.toArray(new CommercialCardField[fields.size()]);
        Timber.d("getNecessaryCommercialFieldsToRequest() return called with fields: [%s]", Arrays.toString(commercialCardFields));
        return commercialCardFields;
    }

    /**
     * Only Visa, Mastercard and American Express lead to a commercial-data prompt, as
     * isTransactionAdjustmentRequired decides.
     */
    private boolean isAdjustableCardType(CardBrand cardType) {
        if (CardBrand.VISA == cardType || CardBrand.MASTERCARD == cardType || CardBrand.AMERICAN_EXPRESS == cardType) {
            return true;
        }

        return false;
    }

    /**
     * Runs when the terminal has read a card and asks for online authorization. It builds a CREDIT
     * request from the current transactionRequest and the card data the terminal supplied. The
     * answer goes to handleAuthSaleResponse. For SCR or CONTACTLESS_EMV that answer is fed back to
     * the terminal, whose final decision arrives at processTerminalResponse.
     */
    private void performHostProcessing(CardTransactionState request) {
        Timber.d("performHostProcessing() called with:  request = [%s]", request);

        TerminalCapabilities terminalCapabilities = new TerminalCapabilities();

        if (terminalConfig != null) {
            terminalCapabilities.setAuthenticationCapability(terminalConfig.getAuthenticationCapability());
            terminalCapabilities.setInputCapability(terminalConfig.getCapability());
            terminalCapabilities.setOperatingEnvironment(terminalConfig.getOperatingEnvironment());
            terminalCapabilities.setOutputCapability(terminalConfig.getOutputCapability());
            // terminalInfo must already be set by updateTerminalInfo or validateTerminalInfo
            // before a terminal configuration is present here.
            terminalInfo.setTerminalType(terminalConfig.getTerminalType());
        }

        // getGatewayProcessingAction returns null for a missing request, a missing type or an
        // unsupported type such as BATCH_CLOSE. Each call may also dispatch its own error.
        if (getGatewayProcessingAction() != null) {
            cardData = request.getCardData();

            GatewayRequest.GatewayRequestBuilder builder = new GatewayRequest.GatewayRequestBuilder(getGatewayProcessingAction())
                    .setProcessingOptions(CardType.CREDIT)
                    .setAmount(transactionRequest.getTotal())
                    .setTipAmount(transactionRequest.getTip())
                    .setCardData(cardData)
                    .setCustomerReference(transactionRequest.getInvoiceNumber())
                    .setTaxAmount(transactionRequest.getTax())
                    .setTaxCategory(transactionRequest.getTaxCategory());

            if (cardData != null) {
                builder.setCvmResult(cardData.getCvmResult());
            }
            builder.setTerminalCapabilities(terminalCapabilities)
                    .setTerminalInfo(terminalInfo)
                    .build();
            gatewayRequest = builder.build();
            // processingAction is set on the calling thread so it is in place before the
            // background send.
            processingAction = gatewayRequest.getTransactionType();
            runOnExecutor(new Runnable() {
                @Override
                public void run() {
                    // Marks the host round trip as busy before sending, so that cancelTransaction
                    // will not complete the session while the gateway is working.
                    gatewayIdle.set(false);
                    gatewayController.sendRequest(gatewayRequest);
                }
            });
        } else {
            handleMissingHostAction(request.getCardData());
        }
    }

    /**
     * Handles a host-processing request that has no gateway action. Swiped cards (MSR or
     * CONTACTLESS_MSR) get an invalid-operation error. Chip and contactless EMV reads end the
     * terminal session through restartTerminalRead. Other entry modes, such as KEYED or FALLBACK,
     * produce no callback. A null card gets its own INVALID_DATA error.
     */
    private void handleMissingHostAction(CardData cardData) {
        Timber.d("handleMissingHostAction called with cardData=[%s]", cardData);
        if (cardData != null) {
            if (cardData.getCardDataSource() == EntryMode.MSR ||
                    cardData.getCardDataSource() == EntryMode.CONTACTLESS_MSR) {
                reportInvalidOperation();
            } else if (cardData.getCardDataSource() == EntryMode.CONTACTLESS_EMV ||
                    cardData.getCardDataSource() == EntryMode.SCR) {
                restartTerminalRead();
            }
        } else {
            if (callbackMarshaller != null) {
                callbackMarshaller.dispatchError(new ErrorDetails() {
                    @Override
                    public InitStatus getDetails() {
                        return InitStatus.INVALID_DATA;
                    }

                    @Override
                    public String getMessage() {
                        return "Invalid gateway operation specified.";
                    }
                });
            }
        }
    }

    private void reportInvalidOperation() {
        if (callbackMarshaller != null) {
            callbackMarshaller.dispatchError(new ErrorDetails() {
                @Override
                public InitStatus getDetails() {
                    return InitStatus.INVALID_DATA;
                }

                @Override
                public String getMessage() {
                    return "Invalid operation specified. The transaction could not be completed.";
                }
            });
        }
    }

    /**
     * Makes the same complete call that cancelTransaction uses, and is skipped when there is no
     * session.
     */
    private void restartTerminalRead() {
        if (terminalController != null) {
            terminalController.complete();
        }
    }

    /**
     * Converts the SDK transaction type to the gateway action for host processing. A null request
     * is only logged. A missing type and any unlisted type, for example BATCH_CLOSE, dispatch
     * INVALID_DATA. Every failure returns null.
     */
    private com.norvivan.payments.library.gateway.type.TransactionType2 getGatewayProcessingAction() {
        Timber.d("getGatewayProcessingAction() called.");
        com.norvivan.payments.library.gateway.type.TransactionType2 gatewayAction = null;

        if (transactionRequest == null) {
            Timber.d("Transaction request is null.");
        } else if (transactionRequest.getTransactionType() == null) {
            if (callbackMarshaller != null) {
                callbackMarshaller.dispatchError(new ErrorDetails() {
                    @Override
                    public InitStatus getDetails() {
                        return InitStatus.INVALID_DATA;
                    }

                    @Override
                    public String getMessage() {
                        return "Transaction request is missing a transaction type.";
                    }
                });
            }
        } else {
            switch (transactionRequest.getTransactionType()) {
                case SALE:
                    gatewayAction = com.norvivan.payments.library.gateway.type.TransactionType2.SALE;
                    break;
                case AUTH:
                    gatewayAction = com.norvivan.payments.library.gateway.type.TransactionType2.AUTH;
                    break;
                case CAPTURE:
                    gatewayAction = com.norvivan.payments.library.gateway.type.TransactionType2.CAPTURE;
                    break;
                case FORCED_AUTH:
                    gatewayAction = com.norvivan.payments.library.gateway.type.TransactionType2.FORCE_AUTH;
                    break;
                case VOID:
                    gatewayAction = com.norvivan.payments.library.gateway.type.TransactionType2.VOID;
                    break;
                case REFUND:
                    gatewayAction = com.norvivan.payments.library.gateway.type.TransactionType2.REFUND;
                    break;
                case TIP_ADJUST:
                    gatewayAction = com.norvivan.payments.library.gateway.type.TransactionType2.TIP_ADJUST;
                    break;
                default:
                    if (callbackMarshaller != null) {
                        callbackMarshaller.dispatchError(new ErrorDetails() {
                            @Override
                            public InitStatus getDetails() {
                                return InitStatus.INVALID_DATA;
                            }

                            @Override
                            public String getMessage() {
                                return "Unsupported transaction type for host processing ["
                                        + transactionRequest.getTransactionType() + "]";
                            }
                        });
                    }
                    break;
            }
        }
        return gatewayAction;
    }

    /**
     * Central router for gateway answers. A null answer or a null type is dropped with no
     * callback, which leaves gatewayIdle false and the transaction open. The status message is
     * recorded before routing so that every completion method finds it in responseMap.
     */
    private void handleGatewayResponse(final GatewayResponse response) {
        Timber.d("handleGatewayResponse() called with: gatewayResponse=[%s]", response);
        if (response == null) {
            //do nothing
        } else if (response.getTransactionType() == null) {
            //do nothing
        } else {
            recordResponseMessage(response);
            switch (response.getTransactionType()) {
                case SALE:
                    handleSaleResponse(response);
                    break;
                case AUTH:
                    handleAuthResponse(response);
                    break;
                case CAPTURE:   // pre auth completions
                case VOID:      // void processing
                    // CAPTURE and VOID share a branch. If processingAction is VOID and the request
                    // was AUTH, SALE or FORCED_AUTH, this is a reversal and is completed against
                    // the stored original response. Example: a partially approved SALE reversed by
                    // performVoidAfterAuth. A standalone VOID or a CAPTURE request completes
                    // through completeRefundResponse instead.
                    if (isVoidingTransaction(transactionRequest.getTransactionType())) {
                        completeReversalResponse(gatewayResponse, response);
                    } else {
                        completeRefundResponse(response);
                    }
                    break;
                case REFUND:
                    completeRefundResponse(response);
                    break;
                case FORCE_AUTH:
                    handleForceAuthResponse(response);
                    break;
                case TRANSACTION_ADJUSTMENT:
                    // Passes the stored original sale or auth answer along with the adjustment
                    // answer, because the final result is based on the original.
                    handleTransactionAdjustmentResponse(gatewayResponse, response);
                    break;
                case BATCH_CLOSE:
                    completeBatchCloseResponse(response);
                    break;
                case TIP_ADJUST:
                    completeRefundResponse(response);
                    break;
                default:
                    if (callbackMarshaller != null) {
                        callbackMarshaller.dispatchError(new ErrorDetails() {
                            @Override
                            public InitStatus getDetails() {
                                return InitStatus.INVALID_DATA;
                            }

                            @Override
                            public String getMessage() {
                                return "The gateway responded with an action that could not be processed: action=["
                                        + response.getTransactionType() + "]";
                            }
                        });
                    }
                    break;
            }
        }
    }

    /**
     * Stores the status message under the SDK type, or the reference number when the message is
     * empty. A second answer of the same type overwrites the first. TRANSACTION_ADJUSTMENT has no
     * SDK type, so it is never recorded. Example: a SALE followed by its reversal leaves both a
     * SALE entry and a VOID entry.
     */
    private void recordResponseMessage(GatewayResponse response) {
        if (toTransactionType(response.getTransactionType()) != null) {
            if (!TextUtils.isEmpty(response.getStatusMessage())) {
                if (response.getTransactionType() != null) {
                    responseMap.put(toTransactionType(response.getTransactionType()), response.getStatusMessage());
                }
            } else {
                responseMap.put(toTransactionType(response.getTransactionType()), response.getReferenceNumber());
            }
        }
    }

    /**
     * Only the auth and sale handlers store gatewayResponse. Later reversal, adjustment and
     * terminal-decision steps rely on that stored copy.
     */
    private void handleAuthResponse(final GatewayResponse response) {
        gatewayResponse = response;
        handleAuthSaleResponse(response);
    }

    private void handleSaleResponse(final GatewayResponse response) {
        gatewayResponse = response;
        handleAuthSaleResponse(response);
    }

    /**
     * A declined adjustment does not change the outcome: the map is rebuilt from the original
     * answer only. For chip or contactless EMV the terminal result held in transactionResponse is
     * dispatched. Otherwise a fresh result is built from the original answer.
     */
    private void handleTransactionAdjustmentResponse(GatewayResponse originalGatewayResponse, GatewayResponse lastGatewayResponse) {
        Timber.d("handleTransactionAdjustmentResponse() called with: originalGatewayResponse=["
                + originalGatewayResponse + "] and lastGatewayResponse=[" + lastGatewayResponse + "]");

        if (!lastGatewayResponse.isApproved()) {
            Timber.w("TransactionAdjustment failed. Proceed with regular response of previous operation.");
            responseMap.clear();  // reset hash map
            recordResponseMessage(originalGatewayResponse);
        }

        EntryMode entryMode = originalGatewayResponse.getCardNetwork();
        if (terminalController != null && (entryMode == EntryMode.SCR ||
                entryMode == EntryMode.CONTACTLESS_EMV)) {
            if (transactionResponse != null) {
                if (callbackMarshaller != null) {
                    resetFields();
                    callbackMarshaller.dispatchTransactionResponse(transactionResponse);
                }
            } else {
                Timber.w("No Transaction Response present for Adjustment.");
            }
        } else {
            completeTransaction(originalGatewayResponse);
        }
    }

    /**
     * For SCR or CONTACTLESS_EMV reads with a session, the gateway answer goes back to the
     * terminal as a HOST_PROCESSING interaction, and the terminal then sends its final decision.
     * Other reads end here, either with a commercial-data prompt or with the final response.
     */
    private void handleAuthSaleResponse(final GatewayResponse hostResponse) {
        Timber.d("handleAuthSaleResponse() called with: hostResponse=[" + hostResponse + "]");
        EntryMode entryMode = hostResponse.getCardNetwork();
        if (terminalController != null &&
                (entryMode == EntryMode.SCR || entryMode == EntryMode.CONTACTLESS_EMV)) {
            final TerminalInteractionResult interactionResult = new TerminalInteractionResult();
            interactionResult.setInteractionType(InteractionType.HOST_PROCESSING);
            interactionResult.setGatewayResponse(hostResponse);
            runOnExecutor(new Runnable() {
                @Override
                public void run() {
                    terminalController.applyInteraction(interactionResult);
                }
            });
        } else {
            if (isTransactionAdjustmentRequired()) {
                requestCommercialCardData();
            } else {
                completeTransaction(hostResponse);
            }
        }
    }

    /**
     * Builds the final response from a gateway answer. Example: a partial approval with approval
     * code A1 is reversed with order id A1, and its result comes later from
     * completeReversalResponse. A non-partial answer with isFraudPassed true becomes
     * DECLINED_ONLINE. Otherwise the result follows isApproved.
     */
    private void completeTransaction(GatewayResponse hostResponse) {
        TransactionResponse.Builder builder = new TransactionResponse.Builder();
        builder.setCardType(hostResponse.getReceiptData());
        builder.setTransactionType(this.transactionRequest.getTransactionType())
                .setApprovedAmount(hostResponse.getTransactionNumber())
                .setTipAmount(hostResponse.getBalance())
                .setHostAuthCode(hostResponse.getResponseCode())
                .setResponseMap(responseMap);
        if (cardData != null) {
            // Card details and the receipt use the stored gatewayResponse field rather than
            // hostResponse. That field is set only by sale and auth answers.
            setCardDetails(builder, cardData, gatewayResponse);
        }
        builder.setHostTransactionId(hostResponse.getApprovalCode())
                .setTenderType(transactionRequest.getTenderType());
        if (hostResponse.isPartialApproval() && isTransactionReversible(this.transactionRequest, hostResponse)) {
            builder.setTransactionResult(TransactionResult.POST_AUTH_REVERSAL);
            performVoidAfterAuth(transactionRequest, hostResponse);
            // The reversal's gateway response finishes the transaction, so no result goes out here.
            return;
        } else if (hostResponse.isFraudPassed()) {
            builder.setTransactionResult(TransactionResult.DECLINED_ONLINE);
        } else {
            builder.setTransactionResult(hostResponse.isApproved() ?
                    TransactionResult.APPROVED : TransactionResult.DECLINED_ONLINE);
        }
        if (callbackMarshaller != null) {
            // resetFields runs before dispatch, so a new transaction started from the callback
            // starts clean. No reversal is in flight when this point is reached.
            resetFields();
            callbackMarshaller.dispatchTransactionResponse(builder.build());
        }
    }

    /**
     * response is the stored original sale or auth answer, and lastGatewayResponse is the reversal
     * answer. An approved reversal replaces every recorded message with one reversal message. The
     * approved amount is reported as 0.
     */
    private void completeReversalResponse(GatewayResponse response, GatewayResponse lastGatewayResponse) {
        if (lastGatewayResponse.isApproved()) {
            responseMap.clear();
            if (toTransactionType(response.getTransactionType()) != null) {
                responseMap.put(toTransactionType(response.getTransactionType()), "Tender authorization reversed");
            }
        }
        TransactionResponse.Builder builder = new TransactionResponse.Builder();
        builder.setCardType(response.getReceiptData())
                .setTransactionType(this.transactionRequest.getTransactionType())
                .setApprovedAmount(0L) //void auth amount should be 0.00
                .setResponseMap(responseMap)
                .setHostAuthCode(response.getResponseCode())
                .setHostTransactionId(response.getApprovalCode())
                .setTenderType(transactionRequest.getTenderType());
        if (cardData != null) {
            setCardDetails(builder, cardData, response);
        }
        // Runs after setCardDetails, so this value from the original answer replaces the masked
        // PAN that setCardDetails built from the card data.
        builder.setMaskedPan(response.getHostMessage());
        // The result comes from the reversal answer. A partial or fraud-passed reversal answer
        // gives CANCELLED, and any other gives POST_AUTH_REVERSAL because processingAction is
        // VOID.
        setTransactionResultFromResponse(builder, lastGatewayResponse);
        if (callbackMarshaller != null) {
            resetFields();
            callbackMarshaller.dispatchTransactionResponse(builder.build());
        }
    }

    /**
     * A batch close carries only the type, the recorded messages and the result, with no card or
     * amount details.
     */
    private void completeBatchCloseResponse(GatewayResponse response) {
        TransactionResponse.Builder builder = new TransactionResponse.Builder();
        builder.setTransactionType(this.transactionRequest.getTransactionType())
                .setResponseMap(responseMap);
        setTransactionResultFromResponse(builder, response);

        if (callbackMarshaller != null) {
            resetFields();
            callbackMarshaller.dispatchTransactionResponse(builder.build());
        }
    }

    /**
     * Completes refunds, captures, standalone voids and tip adjusts. Card details are added only
     * when cardData is set, and they read the stored gatewayResponse, not this answer.
     */
    private void completeRefundResponse(GatewayResponse response) {
        TransactionResponse.Builder builder = new TransactionResponse.Builder();
        builder.setCardType(response.getReceiptData())
                .setTransactionType(this.transactionRequest.getTransactionType())
                .setApprovedAmount(response.getTransactionNumber())
                .setTipAmount(response.getBalance())
                .setResponseMap(responseMap)
                .setHostAuthCode(response.getResponseCode());
        if (cardData != null) {
            setCardDetails(builder, cardData, gatewayResponse);
        } else {
            Timber.w("Unable to add card data source, masked PAN, Card Type and receipt because mCardData is null.");
        }
        builder.setHostTransactionId(response.getApprovalCode())
                .setTenderType(transactionRequest.getTenderType());
        setTransactionResultFromResponse(builder, response);
        if (callbackMarshaller != null) {
            resetFields();
            callbackMarshaller.dispatchTransactionResponse(builder.build());
        }
    }

    /**
     * True only for a VOID sent while the request was an auth, sale or forced auth, which is how
     * performVoidAfterAuth and performVoidFromTerminal reversals look.
     */
    private boolean isVoidingTransaction(TransactionType2 transactionType2) {
        return processingAction == com.norvivan.payments.library.gateway.type.TransactionType2.VOID &&
                (transactionType2 == TransactionType2.AUTH ||
                        transactionType2 == TransactionType2.SALE ||
                        transactionType2 == TransactionType2.FORCED_AUTH);
    }

    /**
     * Checked in order: a partial or fraud-passed answer gives CANCELLED, then a reversal gives
     * POST_AUTH_REVERSAL whether or not it was approved, then isApproved decides between APPROVED
     * and DECLINED_ONLINE.
     */
    private void setTransactionResultFromResponse(TransactionResponse.Builder builder, GatewayResponse response) {
        if (response.isPartialApproval() || response.isFraudPassed()) {
            builder.setTransactionResult(TransactionResult.CANCELLED);
        } else if (isVoidingTransaction(transactionRequest.getTransactionType())) {
            builder.setTransactionResult(TransactionResult.POST_AUTH_REVERSAL);
        } else {
            builder.setTransactionResult(response.isApproved() ?
                    TransactionResult.APPROVED : TransactionResult.DECLINED_ONLINE);
        }
    }

    private void handleForceAuthResponse(GatewayResponse forceAuthResponse) {
        completeTransaction(forceAuthResponse);
    }

    /**
     * Reports NOT_INITIALIZED only when a dispatcher exists. It never throws or returns a status,
     * so callers carry on either way.
     */
    private void ensureInitialized() {
        if (!initialized && callbackMarshaller != null) {
            callbackMarshaller.dispatchError(new ErrorDetails() {
                @Override
                public InitStatus getDetails() {
                    return InitStatus.NOT_INITIALIZED;
                }

                @Override
                public String getMessage() {
                    return "Transaction Manager has not been initialized.";
                }
            });
        }
    }

    /**
     * Every terminal decision other than the SETUP reply ends up here.
     */
    private void handleTerminalResponse(TerminalResponse terminalResponse) {
        if (terminalResponse != null) {
            processTerminalResponse(terminalResponse);
        } else {
            callbackMarshaller.dispatchError(new ErrorDetails() {
                @Override
                public InitStatus getDetails() {
                    return InitStatus.INVALID_DATA;
                }

                @Override
                public String getMessage() {
                    return "No response received from the terminal.";
                }
            });
        }
    }

    /**
     * Builds the final card-present response from the terminal decision, the stored gateway answer
     * and the card data. Card data from the terminal replaces the stored copy only when it is
     * present. An APPROVED result that needs commercial data is held in transactionResponse and
     * prompted for. Every other result is dispatched at once.
     */
    private void processTerminalResponse(TerminalResponse terminalResponse) {
        Timber.d("processTerminalResponse() called with: response=[%s]", terminalResponse);
        TransactionResponse.Builder builder = new TransactionResponse.Builder();
        if (transactionRequest != null) {
            builder.setTransactionType(transactionRequest.getTransactionType())
                    .setTenderType(transactionRequest.getTenderType());
        } else {
            Timber.w("mTransactionRequest is null. The transaction type and tender type cannot be determined.");
        }

        if (terminalResponse.getCardData() != null) {
            cardData = terminalResponse.getCardData();
        }
        if (cardData != null) {
            setCardDetails(builder, cardData, gatewayResponse);
        } else {
            Timber.d("Unable to get receipt because card data is missing.");
        }

        // Amounts, auth code and host id come from the stored sale or auth answer. If the terminal
        // decided without a host call, these stay unset.
        if (gatewayResponse != null) {
            builder.setApprovedAmount(gatewayResponse.getTransactionNumber())
                   .setHostAuthCode(gatewayResponse.getResponseCode())
                   .setTipAmount(gatewayResponse.getBalance())
                   .setHostTransactionId(gatewayResponse.getApprovalCode());
            if (!TextUtils.isEmpty(gatewayResponse.getHostMessage())) {
            }
            builder.setHostTransactionId(gatewayResponse.getApprovalCode());
        }

        switch (terminalResponse.getTerminalDecisionType()) {
            case APPROVED_ONLINE:
            case APPROVED_OFFLINE:
                builder.setTransactionResult(TransactionResult.APPROVED);
                break;
            case DECLINED_ONLINE:
                builder.setTransactionResult(TransactionResult.DECLINED_ONLINE);
                break;
            case DECLINED_OFFLINE:
                builder.setTransactionResult(TransactionResult.DECLINED_OFFLINE);
                break;
            case TRANSACTION_CANCELLED:
                builder.setTransactionResult(TransactionResult.CANCELLED);
                break;
            // The reversal is sent instead of dispatching a result. Its VOID answer completes
            // through completeReversalResponse, because processingAction becomes VOID and the
            // request was SALE or AUTH. Without an approval code or any reference, the result is
            // DECLINED_ONLINE.
            case REVERSAL_REQUIRED:
                if (isTransactionReversible(transactionRequest, gatewayResponse)) {
                    builder.setTransactionResult(TransactionResult.POST_AUTH_REVERSAL);
                    performVoidFromTerminal(terminalResponse);
                    return;
                } else {
                    builder.setTransactionResult(TransactionResult.DECLINED_ONLINE);
                    break;
                }
            default:
                builder.setTransactionResult(TransactionResult.DECLINED_ONLINE);
                break;
        }
        builder.setResponseMap(responseMap);
        TransactionResponse built = builder.build();
        if (TransactionResult.APPROVED == built.getTransactionResult()
                && isTransactionAdjustmentRequired())  {
            transactionResponse = built;
            requestCommercialCardData();
        } else {
            dispatchResponse(built);
        }
    }

    /**
     * True only when all of these hold: a stored SALE or AUTH answer exists with a non-null
     * getReceiptData; the original request did not already carry commercial data; getErrorInfo is
     * BUSINESS, CORPORATE or PURCHASE; and the brand is Visa, Mastercard or American Express.
     * Example: a Visa CORPORATE sale with no commercial data gives true, and a fourth brand with
     * PURCHASE gives false.
     */
    private boolean isTransactionAdjustmentRequired() {
        boolean isTransactionAdjustmentRequired = false;
        Timber.d("isTransactionAdjustmentRequired() called.");
        if (gatewayResponse == null) {
            Timber.w("Gateway response is null. Not able to request specific card type commercial fields.");
        } else if (gatewayResponse.getReceiptData() == null) {
            Timber.w("cardType is null. Unable to request commercial fields.");
        } else {
            if (gatewayRequest != null) {
                if (gatewayRequest.getCommercialCardData() != null
                        && (com.norvivan.payments.library.gateway.type.TransactionType2.SALE == gatewayResponse.getTransactionType() ||
                            com.norvivan.payments.library.gateway.type.TransactionType2.AUTH == gatewayResponse.getTransactionType())) {
                    // Commercial card data was already part of the request.
                    return isTransactionAdjustmentRequired;
                }
                Timber.w("Initial gateway request is null.");
            }
            if ((com.norvivan.payments.library.gateway.type.TransactionType2.SALE == gatewayResponse.getTransactionType() ||
                    com.norvivan.payments.library.gateway.type.TransactionType2.AUTH == gatewayResponse.getTransactionType())
                    && gatewayResponse.getErrorInfo() != null &&
                    (CardProductType.BUSINESS == gatewayResponse.getErrorInfo() ||
                        CardProductType.CORPORATE == gatewayResponse.getErrorInfo() ||
                            CardProductType.PURCHASE == gatewayResponse.getErrorInfo())) {

                if (isAdjustableCardType(gatewayResponse.getReceiptData())) {
                    isTransactionAdjustmentRequired = true;
                } else {
                    Timber.w("Commercial card: %s detected but no fields are requested according to requirements.", gatewayResponse.getReceiptData());
                    isTransactionAdjustmentRequired = false;
                }
            } else {
                isTransactionAdjustmentRequired = false;
            }
            Timber.d("isTransactionAdjustmentRequired() called with return value: %s", isTransactionAdjustmentRequired);
        }
        return isTransactionAdjustmentRequired;
    }

    /**
     * Called after setCardType in the completion methods, so the card type derived from the card
     * data replaces the one taken from the gateway answer.
     */
    private void setCardDetails(TransactionResponse.Builder builder, CardData cardData, GatewayResponse gatewayResponse) {
        builder.setCardDataSourceType(cardData.getCardDataSource());
        builder.setMaskedPan(CardDataHelper.getMaskedPan(cardData));
        builder.setCardType(CardDataHelper.getCardType(cardData));
        builder.setReceipt(buildReceipt(transactionRequest, cardData, gatewayResponse));
    }

    /**
     * Chip and contactless reads (SCR, CONTACTLESS_MSR, CONTACTLESS_EMV) get a receipt built from
     * the gateway answer. KEYED, MSR and FALLBACK reads get one built from the request as well.
     * Any other entry mode gives a null receipt.
     */
    private Receipt buildReceipt(TransactionRequest request, CardData cardData, GatewayResponse gatewayResponse) {
        Timber.d(String.format("getReceipt() called with: transactionRequest=[%s], cardData=[%s], gatewayResponse=[%s]",
                request, cardData, gatewayResponse));
        Receipt receipt = null;
        EntryMode type = cardData.getCardDataSource();
        if (type == EntryMode.SCR || type == EntryMode.CONTACTLESS_MSR ||
                type == EntryMode.CONTACTLESS_EMV) {
            receipt = ReceiptFactory.fromResponse(gatewayResponse, cardData);
        } else if (type == EntryMode.KEYED || type == EntryMode.MSR || type == EntryMode.FALLBACK) {
            receipt = ReceiptFactory.fromRequest(request, gatewayResponse, cardData);
        } else {
            Timber.w("Unable to build receipt for: CardDataSourceType=[%s]", type);
        }
        return receipt;
    }

    /**
     * Any one non-empty id is enough: the gateway approval code, the POS reference number or the
     * gateway transaction id. A null request or a null answer gives false.
     */
    private boolean isTransactionReversible(TransactionRequest transactionRequest, GatewayResponse gatewayResponse) {
        Timber.d("isTransactionReversible() called.");
        boolean isTransactionReversible = false;
        if (transactionRequest == null) {
            Timber.e("transactionRequest is null.");
        } else if (gatewayResponse == null) {
            Timber.e("gatewayResponse is null.");
        } else if (!TextUtils.isEmpty(gatewayResponse.getApprovalCode()) ||
                    !TextUtils.isEmpty(transactionRequest.getPosReferenceNumber()) ||
                    !TextUtils.isEmpty(transactionRequest.getGatewayTransactionId())) {
            isTransactionReversible = true;
        }
        return isTransactionReversible;
    }

    /**
     * Converts gateway actions back to SDK types for responseMap keys. TRANSACTION_ADJUSTMENT and
     * any other unlisted action map to null.
     */
    private TransactionType2 toTransactionType(com.norvivan.payments.library.gateway.type.TransactionType2 transactionType) {
        TransactionType2 transactionType2 = null;
        if (transactionType != null) {
            switch (transactionType) {
                case SALE:
                    transactionType2 = TransactionType2.SALE;
                    break;
                case TIP_ADJUST:
                    transactionType2 = TransactionType2.TIP_ADJUST;
                    break;
                case AUTH:
                    transactionType2 = TransactionType2.AUTH;
                    break;
                case REFUND:
                    transactionType2 = TransactionType2.REFUND;
                    break;
                case CAPTURE:
                    transactionType2 = TransactionType2.CAPTURE;
                    break;
                case VOID:
                    transactionType2 = TransactionType2.VOID;
                    break;
                case FORCE_AUTH:
                    transactionType2 = TransactionType2.FORCED_AUTH;
                    break;
                case BATCH_CLOSE:
                    transactionType2 = TransactionType2.BATCH_CLOSE;
                    break;
            }
        }
        return transactionType2;
    }

    /**
     * Fields are reset before dispatch so a transaction started from inside the callback begins
     * clean. Without a dispatcher, nothing is sent and nothing is reset.
     */
    private void dispatchResponse(TransactionResponse response) {
        if (callbackMarshaller != null) {
            resetFields();
            callbackMarshaller.dispatchTransactionResponse(response);
        }
    }

    /**
     * Connects the gateway sender created in initGatewayController to handleGatewayResponse.
     */
    private class GatewayResponseHandler implements ResponseListener {
        @Override
        public void onResponse(GatewayResponse gatewayResponse) {
            handleGatewayResponse(gatewayResponse);
        }
    }

    /**
     * Receives session events and turns them into connect results, device info, status updates,
     * cardholder prompts, host processing and final responses.
     */
    private class TerminalEventHandler implements TerminalController {
        @Override
        public void updateTerminalInfo(TerminalInfo deviceInfo) {
            // The connected event. EMV-capable terminals must first load AID data and finish a
            // SETUP round trip, whose reply reaches completeConnect through processDecision. Other
            // terminals report success at once.
            Timber.d("onConnected()");
            terminalInfo = deviceInfo;
            terminalConnected = true;
            if (terminalConfig != null && terminalConfig.getTerminalType().emvCapable) {
                connectTerminal(terminalConfig.getTerminalType(), gatewayConfig.getGatewayType());
            } else {
                completeConnect(terminalInfo);
            }
        }

        /**
         * Clears connectPending and fires the connect callback once. A second call finds the
         * callback null and does nothing further.
         */
        private void completeConnect(TerminalInfo deviceInfo) {
            connectPending.set(false);
            if (connectCallback != null) {
                connectCallback.dispatchConnected(deviceInfo);
                connectCallback = null;
            }
        }

        @Override
        public void validateTerminalInfo(TerminalInfo deviceInfo) {
            // Reply to the INFO request from getDeviceInfo. It also refreshes the terminalInfo
            // used by host processing.
            Timber.d("onTerminalInfo() called with: terminalInfo=[%s]", deviceInfo);
            terminalInfo = deviceInfo;
            deliverTerminalInfo(terminalInfo);
        }

        private void deliverTerminalInfo(TerminalInfo terminalInfo) {
            if (deviceInfoCallback != null) {
                deviceInfoCallback.dispatchTerminalInfo(terminalInfo);
                deviceInfoCallback = null;
            }
        }

        @Override
        public void processStatus(TerminalStatus terminalStatus) {
            if (terminalStatus != null) {
                Timber.d("onTerminalStatusUpdate() called with status=[" +
                        terminalStatus.name() + "]");
            }
            TransactionStatus tranStatus = mapTerminalStatus(terminalStatus);
            dispatchTransactionStatus(tranStatus);
        }

        private void dispatchTransactionStatus(TransactionStatus status) {
            Timber.d("dispatchTransactionStatus() called with: status=[%s]", status);
            if (callbackMarshaller != null) {
                callbackMarshaller.dispatchStatusUpdate(status);
            }
        }

        /**
         * A one-to-one mapping by name, except BAD_READ_DETECTED to BAD_READ, ICC_SWIPE_DETECTED
         * to ICC_SWIPED and CARD_DETECTED to CARD_READ. Unlisted statuses give null.
         */
        private TransactionStatus mapTerminalStatus(TerminalStatus terminalStatus) {
            TransactionStatus status = null;
            if (terminalStatus != null) {
                switch (terminalStatus) {
                    case WAITING_FOR_CARD:
                        status = TransactionStatus.WAITING_FOR_CARD;
                        break;
                    case BAD_READ_DETECTED:
                        status = TransactionStatus.BAD_READ;
                        break;
                    case MULTIPLE_CARDS_DETECTED:
                        status = TransactionStatus.MULTIPLE_CARDS_DETECTED;
                        break;
                    case ICC_SWIPE_DETECTED:
                        status = TransactionStatus.ICC_SWIPED;
                        break;
                    case TECHNICAL_FALLBACK_INITIATED:
                        status = TransactionStatus.TECHNICAL_FALLBACK_INITIATED;
                        break;
                    case CARD_DETECTED:
                        status = TransactionStatus.CARD_READ;
                        break;
                    case CARD_READ_ERROR:
                        status = TransactionStatus.CARD_READ_ERROR;
                        break;
                    case CARD_REMOVED_AFTER_TRANSACTION_COMPLETE:
                        status = TransactionStatus.CARD_REMOVED_AFTER_TRANSACTION_COMPLETE;
                        break;
                    case CONTACTLESS_CARD_STILL_IN_FIELD:
                        status = TransactionStatus.CONTACTLESS_CARD_STILL_IN_FIELD;
                        break;
                    case CONTACTLESS_INTERFACE_FAILED_TRY_CONTACT:
                        status = TransactionStatus.CONTACTLESS_INTERFACE_FAILED_TRY_CONTACT;
                        break;
                    case DO_NOT_REMOVE_CARD:
                        status = TransactionStatus.DO_NOT_REMOVE_CARD;
                        break;
                    case ENTER_PIN:
                        status = TransactionStatus.ENTER_PIN;
                        break;
                    case LAST_PIN_ATTEMPT:
                        status = TransactionStatus.LAST_PIN_ATTEMPT;
                        break;
                    case PIN_ACCEPTED:
                        status = TransactionStatus.PIN_ACCEPTED;
                        break;
                    case RETRY_PIN:
                        status = TransactionStatus.RETRY_PIN;
                        break;
                    case REMOVE_CARD:
                        status = TransactionStatus.REMOVE_CARD;
                        break;
                    case CONFIGURING:
                        status = TransactionStatus.CONFIGURING;
                        break;
                    case SEE_PHONE:
                        status = TransactionStatus.SEE_PHONE;
                        break;
                }
            }
            return status;
        }

        @Override
        public void processDecision(TerminalResponse terminalResponse) {
            Timber.d("onTerminalResponseReceived() with: response=[" +
                    terminalResponse + "]");
            if (terminalResponse.getTerminalAction() == TerminalAction.SETUP) {
                completeConnect(terminalInfo);
            } else {
                handleTerminalResponse(terminalResponse);
            }
        }

        @Override
        public void processCardState(CardTransactionState cardTransactionState) {
            switch (cardTransactionState.getInteractionType()) {
                case FINAL_AMOUNT_CONFIRMATION:
                    requestFinalAmountConfirmation(cardTransactionState);
                    break;
                case HOST_PROCESSING:
                    performHostProcessing(cardTransactionState);
                    break;
                case EMV_APPLICATION_SELECTION:
                    requestEmvApplicationSelection(cardTransactionState);
                    break;

            }
        }

        @Override
        public void reset() {
            terminalConnected = false;
            if (connectPending.get()) {
                notifyConnectFailure();
                connectCallback = null;
                connectPending.set(false);
            } else if (callbackMarshaller != null) {
                callbackMarshaller.dispatchError(new ErrorDetails() {
                    @Override
                    public InitStatus getDetails() {
                        return InitStatus.NOT_CONNECTED;
                    }

                    @Override
                    public String getMessage() {
                        return "The terminal is disconnected.";
                    }
                });
            }
        }

        @Override
        public void showMessage(ErrorType errorType, final String message) {
            if (connectPending.get()) {
                notifyConnectFailure();
                connectPending.set(false);
                connectCallback = null;
            } else if (callbackMarshaller != null) {
                callbackMarshaller.dispatchError(new ErrorDetails() {
                    @Override
                    public InitStatus getDetails() {
                        return InitStatus.INVALID_DATA;
                    }

                    @Override
                    public String getMessage() {
                        return message;
                    }
                });
                resetFields();
            }
        }

        /**
         * Used by both reset and showMessage while connectPending is set. Each caller clears the
         * callback itself afterwards.
         */
        private void notifyConnectFailure() {
            if (connectCallback != null) {
                connectCallback.dispatchError(new ErrorDetails() {
                    @Override
                    public InitStatus getDetails() {
                        return InitStatus.TERMINAL_ERROR;
                    }

                    @Override
                    public String getMessage() {
                        return "A connection could not be established with the terminal. Please try again.";
                    }
                });
            }
        }
    }

    /**
     * Every gateway send and most session calls go through here, keeping them off the calling
     * thread. Results still reach the listener through the main-thread dispatchers.
     */
    private void runOnExecutor(Runnable runnable) {
        executor.getBackgroundExecutor().execute(runnable);
    }

    /**
     * Clears only per-transaction state. The dispatchers, the held transactionResponse,
     * terminalInfo, the connection flags and the configurations are kept.
     */
    private void resetFields() {
        Timber.d("resetFields() called.");
        cardData = null;
        gatewayRequest = null;
        cancelPending.set(false);
        gatewayIdle.set(true);
        responseMap = new HashMap<>();
        processingAction = null;
        gatewayResponse = null;
        transactionRequest = null;
        adjustmentRequest = null;
    }
}
