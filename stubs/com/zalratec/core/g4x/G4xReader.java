package com.zalratec.core.g4x;

import android.content.Context;

import com.gardatia.config.ScannedDevice;
import com.gardatia.data.ConnectionType2;
import com.gardatia.data.ReaderModel;
import com.landicorp.emv.comm.api.CommunicationManagerBase;
import com.pos.device.legacy.AbstractLandiReader;
import com.zalratec.core.CardReader;
import com.zalratec.core.PinKeyHolder;
import com.zalratec.core.StatusListener;
import com.zalratec.core.callback.ResultCallback;
import com.zalratec.core.callback.StatusHandler;

/**
 * Stand-in for the G4x card reader driver, which can't be had here (a vendor's Bluetooth reader
 * with its own SDK). It stands for the reader with the command set of the project's Landi readers
 * and reaches the simulated reader of the Landi communication stand-in over Bluetooth.
 */
public final class G4xReader extends AbstractLandiReader {
    private static CardReader instance;

    public static CardReader getInstance() {
        if (instance == null) {
            instance = new G4xReader();
        }
        return instance;
    }

    private G4xReader() {
        communicationChannel = CommunicationManagerBase.DeviceCommunicationChannel.BLUETOOTH;
    }

    /** Opens the reader in the background; the handler hears onReady or onDone with the error. */
    @Override
    public boolean openDevice(Context context, StatusHandler handler) {
        this.context = context.getApplicationContext();
        this.statusHandler = handler;
        communicationManager = CommunicationManagerBase.getInstance(communicationChannel, this.context);
        openDeviceWithCallback(handler);
        return super.openDevice(context, handler);
    }

    /** Reports the one paired G4x reader, then the end of the search. */
    @Override
    public void connect(Context context, Boolean overrideAutoReconnect, Long connectionTimeoutMillis, ResultCallback handler) {
        handler.onResult(new ScannedDevice(ReaderModel.G4x, ConnectionType2.Bluetooth, "G4x", "00:11:22:33:44:55"));
        handler.onSuccess();
    }

    @Override
    public ReaderModel getReaderModel() {
        return ReaderModel.G4x;
    }

    @Override
    public StatusListener getStatusListener() {
        return getStatusListener2();
    }

    @Override
    public PinKeyHolder getPinKeyHolder() {
        return getPinKeyHolder2();
    }

    @Override
    protected boolean isReaderReady() {
        return true;
    }

    @Override
    protected boolean isConnected2() {
        return false;
    }

    @Override
    protected boolean isPinSupported() {
        return true;
    }

    @Override
    protected boolean isBusy() {
        return true;
    }
}
