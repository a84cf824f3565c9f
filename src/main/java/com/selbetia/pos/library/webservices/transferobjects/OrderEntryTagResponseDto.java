/*
 * Represents an order-entry tag read from JSON by Gson and adds display helpers on top of the raw
 * fields. Color is stored as the raw int from the JSON, and the color helpers pass it through
 * DisplayUtils in both directions, so setColorFromFormattedColor pairs with getFormattedColor. The
 * glyph is stored as a hex string that getFormattedGlyph turns into a one-character string, and
 * tags sort by ascending Ordinal.
 */
package com.selbetia.pos.library.webservices.transferobjects;

import com.google.gson.annotations.SerializedName;
import com.selbetia.pos.library.utils.DisplayUtils;
import com.selbetia.pos.library.utils.PosLogger;
import com.selbetia.pos.library.webservices.enums.GlyphType;

import java.math.BigDecimal;
import java.util.Date;

public class OrderEntryTagResponseDto extends BaseDto implements Comparable<OrderEntryTagResponseDto> {

    @SerializedName("Id")
    private int mId;
    @SerializedName("RevisionDateTime")
    private Date mRevisionDateTime;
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
    @SerializedName("GlyphTypeId")
    private GlyphType mGlyphType;
    @SerializedName("Price")
    private BigDecimal mPrice;

    public int getId() {
        return mId;
    }

    public void setId(int id) {
        mId = id;
    }

    public Date getRevisionDateTime() {
        return mRevisionDateTime;
    }

    public void setRevisionDateTime(Date revisionDateTime) {
        mRevisionDateTime = revisionDateTime;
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
        // A glyph type missing from the JSON or never set reads as GlyphType.Restaurant, so
        // callers never get null here even though the field may hold it.
        return mGlyphType != null ? mGlyphType : GlyphType.Restaurant;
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

    public int getFormattedColor() {
        return DisplayUtils.toOpaqueColor(mColor);
    }

    public int getDarkerFormattedColor(float darkenDelta) {
        // Darkening is applied to the opaque form of the color, not to the raw stored value.
        return DisplayUtils.darkenColor(DisplayUtils.toOpaqueColor(mColor), darkenDelta);
    }

    public void setColorFromFormattedColor(int formattedColor) {
        // Stores the DisplayUtils.colorToRgbInt result rather than the given int, so getColor
        // afterwards may differ from formattedColor.
        mColor = DisplayUtils.colorToRgbInt(formattedColor);
    }

    public String getFormattedGlyph() {
        String formattedGlyph = null;
        // A null or empty glyph returns null without logging anything.
        if (mGlyph != null && mGlyph.length() > 0) {
            try {
                // The glyph is read as a base-16 code: "41" parses to 65, which gives "A".
                int hex = Integer.parseInt(mGlyph, 16);
                // The char cast keeps only the low 16 bits, so a value above FFFF wraps, e.g.
                // "1F600" becomes F600.
                formattedGlyph = Character.toString((char) hex);
            } catch (Exception e) {
                // A non-hex string is logged and leaves the result null instead of throwing, so
                // callers must handle null.
                PosLogger.logException(e);
            }
        }
        return formattedGlyph;
    }

    @Override
    public int compareTo(OrderEntryTagResponseDto orderEntryTagDto) {
        // Same ordering as the other tag types: the lower ordinal sorts first and equal ordinals
        // tie.
        return mOrdinal - orderEntryTagDto.mOrdinal;
    }
}
