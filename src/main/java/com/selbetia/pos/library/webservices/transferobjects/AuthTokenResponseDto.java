/*
 * Receives an issued auth token: its id and expiry, the device it was bound to, the user and
 * account location ids, nested user, location and agency objects, and a map of headers. Gson fills
 * all of it in one pass through BaseDto.fromJson, and the nested objects stay null when their keys
 * are missing.
 */
package com.selbetia.pos.library.webservices.transferobjects;

import com.google.gson.annotations.SerializedName;

import java.util.Date;
import java.util.Map;

public class AuthTokenResponseDto extends BaseDto
{
	@SerializedName("Id")
	private String mId;

	/**
	 * Parsed into a Date, so the server's date text must match what the Gson instance from
	 * GsonHelper accepts; otherwise parsing throws, and BaseDto.fromJson logs the error and
	 * returns its own instance instead.
	 */
	@SerializedName("ExpirationDateTime")
	private Date mExpirationDateTime;

	@SerializedName("DeviceIdentifier")
	private String mDeviceIdentifier;

	@SerializedName("DeviceDescription")
	private String mDeviceDescription;

	@SerializedName("UserId")
	private int mUserId;

	@SerializedName("AccountLocationId")
	private int mAccountLocationId;

	/**
	 * The nested objects carry their own fields in full, separately from the flat UserId and
	 * AccountLocationId ints above, which read 0 when absent.
	 */
	@SerializedName("User")
	private UserResponseDto mUser;

	@SerializedName("AccountLocation")
	private AccountLocationResponseDto mAccountLocation;

	@SerializedName("Agency")
	private AgencyResponseDto mAgency;

	/**
	 * Filled from the JSON Headers object as a string-to-string map; it is kept apart from
	 * BaseDto's mHttpHeaders, which has no annotated key.
	 */
	@SerializedName("Headers")
	private Map<String, String> mServerProvidedApiHeaders;

	public String getId()
	{
		return mId;
	}

	public void setId(String id)
	{
		this.mId = id;
	}

	public Date getExpirationDateTime()
	{
		return mExpirationDateTime;
	}

	public void setExpirationDateTime(Date expirationDateTime)
	{
		this.mExpirationDateTime = expirationDateTime;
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

	public int getUserId()
	{
		return mUserId;
	}

	public void setUserId(int userId)
	{
		this.mUserId = userId;
	}

	public int getAccountLocationId()
	{
		return mAccountLocationId;
	}

	public void setAccountLocationId(int accountLocationId)
	{
		this.mAccountLocationId = accountLocationId;
	}

	public UserResponseDto getUser()
	{
		return mUser;
	}

	public void setUser(UserResponseDto user)
	{
		this.mUser = user;
	}

	public AccountLocationResponseDto getAccountLocation()
	{
		return mAccountLocation;
	}

	public void setAccountLocation(AccountLocationResponseDto accountLocation)
	{
		this.mAccountLocation = accountLocation;
	}

	public AgencyResponseDto getAgency()
	{
		return mAgency;
	}

	public void setAgency(AgencyResponseDto agency)
	{
		this.mAgency = agency;
	}

	public Map<String, String> getServerProvidedApiHeaders()
	{
		return mServerProvidedApiHeaders;
	}

	public void setServerProvidedApiHeaders(Map<String, String> serverProvidedApiHeaders)
	{
		this.mServerProvidedApiHeaders = serverProvidedApiHeaders;
	}
}
