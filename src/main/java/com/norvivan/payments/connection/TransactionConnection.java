/*
 * Drives one card reader from the device SDK on behalf of a TerminalController. start creates the
 * reader for the configured model, searches for it first when it is reached over Bluetooth with a
 * host, and opens it; once the reader reports ready, its version and battery are read and sent to
 * the controller. submitRequest sends SETUP to a chain of reader commands that load AIDs, data
 * lists and delays, INFO to a fresh read of those details, and tenders to a transaction whose
 * reader answers all pass through TransactionStepCallback and handleStep. Host answers,
 * application choices and confirmations come back through applyInteraction. The mutable fields are
 * shared by these asynchronous callbacks, and currentRequest marks a running transaction.
 */
package com.norvivan.payments.connection;

import android.content.Context;

import com.gardatia.config.AidConfig;
import com.gardatia.config.ScannedDevice;
import com.gardatia.config.TerminalInfo2;
import com.gardatia.data.CommandType;
import com.gardatia.data.DataElement;
import com.gardatia.data.DisplayMessage;
import com.gardatia.data.DolType;
import com.gardatia.data.ReaderModel;
import com.gardatia.data.ResultStatus;
import com.norvivan.payments.library.domain.AidConfiguration;
import com.norvivan.payments.library.domain.CardData;
import com.norvivan.payments.library.domain.TerminalActionCodes;
import com.norvivan.payments.library.domain.TerminalConfiguration;
import com.norvivan.payments.library.domain.TerminalInfo;
import com.norvivan.payments.library.domain.TransactionConfiguration;
import com.norvivan.payments.library.enums.ConnectionType2;
import com.norvivan.payments.library.enums.EntryMode;
import com.norvivan.payments.library.enums.ErrorType;
import com.norvivan.payments.library.enums.TerminalModel;
import com.norvivan.payments.library.gateway.request.GatewayResponse;
import com.norvivan.payments.library.terminal.TerminalController;
import com.norvivan.payments.library.terminal.TransactionSession;
import com.norvivan.payments.library.terminal.messages.CardTransactionState;
import com.norvivan.payments.library.terminal.messages.TerminalInteractionResult;
import com.norvivan.payments.library.terminal.messages.TerminalRequest;
import com.norvivan.payments.library.terminal.messages.TerminalResponse;
import com.norvivan.payments.library.terminal.types.InteractionType;
import com.norvivan.payments.library.terminal.types.TerminalAction;
import com.norvivan.payments.library.terminal.types.TerminalDecisionType;
import com.norvivan.payments.library.terminal.types.TerminalStatus;
import com.norvivan.payments.tlv.TransactionTypes;
import com.zalratec.core.CardReader;
import com.zalratec.core.ReaderFactory;
import com.zalratec.core.callback.CommandCallback;
import com.zalratec.core.callback.StatusHandler;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.EnumMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import timber.log.Timber;

/**
 * A transaction session on a card reader of the device SDK: opens the reader (finding it first when
 * it is paired over Bluetooth), loads the EMV tables on SETUP, reports the reader's details on INFO,
 * and runs a tender from card read through host processing to the card's final decision.
 */
class TransactionConnection implements TransactionSession, ConnectionCallback {

    /**
     * EMV result of online processing: the host approved, or declined.
     */
    private static final String ONLINE_APPROVED = "01";
    private static final String ONLINE_DECLINED = "02";
    /**
     * Cryptogram information data: the card's answer to the final GENERATE AC.
     */
    private static final int CID_TC = 0x40;
    /**
     * Eight hex zeros, four bytes, sent as floor limit and random-selection threshold. With these
     * and both target percentages at zero, no amount falls under the floor limit.
     */
    private static final String ZERO_AMOUNT_BINARY = "00000000";
    /**
     * The card data the reader is set up to give at the start, for host processing and at the end.
     */
    private static final List<DataElement> AMOUNT_DOL = Arrays.asList(DataElement.DedicatedFileName, DataElement.ApplicationLabel);
    private static final List<DataElement> ONLINE_DOL = Arrays.asList(DataElement.Track2EquivalentData,
            DataElement.PANSequenceNumber, DataElement.CardHolderName, DataElement.DedicatedFileName,
            DataElement.ApplicationInterchangeProfile, DataElement.ApplicationCryptogram, DataElement.CryptogramInformationData,
            DataElement.IssuerApplicationData, DataElement.ApplicationTransactionCounter, DataElement.UnpredictableNumber,
            DataElement.TerminalVerificationResults, DataElement.CardholderVerificationMethodResult);
    private static final List<DataElement> RESPONSE_DOL = Arrays.asList(DataElement.CryptogramInformationData,
            DataElement.ApplicationCryptogram, DataElement.TerminalVerificationResults, DataElement.TransactionStatusInformation);

    private final Context context;
    private final TerminalConfiguration terminalConfig;
    private final TransactionConfiguration transactionConfig;
    private final TerminalController controller;

