/*
 * Keeps one payment terminal for a screen and passes the terminal's callbacks on to the UI.
 * initTerminal, or a subclass through setTerminal, installs a terminal that was built with a
 * PaymentTerminalCallbackAdapter. Each callback wraps its payload in a TerminalResponseHolder
 * tagged by kind, and postEvent queues it on the main looper, where it becomes the value of
 * terminalEvents. onCleared drops any event that is still queued. Unless the terminal is marked
 * persistent, it also sends ForceDisconnect and forgets the terminal. The battery fields are only
 * stored and read back; nothing here fills them from the terminal.
 */
package com.selbetia.pos.ui.viewmodel;

import android.app.Application;
import android.arch.lifecycle.AndroidViewModel;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.selbetia.pos.devices.EmptyPaymentTerminalListener;
import com.selbetia.pos.devices.PaymentTerminalHelper;
import com.selbetia.pos.library.constants.enums.PaymentTerminalAction;
import com.selbetia.pos.library.domainobjects.PaymentTerminalError;
import com.selbetia.pos.library.domainobjects.PaymentTerminalInteraction;
import com.selbetia.pos.library.domainobjects.PaymentTerminalRequest;
import com.selbetia.pos.library.domainobjects.PaymentTerminalResponse;
import com.selbetia.pos.library.services.paymentterminal.PaymentTerminalListener;

/**
 * Holds a payment terminal session across configuration changes and turns the terminal's
 * callbacks into events on the main thread: "OnResponse", "OnInteractionRequired", "OnCancel"
 * (the terminal cancelled an action) and "OnError" (the terminal reported a failure). It also
 * keeps the terminal's last battery level.
 */
public class HardwareViewModel extends AndroidViewModel {

    /**
     * Bound to the main looper because MutableLiveData.setValue must run on the main thread,
     * whatever thread the terminal calls back on.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Observers that are active receive every event in turn. An observer that attaches later, or
     * was inactive, sees only the latest value.
     */
    private final MutableLiveData<TerminalResponseHolder> terminalEvents = new MutableLiveData<>();

    private PaymentTerminalListener terminal;
    /**
     * Defaults to true, so onCleared leaves the connection open unless a screen has called
     * setPersistentTerminal(false).
     */
    private boolean persistentTerminal = true;
    private boolean manualEntry;
    /**
     * Separates "no reading yet" from a real level of 0. getStateDescription prints "unknown"
     * while this is false.
     */
    private boolean batteryLevelKnown;
    private long batteryLevel;

    public HardwareViewModel(Application application) {
        super(application);
    }

    public PaymentTerminalListener getTerminal() {
        return terminal;
    }

    protected void setTerminal(PaymentTerminalListener terminal) {
        this.terminal = terminal;
    }

    public LiveData<TerminalResponseHolder> getTerminalEvents() {
        return terminalEvents;
    }

    public boolean isTerminalInitialized() {
        return terminal != null;
    }

    /**
     * Opens a session with the register's configured terminal. The terminal stays null when none
     * is configured. manualEntry records that the card will be keyed in rather than presented.
     */
    public void initTerminal(Context context, boolean manualEntry) {
        this.manualEntry = manualEntry;
        // Each call passes a new callback adapter, so this session's events reach this view
        // model's terminalEvents. The result may be null, in which case isTerminalInitialized
        // reports false.
        terminal = PaymentTerminalHelper.getTerminal(context, createTerminalCallback());
    }

    public boolean isManualEntry() {
        return manualEntry;
    }

    /**
     * A terminal that is not persistent is disconnected when the view model is cleared; a
     * persistent one keeps its connection for the next screen.
     */
    public void setPersistentTerminal(boolean persistentTerminal) {
        this.persistentTerminal = persistentTerminal;
    }

    public boolean isBatteryLevelKnown() {
        return batteryLevelKnown;
    }

    public void setBatteryLevelKnown(boolean batteryLevelKnown) {
        this.batteryLevelKnown = batteryLevelKnown;
    }

    public long getBatteryLevel() {
        return batteryLevel;
    }

    public void setBatteryLevel(long batteryLevel) {
        this.batteryLevel = batteryLevel;
    }

    /**
     * A callback that posts each terminal callback as an event on the main thread, one event per
     * callback, in the order they came.
     */
    protected PaymentTerminalCallbackAdapter createTerminalCallback() {
        return new PaymentTerminalCallbackAdapter();
    }

    protected void postEvent(final TerminalResponseHolder event) {
        // The Handler queue is first-in, first-out, so events reach terminalEvents in the order
        // the callbacks arrived.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                terminalEvents.setValue(event);
            }
        });
    }

    /**
     * Reads the fields of vm rather than this, so one instance can describe another. The output
     * looks like "tag [SystemSetupHardwareViewModel]", followed by one "name: value" line per
     * field.
     */
    protected String getStateDescription(String tag, HardwareViewModel vm) {
        return tag + " [" + vm.getClass().getSimpleName() + "]"
                + "\nmTerminal: " + vm.terminal
                + "\nmPersistentTerminal: " + vm.persistentTerminal
                + "\nmManualEntry: " + vm.manualEntry
                + "\nmBatteryLevel: " + (vm.batteryLevelKnown ? String.valueOf(vm.batteryLevel) : "unknown");
    }

    @Override
    protected void onCleared() {
        // A null token removes every pending post, so no event is set after the view model is
        // cleared.
        mainHandler.removeCallbacksAndMessages(null);
        // A persistent terminal, or no terminal at all, is left untouched.
        if (!persistentTerminal && terminal != null) {
            terminal.sendRequest(new PaymentTerminalRequest(PaymentTerminalAction.ForceDisconnect));
            terminal = null;
        }
    }

    /**
     * An inner, non-static class, so each adapter posts to the view model that created it. Each of
     * the four overridden callbacks produces exactly one event.
     */
    protected class PaymentTerminalCallbackAdapter extends EmptyPaymentTerminalListener {
        @Override
        public void onResponse(PaymentTerminalResponse response) {
            TerminalResponseHolder event = new TerminalResponseHolder("OnResponse");
            event.setResponse(response);
            postEvent(event);
        }

        @Override
        public void onInteraction(PaymentTerminalInteraction interaction) {
            TerminalResponseHolder event = new TerminalResponseHolder("OnInteractionRequired");
            event.setInteraction(interaction);
            postEvent(event);
        }

        @Override
        public void onAction(PaymentTerminalAction action) {
            // Every action is tagged "OnCancel", whatever the action is; observers have to read
            // the action itself to tell actions apart.
            TerminalResponseHolder event = new TerminalResponseHolder("OnCancel");
            event.setAction(action);
            postEvent(event);
        }

        @Override
        public void onMessage(String type, String message) {
            // Any message type is reported as "OnError"; the type and text are kept together in a
            // PaymentTerminalError.
            TerminalResponseHolder event = new TerminalResponseHolder("OnError");
            event.setError(new PaymentTerminalError(type, message));
            postEvent(event);
        }
    }
}
