/*
 * Replaces the saved terminal with one built from explicit settings. Events still flow through the
 * inherited terminalEvents, which getEvents and getTerminalResponseEvents both return. The ready
 * event's observe wraps every observer in a filter on readyHandled. The stored stub stays in the
 * LiveData, but once the screen reports that it has handled it, the stub is no longer passed on.
 */
package com.selbetia.pos.ui.viewmodel;

import android.app.Application;
import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;
import android.arch.lifecycle.Observer;
import android.content.Context;

import com.selbetia.pos.devices.PaymentTerminalHelper;
import com.selbetia.pos.library.constants.enums.PaymentTerminalAction;
import com.selbetia.pos.library.domainobjects.PaymentTerminalRequest;

/**
 * Terminal session of the hardware setup screens, opened with the device, connection, host and
 * port being set up rather than the saved ones. It also signals once when the screen may show the
 * setup's outcome: prepareViewModel raises the ready event, and onViewModelReadyHandled keeps it
 * from being delivered again, e.g. after a rotation.
 */
public class SystemSetupHardwareViewModel extends HardwareViewModel {

    /**
     * Shared by every wrapped observer. It is false until onViewModelReadyHandled and is reset by
     * prepareViewModel.
     */
    private boolean readyHandled;

    private final MutableLiveData<ViewModelStub> viewModelReadyEvent = new MutableLiveData<ViewModelStub>() {
        @Override
        public void observe(LifecycleOwner owner, final Observer<ViewModelStub> observer) {
            // The flag is checked when a value is delivered, not when the observer registers. An
            // observer that re-attaches after a rotation is handed the stored stub, and the
            // wrapper drops it.
            super.observe(owner, new Observer<ViewModelStub>() {
                @Override
                public void onChanged(ViewModelStub stub) {
                    if (!readyHandled) {
                        observer.onChanged(stub);
                    }
                }
            });
        }
    };

    public SystemSetupHardwareViewModel(Application application) {
        super(application);
    }

    /**
     * Opens a session with the given terminal; the terminal stays null when the connection
     * settings are not usable. A persistent terminal keeps its connection when the screen closes.
     */
    public void createTerminal(Context context, int deviceId, int connectionType, String host, int port, boolean persistent) {
        // Set before the terminal is installed, so the inherited onCleared decides with this
        // value.
        setPersistentTerminal(persistent);
        // May install null when the helper cannot build a terminal from these settings.
        setTerminal(PaymentTerminalHelper.createTerminal(context, deviceId, connectionType, host, port, createTerminalCallback()));
    }

    public void initTerminal(Context context, int deviceId, int connectionType, String host, int port, boolean persistent) {
        createTerminal(context, deviceId, connectionType, host, port, persistent);
    }

    public LiveData<TerminalResponseHolder> getEvents() {
        return getTerminalEvents();
    }

    public LiveData<TerminalResponseHolder> getTerminalResponseEvents() {
        return getTerminalEvents();
    }

    /**
     * Disconnects the terminal, so the next attempt starts a new session.
     */
    public void resetSession() {
        // Does nothing when there is no session.
        if (getTerminal() != null) {
            getTerminal().sendRequest(new PaymentTerminalRequest(PaymentTerminalAction.ForceDisconnect));
            setTerminal(null);
        }
    }

    public LiveData<ViewModelStub> getViewModelReadyEvent() {
        return viewModelReadyEvent;
    }

    public void prepareViewModel() {
        // Cleared first, so the new stub reaches observers even after an earlier one was handled.
        // setValue requires the main thread.
        readyHandled = false;
        viewModelReadyEvent.setValue(new ViewModelStub());
    }

    public void onViewModelReadyHandled() {
        readyHandled = true;
    }
}