    /**
     * Created by start and kept for the connection's life; it is null until start has run, or when
     * the factory gives no reader. The request and interaction paths use it unchecked, so start
     * must have produced one first.
     */
    private CardReader reader;
    /**
     * The running tender: set by startTransaction and cleared by finish, onCancelled and
     * onDisconnected. TransactionStepCallback and completeOnline drop answers while it is null, so
     * late reader or host answers cannot act on an ended transaction.
     */
    private TerminalRequest currentRequest;
    /**
     * Card data of the current transaction. It is built at the first step that carries card data,
     * extended by decide, and reset to null when a transaction starts.
     */
    private CardData cardData;
    /**
     * The applications the card offered, in the order their names went to the controller, so the
     * selected index maps back to an AID.
     */
    private List<AidConfig> offeredAids;
    /**
     * True when the card answered with a quick-chip response DOL. The host's answer then ends the
     * transaction without a completion command to the card.
     */
    private boolean quickChip;
    /**
     * Set once the host has answered, so decide reports online rather than offline outcomes.
     */
    private boolean hostResponded;
    /**
     * True from the first onReady until the next onDone or cancel. It limits onConnected to one
     * call per opening and lets a repeated start answer without reopening.
     */
    private boolean connected;
    /**
     * Set by cancel so that the onDone following the deliberate disconnect is only logged; open
     * clears it.
     */
    private boolean closed;

    TransactionConnection(Context context, TerminalConfiguration terminalConfig,
                          TransactionConfiguration transactionConfig, TerminalController controller) {
        this.context = context;
        this.terminalConfig = terminalConfig;
        this.transactionConfig = transactionConfig;
        this.controller = controller;
    }

    @Override
    public void start() {
        // A reader that is already open answers a second start (a later session's connect) with
        // its details, as it did on the first.
        if (connected && reader != null) {
            onConnected();
            return;
        }
        // toReaderModel gives null for models it does not map. A factory that then yields no
        // reader is reported as a configuration error, and nothing is opened.
        reader = ReaderFactory.createReader(toReaderModel(terminalConfig.getTerminalType()));
        if (reader == null) {
            onStatus(ErrorType.CONFIGURATION_ERROR, "Terminal type [" + terminalConfig.getTerminalType() + "] is not supported.");
        } else if (terminalConfig.getConnectionType() == ConnectionType2.BLUETOOTH && terminalConfig.getHost() != null) {
            reader.connect(context, true, CardReader.DEFAULT_TIMEOUT,
                    new BluetoothDeviceSearchListener(terminalConfig.getHost(), new DiscoveryCallback() {
                        @Override
                        public void onDiscoveryResult(ScannedDevice device, boolean isBonded) {
                            // A null device means the search found nothing, and the reader is then
                            // not opened.
                            if (device == null) {
                                onStatus(ErrorType.INITIALIZATION_ERROR, "Terminal [" + terminalConfig.getHost() + "] was not found.");
                            } else {
                                // The found device is activated before opening, so openDevice
                                // works on that device.
                                reader.getReaderOperations().activateReader(device);
                                open();
                            }
                        }
                    }));
        } else {
            open();
        }
    }

    /**
     * The reader opens in the background and answers through the handler: ready once it can take
     * commands, done when it could not open or has closed.
     */
    private void open() {
        // Cleared so that an earlier cancel does not make this opening's onDone look deliberate.
        closed = false;
        boolean opening = reader.openDevice(context, new StatusHandler() {
            @Override
            public void onStatus(String message) {
                Timber.d("Terminal status: %s", message);
            }

            @Override
            public void onReady() {
                // onReady may come again while the reader is open; the flag sends the details only
                // once per opening.
                if (!connected) {
                    connected = true;
                    onConnected();
                }
            }

            @Override
            public void onDone() {
                // onDone has three meanings. After cancel it is expected; after a successful
                // opening, the reader went away; before any onReady, the opening failed.
                if (closed) {
                    Timber.d("Terminal closed.");
                } else if (connected) {
                    connected = false;
                    onDisconnected();
                } else {
                    // Qualified because the handler's own onStatus(String) hides the outer
                    // onStatus overloads inside this anonymous class.
                    TransactionConnection.this.onStatus(ErrorType.INITIALIZATION_ERROR, "The terminal could not be opened.");
                }
            }
        });
        // When openDevice returns false, the failure is reported at once, in the same words as a
        // failed opening.
        if (!opening) {
            onStatus(ErrorType.INITIALIZATION_ERROR, "The terminal could not be opened.");
        }
    }

    @Override
    public void onConnected() {
        // Details read on connecting go to updateTerminalInfo; an INFO request sends them to
        // validateTerminalInfo instead.
        readTerminalInfo(true);
    }

    @Override
    public void onDisconnected() {
        // Clearing the request makes any reader answer still in flight be ignored. The controller
        // is reset even when no transaction is running.
        currentRequest = null;
        controller.reset();
    }

    @Override
    public void onStatus(ErrorType error, String message) {
        controller.showMessage(error, message);
    }

