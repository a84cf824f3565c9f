/*
 * Holds one register record as Gson reads it from JSON, including a nested key response and a
 * nested agency register template. It is the element type of the list that RegisterListResponseDto
 * parses.
 */
package com.selbetia.pos.library.webservices.transferobjects;

import com.google.gson.annotations.SerializedName;
import com.selbetia.pos.library.webservices.enums.DeviceType;

public class RegisterResponseDto extends BaseDto {

	/**
	 * A primitive int, so a missing Id reads as 0 and cannot be told apart from a real 0.
	 */
	@SerializedName("Id")
	private int mId;
	
	@SerializedName("Name")
	private String mName;
	
	@SerializedName("DeviceType")
	private DeviceType mDeviceType;
	
	@SerializedName("TerminalId")
	private String mTerminalId;
	
	@SerializedName("SerialNumber")
	private String mSerialNumber;
	
	/**
	 * Parsed as a nested RegisterKeyResponseDto; it is null when the JSON has no Key object.
	 */
	@SerializedName("Key")
	private RegisterKeyResponseDto mKey;
	
	/**
	 * A boxed Integer, unlike mId, so null marks a missing series while 0 remains a real value.
	 */
	@SerializedName("OrderNumberSeries")
	private Integer mOrderNumberSeries;
	
	@SerializedName("AgencyRegisterTemplate")
	private AgencyRegisterTemplateDto mAgencyRegisterTemplate;
	
	public RegisterResponseDto() {
		
	}
	
	public int getId() {
		return mId;
	}
	
	public void setId(int id) {
		this.mId = id;
	}
	
	public String getName() {
		return mName;
	}
	
	public void setName(String name) {
		this.mName = name;
	}
	
	public DeviceType getDeviceType() {
		return mDeviceType;
	}
	
	public void setDeviceType(DeviceType deviceType) {
		this.mDeviceType = deviceType;
	}
	
	public RegisterKeyResponseDto getKey() {
		return mKey;
	}
	
	public void setKey(RegisterKeyResponseDto key) {
		this.mKey = key;
	}
	
	public String getTerminalId() {
		return mTerminalId;
	}
	
	public void setTerminalId(String terminalId) {
		this.mTerminalId = terminalId;
	}
	
	public String getSerialNumber() {
		return mSerialNumber;
	}
	
	public void setSerialNumber(String serialNumber) {
		this.mSerialNumber = serialNumber;
	}
	
	public Integer getOrderNumberSeries() {
		return mOrderNumberSeries;
	}
	
	public void setOrderNumberSeries(Integer orderNumberSeries) {
		this.mOrderNumberSeries = orderNumberSeries;
	}
	
	public AgencyRegisterTemplateDto getAgencyRegisterTemplate() {
		return mAgencyRegisterTemplate;
	}

	public void setAgencyRegisterTemplate(AgencyRegisterTemplateDto agencyRegisterTemplate) {
		mAgencyRegisterTemplate = agencyRegisterTemplate;
	}
}
