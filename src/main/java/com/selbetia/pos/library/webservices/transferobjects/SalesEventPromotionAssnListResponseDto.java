/*
 * Holds event-to-promotion links that Gson reads from the Data key of a JSON object, together with
 * the PreviousCursor and NextCursor values beside it.
 */
package com.selbetia.pos.library.webservices.transferobjects;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Unlike the other list responses here, this class does not override fromJson, so it expects the
 * object form with a Data key rather than testing for a bare array.
 */
public class SalesEventPromotionAssnListResponseDto extends BaseDto {

    @SerializedName("PreviousCursor")
    private int mPreviousCursor;

    @SerializedName("NextCursor")
    private int mNextCursor;

    @SerializedName("Data")
    private List<SalesEventPromotionAssnDto> mData;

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

    public List<SalesEventPromotionAssnDto> getData() {
        return mData;
    }

    public void setData(List<SalesEventPromotionAssnDto> data) {
        mData = data;
    }

}
