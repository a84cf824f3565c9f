/*
 * Collects device and app build details into a request body that Gson serializes under the key in
 * each @SerializedName annotation. Callers fill it through the setters after using the empty
 * constructor.
 */
package com.selbetia.pos.library.webservices.transferobjects;

import com.google.gson.annotations.SerializedName;
import com.selbetia.pos.library.webservices.enums.DeviceType;

import java.util.Date;

public class RegisterUpdateRequestDto extends BaseDto {

	@SerializedName("DeviceType")
	private DeviceType mDeviceType;
	
	@SerializedName("DisplayVersion")
    private String mDisplayVersion;
    
	@SerializedName("BuildVersion")
    private int mBuildVersion;
    
    /**
     * The JSON key is AppDownloadDateTime although the field and its accessors drop the App
     * prefix. The text form of this Date depends on how the Gson instance is set up for dates.
     */
    @SerializedName("AppDownloadDateTime")
    private Date mDownloadDateTime;
    
    /**
     * The primitive booleans and the int build version default to false and 0 if their setters are
     * never called. A forgotten setter is therefore indistinguishable from a deliberate false or
     * 0, whereas the Integer order number series stays null.
     */
    @SerializedName("IsRooted")
    private boolean mIsRooted;
    
    @SerializedName("IsDeveloperMode")
    private boolean mIsDeveloperMode;

    @SerializedName("OrderNumberSeries")
    private Integer mOrderNumberSeries;
    
	public RegisterUpdateRequestDto() {
		
	}
	
	public DeviceType getDeviceType() {
		return mDeviceType;
	}
	
	public void setDeviceType(DeviceType deviceType) {
		mDeviceType = deviceType;
	}

    public String getDisplayVersion() {
        return mDisplayVersion;
    }

    public void setDisplayVersion(String mDisplayVersion) {
        this.mDisplayVersion = mDisplayVersion;
    }

    public int getBuildVersion() {
        return mBuildVersion;
    }

    public void setBuildVersion(int mBuildVersion) {
        this.mBuildVersion = mBuildVersion;
    }

    public Date getDownloadDateTime() {
        return mDownloadDateTime;
    }

    public void setDownloadDateTime(Date mDownloadDateTime) {
        this.mDownloadDateTime = mDownloadDateTime;
    }

    public boolean isRooted() {
        return mIsRooted;
    }

    public void setRooted(boolean mIsRooted) {
        this.mIsRooted = mIsRooted;
    }

    public boolean isDeveloperMode() {
        return mIsDeveloperMode;
    }

    public void setDeveloperMode(boolean mIsDeveloperMode) {
        this.mIsDeveloperMode = mIsDeveloperMode;
    }

    public Integer getOrderNumberSeries() {
        return mOrderNumberSeries;
    }

    public void setOrderNumberSeries(Integer mOrderNumberSeries) {
        this.mOrderNumberSeries = mOrderNumberSeries;
    }
}
