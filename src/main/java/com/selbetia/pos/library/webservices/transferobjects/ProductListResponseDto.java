/*
 * One page of products from a cursor-paged JSON response, holding the previous and next cursor
 * values and the page's items under Data.
 */
package com.selbetia.pos.library.webservices.transferobjects;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ProductListResponseDto extends BaseDto {

    /**
     * The cursors are primitive ints, so a missing key reads as 0 and cannot be told apart from a
     * 0 that was sent; Data stays null if absent.
     */
    @SerializedName("PreviousCursor")
    private int mPreviousCursor;
    @SerializedName("NextCursor")
    private int mNextCursor;
    @SerializedName("Data")
    private List<ProductResponseDto> mData;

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

    public List<ProductResponseDto> getData() {
        return mData;
    }

    public void setData(List<ProductResponseDto> data) {
        mData = data;
    }
}
