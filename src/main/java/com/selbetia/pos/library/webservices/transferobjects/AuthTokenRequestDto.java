/*
 * Bundles what is sent to request an auth token: account and location ids, username and password,
 * a device identifier and description, and a migrate token. Gson writes each field under its
 * annotated key when the inherited toJson runs.
 */
package com.selbetia.pos.library.webservices.transferobjects;

import com.google.gson.annotations.SerializedName;

public class AuthTokenRequestDto extends BaseDto
{
	@SerializedName("AccountId")
	private int mAccountId;

	@SerializedName("Username")
	private String mUsername;

	@SerializedName("Password")
	private String mPassword;

	@SerializedName("DeviceIdentifier")
	private String mDeviceIdentifier;

	@SerializedName("DeviceDescription")
	private String mDeviceDescription;

	/**
	 * A primitive int, so a location that was never set is written as 0 rather than left out.
	 */
	@SerializedName("AccountLocationId")
    private int mAccountLocationId;

    /**
     * Left null unless set; whether a null is written at all depends on the Gson instance that
     * GsonHelper builds.
     */
    @SerializedName("MigrateToken")
    private String mMigrateToken;

	public int getAccountId()
	{
		return mAccountId;
	}

	public void setAccountId(int accountId)
	{
		this.mAccountId = accountId;
	}

	public String getUsername()
	{
		return mUsername;
	}

	public void setUsername(String username)
	{
		this.mUsername = username;
	}

	public String getPassword()
	{
		return mPassword;
	}

	public void setPassword(String password)
	{
		this.mPassword = password;
	}

	public String getDeviceIdentifier()
	{
		return mDeviceIdentifier;
	}

	public void setDeviceIdentifier(String deviceIdentifier)
	{
		this.mDeviceIdentifier = deviceIdentifier;
	}

	public String getDeviceDescription()
	{
		return mDeviceDescription;
	}

	public void setDeviceDescription(String deviceDescription)
	{
		this.mDeviceDescription = deviceDescription;
	}

	public int getAccountLocationId()
	{
		return mAccountLocationId;
	}

	public void setAccountLocationId(int accountLocationId)
	{
		this.mAccountLocationId = accountLocationId;
	}

	public String getMigrateToken()
	{
		return mMigrateToken;
	}

	public void setMigrateToken(String migrateToken)
	{
		this.mMigrateToken = migrateToken;
	}
}
