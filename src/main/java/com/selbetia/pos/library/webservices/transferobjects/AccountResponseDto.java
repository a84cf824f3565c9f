/*
 * Holds one account as a web service returns it, filled by Gson through the @SerializedName keys:
 * id, name, logo, account type, PIN type, a transaction-fields flag, and lists of locations and
 * devices. The accessors only read or write fields; absent keys leave references null, the id 0
 * and the flag false.
 */
package com.selbetia.pos.library.webservices.transferobjects;

import com.google.gson.annotations.SerializedName;
import com.selbetia.pos.library.webservices.enums.AccountType;
import com.selbetia.pos.library.webservices.enums.PINType;

import java.util.List;

public class AccountResponseDto extends BaseDto {

	@SerializedName("Id")
	private int mId;
	@SerializedName("Name")
	private String mName;
	@SerializedName("LogoUrl")
	private String mLogoUrl;
	@SerializedName("AccountTypeId")
	private AccountType mAccountType;
	/**
	 * This field has no setter, so outside Gson reflection it is set only when the object is
	 * parsed. Its getter keeps "Id" in its name although it returns the enum.
	 */
	@SerializedName("PINTypeId")
	private PINType mPinTypeId;
	@SerializedName("IsTransactionFieldsEnabled")
	private boolean mIsTransactionFieldsEnabled;
	/**
	 * Each location may carry its own "Account" of this type, so parsed data can nest account,
	 * location, account as deep as the JSON goes.
	 */
	@SerializedName("AccountLocations")
	private List<AccountLocationResponseDto> mLocations;
	@SerializedName("AccountDevices")
	private List<AccountDeviceDto> mDevices;

	/**
	 * Returns the stored list itself, not a copy.
	 */
	public List<AccountLocationResponseDto> getLocations() {
		return mLocations;
	}

	public void setLocations(List<AccountLocationResponseDto> locations) {
		mLocations = locations;
	}

	public List<AccountDeviceDto> getDevices() {
		return mDevices;
	}

	public void setDevices(List<AccountDeviceDto> mDevices) {
		this.mDevices = mDevices;
	}

	public int getId() {
		return mId;
	}

	public void setId(int mId) {
		this.mId = mId;
	}

	public String getName() {
		return mName;
	}

	public void setName(String mName) {
		this.mName = mName;
	}

	public String getLogoUrl() {
		return mLogoUrl;
	}

	public void setLogoUrl(String logoUrl) {
		mLogoUrl = logoUrl;
	}

	public AccountType getAccountType() {
		return mAccountType;
	}

	public void setAccountType(AccountType accountType) {
		mAccountType = accountType;
	}

	public PINType getPinTypeId() {
		return mPinTypeId;
	}

	public boolean isTransactionFieldsEnabled() {
		return mIsTransactionFieldsEnabled;
	}

	public void setTransactionFieldsEnabled(boolean transactionFieldsEnabled) {
		mIsTransactionFieldsEnabled = transactionFieldsEnabled;
	}
}
