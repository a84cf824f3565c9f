/*
 * Reads a list of hardware entries from JSON that arrives either as a bare array or in another
 * shape handled by BaseDto.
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

public class RegisterHardwareListDto extends BaseDto {

	@SerializedName("RegisterHardware")
	private List<RegisterHardwareDto> mRegisterHardwareList;

	public List<RegisterHardwareDto> getRegisterHardwareList() {
		return mRegisterHardwareList;
	}

	public void setRegisterHardwareList(List<RegisterHardwareDto> registerHardwareList) {
		mRegisterHardwareList = registerHardwareList;
	}

	/**
	 * Checks the first JSON value. An array such as [{...},{...}] is parsed by Gson into a
	 * two-element list stored on this object, and this object is returned. Any other shape goes to
	 * the base fromJson, and its result is returned instead. The TypeToken subclass keeps the
	 * element type that erasure would otherwise lose. Exceptions are logged and swallowed, and
	 * this object is returned with the list as it was.
	 */
	@Override
	public BaseDto fromJson(String json) {
		BaseDto registerHardwareList = this;
		try {
			JSONTokener jsonTokener = new JSONTokener(json);
			Object o = jsonTokener.nextValue();
			if (o instanceof JSONArray) {
				Type type = new TypeToken<List<RegisterHardwareDto>>() {
				}.getType();
				mRegisterHardwareList = GsonHelper.createGson().fromJson(json, type);
			} else {
				registerHardwareList = super.fromJson(json);
			}
		}catch(Exception e){
			PosLogger.logException(e);
		}
		return registerHardwareList;
	}
}
