/*
 * Parses a modifier set list response that may be a bare JSON array of modifier sets or a JSON
 * object. For an array, Gson fills this instance's modifierSets list and this instance is
 * returned. For an object, the base class parses it, and its returned dto becomes the result
 * instead of this.
 */
package com.selbetia.pos.library.webservices.transferobjects;

import com.google.gson.reflect.TypeToken;
import com.selbetia.pos.library.utils.PosLogger;
import com.selbetia.pos.library.webservices.gson.GsonHelper;

import java.lang.reflect.Type;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONTokener;

public class ModifierSetListResponseDto extends BaseDto
{
    /**
     * Has no SerializedName key, so only the array branch of fromJson fills it.
     */
    private List<ModifierSetResponseDto> mModifierSets;
        public List<ModifierSetResponseDto> getModifierSets() { return mModifierSets; }
        public void setModifierSets(List<ModifierSetResponseDto> modifierSets) { mModifierSets = modifierSets; }

    public ModifierSetListResponseDto() { super(); }

    @Override
    public BaseDto fromJson(String json)
    {
        // Returned unchanged if the array branch runs or if parsing throws.
        BaseDto dto = this;

        try
        {
            // If we're a json array, handle it correctly
            if(new JSONTokener(json).nextValue() instanceof JSONArray)
            {
                Type moduleListType = new TypeToken<List<ModifierSetResponseDto>>(){}.getType();
                mModifierSets = GsonHelper.createGson().fromJson(json, moduleListType);
            }
            // else do the normal base dto logic
            else
            {
                dto =  super.fromJson(json);
            }
        }
        catch(Exception e)
        {
            // Parse errors are logged and swallowed, so the caller gets this instance with
            // modifierSets left as it was.
            PosLogger.logException(e);
        }

        return dto;
    }
}
