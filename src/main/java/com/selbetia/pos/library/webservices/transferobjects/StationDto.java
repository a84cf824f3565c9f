/*
 * Holds one station record that Gson maps from JSON: its id, name, expeditor flag, creation time
 * and account location id.
 */
package com.selbetia.pos.library.webservices.transferobjects;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

public class StationDto extends BaseDto {

    @SerializedName("Id")
    private int mId;

    @SerializedName("StationName")
    private String mStationName;

    /**
     * Gson reads and writes this field directly, so the setter being named setIsExpeditor rather
     * than setExpeditor has no effect on the JSON key.
     */
    @SerializedName("IsExpeditor")
    private boolean mIsExpeditor;

    /**
     * Parsed as a Date, so the text format it accepts depends on the Gson instance in use.
     */
    @SerializedName("CreationDateTime")
    private Date mCreationDateTime;

    @SerializedName("AccountLocationId")
    private int mAccountLocationId;

    public int getId() {
        return mId;
    }

    public void setId(int id) {
        this.mId = id;
    }

    public String getStationName() {
        return mStationName;
    }

    public void setStationName(String stationName) {
        this.mStationName = stationName;
    }

    public boolean isExpeditor() {
        return mIsExpeditor;
    }

    public void setIsExpeditor(boolean isExpeditor) {
        this.mIsExpeditor = isExpeditor;
    }

    public Date getCreationDateTime() {
        return mCreationDateTime;
    }

    public void setCreationDateTime(Date creationDateTime) {
        this.mCreationDateTime = creationDateTime;
    }

    public int getAccountLocationId() {
        return mAccountLocationId;
    }

    public void setAccountLocationId(int accountLocationId) {
        this.mAccountLocationId = accountLocationId;
    }

}