    @Override
    public void onCancelled() {
        // Without a running request, the response falls back to TENDER_GOODS. The card data is
        // whatever this connection read last, possibly null.
        TerminalResponse response = new TerminalResponse(currentRequest != null ? currentRequest.getTerminalAction() : TerminalAction.TENDER_GOODS);
        response.setTerminalDecisionType(TerminalDecisionType.TRANSACTION_CANCELLED);
        response.setCardData(cardData);
        currentRequest = null;
        controller.processDecision(response);
    }

    @Override
    public void submitRequest(TerminalRequest request) {
        // Actions other than SETUP, INFO and the three tenders are ignored, with no answer to the
        // controller.
        switch (request.getTerminalAction()) {
            case SETUP:
                // A configuration carried in the request replaces the connection's own for this
                // setup only; actionCodesFor still reads the connection's tacMap.
                setup(request.getTerminalConfiguration() != null ? request.getTerminalConfiguration() : terminalConfig);
                break;
            case INFO:
                readTerminalInfo(false);
                break;
            case TENDER_GOODS:
            case TENDER_SERVICES:
            case TENDER_REFUND:
                startTransaction(request);
                break;
        }
    }

    @Override
    public void applyInteraction(TerminalInteractionResult interactionResult) {
        switch (interactionResult.getInteractionType()) {
            case HOST_PROCESSING:
                completeOnline(interactionResult.getGatewayResponse());
                break;
            case EMV_APPLICATION_SELECTION:
                Integer index = interactionResult.getSelectedApplicationIndex();
                // The index must point into the list the card offered. A stale or missing
                // selection is reported, and nothing is sent to the reader.
                if (offeredAids == null || index == null || index < 0 || index >= offeredAids.size()) {
                    onStatus(ErrorType.INVALID_REQUEST, "No application was selected.");
                } else {
                    Map<DataElement, Object> selection = new EnumMap<>(DataElement.class);
                    // Final selection names the chosen AID; the reader's next answer comes back
                    // through TransactionStepCallback like any other step.
                    selection.put(DataElement.Command, CommandType.EMVFinalApplicationSelection);
                    selection.put(DataElement.ApplicationIdentifier, offeredAids.get(index).getAid());
                    reader.getTransactionListener().sendCommand(selection, new TransactionStepCallback());
                }
                break;
            case FINAL_AMOUNT_CONFIRMATION:
                // Only an explicit TRUE continues. Null or false stops the transaction through
                // complete, and a confirmation sends nothing.
                if (!Boolean.TRUE.equals(interactionResult.getFinalAmountConfirmed())) {
                    complete();
                }
                break;
        }
    }

    /**
     * Closes the reader; the controller hears of it through reset.
     */
    @Override
    public void cancel() {
        // closed is set before disconnect so that the onDone it triggers is only logged. connected
        // is cleared so that the next start opens the reader again.
        closed = true;
        connected = false;
        if (reader != null) {
            reader.disconnect();
        }
        // Called directly so the controller is reset even when there is no reader.
        onDisconnected();
    }

    /**
     * Stops the transaction on the reader; its end is reported as cancelled.
     */
    @Override
    public void complete() {
        // With no reader or no running transaction there is nothing to stop, so the cancellation
        // is reported at once.
        if (reader == null || currentRequest == null) {
            onCancelled();
            return;
        }
        // The wait for a card is ended first. The cancellation reaches the controller only when
        // the reader answers the stop command, since the error callback only logs progress.
        reader.getTransactionListener().cancelWait();
        Map<DataElement, Object> stop = new EnumMap<>(DataElement.class);
        stop.put(DataElement.Command, CommandType.EMVTransactionStop);
        reader.getTransactionListener().sendCommand(stop, new CommandCallback() {
            @Override
            public void onCommandResponse(Map<DataElement, Object> data) {
                onCancelled();
            }

            @Override
            public void onCommandError(DisplayMessage displayMessage, String message) {
                Timber.d("Reader progress: %s %s", displayMessage, message);
            }
        });
    }

    // region Terminal details

    private void readTerminalInfo(final boolean connecting) {
        // Details are gathered by two chained reader calls, version then battery, so the
        // controller gets one TerminalInfo holding both. A failed version read still goes on to
        // the battery.
        final TerminalInfo info = new TerminalInfo();
        info.setTerminalType(terminalConfig.getTerminalType());
        // The app name is the reader model's enum name, or null when the reader reports no model.
        info.setAppName(reader.getReaderModel() != null ? reader.getReaderModel().name() : null);
        reader.readVersion(new CommandCallback() {
            @Override
            public void onCommandResponse(Map<DataElement, Object> data) {
                if (!isError(data)) {
                    Object version = data.get(DataElement.ReaderVersionInfo);
                    // The version object gives the serial and the kernel version; a separate
                    // InterfaceDeviceSerialNumber, when present, overrides that serial.
                    if (version instanceof TerminalInfo2) {
                        info.setSerialNumber(((TerminalInfo2) version).getProductSerialNumber());
                        info.setFirmwareVersion(((TerminalInfo2) version).getEmvKernelVersion());
                    }
                    if (data.get(DataElement.InterfaceDeviceSerialNumber) != null) {
                        info.setSerialNumber(data.get(DataElement.InterfaceDeviceSerialNumber).toString());
                    }
                    if (data.get(DataElement.FirmwareVersion) != null) {
                        info.setAppVersion(data.get(DataElement.FirmwareVersion).toString());
                    }
                } else {
                    Timber.w("Reader version could not be read: %s", data.get(DataElement.ErrorDetails));
                }
                readBattery(info, connecting);
            }

            @Override
            public void onCommandError(DisplayMessage displayMessage, String message) {
                // Logs progress only. The chain continues from onCommandResponse alone, so without
                // a response no details are delivered.
                Timber.d("Reader progress: %s %s", displayMessage, message);
            }
        });
    }

