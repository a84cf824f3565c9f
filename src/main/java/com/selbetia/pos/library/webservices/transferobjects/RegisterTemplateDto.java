package com.selbetia.pos.library.webservices.transferobjects;

import com.google.gson.annotations.SerializedName;
import com.selbetia.pos.library.webservices.enums.RegisterImageType;

import java.util.List;

/**
 * Register template with its hardware list, filled by Gson.
 */
public class RegisterTemplateDto extends BaseDto {

	@SerializedName("Id")
	private int mId;
	
	/**
	 * HardwareName and HardwareDescription are plain strings from the server; only the description
	 * key here maps to text, unlike RegisterHardwareTemplateDto.
	 */
	@SerializedName("HardwareName")
	private String mHardwareName;
	
	@SerializedName("HardwareDescription")
	private String mHardwareDescription;
	
	@SerializedName("BluetoothName")
	private String mBluetoothName;
	
	/**
	 * The JSON key is an id but the field is an enum, so conversion relies on how the Gson
	 * instance maps these enums.
	 */
	@SerializedName("RegisterImageId")
	private RegisterImageType mRegisterImageType;
	
	/**
	 * Null rather than empty when the key is missing, so callers iterating it must check.
	 */
	@SerializedName("RegisterHardwareTemplates")
	private List<RegisterHardwareTemplateDto> mRegisterHardwareTemplates;

	/**
	 * @return the mId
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
	 * @return the mHardwareName
	 */
	public String getHardwareName() {
		return mHardwareName;
	}

	/**
	 * @param mHardwareName the hardwareName to set
	 */
	public void setHardwareName(String mHardwareName) {
		this.mHardwareName = mHardwareName;
	}

	/**
	 * @return the mHardwareDescription
	 */
	public String getHardwareDescription() {
		return mHardwareDescription;
	}

	/**
	 * @param mHardwareDescription the hardwareDescription to set
	 */
	public void setHardwareDescription(String mHardwareDescription) {
		this.mHardwareDescription = mHardwareDescription;
	}

	/**
	 * @return the mBluetoothName
	 */
	public String getBluetoothName() {
		return mBluetoothName;
	}

	/**
	 * @param mBluetoothName the bluetoothName to set
	 */
	public void setBluetoothName(String mBluetoothName) {
		this.mBluetoothName = mBluetoothName;
	}

	/**
	 * @return the mRegisterImageType
	 */
	public RegisterImageType getRegisterImageType() {
		return mRegisterImageType;
	}

	/**
	 * @param mRegisterImageType the registerImageType to set
	 */
	public void setRegisterImageType(RegisterImageType mRegisterImageType) {
		this.mRegisterImageType = mRegisterImageType;
	}

	/**
	 * @return the mRegisterHardwareTemplates
	 */
	public List<RegisterHardwareTemplateDto> getRegisterHardwareTemplates() {
		return mRegisterHardwareTemplates;
	}

	/**
	 * @param mRegisterHardwareTemplates the registerHardwareTemplates to set
	 */
	public void setRegisterHardwareTemplates(
			List<RegisterHardwareTemplateDto> mRegisterHardwareTemplates) {
		this.mRegisterHardwareTemplates = mRegisterHardwareTemplates;
	}
}
