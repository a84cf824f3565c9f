/*
 * Parses a category list from JSON that may arrive either as a bare array or as an object,
 * choosing the path by peeking at the first JSON value. An array goes through Gson into
 * mCategories and this object is returned; anything else is handed to the BaseDto parser.
 */
package com.selbetia.pos.library.webservices.transferobjects;

import com.google.gson.reflect.TypeToken;
import com.selbetia.pos.library.utils.PosLogger;
import com.selbetia.pos.library.webservices.gson.GsonHelper;

import java.lang.reflect.Type;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONTokener;

public class CategoryListResponseDto
        extends BaseDto
{
    private List<CategoryResponseDto> mCategories;

    // ------------------------------------------------------------------------
    //  Property Accessors
    // ------------------------------------------------------------------------
    public List<CategoryResponseDto> getCategories()
    {
        return mCategories;
    }

    public void setCategories(List<CategoryResponseDto> categories)
    {
        mCategories = categories;
    }

    // ------------------------------------------------------------------------
    //  Overridden Methods
    // ------------------------------------------------------------------------
    @Override
    public BaseDto fromJson(String json)
    {
        // Stays the result unless the object path completes, so the array path and any caught
        // exception both yield this instance.
        BaseDto typedDto = this;
        try
        {
            // A bare JSON array is parsed as the category list
            Object parsed = new JSONTokener(json).nextValue();
            if (parsed instanceof JSONArray)
            {
                // An anonymous TypeToken subclass keeps the generic element type, which a plain
                // List.class would lose.
                Type listType = new TypeToken<List<CategoryResponseDto>>(){}.getType();
                mCategories = GsonHelper.createGson().fromJson(json, listType);
            }
            else
            {
                // The parent parser's result is returned as is and may be a different object from
                // this one.
                typedDto = super.fromJson(json);
            }
        }
        catch (Exception ex)
        {
            // Failures are logged, not thrown; after one, mCategories keeps whatever it held
            // before.
            PosLogger.logException(ex);
        }
        return typedDto;
    }
}
