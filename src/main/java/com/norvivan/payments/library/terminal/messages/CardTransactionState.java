/*
 * Card-flow update handed to TerminalController.processCardState; only interactionType is fixed at
 * construction, and the optional fields stay null until a producer sets them.
 */
package com.norvivan.payments.library.terminal.messages;

import com.norvivan.payments.library.domain.CardData;
import com.norvivan.payments.library.terminal.types.InteractionType;

public class CardTransactionState {

    private final InteractionType interactionType;

    // Optional data points
    private String[] applicationNames;
    /**
     * Boxed, so it reads null while no amount has been set rather than a primitive 0.
     */
    private Long amount;
    private CardData cardData;

    public CardTransactionState(InteractionType interactionType) {
        this.interactionType = interactionType;
    }

    public InteractionType getInteractionType() {
        return interactionType;
    }

    public String[] getApplicationNames() {
        return applicationNames;
    }

    /**
     * Stores the caller's array reference itself, so later changes to that array show through
     * getApplicationNames.
     */
    public void setApplicationNames(String[] applicationNames) {
        this.applicationNames = applicationNames;
    }

    public Long getAmount() {
        return amount;
    }

    public void setAmount(Long amount) {
        this.amount = amount;
    }

    public CardData getCardData() {
        return cardData;
    }

    public void setCardData(CardData cardData) {
        this.cardData = cardData;
    }

}
