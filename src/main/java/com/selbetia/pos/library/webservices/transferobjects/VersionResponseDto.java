/*
 * Holds one version record from the web service, matching the JSON shape in the block comment
 * above the class. It has a numeric and a string build identifier, a display version, a release
 * time, a file hash, a required flag and a download location. Gson fills each field from the key
 * named in its SerializedName annotation.
 */
package com.selbetia.pos.library.webservices.transferobjects;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

@SuppressWarnings("unused")
/*
{
"Id":"int",
"Type":"int",
"BuildVersionString":"string",
"BuildVersionInt":"int",
"DisplayVersion":"string",
"ReleaseDateTime":"dateTime",
"FileHash":"string",
"Required":"bool",
"DownloadUrl":"string"
}
*/
public class VersionResponseDto extends BaseDto {

	public VersionResponseDto() { }

	/**
	 * The JSON key Id is stored here, so getUserId and setUserId read and write whatever value the
	 * record's Id key held.
	 */
	@SerializedName("Id")
	private int mUserId;

	public int getUserId() {
		return mUserId;
	}

	public void setUserId(int userId) {
		mUserId = userId;
	}

	@SerializedName("Type")
	private int mType;

	public int getType() {
		return mType;
	}

	public void setType(int type) {
		mType = type;
	}

	@SerializedName("BuildVersionString")
	private String mBuildVersionString;

	public String getBuildVersionString() {
		return mBuildVersionString;
	}

	public void setBuildVersionString(String buildVersionString) {
		mBuildVersionString = buildVersionString;
	}

	/**
	 * Like the other int fields, this stays 0 when its key is missing from the JSON.
	 */
	@SerializedName("BuildVersionInt")
	private int mBuildVersionInt;

	public int getBuildVersionInt() {
		return mBuildVersionInt;
	}

	public void setBuildVersionInt(int buildVersionInt) {
		mBuildVersionInt = buildVersionInt;
	}

	@SerializedName("DisplayVersion")
	private String mDisplayVersion;

	public String getDisplayVersion() {
		return mDisplayVersion;
	}

	public void setDisplayVersion(String displayVersion) {
		mDisplayVersion = displayVersion;
	}

	/**
	 * Gson turns the ReleaseDateTime text into a Date using the date handling of whichever Gson
	 * instance does the parsing.
	 */
	@SerializedName("ReleaseDateTime")
	private Date mReleaseDateTime;

	public Date getReleaseDateTime() {
		return mReleaseDateTime;
	}

	public void setReleaseDateTime(Date releaseDateTime) {
		mReleaseDateTime = releaseDateTime;
	}

	@SerializedName("FileHash")
	private String mFileHash;

	public String getFileHash() {
		return mFileHash;
	}

	public void setFileHash(String fileHash) {
		mFileHash = fileHash;
	}

	/**
	 * A missing Required key leaves this false, the boolean default.
	 */
	@SerializedName("Required")
	private boolean mRequired;

	public boolean isRequired() {
		return mRequired;
	}

	public void setRequired(boolean required) {
		mRequired = required;
	}

	@SerializedName("DownloadUrl")
	private String mDownloadUrl;

	public String getDownloadUrl() {
		return mDownloadUrl;
	}

	public void setDownloadUrl(String downloadUrl) {
		mDownloadUrl = downloadUrl;
	}
}
