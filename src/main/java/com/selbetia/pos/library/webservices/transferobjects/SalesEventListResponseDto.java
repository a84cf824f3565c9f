/*
 * Parses a sales event list response that arrives either as a bare JSON array of events, which
 * Gson reads into mSalesEvents, or as another JSON value, which is left to BaseDto.fromJson.
 */
package com.selbetia.pos.library.webservices.transferobjects;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.selbetia.pos.library.utils.PosLogger;
import com.selbetia.pos.library.webservices.gson.GsonHelper;

import java.lang.reflect.Type;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONTokener;

public class SalesEventListResponseDto extends BaseDto {

    private List<SalesEventDto> mSalesEvents;

    public List<SalesEventDto> getSalesEvents() {
        return mSalesEvents;
    }

    public void setSalesEvents(List<SalesEventDto> salesEvents) {
        mSalesEvents = salesEvents;
    }

    /**
     * For an array the string is parsed twice, once by JSONTokener to find the top-level type and
     * again by Gson. Any exception is logged, and this is returned with mSalesEvents unchanged.
     */
    @Override
    public BaseDto fromJson(String json) {
        BaseDto result = this;

        try {
            JSONTokener tokener = new JSONTokener(json);
            if (tokener.nextValue() instanceof JSONArray) {
                Type listType = new TypeToken<List<SalesEventDto>>() {
                }.getType();
                Gson gson = GsonHelper.createGson();
                mSalesEvents = gson.fromJson(json, listType);
            } else {
                result = super.fromJson(json);
            }
        } catch (Exception e) {
            PosLogger.logException(e);
        }

        return result;
    }

}
