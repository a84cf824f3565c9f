/*
 * Describes one scheduled sales event as received over JSON: a name, start and end dates and
 * times, a schedule type with a repeat interval, one flag per weekday, and optional monthly start
 * and end days. Gson fills the fields through their @SerializedName keys. compareTo orders events
 * alphabetically by name, ignoring case, so a list of them can be sorted with Collections.sort.
 */
package com.selbetia.pos.library.webservices.transferobjects;

import com.google.gson.annotations.SerializedName;
import com.selbetia.pos.library.webservices.enums.MonthlyIntervalType;
import com.selbetia.pos.library.webservices.enums.ScheduleType;

import java.util.Date;

public class SalesEventDto extends BaseDto implements Comparable<SalesEventDto> {

    /**
     * The JSON key is SalesEventId, not Id, which is the same key SalesEventPromotionAssnDto uses
     * for its event id.
     */
    @SerializedName("SalesEventId")
    private int mId;

    @SerializedName("RevisionDateTime")
    private Date mRevisionDateTime;

    @SerializedName("EventName")
    private String mName;

    /**
     * The event's dates and times stay as raw Strings, untouched by any Gson date handling, so
     * callers must parse them in whatever format the service sends; only RevisionDateTime is read
     * as a Date.
     */
    @SerializedName("EventStartDate")
    private String mStartDate;

    @SerializedName("EventEndDate")
    private String mEndDate;

    @SerializedName("EventStartTime")
    private String mStartTime;

    @SerializedName("EventEndTime")
    private String mEndTime;

    /**
     * Stored as sent; nothing in this class turns the minutes into a point in time.
     */
    @SerializedName("CampaignSendMinutes")
    private int mCampaignSendMinutes;

    @SerializedName("ScheduleTypeId")
    private ScheduleType mScheduleType;

    /**
     * Kept as a plain int next to mScheduleType, and this class does not check that the value is
     * positive.
     */
    @SerializedName("FrequencyInterval")
    private int mFrequencyInterval;

    /**
     * There is one flag per weekday, and a missing key leaves that day false, so an event whose
     * JSON has none of these keys has no weekday set.
     */
    @SerializedName("Sunday")
    private boolean mSunday;

    @SerializedName("Monday")
    private boolean mMonday;

    @SerializedName("Tuesday")
    private boolean mTuesday;

    @SerializedName("Wednesday")
    private boolean mWednesday;

    @SerializedName("Thursday")
    private boolean mThursday;

    @SerializedName("Friday")
    private boolean mFriday;

    @SerializedName("Saturday")
    private boolean mSaturday;

    @SerializedName("MonthlyIntervalTypeId")
    private MonthlyIntervalType mMonthlyIntervalType;

    /**
     * These are boxed Integers, unlike the int fields, so an absent or JSON null day stays null
     * and can be told apart from 0.
     */
    @SerializedName("StartDayOfMonthType")
    private Integer mMonthlyStartDay;

    @SerializedName("EndDayOfMonthType")
    private Integer mMonthlyEndDay;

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

    public String getStartDate() {
        return mStartDate;
    }

    public void setStartDate(String startDate) {
        mStartDate = startDate;
    }

    public String getEndDate() {
        return mEndDate;
    }

    public void setEndDate(String endDate) {
        mEndDate = endDate;
    }

    public String getStartTime() {
        return mStartTime;
    }

    public void setStartTime(String startTime) {
        mStartTime = startTime;
    }

    public String getEndTime() {
        return mEndTime;
    }

    public void setEndTime(String endTime) {
        mEndTime = endTime;
    }

    public int getCampaignSendMinutes() {
        return mCampaignSendMinutes;
    }

    public void setCampaignSendMinutes(int campaignSendMinutes) {
        mCampaignSendMinutes = campaignSendMinutes;
    }

    public ScheduleType getScheduleType() {
        return mScheduleType;
    }

    public void setScheduleType(ScheduleType scheduleType) {
        mScheduleType = scheduleType;
    }

    public int getFrequencyInterval() {
        return mFrequencyInterval;
    }

    public void setFrequencyInterval(int frequencyInterval) {
        mFrequencyInterval = frequencyInterval;
    }

    public boolean isSunday() {
        return mSunday;
    }

    public void setSunday(boolean isSunday) {
        mSunday = isSunday;
    }

    public boolean isMonday() {
        return mMonday;
    }

    public void setMonday(boolean isMonday) {
        mMonday = isMonday;
    }

    public boolean isTuesday() {
        return mTuesday;
    }

    public void setTuesday(boolean isTuesday) {
        mTuesday = isTuesday;
    }

    public boolean isWednesday() {
        return mWednesday;
    }

    public void setWednesday(boolean isWednesday) {
        mWednesday = isWednesday;
    }

    public boolean isThursday() {
        return mThursday;
    }

    public void setThursday(boolean isThursday) {
        mThursday = isThursday;
    }

    public boolean isFriday() {
        return mFriday;
    }

    public void setFriday(boolean isFriday) {
        mFriday = isFriday;
    }

    public boolean isSaturday() {
        return mSaturday;
    }

    public void setSaturday(boolean isSaturday) {
        mSaturday = isSaturday;
    }

    public MonthlyIntervalType getMonthlyIntervalType() {
        return mMonthlyIntervalType;
    }

    public void setMonthlyIntervalType(MonthlyIntervalType monthlyIntervalType) {
        mMonthlyIntervalType = monthlyIntervalType;
    }

    public Integer getMonthlyStartDay() {
        return mMonthlyStartDay;
    }

    public void setMonthlyStartDay(Integer monthlyStartDay) {
        mMonthlyStartDay = monthlyStartDay;
    }

    public Integer getMonthlyEndDay() {
        return mMonthlyEndDay;
    }

    public void setMonthlyEndDay(Integer monthlyEndDay) {
        mMonthlyEndDay = monthlyEndDay;
    }

    /**
     * Orders by name with compareToIgnoreCase, so "apple" sorts before "Banana" (a negative
     * result) and "Sale" equals "sale" (0). Both names must be non-null: a null mName on this side
     * throws NullPointerException, and a null name on the other side makes compareToIgnoreCase
     * throw it.
     */
    @Override
    public int compareTo(SalesEventDto other) {
        return mName.compareToIgnoreCase(other.mName);
    }
}
