package com.zalratec.core;

import android.content.Context;

import com.zalratec.core.callback.CommandCallback;
import com.zalratec.core.callback.ResponseCallback;
import com.zalratec.core.callback.ResultCallback;
import com.zalratec.core.callback.StatusHandler;
import com.gardatia.data.ReaderModel;

/**
 * The Core Card Reader interface.
 */
public interface CardReader {

    /**
     * The default timeout to establish a connection.
     */
    Long DEFAULT_TIMEOUT = 10 * 1000L;

    /**
     * Explicitly connect to this reader.
     */
    void connect(Context context,
                 Boolean overrideAutoReconnect,
                 Long connectionTimeoutMillis,
                 ResultCallback handler);
    /**
     * Sets the handler that receives completion and failure events for reader actions.
     */
    void setResponseCallback(ResponseCallback handler);

    /**
     * Disconnect this reader.
     */
    void disconnect();

    /**
     * Interface for executing individual commands with a card-reader.
     */
    ReaderOperations getReaderOperations();

    /**
     * Interface for responding to transaction life-cycle events.
     */
    TransactionListener getTransactionListener();

    /**
     * The model of this card-reader.
     */
    ReaderModel getReaderModel();

    /**
     * Reads the version information from the card-reader.
     */
    void readVersion(CommandCallback callback);

    /**
     * Explicitly set this card-reader to automatically reconnect or not.
     */
    void setAutoReconnect(Boolean autoReconnect);

    /**
     * Releases this card-reader: closes its device and forgets its connection. Always true.
     */
    boolean release();

    /**
     * Opens the device and reports progress through the given status handler. Returns whether the
     * open succeeded.
     */
    boolean openDevice(Context context,StatusHandler handler);
}
