package com.norvivan.payments.library.terminal;

import android.content.Context;

import com.norvivan.payments.library.enums.ConnectionType2;
import com.norvivan.payments.library.enums.TerminalModel;
import com.norvivan.payments.library.domain.TerminalConfiguration;
import com.norvivan.payments.library.domain.TransactionConfiguration;

/**
 * Creates TransactionSession instances for the supported terminal types.
 */
public interface SessionFactory {
    /**
     * Create a new TransactionSession for the given terminal and transaction configuration.
     */
    TransactionSession createSession(Context applicationContext, TerminalConfiguration terminalConfiguration,
                                     TransactionConfiguration transactionConfiguration, TerminalController terminalController) throws IllegalArgumentException;

    /**
     * Retrieve the connection methods that are supported by the specified device
     */
    ConnectionType2[] getAppsFor(TerminalModel terminalModel) throws IllegalArgumentException;

    /**
     * Retrieve the list of terminal types that are able to be consumed by a factory
     */
    TerminalModel[] getSupportedTypes();
}
