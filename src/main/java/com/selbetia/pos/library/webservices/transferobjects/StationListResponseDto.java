/*
 * Parses a station list response: a body whose top-level value is a JSON array becomes
 * mStationList through Gson, and any other body is passed to BaseDto.fromJson.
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

public class StationListResponseDto extends BaseDto {

    private List<StationDto> mStationList;

    public List<StationDto> getStationList() {
        return mStationList;
    }

    public void setStationList(List<StationDto> stationList) {
        mStationList = stationList;
    }

    /**
     * Returns this for an array or after a logged exception, leaving mStationList null unless it
     * was set earlier; for "[]" the list is empty, not null.
     */
    @Override
    public BaseDto fromJson(String json) {
        BaseDto result = this;

        try {
            JSONTokener tokener = new JSONTokener(json);
            if (tokener.nextValue() instanceof JSONArray) {
                Type listType = new TypeToken<List<StationDto>>() {
                }.getType();
                Gson gson = GsonHelper.createGson();
                mStationList = gson.fromJson(json, listType);
            } else {
                result = super.fromJson(json);
            }
        } catch (Exception e) {
            PosLogger.logException(e);
        }

        return result;
    }

}
