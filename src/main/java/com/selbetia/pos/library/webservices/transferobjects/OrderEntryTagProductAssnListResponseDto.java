/*
 * Holds one page of tag-to-product associations under "Data", with the previous and next cursor
 * values the response sends alongside it. Both cursors are primitive ints, so a missing cursor key
 * reads as 0. The class declares no constructor, so Java's default no-arg constructor is the one
 * used.
 */
package com.selbetia.pos.library.webservices.transferobjects;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class OrderEntryTagProductAssnListResponseDto extends BaseDto
{
    @SerializedName("PreviousCursor")
    private int mPreviousCursor;
        public int getPreviousCursor() { return mPreviousCursor; }
        public void setPreviousCursor(int mPreviousCursor) { this.mPreviousCursor = mPreviousCursor; }

    @SerializedName("NextCursor")
    private int mNextCursor;
        public int getNextCursor() { return mNextCursor; }
        public void setNextCursor(int mNextCursor) { this.mNextCursor = mNextCursor; }

    /**
     * Stays null if the response has no "Data" key. An empty array gives an empty list.
     */
    @SerializedName("Data")
    private List<OrderEntryTagProductAssnResponseDto> mData;
        public List<OrderEntryTagProductAssnResponseDto> getData() { return mData; }
        public void setData(List<OrderEntryTagProductAssnResponseDto> mData) { this.mData = mData; }
}
