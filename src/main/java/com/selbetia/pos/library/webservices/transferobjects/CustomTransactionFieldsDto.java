/*
 * Parses custom transaction field definitions, accepting either a top-level JSON array of
 * CustomFieldDto entries or other JSON handed to the inherited parser.
 */
package com.selbetia.pos.library.webservices.transferobjects;

import com.google.gson.reflect.TypeToken;
import com.selbetia.pos.library.utils.PosLogger;
import com.selbetia.pos.library.webservices.gson.GsonHelper;

import java.lang.reflect.Type;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONTokener;

public class CustomTransactionFieldsDto extends BaseDto {
    private List<CustomFieldDto> mCustomTransactionFields;

    public List<CustomFieldDto> getCustomTransactionFields() {
        return mCustomTransactionFields;
    }

    public void setCustomTransactionFields(List<CustomFieldDto> customTransactionFields) {
        mCustomTransactionFields = customTransactionFields;
    }

    /**
     * Reads only the first token to decide: for an array like [{...}] Gson builds a one-element
     * list into mCustomTransactionFields and this is returned, otherwise the superclass result is
     * returned. Failures on either path are logged, not thrown, and leave the list as it was.
     */
    @Override
    public BaseDto fromJson(String json) {
        try {
            JSONTokener tokener = new JSONTokener(json);
            Object value = tokener.nextValue();

            if (value instanceof JSONArray) {
                Type type = new TypeToken<List<CustomFieldDto>>() {
                }.getType();
                mCustomTransactionFields = GsonHelper.createGson().fromJson(json, type);
            } else {
                return super.fromJson(json);
            }
        } catch (Exception e) {
            PosLogger.logException(e);
        }
        return this;
    }
}
