/*
 * Holds one product's link to an order-entry tag as read from JSON, with Gson filling each field
 * from the key in its SerializedName annotation. Apart from plain getters and setters, its only
 * behaviour is ordering by Ordinal, so a list of these can be sorted to show products in ascending
 * Ordinal.
 */
package com.selbetia.pos.library.webservices.transferobjects;

import com.google.gson.annotations.SerializedName;

import java.math.BigDecimal;

public class OrderEntryTagProductAssnResponseDto extends BaseDto implements Comparable<OrderEntryTagProductAssnResponseDto> {

    @SerializedName("Id")
    private int mId;
    @SerializedName("OrderEntryTagId")
    private int mOrderEntryTagId;
    @SerializedName("ProductId")
    private int mProductId;
    @SerializedName("Ordinal")
    private int mOrdinal;
    /**
     * BigDecimal keeps prices exact; either price stays null when its key is missing from the
     * JSON.
     */
    @SerializedName("Price")
    private BigDecimal mPrice;
    /**
     * The cached tag times are kept as raw strings and nothing here parses them, so any format
     * checks fall to the caller.
     */
    @SerializedName("CachedTagStartTime")
    private String mCachedTagStartTime;
    @SerializedName("CachedTagEndTime")
    private String mCachedTagEndTime;
    @SerializedName("CachedTagPrice")
    private BigDecimal mCachedTagPrice;

    public int getId() {
        return mId;
    }

    public void setId(int id) {
        mId = id;
    }

    public int getOrderEntryTagId() {
        return mOrderEntryTagId;
    }

    public void setOrderEntryTagId(int orderEntryTagId) {
        mOrderEntryTagId = orderEntryTagId;
    }

    public int getProductId() {
        return mProductId;
    }

    public void setProductId(int productId) {
        mProductId = productId;
    }

    public int getOrdinal() {
        return mOrdinal;
    }

    public void setOrdinal(int ordinal) {
        mOrdinal = ordinal;
    }

    public BigDecimal getPrice() {
        return mPrice;
    }

    public void setPrice(BigDecimal price) {
        mPrice = price;
    }

    public String getCachedTagStartTime() {
        return mCachedTagStartTime;
    }

    public void setCachedTagStartTime(String cachedTagStartTime) {
        mCachedTagStartTime = cachedTagStartTime;
    }

    public String getCachedTagEndTime() {
        return mCachedTagEndTime;
    }

    public void setCachedTagEndTime(String cachedTagEndTime) {
        mCachedTagEndTime = cachedTagEndTime;
    }

    public BigDecimal getCachedTagPrice() {
        return mCachedTagPrice;
    }

    public void setCachedTagPrice(BigDecimal cachedTagPrice) {
        mCachedTagPrice = cachedTagPrice;
    }

    @Override
    public int compareTo(OrderEntryTagProductAssnResponseDto productAssnDto) {
        // Subtracting the ordinals gives the negative, zero or positive result Comparable needs:
        // ordinals 2 and 5 give -3, so the lower ordinal sorts first, and equal ordinals compare
        // as 0 whatever the ids.
        return mOrdinal - productAssnDto.mOrdinal;
    }
}