    private void readBattery(final TerminalInfo info, final boolean connecting) {
        reader.getReaderOperations().getBatteryInfo(new CommandCallback() {
            @Override
            public void onCommandResponse(Map<DataElement, Object> data) {
                Object level = data.get(DataElement.BatteryLevel);
                // A missing, non-numeric or negative level leaves the battery unset rather than
                // failing the read.
                if (!isError(data) && level instanceof Number && ((Number) level).intValue() >= 0) {
                    info.setBatteryLevel(((Number) level).intValue());
                }
                deliverTerminalInfo(info, connecting);
            }

            @Override
            public void onCommandError(DisplayMessage displayMessage, String message) {
                Timber.d("Reader progress: %s %s", displayMessage, message);
            }
        });
    }

    private void deliverTerminalInfo(TerminalInfo info, boolean connecting) {
        if (connecting) {
            controller.updateTerminalInfo(info);
        } else {
            controller.validateTerminalInfo(info);
        }
    }

    // endregion

    // region Setup

    /**
     * Loads the contact AIDs, then the contactless ones, then the power delays, and answers the
     * SETUP request when all went through.
     */
    private void setup(final TerminalConfiguration configuration) {
        // Order: contact AIDs, contactless AIDs, the three DOLs, the energy-saver and shutdown
        // delays, then the SETUP response. Each step runs only after the reader accepts the one
        // before, and any failure ends the chain with a configuration error and no SETUP response.
        controller.processStatus(TerminalStatus.CONFIGURING);
        final Set<AidConfig> contactAids = toAidConfigs(configuration.getContactAids(), configuration.getTacMap());
        // With contactless disabled the list stays empty, and its load is skipped entirely.
        final Set<AidConfig> contactlessAids = transactionConfig.isContactlessEnabled()
                ? toAidConfigs(configuration.getContactlessAids(), configuration.getTacMap()) : new LinkedHashSet<AidConfig>();
        reader.getReaderOperations().submitAidList(contactAids, new SetupStep() {
            @Override
            void next() {
                if (contactlessAids.isEmpty()) {
                    configureDols(configuration);
                } else {
                    reader.getReaderOperations().submitContactlessAidList(contactlessAids, new SetupStep() {
                        @Override
                        void next() {
                            configureDols(configuration);
                        }
                    });
                }
            }
        });
    }

    /**
     * Tells the reader which card data to give at each chip step: the amount DOL answers the start,
     * the online DOL the transaction data (what the host needs), the response DOL the completion.
     */
    private void configureDols(final TerminalConfiguration configuration) {
        // Each list is passed as a new ArrayList, so the reader never gets the shared fixed-size
        // constant lists.
        reader.getReaderOperations().configureAmountDolData(new ArrayList<>(AMOUNT_DOL), new SetupStep() {
            @Override
            void next() {
                reader.getReaderOperations().configureOnlineDolData(new ArrayList<>(ONLINE_DOL), new SetupStep() {
                    @Override
                    void next() {
                        reader.getReaderOperations().configureResponseDolData(new ArrayList<>(RESPONSE_DOL), new SetupStep() {
                            @Override
                            void next() {
                                setDelays(configuration);
                            }
                        });
                    }
                });
            }
        });
    }

    private void setDelays(final TerminalConfiguration configuration) {
        // A null delay skips its command and moves straight to the next step.
        if (configuration.getEnergySaverModeDelay() != null) {
            reader.getReaderOperations().setEnergySaverModeTime(configuration.getEnergySaverModeDelay(), new SetupStep() {
                @Override
                void next() {
                    setShutdownDelay(configuration);
                }
            });
        } else {
            setShutdownDelay(configuration);
        }
    }

    private void setShutdownDelay(TerminalConfiguration configuration) {
        if (configuration.getShutdownDelay() != null) {
            reader.getReaderOperations().setShutDownModeTime(configuration.getShutdownDelay(), new SetupStep() {
                @Override
                void next() {
                    // Setup ends with a bare SETUP response to the controller once the last step
                    // has succeeded.
                    controller.processDecision(new TerminalResponse(TerminalAction.SETUP));
                }
            });
        } else {
            controller.processDecision(new TerminalResponse(TerminalAction.SETUP));
        }
    }

