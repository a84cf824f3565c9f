/*
 * One page of product-to-modifier-set links from a cursor-paged JSON response, laid out the same
 * way as the product list page.
 */
package com.selbetia.pos.library.webservices.transferobjects;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ProductModifierSetAssnListResponseDto extends BaseDto {

    /**
     * Absent cursor keys leave 0 and an absent Data key leaves the list null, so check both before
     * paging or iterating.
     */
    @SerializedName("PreviousCursor")
    private int mPreviousCursor;
    @SerializedName("NextCursor")
    private int mNextCursor;
    @SerializedName("Data")
    private List<ProductModifierSetAssnResponseDto> mData;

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

    public List<ProductModifierSetAssnResponseDto> getData() {
        return mData;
    }

    public void setData(List<ProductModifierSetAssnResponseDto> data) {
        mData = data;
    }
}
