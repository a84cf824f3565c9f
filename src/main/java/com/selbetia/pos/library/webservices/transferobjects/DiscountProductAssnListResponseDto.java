/*
 * Holds one page of discount-to-product links along with the PreviousCursor and NextCursor ints
 * sent beside it. A missing cursor reads as 0, and Data stays null rather than empty when its key
 * is absent.
 */
package com.selbetia.pos.library.webservices.transferobjects;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class DiscountProductAssnListResponseDto extends BaseDto {

    //region Properties
    @SerializedName("PreviousCursor")
    private int mPreviousCursor;

    @SerializedName("NextCursor")
    private int mNextCursor;

    @SerializedName("Data")
    private List<DiscountProductAssnDto> mData;
    //endregion

    //region Getter/Setter Methods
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

    public List<DiscountProductAssnDto> getData() {
        return mData;
    }

    /**
     * The list is stored as given, not copied, so later changes through the caller's reference
     * show through getData.
     */
    public void setData(List<DiscountProductAssnDto> discountProducts) {
        mData = discountProducts;
    }
    //endregion

}
