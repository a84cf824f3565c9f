/*
 * Immutable wrapper pairing a Status with optional data and a message. Every factory leaves
 * message null; loading() also leaves data null, while success() and progressUpdate() carry the
 * data they are given.
 */
package com.selbetia.pos.ui.development;

/**
 * A generic class that holds a value with its loading status.
 */
class Resource<T> {

    public final Status status;

    public final T data;

    public final String message;

    /**
     * Used by loading(); both data and message stay null.
     */
    protected Resource(Status status) {
        this.status = status;
        this.data = null;
        this.message = null;
    }

    protected Resource(Status status, T data, String message) {
        this.status = status;
        this.data = data;
        this.message = message;
    }

    public static <T> Resource<T> success(T data) {
        return new Resource<>(Status.SUCCESS, data, null);
    }

    public static <T> Resource<T> progressUpdate(T data) {
        return new Resource<>(Status.PROGRESS_UPDATE, data, null);
    }

    public static <T> Resource<T> loading() {
        return new Resource<>(Status.LOADING_STARTED);
    }

    public enum Status { LOADING_STARTED, PROGRESS_UPDATE, SUCCESS, GENERAL_ERROR, CONNECTION_ERROR }

}
