/*
 * Mutable reply passed to TransactionSession.applyInteraction. The no-arg constructor leaves all
 * four fields null, and setters fill only the fields that apply. equals and hashCode cover all
 * four fields, so two results compare by content.
 */
package com.norvivan.payments.library.terminal.messages;

import com.norvivan.payments.library.gateway.request.GatewayResponse;
import com.norvivan.payments.library.terminal.types.InteractionType;

import java.util.Objects;

public class TerminalInteractionResult {
    /**
     * All fields are object types, so null marks a field that is not set; getters return them as
     * they are, and callers that unbox must guard against null.
     */
    private InteractionType interactionType;
    private Integer selectedApplicationIndex;
    private Boolean finalAmountConfirmed;
    private GatewayResponse gatewayResponse;


    public TerminalInteractionResult() {}

    public InteractionType getInteractionType() {
        return interactionType;
    }

    public void setInteractionType(InteractionType interactionType) {
        this.interactionType = interactionType;
    }

    public Integer getSelectedApplicationIndex() {
        return selectedApplicationIndex;
    }

    public void setSelectedApplicationIndex(Integer selectedApplicationIndex) {
        this.selectedApplicationIndex = selectedApplicationIndex;
    }

    public Boolean getFinalAmountConfirmed() {
        return finalAmountConfirmed;
    }

    public void setFinalAmountConfirmed(Boolean finalAmountConfirmed) {
        this.finalAmountConfirmed = finalAmountConfirmed;
    }

    public GatewayResponse getGatewayResponse() {
        return gatewayResponse;
    }

    public void setGatewayResponse(GatewayResponse gatewayResponse) {
        this.gatewayResponse = gatewayResponse;
    }

    @Override
    public boolean equals(Object other) {
        boolean retval = true;

        if (this == other) {
            retval = true;
        } else if (!(other instanceof TerminalInteractionResult)) {
            retval = false;
        } else {
            TerminalInteractionResult otherInteractionResult = (TerminalInteractionResult)other;
            // Enum constants are singletons, so != is enough for interactionType. The other fields
            // use Objects.equals, which treats two nulls as equal, so two results built with the
            // no-arg constructor and never set are equal. gatewayResponse equality is whatever
            // GatewayResponse.equals defines.
            if (this.interactionType != otherInteractionResult.interactionType ||
                !Objects.equals(this.selectedApplicationIndex, otherInteractionResult.selectedApplicationIndex) ||
                !Objects.equals(this.finalAmountConfirmed, otherInteractionResult.finalAmountConfirmed) ||
                !Objects.equals(this.gatewayResponse, otherInteractionResult.gatewayResponse)) {
                retval = false;
            }
        }
        return retval;
    }

    @Override
    public int hashCode() {
        // Hashes the same four fields that equals compares, so equal results always hash alike.
        return Objects.hash(interactionType, selectedApplicationIndex, finalAmountConfirmed, gatewayResponse);
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();

        builder.append("TerminalInteractionResult{");
        // The labels carry an m prefix that differs from the field names, so anything matching log
        // output must use the labels.
        builder.append("mInteractionType=").append(interactionType);
        builder.append(", mSelectedApplicationIndex=").append(selectedApplicationIndex);
        builder.append(", mFinalAmountConfirmed=").append(finalAmountConfirmed);
        builder.append(", mGatewayResponse=").append(gatewayResponse);
        builder.append('}');

        return builder.toString();
    }

}
