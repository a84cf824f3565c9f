/*
 * Parses a role list response whose body may be either a bare JSON array of roles or some other
 * JSON value. An array fills mRoles and anything else is handed to BaseDto.fromJson.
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

public class RoleListResponseDto extends BaseDto {

    private List<RoleResponseDto> mRoles;

    public List<RoleResponseDto> getRoles() {
        return mRoles;
    }

    public void setRoles(List<RoleResponseDto> roles) {
        mRoles = roles;
    }

    /**
     * Returns this after an array is parsed, or when any exception is thrown and logged; otherwise
     * it returns whatever BaseDto.fromJson returns. A failure leaves mRoles as it was, so callers
     * must allow for a null list.
     */
    @Override
    public BaseDto fromJson(String json) {
        BaseDto result = this;

        try {
            JSONTokener tokener = new JSONTokener(json);
            // nextValue parses the whole first value only to learn its type, and Gson then parses
            // the string again. For "[]" this gives an empty mRoles list, and an object body goes
            // to the base parser.
            if (tokener.nextValue() instanceof JSONArray) {
                Type listType = new TypeToken<List<RoleResponseDto>>() {
                }.getType();
                Gson gson = GsonHelper.createGson();
                mRoles = gson.fromJson(json, listType);
            } else {
                result = super.fromJson(json);
            }
        } catch (Exception e) {
            PosLogger.logException(e);
        }

        return result;
    }

}
