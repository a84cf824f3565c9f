/*
 * Holds display settings (an enabled flag, width, height and start and end margins) and
 * batch-upload progress (uploaded, total and retry counts plus a retry flag) under a name that
 * getEventName returns. Each setter returns the same instance, so calls can be chained in one
 * expression. Any field left unset keeps Java's default of false or zero. The constructor is
 * package-private, so instances are created from code in this package.
 */
package com.selbetia.pos.ui.viewmodel;

/**
 * This class helps in configuring the view
 */
public class DisplayOptionsBuilder{

    private String name;

    private boolean enabled;
    private int width;
    private int height;
    private int marginStart;
    private int marginEnd;

    /**
     * The name is set only here; no setter changes it afterwards.
     */
    DisplayOptionsBuilder(String name){
        this.name = name;
    }

    public String getEventName() {
        return name;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public DisplayOptionsBuilder setEnabled(boolean enabled) {
        this.enabled = enabled;
        return this;
    }

    public int getWidth() {
        return width;
    }

    public DisplayOptionsBuilder setWidth(int width) {
        this.width = width;
        return this;
    }

    public int getHeight() {
        return height;
    }

    public DisplayOptionsBuilder setHeight(int height) {
        this.height = height;
        return this;
    }

    public DisplayOptionsBuilder setMarginStart(int margin) {
        marginStart = margin;
        return this;
    }

    public int getMarginEnd() {
        return marginEnd;
    }

    public DisplayOptionsBuilder setMarginEnd(int marginEnd) {
        this.marginEnd = marginEnd;
        return this;
    }

    // Progress of the batch upload, when this carries an upload event.
    private int uploadedCount;
    /**
     * The counts are stored exactly as given, with no range checks, so keeping uploadedCount
     * between zero and totalCount is up to the caller.
     */
    private int totalCount;
    private int retryCount;
    /**
     * This flag is stored apart from retryCount: setting one never changes the other, so a retry
     * can be flagged while the count is still zero.
     */
    private boolean retry;

    public int getUploadedCount() {
        return uploadedCount;
    }

    public DisplayOptionsBuilder setUploadedCount(int uploadedCount) {
        this.uploadedCount = uploadedCount;
        return this;
    }

    public int getTotalCount() {
        return totalCount;
    }

    public DisplayOptionsBuilder setTotalCount(int totalCount) {
        this.totalCount = totalCount;
        return this;
    }

    public int getRetryCount() {
        return retryCount;
    }

    public DisplayOptionsBuilder setRetryCount(int retryCount) {
        this.retryCount = retryCount;
        return this;
    }

    public boolean isRetry() {
        return retry;
    }

    public DisplayOptionsBuilder setRetry(boolean retry) {
        this.retry = retry;
        return this;
    }

}
