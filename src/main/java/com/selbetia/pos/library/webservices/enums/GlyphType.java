/*
 * Each glyph set carries an int key and its font file name; callers resolve a key with fromKey and
 * then read fontAsset to know which font to load.
 */
package com.selbetia.pos.library.webservices.enums;

/**
 * Glyph sets for tags, modifier sets and report tiles. fontAsset names the icon font, under the
 * assets' fonts folder, that draws the glyphs of the set.
 */
public enum GlyphType
{
    Restaurant(100000, "glyphs_restaurant.ttf"),
    SalesReports(100001, "glyphs_sales_reports.ttf");

    public int key;
    /**
     * A bare file name with no folder part.
     */
    public String fontAsset;

    private GlyphType(int key, String fontAsset)
    {
        this.key = key;
        this.fontAsset = fontAsset;
    }

    /**
     * Returns null for a key that matches no constant.
     */
    public static GlyphType fromKey(int key)
    {
        for (GlyphType val : GlyphType.values())
        {
            if (val.key == key)
            {
                return val;
            }
        }
        return null;
    }
}
