/*
 * Receives either a TerminalInfo through setTerminalInfo or an ErrorDetails through onError.
 */
package com.norvivan.payments.library.terminal;

import com.norvivan.payments.library.domain.TerminalInfo;
import com.norvivan.payments.library.error.ErrorDetails;

public interface TerminalInfoListener {
    void onError(ErrorDetails errorDetails);
    void setTerminalInfo(TerminalInfo terminalInfo);
}