    /**
     * One step of SETUP: a failed step ends the setup with a configuration error.
     */
    private abstract class SetupStep implements CommandCallback {
        abstract void next();

        @Override
        public void onCommandResponse(Map<DataElement, Object> data) {
            // On failure next is not called, so the setup chain stops here.
            if (isError(data)) {
                onStatus(ErrorType.CONFIGURATION_ERROR, "Terminal setup failed: " + data.get(DataElement.ErrorDetails));
            } else {
                next();
            }
        }

        @Override
        public void onCommandError(DisplayMessage displayMessage, String message) {
            Timber.d("Reader progress: %s %s", displayMessage, message);
        }
    }

    /**
     * An AID splits into its registered application provider id (the first five bytes) and the
     * rest; the action codes are those loaded for that AID.
     */
    private static Set<AidConfig> toAidConfigs(List<AidConfiguration> aids, Map<String, TerminalActionCodes> tacMap) {
        // LinkedHashSet keeps the AIDs in their configured order.
        Set<AidConfig> configs = new LinkedHashSet<>();
        if (aids != null) {
            for (AidConfiguration aid : aids) {
                // Action codes are looked up by the full AID string; an AID without an entry gets
                // null codes.
                TerminalActionCodes tac = tacMap != null ? tacMap.get(aid.getAid()) : null;
                // The first ten hex characters, five bytes, are split off: A0000000031010 gives
                // A000000003 and 1010. An AID shorter than ten characters throws
                // StringIndexOutOfBoundsException.
                configs.add(new AidConfig(aid.getAid().substring(0, 10), aid.getAid().substring(10), aid.getApplicationVersion(),
                        tac != null ? tac.getDenial() : null, tac != null ? tac.getOnline() : null, tac != null ? tac.getDefaultCode() : null));
            }
        }
        return configs;
    }

    // endregion

    // region Transaction

    private void startTransaction(TerminalRequest request) {
        // Per-transaction state is cleared so nothing from an earlier tender carries into this
        // one.
        currentRequest = request;
        cardData = null;
        offeredAids = null;
        quickChip = false;
        hostResponded = false;
        // One timestamp feeds both the date and the time, so the two cannot fall on either side of
        // midnight.
        Date now = new Date();
        Map<DataElement, Object> start = amounts(request);
        start.put(DataElement.Command, CommandType.EMVStartTransaction);
        start.put(DataElement.TransactionCurrencyCode, transactionConfig.getCurrencyCode().currencyCode);
        start.put(DataElement.TerminalCountryCode, transactionConfig.getCountryCode().countryCode);
        start.put(DataElement.TransactionType, TransactionTypes.transactionTypeCode(request));
        // Locale.US keeps the digits of the yyMMdd and HHmmss fields ASCII.
        start.put(DataElement.TransactionDate, new SimpleDateFormat("yyMMdd", Locale.US).format(now));
        start.put(DataElement.TransactionTime, new SimpleDateFormat("HHmmss", Locale.US).format(now));
        controller.processStatus(TerminalStatus.WAITING_FOR_CARD);
        // A mag-stripe-only terminal only starts a swipe wait, and the EMV start command built
        // above is never sent.
        if (isMagStripeOnly()) {
            reader.getTransactionListener().startMagStripeTransaction(new TransactionStepCallback());
        } else {
            reader.getTransactionListener().sendCommand(start, new TransactionStepCallback());
        }
    }

    /**
     * A terminal that takes no chip cards only waits for a swipe.
     */
    private boolean isMagStripeOnly() {
        // A null terminal type counts as chip-capable.
        return terminalConfig.getTerminalType() != null && !terminalConfig.getTerminalType().emvCapable;
    }

    private static Map<DataElement, Object> amounts(TerminalRequest request) {
        Map<DataElement, Object> amounts = new EnumMap<>(DataElement.class);
        // Twelve digits, zero-padded: a total of 1500 becomes 000000001500.
        amounts.put(DataElement.AmountAuthorizedNumeric, String.format(Locale.US, "%012d", request.getTotalAmount()));
        return amounts;
    }

    /**
     * Takes each answer of the reader during a transaction to its next step.
     */
    private class TransactionStepCallback implements CommandCallback {
        @Override
        public void onCommandResponse(Map<DataElement, Object> data) {
            // A null currentRequest means the transaction finished or was cancelled, or the reader
            // disconnected.
            if (currentRequest == null) {
                Timber.d("Reader answered after the transaction ended: %s", data.get(DataElement.Command));
            } else if (isError(data)) {
                // A read error reports a status and a message but leaves the transaction current,
                // so a later answer can still continue it.
                controller.processStatus(TerminalStatus.CARD_READ_ERROR);
                onStatus(ErrorType.TRANSACTION_ERROR, "The card could not be read: " + data.get(DataElement.ErrorDetails));
            } else {
                handleStep(data);
            }
        }

        /**
         * The reader reports its progress here; what the cardholder must do next becomes a status.
         */
        @Override
        public void onCommandError(DisplayMessage displayMessage, String message) {
            // Messages with no mapped status, or arriving while no transaction runs, are only
            // logged.
            TerminalStatus status = toTerminalStatus(displayMessage);
            if (currentRequest != null && status != null) {
                controller.processStatus(status);
            } else {
                Timber.d("Reader progress: %s %s", displayMessage, message);
            }
        }
    }

