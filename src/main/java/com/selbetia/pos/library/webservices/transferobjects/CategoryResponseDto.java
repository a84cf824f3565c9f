/*
 * Describes one category received from a web service, parsed by Gson through the @SerializedName
 * keys, with its parent category and owning account as nested objects. Beyond plain accessors it
 * supplies display helpers: colour values passed through DisplayUtils, a glyph character decoded
 * from a hexadecimal code, and defaults for a missing glyph type or parent id. Categories sort by
 * name ignoring case and match on id alone.
 */
package com.selbetia.pos.library.webservices.transferobjects;

import com.google.gson.annotations.SerializedName;
import com.selbetia.pos.library.utils.DisplayUtils;
import com.selbetia.pos.library.utils.PosLogger;
import com.selbetia.pos.library.webservices.enums.CategoryType;
import com.selbetia.pos.library.webservices.enums.GlyphType;

import java.util.Date;

public class CategoryResponseDto
        extends BaseDto
        implements Comparable<CategoryResponseDto>
{
    @SerializedName("Id")
    private int mCategoryId;

    @SerializedName("ParentCategoryId")
    private Integer mParentCategoryId;

    /**
     * The JSON key names an id but the field holds the CategoryType enum.
     */
    @SerializedName("CategoryTypeId")
    private CategoryType mCategoryType;

    @SerializedName("CategoryName")
    private String mCategoryName;

    @SerializedName("Active")
    private boolean mIsActive;

    /**
     * Stored in the form the service sends; the formatted getters and setColorFromFormattedColor
     * convert to and from the display form through DisplayUtils.
     */
    @SerializedName("Color")
    private int mColor;

    @SerializedName("CreationDateTime")
    private Date mCreationDateTime;

    @SerializedName("RevisionDateTime")
    private Date mRevisionDateTime;

    /**
     * A hexadecimal character code kept as text, decoded only by getFormattedGlyph.
     */
    @SerializedName("Glyph")
    private String mGlyph;

    @SerializedName("GlyphTypeId")
    private GlyphType mGlyphType;

    @SerializedName("ImageURL")
    private String mIconImageUrl;

    /**
     * The nested parent can carry its own parent, so the same type forms a chain up the category
     * tree.
     */
    @SerializedName("ParentCategory")
    private CategoryResponseDto mParentCategory;

    @SerializedName("AccountId")
    private int mAccountId;

    @SerializedName("Account")
    private AccountResponseDto mAccount;

    // ------------------------------------------------------------------------
    //  Property Accessors
    // ------------------------------------------------------------------------
    public int getCategoryId()
    {
        return mCategoryId;
    }

    public void setCategoryId(int categoryId)
    {
        mCategoryId = categoryId;
    }

    public CategoryType getCategoryType()
    {
        return mCategoryType;
    }

    public void setCategoryType(CategoryType categoryType)
    {
        mCategoryType = categoryType;
    }

    public String getCategoryName()
    {
        return mCategoryName;
    }

    public void setCategoryName(String categoryName)
    {
        mCategoryName = categoryName;
    }

    public boolean isActive()
    {
        return mIsActive;
    }

    public void setActive(boolean isActive)
    {
        mIsActive = isActive;
    }

    public int getColor()
    {
        return mColor;
    }

    public void setColor(int color)
    {
        mColor = color;
    }

    public Date getCreationDateTime()
    {
        return mCreationDateTime;
    }

    public void setCreationDateTime(Date creationDateTime)
    {
        mCreationDateTime = creationDateTime;
    }

    public Date getRevisionDateTime()
    {
        return mRevisionDateTime;
    }

    public void setRevisionDateTime(Date revisionDateTime)
    {
        mRevisionDateTime = revisionDateTime;
    }

    public String getGlyph()
    {
        return mGlyph;
    }

    public void setGlyph(String glyph)
    {
        mGlyph = glyph;
    }

    public GlyphType getGlyphType()
    {
        // A null glyph type, for example when the JSON omits GlyphTypeId, reads as
        // GlyphType.Restaurant, so this never returns null.
        return (mGlyphType != null)
                ? mGlyphType
                : GlyphType.Restaurant;
    }

    public void setGlyphType(GlyphType glyphType)
    {
        mGlyphType = glyphType;
    }

    public Integer getParentCategoryId()
    {
        // Maps null to 0, so a category without a parent and one whose parent id is 0 look the
        // same; for example null gives 0 and 12 gives 12.
        return (mParentCategoryId == null)
                ? 0
                : mParentCategoryId;
    }

    public void setParentCategoryId(Integer parentCategoryId)
    {
        mParentCategoryId = parentCategoryId;
    }

    public int getAccountId()
    {
        return mAccountId;
    }

    public void setAccountId(int accountId)
    {
        mAccountId = accountId;
    }

    public String getIconImageUrl()
    {
        return mIconImageUrl;
    }

    public void setIconImageUrl(String iconImageUrl)
    {
        mIconImageUrl = iconImageUrl;
    }

    public CategoryResponseDto getParentCategory()
    {
        return mParentCategory;
    }

    public void setParentCategory(CategoryResponseDto parentCategory)
    {
        mParentCategory = parentCategory;
    }

    public AccountResponseDto getAccount()
    {
        return mAccount;
    }

    public void setAccount(AccountResponseDto account)
    {
        mAccount = account;
    }

    // ------------------------------------------------------------------------
    //  Extended Property Accessors
    // ------------------------------------------------------------------------
    public int getFormattedColor()
    {
        return DisplayUtils.toOpaqueColor(mColor);
    }

    public int getDarkerFormattedColor()
    {
        // Same result as getDarkerFormattedColor(0.5f).
        return DisplayUtils.darkenColor(DisplayUtils.toOpaqueColor(mColor), 0.5f);
    }

    public int getDarkerFormattedColor(float alpha)
    {
        return DisplayUtils.darkenColor(DisplayUtils.toOpaqueColor(mColor), alpha);
    }

    public void setColorFromFormattedColor(int formattedColor)
    {
        // Reverse direction of getFormattedColor: the display colour goes back through
        // DisplayUtils.colorToRgbInt before being stored.
        mColor = DisplayUtils.colorToRgbInt(formattedColor);
    }

    public String getFormattedGlyph()
    {
        String glyph = null;
        // Null or empty codes skip parsing, and the method returns null.
        if (mGlyph != null && mGlyph.length() > 0)
        {
            // Parses the code in base 16 and casts it to one char, so "41" gives 65, the letter A;
            // a non-hex code throws NumberFormatException, which is logged, and null is returned.
            try
            {
                // The glyph is stored as a hexadecimal character code
                glyph = Character.toString((char) Integer.parseInt(mGlyph, 16));
            }
            catch (Exception ex)
            {
                PosLogger.logException(ex);
            }
        }
        return glyph;
    }

    @Override
    public int compareTo(CategoryResponseDto rhs)
    {
        // Case-insensitive order by name, so "apple" sorts before "Banana"; both names must be
        // non-null or this throws NullPointerException.
        return getCategoryName().compareToIgnoreCase(rhs.getCategoryName());
    }

    public boolean equals(CategoryResponseDto that)
    {
        // Compares only category ids; a null argument fails the instanceof test and gives false.
        return (that instanceof CategoryResponseDto)
                && (this.mCategoryId == that.mCategoryId);
    }
}
