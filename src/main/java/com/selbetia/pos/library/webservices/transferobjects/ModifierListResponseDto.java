/*
 * Parses a modifier list response that may be a bare JSON array of modifiers or a JSON object. For
 * an array, Gson fills the modifiers field and this instance is returned. For an object, the base
 * class parser runs, and its returned dto replaces this as the result.
 */
package com.selbetia.pos.library.webservices.transferobjects;

import com.google.gson.reflect.TypeToken;
import com.selbetia.pos.library.utils.PosLogger;
import com.selbetia.pos.library.webservices.gson.GsonHelper;

import java.lang.reflect.Type;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONTokener;

public class ModifierListResponseDto extends BaseDto
{
    /**
     * Has no SerializedName, so it is filled only by the array branch of fromJson.
     */
    private List<ModifierResponseDto> mModifiers;
        public List<ModifierResponseDto> getModifiers() { return mModifiers; }
        public void setModifiers(List<ModifierResponseDto> modules) { mModifiers = modules; }

    public ModifierListResponseDto() { super(); }

    @Override
    public BaseDto fromJson(String json)
    {
        // Stays this unless the object branch succeeds, so the array path and a failed parse both
        // return this instance.
        BaseDto dto = this;

        try
        {
            // If we're a json array, handle it correctly
            if(new JSONTokener(json).nextValue() instanceof JSONArray)
            {
                Type moduleListType = new TypeToken<List<ModifierResponseDto>>(){}.getType();
                mModifiers = GsonHelper.createGson().fromJson(json, moduleListType);
            }
            // else do the normal base dto logic
            else
            {
                dto =  super.fromJson(json);
            }
        }
        catch(Exception e)
        {
            // The failure is logged and this instance is returned. The caller cannot tell a failed
            // parse from an array that held no modifiers.
            PosLogger.logException(e);
        }

        return dto;
    }
}
