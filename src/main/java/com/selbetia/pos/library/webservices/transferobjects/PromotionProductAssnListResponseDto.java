/*
 * Holds the PreviousCursor and NextCursor integers sent with a Data array of promotion-to-product
 * links, decoded by key through Gson annotations.
 */
package com.selbetia.pos.library.webservices.transferobjects;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class PromotionProductAssnListResponseDto extends BaseDto {

    @SerializedName("PreviousCursor")
    private int mPreviousCursor;

    @SerializedName("NextCursor")
    private int mNextCursor;

    /**
     * Each element pairs one promotion id with one product id, so a promotion on three products
     * arrives as three entries.
     */
    @SerializedName("Data")
    private List<PromotionProductAssnDto> mData;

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

    public List<PromotionProductAssnDto> getData() {
        return mData;
    }

    public void setData(List<PromotionProductAssnDto> v) {
        mData = v;
    }
}
