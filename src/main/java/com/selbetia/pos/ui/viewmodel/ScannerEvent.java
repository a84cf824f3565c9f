/*
 * A scanner event whose action is fixed when it is built, with data and error filled in through
 * package-private chained setters, so only this package creates events.
 */
package com.selbetia.pos.ui.viewmodel;

/**
 * An event of the gift card screens' barcode scanner: "OnEnable", "OnScan" with the scanned data, or "OnError" with its message.
 */
public class ScannerEvent {

    private final String action;
    private String data;
    private String error;

    ScannerEvent(String action) {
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

    public String getData() {
        return data;
    }

    /**
     * Returns this so an event can be built in one expression, e.g. new
     * ScannerEvent("OnScan").setData(code).
     */
    ScannerEvent setData(String data) {
        this.data = data;
        return this;
    }

    public String getError() {
        return error;
    }

    ScannerEvent setError(String error) {
        this.error = error;
        return this;
    }
}
