/*
 * Carries a single device type under the DeviceType key, which stays null after the empty
 * constructor until it is set.
 */
package com.selbetia.pos.library.webservices.transferobjects;

import com.google.gson.annotations.SerializedName;
import com.selbetia.pos.library.webservices.enums.DeviceType;

public class RegisterKeyRequestDto extends BaseDto {

	@SerializedName("DeviceType")
	private DeviceType mDeviceType;
	
	public RegisterKeyRequestDto() {
		
	}
	
	public DeviceType getDeviceType() {
		return mDeviceType;
	}
	
	public void setDeviceType(DeviceType deviceType) {
		mDeviceType = deviceType;
	}
}
