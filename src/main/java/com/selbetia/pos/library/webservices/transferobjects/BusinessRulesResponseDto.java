/*
 * Groups rule data returned by a web service into two nested DTOs and two lists, parsed by Gson
 * through the @SerializedName keys. Accessors hand back and replace the stored references
 * directly, so a list obtained from a getter is the same instance the object holds.
 */
package com.selbetia.pos.library.webservices.transferobjects;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class BusinessRulesResponseDto
        extends BaseDto
{

    @SerializedName("ScholasticDollars")
    private ScholasticDollarsDto mScholasticDollars;

    @SerializedName("AllForBooks")
    private ScholasticAllForBooksDto mScholasticAllForBooks;

    /**
     * Null, not an empty list, when the response omits RevenueLevels; callers iterating it need a
     * null check.
     */
    @SerializedName("RevenueLevels")
    private List<RevenueLevelDto> mRevenueLevelsList;

    /**
     * Same null rule as above; the elements are boxed Integer values exactly as received.
     */
    @SerializedName("NonTaxableCategories")
    private List<Integer> mNonTaxableCategoriesList;

    // ------------------------------------------------------------------------
    //  Property Accessors
    // ------------------------------------------------------------------------
    public ScholasticDollarsDto getScholasticDollars()
    {
        return mScholasticDollars;
    }

    public void setScholasticDollars(ScholasticDollarsDto scholasticDollars)
    {
        mScholasticDollars = scholasticDollars;
    }

    public ScholasticAllForBooksDto getScholasticAllForBooks()
    {
        return mScholasticAllForBooks;
    }

    public void setScholasticAllForBooks(ScholasticAllForBooksDto scholasticAllForBooks)
    {
        mScholasticAllForBooks = scholasticAllForBooks;
    }

    public List<RevenueLevelDto> getRevenueLevelsList()
    {
        return mRevenueLevelsList;
    }

    public void setRevenueLevelsList(List<RevenueLevelDto> revenueLevelsList)
    {
        mRevenueLevelsList = revenueLevelsList;
    }

    public List<Integer> getNonTaxableCategoriesList()
    {
        return mNonTaxableCategoriesList;
    }

    public void setNonTaxableCategoriesList(List<Integer> nonTaxableCategoriesList)
    {
        mNonTaxableCategoriesList = nonTaxableCategoriesList;
    }
}
