/*
 * Carries one payment-terminal event under the name given at construction. It also holds the
 * terminal's response, action, interaction and error, each set on its own and null until set. The
 * two deprecated helpers read the error's friendly or detailed message and fall back to an empty
 * string when no error has been set.
 */
package com.selbetia.pos.ui.viewmodel;

import com.selbetia.pos.library.constants.enums.PaymentTerminalAction;
import com.selbetia.pos.library.domainobjects.PaymentTerminalError;
import com.selbetia.pos.library.domainobjects.PaymentTerminalInteraction;
import com.selbetia.pos.library.domainobjects.PaymentTerminalResponse;

public class TerminalResponseHolder {

    private String name;
    private PaymentTerminalResponse response;
    private PaymentTerminalAction action;
    private PaymentTerminalInteraction interaction;
    private PaymentTerminalError error;

    /**
     * Package-private, so holders are created from this package, and the name cannot be changed
     * later.
     */
    TerminalResponseHolder(String aName){
        name = aName;
    }

    public String getEventName() {
        return name;
    }

    public PaymentTerminalResponse getResponse() {
        return response;
    }

    public void setResponse(PaymentTerminalResponse response) {
        this.response = response;
    }

    public PaymentTerminalAction getAction() {
        return action;
    }

    public void setAction(PaymentTerminalAction action) {
        this.action = action;
    }

    public PaymentTerminalInteraction getInteraction() {
        return interaction;
    }

    public void setInteraction(PaymentTerminalInteraction interaction) {
        this.interaction = interaction;
    }

    public PaymentTerminalError getError() {
        return error;
    }

    public void setError(PaymentTerminalError error) {
        this.error = error;
    }

    @Deprecated
    public String getErrorFriendlyMessage() {
        // Starting from an empty string gives callers a non-null result when no error is set;
        // otherwise the error's friendly message is returned as it comes.
        String msg = "";

        if (error != null) {
            msg = error.getFriendlyMessage();
        }

        return msg;
    }

    @Deprecated
    public String getErrorDetailedMessage() {
        // Same fallback as getErrorFriendlyMessage, but it reads the detailed message instead.
        String msg = "";

        if (error != null) {
            msg = error.getDetailedMessage();
        }

        return msg;
    }
}
