/*
 * Holds the PreviousCursor and NextCursor integers sent with a Data array of ProductTaxResponseDto
 * items, decoded by key through Gson annotations.
 */
package com.selbetia.pos.library.webservices.transferobjects;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ProductTaxListResponseDto extends BaseDto {

    @SerializedName("PreviousCursor")
    private int mPreviousCursor;

    @SerializedName("NextCursor")
    private int mNextCursor;

    /**
     * Null when the JSON has no Data key, just as each cursor is 0 when its own key is missing, so
     * a sent 0 cannot be told apart from an absent cursor.
     */
    @SerializedName("Data")
    private List<ProductTaxResponseDto> mData;

    public int getPreviousCursor() {
        return mPreviousCursor;
    }

    public void setPreviousCursor(int mPreviousCursor) {
        this.mPreviousCursor = mPreviousCursor;
    }

    public int getNextCursor() {
        return mNextCursor;
    }

    public void setNextCursor(int mNextCursor) {
        this.mNextCursor = mNextCursor;
    }

    public List<ProductTaxResponseDto> getData() {
        return mData;
    }

    public void setData(List<ProductTaxResponseDto> v) {
        mData = v;
    }
}
