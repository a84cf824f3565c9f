/*
 * Parses a custom tender list response that may be either a bare JSON array of tenders or JSON
 * handled by the inherited parser.
 */
package com.selbetia.pos.library.webservices.transferobjects;

import com.google.gson.reflect.TypeToken;
import com.selbetia.pos.library.utils.PosLogger;
import com.selbetia.pos.library.webservices.gson.GsonHelper;

import java.lang.reflect.Type;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONTokener;

public class CustomTenderListResponseDto extends BaseDto {
    private List<CustomTenderResponseDto> mCustomTenders;

    public List<CustomTenderResponseDto> getCustomTenders() {
        return mCustomTenders;
    }

    public void setCustomTenders(List<CustomTenderResponseDto> customTenders) {
        this.mCustomTenders = customTenders;
    }

    /**
     * Reads only the first JSON value to pick a path: an array such as [{...},{...}] becomes a
     * two-element list through Gson, anything else goes to the superclass, whose result is
     * returned. Exceptions are logged and this is returned, list unchanged.
     */
    @Override
    public BaseDto fromJson(String json) {
        try {
            JSONTokener tokener = new JSONTokener(json);
            Object value = tokener.nextValue();

            if (value instanceof JSONArray) {
                Type type = new TypeToken<List<CustomTenderResponseDto>>() {
                }.getType();
                mCustomTenders = GsonHelper.createGson().fromJson(json, type);
            } else {
                return super.fromJson(json);
            }
        } catch (Exception e) {
            PosLogger.logException(e);
        }
        return this;
    }
}
