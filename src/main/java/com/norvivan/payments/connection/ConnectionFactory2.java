/*
 * Implements SessionFactory by reporting every TerminalModel constant, mapping a model to the
 * connection types it accepts, and building a TransactionConnection as the session. The mapping is
 * fixed in a switch, and session creation only checks its arguments before delegating to
 * TransactionConnection.
 */
package com.norvivan.payments.connection;

import android.content.Context;

import com.norvivan.payments.library.enums.ConnectionType2;
import com.norvivan.payments.library.enums.TerminalModel;
import com.norvivan.payments.library.domain.TerminalConfiguration;
import com.norvivan.payments.library.domain.TransactionConfiguration;
import com.norvivan.payments.library.terminal.SessionFactory;
import com.norvivan.payments.library.terminal.TerminalController;
import com.norvivan.payments.library.terminal.TransactionSession;

import java.util.Objects;

public class ConnectionFactory2 implements SessionFactory {

    @Override
    public TerminalModel[] getSupportedTypes() {
        // Enum values() returns a new array on each call, so callers can change it without
        // affecting later calls.
        return TerminalModel.values();
    }

    @Override
    public ConnectionType2[] getAppsFor(TerminalModel terminalModel) throws IllegalArgumentException {
        // This check is needed because switching on a null enum throws NullPointerException
        // instead of the declared IllegalArgumentException.
        if (terminalModel == null) {
            throw new IllegalArgumentException("getSupportedConnectionTypes() called with null argument.");
        }
        ConnectionType2[] connectionTypes;

        switch (terminalModel) {
            case INGENICO_MOBY_3000:
            case INGENICO_RP45BT:
            case INGENICO_MOBY_8500:
                connectionTypes = new ConnectionType2[]{ConnectionType2.BLUETOOTH};
                break;
            case ROAM_G5X_TSYS_DECRYPTION:
            case INGENICO_RP350:
                connectionTypes = new ConnectionType2[]{ConnectionType2.AUDIO_JACK};
                break;
            case INGENICO_RP450C:
                // RP450C is the only model with two types, and the array keeps audio jack before
                // Bluetooth.
                connectionTypes = new ConnectionType2[]{ConnectionType2.AUDIO_JACK, ConnectionType2.BLUETOOTH};
                break;
            // Any model not named in the cases above ends here.
            default:
                throw new IllegalArgumentException("getSupportedConnectionTypes() called with unsupported terminal = [" + terminalModel + "].");
        }
        return connectionTypes;
    }

    @Override
    public TransactionSession createSession(Context context, TerminalConfiguration terminalConfig,
                                            final TransactionConfiguration transactionConfiguration,
                                            TerminalController terminalController) throws IllegalArgumentException {
        // requireNonNull throws NullPointerException, not the declared IllegalArgumentException,
        // and its message names no argument.
        Objects.requireNonNull(context);
        Objects.requireNonNull(terminalConfig);
        Objects.requireNonNull(transactionConfiguration);
        Objects.requireNonNull(terminalController);
        // The session gets the application-wide context instead of the one passed in, so it holds
        // no reference to a shorter-lived context such as an Activity.
        return new TransactionConnection(context.getApplicationContext(), terminalConfig, transactionConfiguration, terminalController);
    }
}
