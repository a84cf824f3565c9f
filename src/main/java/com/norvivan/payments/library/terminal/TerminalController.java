/*
 * Receives what a terminal session reports: card state changes, the final decision as a
 * TerminalResponse, status updates and ErrorType-tagged messages, plus TerminalInfo to validate or
 * update. SessionFactory.createSession is handed one alongside the configurations.
 */
package com.norvivan.payments.library.terminal;

import com.norvivan.payments.library.enums.ErrorType;
import com.norvivan.payments.library.domain.TerminalInfo;
import com.norvivan.payments.library.terminal.messages.CardTransactionState;
import com.norvivan.payments.library.terminal.messages.TerminalResponse;
import com.norvivan.payments.library.terminal.types.TerminalStatus;

public interface TerminalController {

    void processCardState(CardTransactionState cardTransactionState);
    void processDecision(TerminalResponse terminalResponse);
    void processStatus(TerminalStatus status);
    void reset();
    void showMessage(ErrorType type, String msg);

    void validateTerminalInfo(TerminalInfo terminalInfo);
    void updateTerminalInfo(TerminalInfo terminalInfo);
}
