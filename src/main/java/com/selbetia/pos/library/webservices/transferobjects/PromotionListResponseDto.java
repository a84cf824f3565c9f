/*
 * Decodes a list of promotions from a bare JSON array, or passes any other JSON to BaseDto;
 * failures are logged and this instance is returned.
 */
package com.selbetia.pos.library.webservices.transferobjects;

import com.google.gson.reflect.TypeToken;
import com.selbetia.pos.library.utils.PosLogger;
import com.selbetia.pos.library.webservices.gson.GsonHelper;

import java.lang.reflect.Type;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONTokener;

public class PromotionListResponseDto extends BaseDto {

    /**
     * Has no SerializedName, unlike the fields of the sibling DTOs, so its JSON key is whatever
     * the decoding Gson derives from the field name.
     */
    private List<PromotionDto> mPromotions;

    public List<PromotionDto> getPromotions() {
        return mPromotions;
    }

    public void setPromotions(List<PromotionDto> v) {
        mPromotions = v;
    }

    @Override
    public BaseDto fromJson(String json) {

        // Stays this unless the base path returns another object.
        BaseDto dto = PromotionListResponseDto.this;
        try {
            final JSONTokener tokener = new JSONTokener(json);
            final Object value = tokener.nextValue();

            // A bare JSON array is read straight into the list
            if (value instanceof JSONArray) {
                final Type listType = new TypeToken<List<PromotionDto>>(){}.getType();
                mPromotions = GsonHelper.createGson().fromJson(json, listType);
            }
            else {
                // A JSON object or other non-array value goes to BaseDto.fromJson, and its result
                // replaces this as the return value.
                dto = super.fromJson(json);
            }
        }
        catch (Exception e) {
            PosLogger.logException(e);
        }
        return dto;
    }
}
