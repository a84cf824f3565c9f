/*
 * Carries one modifier set record and converts two of its stored fields for display. The color is
 * kept as a plain int and passes through DisplayUtils on the way in and out. The glyph is kept as
 * a hex text string and turned into a one-character string on request. Sets sort by name through
 * compareTo.
 */
package com.selbetia.pos.library.webservices.transferobjects;

import com.google.gson.annotations.SerializedName;
import com.selbetia.pos.library.utils.DisplayUtils;
import com.selbetia.pos.library.utils.PosLogger;
import com.selbetia.pos.library.webservices.enums.GlyphType;
import com.selbetia.pos.library.webservices.enums.ModifierPrintType;

import java.math.BigDecimal;
import java.util.Date;

public class ModifierSetResponseDto extends BaseDto implements Comparable<ModifierSetResponseDto>
{
    /**
     * Bound to the "ModifierSetId" key, so getId returns that value and not a key named "Id".
     */
    @SerializedName("ModifierSetId")
    private int mId;
        public int getId() { return mId; }
        public void setId(int id) { mId = id; }
    @SerializedName("RevisionDateTime")
    private Date mRevisionDateTime;
        public Date getRevisionDateTime() { return mRevisionDateTime; }
        public void setRevisionDateTime(Date revisionDateTime) { mRevisionDateTime = revisionDateTime; }
    @SerializedName("Name")
    private String mName;
        public String getName() { return mName; }
        public void setName(String name) { mName = name; }
    /**
     * Holds the value as sent in JSON. Display code reads it through the formatted getters below,
     * which pass it through DisplayUtils.
     */
    @SerializedName("Color")
    private int mColor;
        public int getColor() { return mColor; }
        public void setColor(int color) { mColor = color; }
    @SerializedName("Glyph")
    private String mGlyph;
        public String getGlyph() { return mGlyph; }
        public void setGlyph(String glyph) { mGlyph = glyph; }
    @SerializedName("GlyphTypeId")
    private GlyphType mGlyphType;
        public GlyphType getGlyphType() { return mGlyphType; }
        public void setGlyphType(GlyphType glyphType) { mGlyphType = glyphType; }
    @SerializedName("IsRequired")
    private boolean mIsRequired;
        public boolean isRequired() { return mIsRequired; }
        public void setRequired(boolean required) { mIsRequired = required; }
    @SerializedName("IsSingleSelect")
    private boolean mIsSingleSelect;
        public boolean isSingleSelect() { return mIsSingleSelect; }
        public void setSingleSelect(boolean singleSelect) { mIsSingleSelect = singleSelect; }
    @SerializedName("UnitPrice")
    private BigDecimal mUnitPrice;
        public BigDecimal getUnitPrice() { return mUnitPrice; }
        public void setUnitPrice(BigDecimal unitPrice) { mUnitPrice = unitPrice; }
    @SerializedName("ModifierPrintTypeId")
    private ModifierPrintType mModifierPrintType;
        public ModifierPrintType getModifierPrintType() { return mModifierPrintType; }
        public void setModifierPrintType(ModifierPrintType modifierPrintType) { mModifierPrintType = modifierPrintType; }

    /**
     * Returns the stored color passed through DisplayUtils.toOpaqueColor. The field itself is left
     * unchanged.
     */
    public int getFormattedColor() { return DisplayUtils.toOpaqueColor(mColor); }
    /**
     * Runs the same opaque conversion first and then darkens the result by the given percent
     * through DisplayUtils.darkenColor.
     */
    public int getDarkerFormattedColor(float percent) { return DisplayUtils.darkenColor(DisplayUtils.toOpaqueColor(mColor), percent); }
    /**
     * Works in the opposite direction to getFormattedColor: the color is converted by
     * DisplayUtils.colorToRgbInt before it is stored, so the JSON keeps that stored form.
     */
    public void setColorFromFormattedColor(int color) { mColor = DisplayUtils.colorToRgbInt(color); }

    /**
     * Turns the hex glyph text into a one-character string. For "41", Integer.parseInt with radix
     * 16 gives 65, and the cast to char gives "A". The result is always a single char, taken by
     * casting the parsed int.
     */
    public String getFormattedGlyph()
    {
        if(mGlyph != null && mGlyph.length() > 0)
        {
            try
            {
                // Text that is not valid hex, such as "zz", throws NumberFormatException here. The
                // exception is logged below and the method falls through to return null.
                int unicodeGlyph = Integer.parseInt(mGlyph, 16);
                return Character.toString((char)unicodeGlyph);
            }
            catch(Exception e)
            {
                PosLogger.logException(e);
            }
        }

        // Also reached when the glyph is null or empty, so callers must handle a null glyph.
        return null;
    }

    public ModifierSetResponseDto() { super(); }

    /**
     * Orders sets by name with String.compareTo, which is case-sensitive: "Zest" sorts before
     * "apple". Both names must be non-null, or the call throws.
     */
    @Override
    public int compareTo(ModifierSetResponseDto dto)
    {
        return mName.compareTo(dto.mName);
    }
}
