/*
 * Holds one hardware entry for a register station, carried as JSON through Gson under the key in
 * each @SerializedName annotation. It pairs enum-typed hardware, supported-hardware and connection
 * kinds with free-form address, port and serial number strings and a cash drawer flag. With no
 * explicit constructor, it starts from the implicit one with every field null.
 */
package com.selbetia.pos.library.webservices.transferobjects;

import com.google.gson.annotations.SerializedName;
import com.selbetia.pos.library.webservices.enums.ConnectionType;
import com.selbetia.pos.library.webservices.enums.HardwareType;
import com.selbetia.pos.library.webservices.enums.SupportedHardware;

public class RegisterHardwareDto extends BaseDto {
	
	/**
	 * Every field uses a wrapper or reference type, so a key missing from the JSON leaves null
	 * instead of 0 or false, and callers can tell a missing value from a real one.
	 */
	@SerializedName("AccountLocationStationId")
	private Integer mAccountLocationStationId;
	
	/**
	 * The key ends in Id while the field holds an enum; this class does not convert between the
	 * two.
	 */
	@SerializedName("HardwareTypeId")
	private HardwareType mHardwareType;
	
	@SerializedName("SupportedHardwareId")
	private SupportedHardware mSupportedHardware;
	
	@SerializedName("ConnectionTypeId")
	private ConnectionType mConnectionType;
	
	@SerializedName("Address")
	private String mAddress;
	
	/**
	 * Kept as a String, so no numeric range is checked here.
	 */
	@SerializedName("Port")
	private String mPort;
	
	@SerializedName("IsCashDrawerEnabled")
	private Boolean mIsCashDrawerEnabled;
	
	@SerializedName("SerialNumber")
	private String mSerialNumber;
	
	public HardwareType getHardwareType() {
		return mHardwareType;
	}

	public void setHardwareType(HardwareType mHardwareType) {
		this.mHardwareType = mHardwareType;
	}

	public SupportedHardware getSupportedHardware() {
		return mSupportedHardware;
	}

	public void setSupportedHardware(SupportedHardware mSupportedHardware) {
		this.mSupportedHardware = mSupportedHardware;
	}

	public ConnectionType getConnectionType() {
		return mConnectionType;
	}

	public void setConnectionType(ConnectionType mConnectionType) {
		this.mConnectionType = mConnectionType;
	}

	public String getAddress() {
		return mAddress;
	}

	public void setAddress(String mAddress) {
		this.mAddress = mAddress;
	}

	public String getPort() {
		return mPort;
	}

	public void setPort(String mPort) {
		this.mPort = mPort;
	}

	/**
	 * Returns the boxed Boolean, which is null when the flag was never set; unboxing it directly
	 * into a boolean then throws NullPointerException.
	 */
	public Boolean getCashDrawerEnabled() {
		return mIsCashDrawerEnabled;
	}

	public void setCashDrawerEnabled(Boolean mIsCashDrawerEnabled) {
		this.mIsCashDrawerEnabled = mIsCashDrawerEnabled;
	}

	public Integer getAccountLocationStationId() {
		return mAccountLocationStationId;
	}

	public void setAccountLocationStationId(Integer mAccountLocationStationId) {
		this.mAccountLocationStationId = mAccountLocationStationId;
	}

	public String getSerialNumber() {
		return mSerialNumber;
	}

	public void setSerialNumber(String serialNumber) {
		this.mSerialNumber = serialNumber;
	}
}