    private void handleStep(Map<DataElement, Object> data) {
        // When the answer carries no DolType, a mag-stripe-only terminal assumes swipe data;
        // otherwise it becomes UNKNOWN and is reported as unusable.
        DolType dolType = data.get(DataElement.ResponseType) instanceof DolType
                ? (DolType) data.get(DataElement.ResponseType) : (isMagStripeOnly() ? DolType.MAGNETIC_CARD_DATA : DolType.UNKNOWN);
        switch (dolType) {
            case MAGNETIC_CARD_DATA:
                // Swipe, quick-chip and online DOL answers carry card data and hand the
                // transaction to the controller for host processing, while the amount DOL and the
                // AID list first ask for more input.
                cardData = toCardData(data, EntryMode.MSR);
                requestHostProcessing();
                break;
            case CONTACT_AMOUNT_DOL:
            case CONTACTLESS_AMOUNT_DOL:
                sendTransactionData(data);
                break;
            case LIST_OF_AIDS:
                askForApplication(data);
                break;
            case CONTACT_QUICK_CHIP_RESPONSE_DOL:
                quickChip = true;
                cardData = toCardData(data, EntryMode.SCR);
                requestHostProcessing();
                break;
            case CONTACT_ONLINE_DOL:
            case CONTACTLESS_ONLINE_DOL:
                cardData = toCardData(data, dolType == DolType.CONTACT_ONLINE_DOL ? EntryMode.SCR : EntryMode.CONTACTLESS_EMV);
                requestHostProcessing();
                break;
            case CONTACT_RESPONSE_DOL:
            case CONTACTLESS_RESPONSE_DOL:
                // A response with no earlier card data is an offline decision. Its EMV data is
                // cleared because decide appends the tags of this same answer, which would
                // otherwise appear twice.
                if (cardData == null) {
                    cardData = toCardData(data, dolType == DolType.CONTACT_RESPONSE_DOL ? EntryMode.SCR : EntryMode.CONTACTLESS_EMV);
                    cardData.setEmvData(null);
                }
                decide(data);
                break;
            default:
                onStatus(ErrorType.TRANSACTION_ERROR, "The terminal sent an answer that could not be used: " + dolType);
                break;
        }
    }

    private void requestHostProcessing() {
        // The controller gets the card data and the amount, and answers later through
        // applyInteraction with HOST_PROCESSING.
        controller.processStatus(TerminalStatus.CARD_DETECTED);
        CardTransactionState state = new CardTransactionState(InteractionType.HOST_PROCESSING);
        state.setCardData(cardData);
        state.setAmount(currentRequest.getTotalAmount());
        controller.processCardState(state);
    }

    /**
     * The card asked for the amounts and the terminal's risk parameters for its AID.
     */
    private void sendTransactionData(Map<DataElement, Object> data) {
        Map<DataElement, Object> transactionData = amounts(currentRequest);
        // The action codes follow the AID in this answer, and the risk values are all zero.
        TerminalActionCodes tac = actionCodesFor(data);
        transactionData.put(DataElement.Command, CommandType.EMVTransactionData);
        transactionData.put(DataElement.TerminalFloorLimit, ZERO_AMOUNT_BINARY);
        transactionData.put(DataElement.ThresholdValue, ZERO_AMOUNT_BINARY);
        transactionData.put(DataElement.TargetPercentage, "00");
        transactionData.put(DataElement.Maximumtargetpercentage, "00");
        transactionData.put(DataElement.TerminalActionCodeDefault, tac.getDefaultCode());
        transactionData.put(DataElement.TerminalActionCodeDenial, tac.getDenial());
        transactionData.put(DataElement.TerminalActionCodeOnline, tac.getOnline());
        reader.getTransactionListener().sendCommand(transactionData, new TransactionStepCallback());
    }

    /**
     * The action codes loaded for the card's AID; without any, the card goes online for every
     * condition and is declined only when it cannot.
     */
    private TerminalActionCodes actionCodesFor(Map<DataElement, Object> data) {
        // The AID comes from ApplicationIdentifier, else from DedicatedFileName.
        Object aid = data.get(DataElement.ApplicationIdentifier) != null
                ? data.get(DataElement.ApplicationIdentifier) : data.get(DataElement.DedicatedFileName);
        Map<String, TerminalActionCodes> tacMap = terminalConfig.getTacMap();
        if (aid != null && tacMap != null) {
            for (Map.Entry<String, TerminalActionCodes> entry : tacMap.entrySet()) {
                // Prefix match on the uppercased AID. The first matching entry in the map's
                // iteration order wins, and keys must be uppercase to match.
                if (aid.toString().toUpperCase(Locale.US).startsWith(entry.getKey())) {
                    return entry.getValue();
                }
            }
        }
        // Fallback codes: denial all zeros, online and default all ones.
        TerminalActionCodes goOnline = new TerminalActionCodes();
        goOnline.setDenial("0000000000");
        goOnline.setOnline("FFFFFFFFFF");
        goOnline.setDefaultCode("FFFFFFFFFF");
        return goOnline;
    }

