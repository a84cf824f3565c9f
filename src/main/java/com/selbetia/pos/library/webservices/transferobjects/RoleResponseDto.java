/*
 * Holds one role record that Gson reads from or writes to JSON, with each field bound to its wire
 * key through @SerializedName and exposed by a plain getter and setter.
 */
package com.selbetia.pos.library.webservices.transferobjects;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

public class RoleResponseDto extends BaseDto {

    @SerializedName("Id")
    private int mId;

    /**
     * The revision time is a java.util.Date, so the text it accepts depends on the date format set
     * on the Gson instance that parses it.
     */
    @SerializedName("RevisionDateTime")
    private Date mRevisionDateTime;

    @SerializedName("Name")
    private String mName;

    /**
     * A missing key leaves each of these boolean flags false, so a role sent without IsActive
     * reads as inactive.
     */
    @SerializedName("IsActive")
    private boolean mIsActive;

    @SerializedName("AcceptsTips")
    private boolean mAcceptsTips;

    @SerializedName("IsHourly")
    private boolean mIsHourly;

    public int getId() {
        return mId;
    }

    public void setId(int id) {
        mId = id;
    }

    public Date getRevisionDateTime() {
        return mRevisionDateTime;
    }

    public void setRevisionDateTime(Date revisionDateTime) {
        mRevisionDateTime = revisionDateTime;
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        mName = name;
    }

    public boolean isActive() {
        return mIsActive;
    }

    public void setActive(boolean active) {
        mIsActive = active;
    }

    public boolean isAcceptsTips() {
        return mAcceptsTips;
    }

    public void setAcceptsTips(boolean acceptsTips) {
        mAcceptsTips = acceptsTips;
    }

    public boolean isHourly() {
        return mIsHourly;
    }

    public void setHourly(boolean hourly) {
        mIsHourly = hourly;
    }
}
