/*
 * Carries one card reader event: the action name plus optional card number, expiry and track data.
 * Only code in this package can build an event or set its card fields.
 */
package com.selbetia.pos.ui.viewmodel;

/**
 * An event of the gift card screens' card reader: "OnReadyForSwipe", "OnSwipeDetected", "OnDecodeCompleted" with the card read, or "OnError".
 */
public class CardReaderEvent {

    private final String action;
    private String cardNumber;
    private String expirationDate;
    private String trackData;

    /**
     * The setters return this so an event can be built in one expression, e.g. new
     * CardReaderEvent("OnDecodeCompleted").setCardNumber(n).setTrackData(t); fields that are never
     * set stay null.
     */
    CardReaderEvent(String action) {
        this.action = action;
    }

    public String getAction() {
        return action;
    }

    /**
     * The same as getAction.
     */
    public String getStatus() {
        return action;
    }

    public String getCardNumber() {
        return cardNumber;
    }

    CardReaderEvent setCardNumber(String cardNumber) {
        this.cardNumber = cardNumber;
        return this;
    }

    public String getExpirationDate() {
        return expirationDate;
    }

    CardReaderEvent setExpirationDate(String expirationDate) {
        this.expirationDate = expirationDate;
        return this;
    }

    public String getTrackData() {
        return trackData;
    }

    CardReaderEvent setTrackData(String trackData) {
        this.trackData = trackData;
        return this;
    }
}
