/*
 * Wraps a list of report entries and accepts either a bare JSON array, which it parses into that
 * list itself, or any other JSON value, which it hands to the base class.
 */
package com.selbetia.pos.library.webservices.transferobjects;

import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import com.selbetia.pos.library.utils.PosLogger;
import com.selbetia.pos.library.webservices.gson.GsonHelper;

import java.lang.reflect.Type;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONTokener;

public class PortalReportConfigListDto extends BaseDto {

    @SerializedName("Data")
    private List<PortalReportConfigDto> mData;

    public List<PortalReportConfigDto> getData() {
        return mData;
    }

    public void setData(List<PortalReportConfigDto> data) {
        mData = data;
    }

    @Override
    public BaseDto fromJson(String json) {
        // Returns this in the array case and on any error; only the other case may return a
        // different instance, the one from BaseDto.fromJson.
        BaseDto detailDto = this;
        try {
            // JSONTokener reads only the first value to learn the shape of the JSON, without
            // parsing the rest into objects.
            Object jsonObject = new JSONTokener(json).nextValue();
            if (jsonObject instanceof JSONArray) {
                // The anonymous TypeToken subclass keeps the List element type that erasure would
                // drop, so Gson builds PortalReportConfigDto items.
                Type type = new TypeToken<List<PortalReportConfigDto>>() {}.getType();
                mData = GsonHelper.createGson().fromJson(json, type);
            } else {
                detailDto = super.fromJson(json);
            }
        } catch (Exception e) {
            // Errors are logged and swallowed; mData keeps its previous value if the array parse
            // fails.
            PosLogger.logException(e);
        }
        return detailDto;
    }
}
