package com.selbetia.pos.library.webservices.transferobjects;

import com.google.gson.annotations.SerializedName;
import com.selbetia.pos.library.webservices.enums.ConnectionType;
import com.selbetia.pos.library.webservices.enums.HardwareType;

/**
 * Server template for one piece of register hardware.
 */
public class RegisterHardwareTemplateDto extends BaseDto {

	/**
	 * Primitive fields default to 0 or false when a key is missing, so absence cannot be detected.
	 */
	@SerializedName("Id")
	private int mId;

	@SerializedName("RegisterTemplateId")
	private int mRegisterTemplateId;

	@SerializedName("HardwareTypeId")
	private HardwareType mHardwareType;

	@SerializedName("ConnectionTypeId")
	private ConnectionType mConnectionType;

	@SerializedName("Address")
	private String mAddress;

	/**
	 * This field is bound to the IsCashDrawerEnabled key, so the accessors named for a hardware
	 * description read and write that flag.
	 */
	@SerializedName("IsCashDrawerEnabled")
	private boolean mHardwareDescription;

	/**
	 * Kept as a raw int, unlike the enum used for the same key in RegisterHardwareDto.
	 */
	@SerializedName("SupportedHardwareId")
	private int mSupportedHardwareId;

	/**
	 * @return the id
	 */
	public int getId() {
		return mId;
	}

	/**
	 * @param mId the id to set
	 */
	public void setId(int mId) {
		this.mId = mId;
	}

	/**
	 * @return the mRegisterTemplateId
	 */
	public int getRegisterTemplateId() {
		return mRegisterTemplateId;
	}

	/**
	 * @param mRegisterTemplateId the registerTemplateId to set
	 */
	public void setRegisterTemplateId(int mRegisterTemplateId) {
		this.mRegisterTemplateId = mRegisterTemplateId;
	}

	/**
	 * @return the mHardwareType
	 */
	public HardwareType getHardwareType() {
		return mHardwareType;
	}

	/**
	 * @param mHardwareType the hardwareType to set
	 */
	public void setHardwareType(HardwareType mHardwareType) {
		this.mHardwareType = mHardwareType;
	}

	/**
	 * @return the mConnectionType
	 */
	public ConnectionType getConnectionType() {
		return mConnectionType;
	}

	/**
	 * @param mConnectionType the connectionType to set
	 */
	public void setConnectionType(ConnectionType mConnectionType) {
		this.mConnectionType = mConnectionType;
	}

	/**
	 * @return the mAddress
	 */
	public String getAddress() {
		return mAddress;
	}

	/**
	 * @param mAddress the address to set
	 */
	public void setAddress(String mAddress) {
		this.mAddress = mAddress;
	}

	/**
	 * @return the mHardwareDescription
	 */
	public boolean isHardwareDescription() {
		return mHardwareDescription;
	}

	/**
	 * @param mHardwareDescription the hardwareDescription to set
	 */
	public void setHardwareDescription(boolean mHardwareDescription) {
		this.mHardwareDescription = mHardwareDescription;
	}

	/**
	 * @return the mSupportedHardwareId
	 */
	public int getSupportedHardwareId() {
		return mSupportedHardwareId;
	}

	/**
	 * @param mSupportedHardwareId the supportedHardwareId to set
	 */
	public void setSupportedHardwareId(int mSupportedHardwareId) {
		this.mSupportedHardwareId = mSupportedHardwareId;
	}

}
