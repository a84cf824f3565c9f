/*
 * Describes one report entry from JSON, with a name, ordinal, color, hex glyph and URL, plus the
 * same display helpers as the order-entry tag response. Gson fills the fields by their
 * SerializedName keys; the color and glyph helpers derive display values without changing the
 * stored fields, and entries sort by ascending Ordinal.
 */
package com.selbetia.pos.library.webservices.transferobjects;

import com.google.gson.annotations.SerializedName;
import com.selbetia.pos.library.utils.DisplayUtils;
import com.selbetia.pos.library.utils.PosLogger;
import com.selbetia.pos.library.webservices.enums.GlyphType;

public class PortalReportConfigDto extends BaseDto implements Comparable<PortalReportConfigDto> {

    @SerializedName("Name")
    private String mName;
    @SerializedName("Ordinal")
    private int mOrdinal;
    @SerializedName("Color")
    private int mColor;
    @SerializedName("Glyph")
    private String mGlyph;
    @SerializedName("Url")
    private String mUrl;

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

    public String getGlyph() {
        return mGlyph;
    }

    public void setGlyph(String glyph) {
        mGlyph = glyph;
    }

    public GlyphType getGlyphType() {
        // There is no stored glyph type; every entry reports GlyphType.SalesReports.
        return GlyphType.SalesReports;
    }

    public String getUrl() {
        return mUrl;
    }

    public void setUrl(String url) {
        mUrl = url;
    }

    public int getFormattedColor() {
        // Returns the DisplayUtils.toOpaqueColor form of the raw color; the stored field is left
        // unchanged.
        return DisplayUtils.toOpaqueColor(mColor);
    }

    public int getDarkerFormattedColor(float darkenDelta) {
        return DisplayUtils.darkenColor(DisplayUtils.toOpaqueColor(mColor), darkenDelta);
    }

    public String getFormattedGlyph() {
        String formattedGlyph = null;
        // Same hex-glyph rule as the tag response: null or empty gives null, "41" gives "A", and a
        // parse failure is logged and gives null.
        if (mGlyph != null && mGlyph.length() > 0) {
            try {
                int hex = Integer.parseInt(mGlyph, 16);
                formattedGlyph = Character.toString((char) hex);
            } catch (Exception e) {
                PosLogger.logException(e);
            }
        }
        return formattedGlyph;
    }

    @Override
    public int compareTo(PortalReportConfigDto portalReportConfigDto) {
        // Equal ordinals compare as 0, so the order of two entries with the same ordinal depends
        // on the sort that is used.
        return mOrdinal - portalReportConfigDto.mOrdinal;
    }
}