    @SuppressWarnings("unchecked")
    private void askForApplication(Map<DataElement, Object> data) {
        // The list is kept in offeredAids for the selection. Names go out in the same order, so
        // the index the controller returns picks the same entry.
        offeredAids = (List<AidConfig>) data.get(DataElement.ListOfApplicationIdentifiers);
        List<String> names = new ArrayList<>();
        if (offeredAids != null) {
            for (AidConfig aid : offeredAids) {
                names.add(aid.getAid());
            }
        }
        CardTransactionState state = new CardTransactionState(InteractionType.EMV_APPLICATION_SELECTION);
        state.setApplicationNames(names.toArray(new String[0]));
        controller.processCardState(state);
    }

    /**
     * Sends the host's answer to the card. A quick-chip read has already left the card, so the
     * host's answer is the decision.
     */
    private void completeOnline(GatewayResponse hostResponse) {
        if (currentRequest == null) {
            Timber.d("Host answered after the transaction ended.");
            return;
        }
        // Set before the branch so that a response DOL arriving later counts as online.
        hostResponded = true;
        boolean approved = hostResponse != null && hostResponse.isApproved();
        if (quickChip) {
            TerminalResponse response = new TerminalResponse(currentRequest.getTerminalAction());
            response.setTerminalDecisionType(approved ? TerminalDecisionType.APPROVED_ONLINE : TerminalDecisionType.DECLINED_ONLINE);
            response.setCardData(cardData);
            finish(response);
            return;
        }
        Map<DataElement, Object> complete = new EnumMap<>(DataElement.class);
        complete.put(DataElement.Command, CommandType.EMVCompleteTransaction);
        // 01 or 02 gives the card the host's outcome. The response code goes as ASCII hex, so 00
        // becomes 3030 and 05 becomes 3035.
        complete.put(DataElement.ResultofOnlineProcess, approved ? ONLINE_APPROVED : ONLINE_DECLINED);
        complete.put(DataElement.AuthorizationResponseCode, toHex(approved ? "00" : "05"));
        // The card's final answer comes back as a response DOL and is settled in decide.
        reader.getTransactionListener().sendCommand(complete, new TransactionStepCallback());
    }

    /**
     * The card's final cryptogram decides: a TC approves, anything else declines; online when the
     * host answered first, offline otherwise.
     */
    private void decide(Map<DataElement, Object> data) {
        Object cid = data.get(DataElement.CryptogramInformationData);
        // Only the top two bits of the CID count: 40 or 7F gives 0x40 and approves, 00 or 80
        // declines, and a missing CID declines.
        boolean approved = cid != null && (Integer.parseInt(cid.toString(), 16) & 0xC0) == CID_TC;
        TerminalResponse response = new TerminalResponse(currentRequest.getTerminalAction());
        if (hostResponded) {
            response.setTerminalDecisionType(approved ? TerminalDecisionType.APPROVED_ONLINE : TerminalDecisionType.DECLINED_ONLINE);
        } else {
            response.setTerminalDecisionType(approved ? TerminalDecisionType.APPROVED_OFFLINE : TerminalDecisionType.DECLINED_OFFLINE);
        }
        // This answer's tags are appended after the EMV data from the earlier read.
        cardData.setEmvData(emvData(data, cardData.getEmvData()));
        response.setCardData(cardData);
        finish(response);
    }

    private void finish(TerminalResponse response) {
        // The request is cleared before the decision goes out so that later answers are dropped;
        // REMOVE_CARD is sent ahead of the decision.
        currentRequest = null;
        controller.processStatus(TerminalStatus.REMOVE_CARD);
        controller.processDecision(response);
    }

    // endregion

    // region Card data

    private static CardData toCardData(Map<DataElement, Object> data, EntryMode entryMode) {
        CardData card = new CardData();
        card.setCardDataSource(entryMode);
        card.setPan(string(data, DataElement.PAN));
        card.setMaskedPan(string(data, DataElement.RedactedCardNumber));
        card.setCardholderName(string(data, DataElement.CardHolderName));
        // CardExpDate is preferred whenever the key exists, even with a null value; otherwise
        // ApplicationExpirationDate is used.
        card.setExpirationDate(data.containsKey(DataElement.CardExpDate)
                ? string(data, DataElement.CardExpDate) : string(data, DataElement.ApplicationExpirationDate));
        card.setTrack1(string(data, DataElement.Track1Data));
        card.setTrack2(data.containsKey(DataElement.Track2Data)
                ? string(data, DataElement.Track2Data) : string(data, DataElement.Track2EquivalentData));
        card.setKsn(string(data, DataElement.KSN));
        card.setCvmResult(string(data, DataElement.CardholderVerificationMethodResult));
        // Swipes carry no EMV data.
        if (entryMode != EntryMode.MSR) {
            card.setEmvData(emvData(data, null));
        }
        return card;
    }

