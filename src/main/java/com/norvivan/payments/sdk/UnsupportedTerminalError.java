/*
 * Error details for a terminal model that cannot be used: the status is always
 * TERMINAL_CONFIG_NOT_SUPPORTED, and the message names terminalModel.
 */
package com.norvivan.payments.sdk;

import com.norvivan.payments.library.enums.InitStatus;
import com.norvivan.payments.library.enums.TerminalModel;
import com.norvivan.payments.library.error.ErrorDetails;

class UnsupportedTerminalError implements ErrorDetails {
    /**
     * Package-private and unset by default. A null model appears as "null" inside the brackets of
     * the message.
     */
    TerminalModel terminalModel;

    @Override
    public InitStatus getDetails() {
        return InitStatus.TERMINAL_CONFIG_NOT_SUPPORTED;
    }

    @Override
    public String getMessage() {
        return "Unsupported terminal type [" + terminalModel + "]";
    }
}
