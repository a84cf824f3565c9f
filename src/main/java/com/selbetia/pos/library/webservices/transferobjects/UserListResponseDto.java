package com.selbetia.pos.library.webservices.transferobjects;

import com.google.gson.reflect.TypeToken;
import com.selbetia.pos.library.utils.PosLogger;
import com.selbetia.pos.library.webservices.gson.GsonHelper;

import java.lang.reflect.Type;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONTokener;

/**
 * Represents data to be sent to or received from a web service
 * API
 */
public class UserListResponseDto extends BaseDto {
    /**
     * Has no SerializedName, so the list is only filled by fromJson when the input is a bare JSON
     * array.
     */
    private List<UserResponseDto> mUsers;

    /* Getters & Setters */
    public List<UserResponseDto> getUsers() {
        return mUsers;
    }

    public void setUsers(List<UserResponseDto> users) {
        mUsers = users;
    }

    /**
     * Reads the given JSON string. A JSON array fills this object's user
     * list; any other value is handled by the base class.
     * @param value A JSON string containing the object's data.
     * @return This object, or the object built by the base class.
     */
    @Override
    public BaseDto fromJson(String value) {
        BaseDto dto = this;

        try {
            // Looks at the first JSON value to tell a bare array from an object.
            Object jsonObject = new JSONTokener(value).nextValue();
            if (jsonObject instanceof JSONArray) {
                Type listType = new TypeToken<List<UserResponseDto>>() {}.getType();
                // Fills mUsers and returns this object.
                mUsers = GsonHelper.createGson().fromJson(value, listType);
            } else {
                // Any value that is not an array is handed to the base class, and its result is
                // returned in place of this.
                dto = super.fromJson(value);
            }

        } catch (Exception ex) {
            PosLogger.logException(ex);
        }

        return dto;
    }
}