    /**
     * The tagged values of the reader's answer as one BER-TLV hex string, after those kept from an
     * earlier answer.
     */
    private static String emvData(Map<DataElement, Object> data, String earlier) {
        StringBuilder tlv = new StringBuilder(earlier != null ? earlier : "");
        for (Map.Entry<DataElement, Object> entry : data.entrySet()) {
            Object value = entry.getValue();
            // Only elements with a tag and an even-length hex string value become TLV, and other
            // values are skipped. An empty string passes and is written with length 00.
            if (entry.getKey().getTag() > 0 && value instanceof String && isHex((String) value)) {
                // The length counts bytes, two hex characters each, in BER form: up to 127 takes
                // one byte, 128 to 255 takes 81 plus one byte, and more takes 82 plus two bytes. A
                // 150-byte value gets 8196, and a 300-byte one gets 82012C.
                int length = ((String) value).length() / 2;
                tlv.append(entry.getKey().getTagHex())
                        .append(length > 0x7f ? (length > 0xff ? String.format("82%04X", length) : String.format("81%02X", length)) : String.format("%02X", length))
                        .append(value);
            }
        }
        return tlv.toString();
    }

    private static boolean isHex(String value) {
        return value.length() % 2 == 0 && value.matches("[0-9A-Fa-f]*");
    }

    private static String string(Map<DataElement, Object> data, DataElement key) {
        Object value = data.get(key);
        return value != null ? value.toString() : null;
    }

    private static String toHex(String ascii) {
        StringBuilder hex = new StringBuilder();
        // Each ASCII character becomes two uppercase hex digits.
        for (byte b : ascii.getBytes(StandardCharsets.US_ASCII)) {
            hex.append(String.format("%02X", b));
        }
        return hex.toString();
    }

    private static boolean isError(Map<DataElement, Object> data) {
        // A null answer counts as an error.
        return data == null || data.get(DataElement.ResponseCode) == ResultStatus.Error;
    }

    // endregion

    static TerminalStatus toTerminalStatus(DisplayMessage message) {
        // A null result leaves TransactionStepCallback only logging the message.
        if (message == null) {
            return null;
        }
        switch (message) {
            case WaitingforCardSwipe:
            case PleaseInsertCard:
            case InsertOrSwipeCard:
            case PresentCardAgain:
                return TerminalStatus.WAITING_FOR_CARD;
            case SwipeDetected:
            case TapDetected:
            case CardInserted:
                return TerminalStatus.CARD_DETECTED;
            case SwipeErrorReswipeMagStripe:
            case ErrorReadingContactlessCard:
                return TerminalStatus.BAD_READ_DETECTED;
            case CardError:
            case CardErrorRemoveCard:
                return TerminalStatus.CARD_READ_ERROR;
            case MultipleContactlessCardsDetected:
                return TerminalStatus.MULTIPLE_CARDS_DETECTED;
            case ICCErrorSwipeCard:
                return TerminalStatus.TECHNICAL_FALLBACK_INITIATED;
            case ContactlessCardStillInField:
                return TerminalStatus.CONTACTLESS_CARD_STILL_IN_FIELD;
            case ContactlessInterfaceFailedTryContact:
                return TerminalStatus.CONTACTLESS_INTERFACE_FAILED_TRY_CONTACT;
            case ProcessingDoNotRemoveCard:
                return TerminalStatus.DO_NOT_REMOVE_CARD;
            case PleaseRemoveCard:
            case RemoveCard:
            case CardReadOkRemoveCard:
                return TerminalStatus.REMOVE_CARD;
            case CardRemoved:
            case CompleteCardRemove:
                return TerminalStatus.CARD_REMOVED_AFTER_TRANSACTION_COMPLETE;
            case FirstPinEntryPrompt:
            case PinEntryInProgress:
                return TerminalStatus.ENTER_PIN;
            case RetrytPinEntryPrompt:
                return TerminalStatus.RETRY_PIN;
            case LasttPinEntryPrompt:
                return TerminalStatus.LAST_PIN_ATTEMPT;
            case PinEntrySuccessful:
                return TerminalStatus.PIN_ACCEPTED;
            case PleaseSeePhone:
                return TerminalStatus.SEE_PHONE;
            default:
                return null;
        }
    }

    static ReaderModel toReaderModel(TerminalModel terminalModel) {
        // Null or unmapped models give null.
        if (terminalModel == null) {
            return null;
        }
        switch (terminalModel) {
            case INGENICO_RP350:
                return ReaderModel.RP350x;
            case INGENICO_RP450C:
                return ReaderModel.RP450c;
            case INGENICO_RP45BT:
                return ReaderModel.RP45BT;
            case ROAM_G5X_TSYS_DECRYPTION:
                return ReaderModel.G4x;
            case INGENICO_MOBY_3000:
                return ReaderModel.MOBY3000;
            case INGENICO_MOBY_8500:
                return ReaderModel.MOBY8500;
            default:
                return null;
        }
    }
}
