/*
 * Reads a list of register entries from JSON that is either a bare array or another shape handled
 * by BaseDto.
 */
package com.selbetia.pos.library.webservices.transferobjects;

import com.google.gson.reflect.TypeToken;
import com.selbetia.pos.library.utils.PosLogger;
import com.selbetia.pos.library.webservices.gson.GsonHelper;

import java.lang.reflect.Type;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONTokener;

public class RegisterListResponseDto extends BaseDto {

	private List<RegisterResponseDto> mRegisters;
	
	public RegisterListResponseDto() {
		
	}
	
	public List<RegisterResponseDto> getRegisters() {
		return mRegisters;
	}
	
	public void setRegisters(List<RegisterResponseDto> registers) {
		this.mRegisters = registers;
	}
	
	/**
	 * An array as the top value is parsed into mRegisters, and this object is returned. Other
	 * shapes go to the base fromJson, whose result is returned. Exceptions are logged, and this
	 * object comes back unchanged.
	 */
	@Override
	public BaseDto fromJson(String json) {
		BaseDto responseDto = this;
		try {
			JSONTokener jsonTokener = new JSONTokener(json);
			Object o = jsonTokener.nextValue();
			if (o instanceof JSONArray) {
				Type type = new TypeToken<List<RegisterResponseDto>>() {}.getType();
				mRegisters = GsonHelper.createGson().fromJson(json, type);
			} else {
				responseDto = super.fromJson(json);
			}
		} catch (Exception e) {
			PosLogger.logException(e);
		}
		return responseDto;
	}
}
