/*
 * Carries the fields of an order-entry tag that the client sends, and Gson writes each field under
 * the JSON key in its SerializedName annotation. It has no logic beyond getters and setters;
 * unlike the response type it has no id or revision time, and getGlyphType returns whatever was
 * set, null included, with no default.
 */
package com.selbetia.pos.library.webservices.transferobjects;

import com.google.gson.annotations.SerializedName;
import com.selbetia.pos.library.webservices.enums.GlyphType;

import java.math.BigDecimal;

public class OrderEntryTagRequestDto extends BaseDto {

    /**
     * Integer rather than int, so the location can be left null; the primitive ordinal and color
     * default to 0 when never set.
     */
    @SerializedName("AccountLocationId")
    private Integer mAccountLocationId;
    @SerializedName("Name")
    private String mName;
    @SerializedName("Ordinal")
    private int mOrdinal;
    @SerializedName("Color")
    private int mColor;
    @SerializedName("StartTime")
    private String mStartTime;
    @SerializedName("EndTime")
    private String mEndTime;
    @SerializedName("Glyph")
    private String mGlyph;
    /**
     * The Java field holds the enum while the JSON key is GlyphTypeId; how the enum turns into
     * that value is decided by the Gson setup, not by this class.
     */
    @SerializedName("GlyphTypeId")
    private GlyphType mGlyphType;
    @SerializedName("Price")
    private BigDecimal mPrice;

    public Integer getAccountLocationId() {
        return mAccountLocationId;
    }

    public void setAccountLocationId(Integer accountLocationId) {
        mAccountLocationId = accountLocationId;
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        mName = name;
    }

    public int getOrdinal() {
        return mOrdinal;
    }

    public void setOrdinal(int ordinal) {
        mOrdinal = ordinal;
    }

    public int getColor() {
        return mColor;
    }

    public void setColor(int color) {
        mColor = color;
    }

    public String getStartTime() {
        return mStartTime;
    }

    public void setStartTime(String startTime) {
        mStartTime = startTime;
    }

    public String getEndTime() {
        return mEndTime;
    }

    public void setEndTime(String endTime) {
        mEndTime = endTime;
    }

    public String getGlyph() {
        return mGlyph;
    }

    public void setGlyph(String glyph) {
        mGlyph = glyph;
    }

    public GlyphType getGlyphType() {
        return mGlyphType;
    }

    public void setGlyphType(GlyphType glyphType) {
        mGlyphType = glyphType;
    }

    public BigDecimal getPrice() {
        return mPrice;
    }

    public void setPrice(BigDecimal price) {
        mPrice = price;
    }
}
