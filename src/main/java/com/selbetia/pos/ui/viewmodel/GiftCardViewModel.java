/*
 * Keeps the gift card screens' working data and the open card reader and scanner sessions in a
 * ViewModel. Screens call attach on resume and detach on pause; attach always detaches first, so
 * at most one session of each kind is open. Reader events are set on the main thread from
 * startReading, and scanner readiness is posted from the scanner callback. onCleared detaches both
 * sessions and marks the model cleared. logEvent writes a summary that reports only whether card
 * data is present.
 */
package com.selbetia.pos.ui.viewmodel;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;
import android.arch.lifecycle.ViewModel;
import android.content.Context;

import com.selbetia.pos.devices.CardReaderConfig;
import com.selbetia.pos.devices.ScannerManager;
import com.selbetia.pos.library.services.devicecontrol.ControlCallback;
import com.selbetia.pos.library.services.devicecontrol.ControlSession;
import com.selbetia.pos.library.services.hardware.HardwareCallback;
import com.selbetia.pos.library.services.hardware.HardwareSession;
import com.selbetia.pos.library.utils.PosLogger;
import com.selbetia.pos.library.webservices.transferobjects.GiftSwipedRequestDto;

import java.math.BigDecimal;
import java.util.logging.Level;

/**
 * State of the gift card management screens: the card being worked on (number, swiped request,
 * the replacement card's swiped request, balance) and the card reader and scanner sessions, which
 * the screens attach on resume and detach on pause. The reader's and scanner's state changes come
 * as events.
 */
public class GiftCardViewModel extends ViewModel {

    private static final String TAG = GiftCardViewModel.class.getName();

    private final MutableLiveData<CardReaderEvent> cardReaderEvents = new MutableLiveData<>();
    private final MutableLiveData<ScannerEvent> scannerEvents = new MutableLiveData<>();

    /**
     * Null when nothing is attached or no device is configured; callers must check getCardReader
     * and getScanner for null.
     */
    private CardReader cardReader;
    private Scanner scanner;

    private GiftSwipedRequestDto swipedRequest;
    private GiftSwipedRequestDto newSwipedRequest;
    private String cardNumber;
    private BigDecimal balance;
    /**
     * batchEnabled and cleared have no getters and are read only by logEvent.
     */
    private boolean batchEnabled;
    private boolean cleared;

    /**
     * The register's card reader, started by startReading or enable.
     */
    public class CardReader {
        /**
         * An inner, non-static class, so it publishes events on the enclosing view model's
         * LiveData.
         */
        private final HardwareSession session;

        CardReader(HardwareSession session) {
            this.session = session;
        }

        public void startReading() {
            session.start();
            // setValue must run on the main thread, so startReading and enable must be called from
            // it.
            cardReaderEvents.setValue(new CardReaderEvent("OnReadyForSwipe"));
        }

        public void enable() {
            startReading();
        }

        void stop() {
            session.stop();
        }
    }

    /**
     * The register's barcode scanner; it reports "OnEnable" once it is ready.
     */
    public class Scanner {
        private final ControlSession session;

        Scanner(ControlSession session) {
            this.session = session;
        }

        public void enable() {
            session.start();
        }

        void stop() {
            session.stop();
        }
    }

    public LiveData<CardReaderEvent> getCardReaderEvents() {
        return cardReaderEvents;
    }

    public LiveData<ScannerEvent> getScannerEvents() {
        return scannerEvents;
    }

    /**
     * Opens a session with the configured card reader; getCardReader stays null when there is none.
     */
    public void attachCardReader(Context context) {
        // Stopping any earlier session first means calling attach twice leaves one open session,
        // not two.
        detachCardReader();
        // The callback overrides nothing here, so the only reader event this view model sets is
        // "OnReadyForSwipe" from startReading.
        HardwareSession session = CardReaderConfig.getCardReader(context, new HardwareCallback() { });
        cardReader = (session != null) ? new CardReader(session) : null;
    }

    public void detachCardReader() {
        if (cardReader != null) {
            cardReader.stop();
            cardReader = null;
        }
    }

    public CardReader getCardReader() {
        return cardReader;
    }

    /**
     * Opens a session with the configured scanner; getScanner stays null when there is none.
     */
    public void attachScanner(Context context) {
        detachScanner();
        ControlSession session = ScannerManager.getScanner(context, new ControlCallback() {
            @Override
            public void onReady() {
                // postValue is allowed from any thread, unlike setValue, so the scanner may report
                // readiness from a background thread.
                scannerEvents.postValue(new ScannerEvent("OnEnable"));
            }
        });
        scanner = (session != null) ? new Scanner(session) : null;
    }

    public void detachScanner() {
        if (scanner != null) {
            scanner.stop();
            scanner = null;
        }
    }

    public Scanner getScanner() {
        return scanner;
    }

    public GiftSwipedRequestDto getSwipedRequest() {
        return swipedRequest;
    }

    public void setSwipedRequest(GiftSwipedRequestDto swipedRequest) {
        this.swipedRequest = swipedRequest;
    }

    public GiftSwipedRequestDto getNewSwipedRequest() {
        return newSwipedRequest;
    }

    public void setNewSwipedRequest(GiftSwipedRequestDto newSwipedRequest) {
        this.newSwipedRequest = newSwipedRequest;
    }

    public String getCardNumber() {
        return cardNumber;
    }

    public void setCardNumber(String cardNumber) {
        this.cardNumber = cardNumber;
    }

    public BigDecimal getBalance() {
        return balance;
    }

    public void setBalance(BigDecimal balance) {
        this.balance = balance;
    }

    public void setBatchEnabled(boolean batchEnabled) {
        this.batchEnabled = batchEnabled;
    }

    public void setCleared(boolean cleared) {
        this.cleared = cleared;
    }

    /**
     * Logs the given view model's state under the given event; card data is left out.
     */
    public void logEvent(String event, GiftCardViewModel vm) {
        // Card fields are logged only as present or absent, e.g. "mCardNumber: true", while the
        // balance is printed as its value. The state comes from vm, not from this, so any instance
        // can be logged.
        PosLogger.log(Level.FINE, TAG, event
                + "\nmSwipedRequest: " + (vm.swipedRequest != null)
                + "\nmNewSwipedRequest: " + (vm.newSwipedRequest != null)
                + "\nmCardNumber: " + (vm.cardNumber != null)
                + "\nmBalance: " + vm.balance
                + "\nmBatchEnabled: " + vm.batchEnabled
                + "\nmCleared: " + vm.cleared
                + "\nmCardReader: " + (vm.cardReader != null)
                + "\nmScanner: " + (vm.scanner != null));
    }

    public void logState(String tag, GiftCardViewModel vm) {
        // Only forwards to logEvent with the tag used as the event text.
        logEvent(tag, vm);
    }

    @Override
    protected void onCleared() {
        detachCardReader();
        detachScanner();
        // cleared is set after both sessions are stopped, so a log written after this shows no
        // reader or scanner.
        cleared = true;
    }
}
