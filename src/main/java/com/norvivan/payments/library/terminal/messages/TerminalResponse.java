/*
 * Result handed to TerminalController.processDecision. The TerminalAction is fixed at
 * construction, while the decision and the card data are set afterwards and may stay null.
 */
package com.norvivan.payments.library.terminal.messages;

import com.norvivan.payments.library.domain.CardData;
import com.norvivan.payments.library.terminal.types.TerminalAction;
import com.norvivan.payments.library.terminal.types.TerminalDecisionType;

import java.util.Objects;

/**
 * A POJO for storing response data to be passed to a TerminalController
 */
public class TerminalResponse {

    private final TerminalAction terminalAction;
    private TerminalDecisionType terminalDecisionType;
    private CardData cardData;
    private String message;

    public TerminalResponse(TerminalAction terminalAction) {
        this.terminalAction = terminalAction;
    }

    public TerminalAction getTerminalAction() {
        return terminalAction;
    }

    /**
     * Returns null until setTerminalDecisionType has been called.
     */
    public TerminalDecisionType getTerminalDecisionType() {
        return terminalDecisionType;
    }

    public void setTerminalDecisionType(TerminalDecisionType terminalDecisionType) {
        this.terminalDecisionType = terminalDecisionType;
    }

    public CardData getCardData() {
        return cardData;
    }

    public void setCardData(CardData cardData) {
        this.cardData = cardData;
    }

    @Override
    public boolean equals(Object other) {
        boolean retval = true;

        if (this == other) {
            retval = true;
        } else if (!(other instanceof TerminalResponse)) {
            retval = false;
        } else {
            TerminalResponse otherResponse = (TerminalResponse)other;
            // The two enums are compared by identity. cardData and message use null-safe
            // Objects.equals, so cardData equality is whatever CardData.equals defines.
            if (this.terminalAction != otherResponse.terminalAction ||
                this.terminalDecisionType != otherResponse.terminalDecisionType ||
                !Objects.equals(this.cardData, otherResponse.cardData) ||
                !Objects.equals(this.message, otherResponse.message)) {
                retval = false;
            }
        }
        return retval;
    }

    @Override
    public int hashCode() {
        // Hashes the four fields that equals compares, so equal responses land in the same hash
        // bucket.
        return Objects.hash(terminalAction, terminalDecisionType, cardData, message);
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();

        builder.append("TerminalResponse{");
        // cardData is left out of the printed form although equals uses it. The message is wrapped
        // in single quotes, so a null message prints as mMessage='null'.
        builder.append("mTerminalAction=").append(terminalAction);
        builder.append(", mTerminalDecisionType=").append(terminalDecisionType);
        builder.append(", mMessage='").append(message).append('\'');
        builder.append('}');

        return builder.toString();
    }

}
