/*
 * One transaction made by SessionFactory; between start and cancel or complete it takes
 * TerminalRequests and TerminalInteractionResults, and the interface itself enforces no call
 * order.
 */
package com.norvivan.payments.library.terminal;

import com.norvivan.payments.library.terminal.messages.TerminalInteractionResult;
import com.norvivan.payments.library.terminal.messages.TerminalRequest;

public interface TransactionSession {
    void start();

    void applyInteraction(TerminalInteractionResult interactionResult);

    void submitRequest(TerminalRequest request);

    void cancel();

    void complete();
}
