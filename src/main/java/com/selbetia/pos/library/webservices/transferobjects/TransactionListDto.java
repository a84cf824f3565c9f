/*
 * Wraps one page of transactions returned by a web service, together with the cursor values around
 * that page. Gson fills the fields from the keys PreviousCursor, NextCursor and Data.
 */
package com.selbetia.pos.library.webservices.transferobjects;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Represents data to be sent to or received from a web service
 * API
 */
public class TransactionListDto extends BaseDto {
    /**
     * The cursors are primitive ints, so an absent key reads as 0. The Data list stays null when
     * its key is absent, rather than empty.
     */
    @SerializedName(value = "PreviousCursor")
    private int mPreviousCursor;
    @SerializedName(value = "NextCursor")
    private int mNextCursor;
    @SerializedName(value = "Data")
    private List<TransactionDto> mData;

    /* Getters & Setters */
    public int getPreviousCursor() {
        return mPreviousCursor;
    }

    public void setPreviousCursor(int previousCursor) {
        mPreviousCursor = previousCursor;
    }

    public int getNextCursor() {
        return mNextCursor;
    }

    public void setNextCursor(int nextCursor) {
        mNextCursor = nextCursor;
    }

    public List<TransactionDto> getData() {
        return mData;
    }

    public void setData(List<TransactionDto> data) {
        mData = data;
    }
}
