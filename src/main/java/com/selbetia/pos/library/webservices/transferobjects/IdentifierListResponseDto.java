/*
 * Reads a response that is either a bare JSON array of identifier objects or an object handled by
 * the base class, picking the branch from the first JSON value.
 */
package com.selbetia.pos.library.webservices.transferobjects;

import com.google.gson.reflect.TypeToken;
import com.selbetia.pos.library.utils.PosLogger;
import com.selbetia.pos.library.webservices.gson.GsonHelper;

import java.lang.reflect.Type;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONTokener;

public class IdentifierListResponseDto extends BaseDto {

    private List<IdentifierResponseDto> mIdentifierList;

    public IdentifierListResponseDto() {
        super();
    }

    public List<IdentifierResponseDto> getIdentifierList() {
        return mIdentifierList;
    }

    public void setIdentifierList(List<IdentifierResponseDto> pIdentifierList) {
        mIdentifierList = pIdentifierList;
    }

    @Override
    public BaseDto fromJson(String pJson) {

        try {
            JSONTokener jsonTokener = new JSONTokener(pJson);
            // Only peeks at the first value to choose a branch. For example, "[{...},{...}]"
            // yields a JSONArray and Gson parses it again into a two-element list, while "{...}"
            // goes to the base parser, whose result is returned instead of this.
            Object jsonObject = jsonTokener.nextValue();

            if (jsonObject instanceof JSONArray) {
                Type type = new TypeToken<List<IdentifierResponseDto>>(){}.getType();
                mIdentifierList = GsonHelper.createGson().fromJson(pJson, type);
            } else {
                return super.fromJson(pJson);
            }
        } catch (Exception pException) {
            // Malformed input is logged, and this object is returned with the list left at its
            // previous value, which is null on a fresh object.
            PosLogger.logException(pException);
        }

        return this;
    }

}
