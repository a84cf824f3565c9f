/*
 * Holds an agency's register template assignment as Gson maps it to and from JSON. It pairs the
 * agency and template ids with a device type, product package name and description, a Bluetooth
 * name and the nested template object. Each field has a plain getter and setter, and parsing and
 * serialization come from the inherited BaseDto methods.
 */
package com.selbetia.pos.library.webservices.transferobjects;

import com.google.gson.annotations.SerializedName;
import com.selbetia.pos.library.webservices.enums.DeviceType;

public class AgencyRegisterTemplateDto extends BaseDto
{
	@SerializedName("Id")
	private int mId;

	@SerializedName("AgencyId")
	private int mAgencyId;

	@SerializedName("RegisterTemplateId")
	private int mRegisterTemplateId;

	/**
	 * The JSON key is DeviceTypeId, but the field holds the DeviceType enum, so how an id turns
	 * into a constant depends on the Gson setup that BaseDto obtains from GsonHelper.
	 */
	@SerializedName("DeviceTypeId")
	private DeviceType mDeviceType;

	@SerializedName("ProductPackageName")
	private String mProductPackageName;

	@SerializedName("ProductPackageDescription")
	private String mProductPackageDescription;

	@SerializedName("BluetoothName")
	private String mBluetoothName;

	/**
	 * Parsed in the same Gson pass as the outer object; it stays null when the key is absent,
	 * while the primitive int ids above fall back to 0.
	 */
	@SerializedName("RegisterTemplate")
	private RegisterTemplateDto mRegisterTemplate;

	public int getId()
	{
		return mId;
	}

	public void setId(int id)
	{
		this.mId = id;
	}

	public int getAgencyId()
	{
		return mAgencyId;
	}

	public void setAgencyId(int agencyId)
	{
		this.mAgencyId = agencyId;
	}

	public int getRegisterTemplateId()
	{
		return mRegisterTemplateId;
	}

	public void setRegisterTemplateId(int registerTemplateId)
	{
		this.mRegisterTemplateId = registerTemplateId;
	}

	public DeviceType getDeviceType()
	{
		return mDeviceType;
	}

	public void setDeviceType(DeviceType deviceType)
	{
		this.mDeviceType = deviceType;
	}

	public String getProductPackageName()
	{
		return mProductPackageName;
	}

	public void setProductPackageName(String productPackageName)
	{
		this.mProductPackageName = productPackageName;
	}

	public String getProductPackageDescription()
	{
		return mProductPackageDescription;
	}

	public void setProductPackageDescription(String productPackageDescription)
	{
		this.mProductPackageDescription = productPackageDescription;
	}

	public String getBluetoothName()
	{
		return mBluetoothName;
	}

	public void setBluetoothName(String bluetoothName)
	{
		this.mBluetoothName = bluetoothName;
	}

	public RegisterTemplateDto getRegisterTemplate()
	{
		return mRegisterTemplate;
	}

	public void setRegisterTemplate(RegisterTemplateDto registerTemplate)
	{
		this.mRegisterTemplate = registerTemplate;
	}
}
