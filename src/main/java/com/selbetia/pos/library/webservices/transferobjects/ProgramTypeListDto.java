/*
 * Decodes a list of tender program records from either a bare JSON array or, through BaseDto, any
 * other JSON. fromJson peeks at the first JSON value to choose the path, and it logs and swallows
 * any exception.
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

public class ProgramTypeListDto extends BaseDto {

    @SerializedName("ProgramTypes")
    private List<ProgramTypeDto> mProgramTypes;

    public List<ProgramTypeDto> getProgramTypes() {
        return mProgramTypes;
    }

    public void setProgramTypes(List<ProgramTypeDto> v) {
        mProgramTypes = v;
    }

    @Override
    public BaseDto fromJson(String json) {

        // Starts as this instance, so the array path and any failure both return this.
        BaseDto dto = ProgramTypeListDto.this;
        try {
            final JSONTokener tokener = new JSONTokener(json);
            // nextValue reads only the first value, which is a JSONArray for text starting with
            // '['; for example [{"ProgramName":"A"}] fills the list with one item.
            final Object value = tokener.nextValue();

            // A bare JSON array is read straight into the list
            if (value instanceof JSONArray) {
                final Type listType = new TypeToken<List<ProgramTypeDto>>(){}.getType();
                mProgramTypes = GsonHelper.createGson().fromJson(json, listType);
            }
            else {
                // Any other value is handed to BaseDto.fromJson, and that method's result is
                // returned in place of this.
                dto = super.fromJson(json);
            }
        }
        catch (Exception e) {
            PosLogger.logException(e);
        }
        return dto;
    }
}
