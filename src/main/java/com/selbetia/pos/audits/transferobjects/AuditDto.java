/*
 * Carries one audit record whose fields serialize under the short JSON keys set by Gson's
 * SerializedName annotations. toJson takes its Gson from AuditGsonFactory, so that factory decides
 * how dates and enums are written. The argument constructor requires time, source, event, level
 * and a non-empty message, but the no-arg constructor and the setters check nothing, so a record
 * built through them can lack these. Numeric ids are primitives and read 0 until set.
 */
package com.selbetia.pos.audits.transferobjects;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.selbetia.pos.audits.logging.AuditGsonFactory;
import com.selbetia.pos.audits.constants.enums.AuditEvent;
import com.selbetia.pos.audits.constants.enums.AuditLevel;
import com.selbetia.pos.audits.constants.enums.AuditSource;

import java.util.Date;

/**
 * Silences the IDE inspection that would narrow the visibility of the public accessors.
 */
@SuppressWarnings("WeakerAccess")
public class AuditDto {

    /********************************
     * Audit properties
     ********************************/

    @SerializedName("t")
    private Date mDateTime;
    /**
     * Source, level and event are enums whose JSON form is whatever the factory's Gson produces,
     * and each enum's fromKey maps a numeric key back to a constant.
     */
    @SerializedName("s")
    private AuditSource mSource;
    /**
     * Optional free-form category that the constructor does not check.
     */
    @SerializedName("c")
    private String mCategory;
    @SerializedName("lv")
    private AuditLevel mLevel;
    @SerializedName("e")
    private AuditEvent mEvent;
    /**
     * The argument constructor rejects a null or empty message, but setMsg does not.
     */
    @SerializedName("m")
    private String mMsg;
    @SerializedName("p")
    private String mProcessId;
    /**
     * User, agency, account, location, register and organization ids are ints, so an unset id
     * reads 0 and cannot be told apart from a real 0.
     */
    @SerializedName("u")
    private int mUserId;
    @SerializedName("un")
    private String mUserName;
    @SerializedName("ag")
    private int mAgencyId;
    @SerializedName("a")
    private int mAccountId;
    @SerializedName("an")
    private String mAccountName;
    @SerializedName("l")
    private int mLocationId;
    @SerializedName("ln")
    private String mLocationName;
    @SerializedName("r")
    private int mRegisterId;
    /**
     * Batch, transaction and tender numbers are longs, while the local batch number is an int
     * limited to Integer.MAX_VALUE.
     */
    @SerializedName("bn")
    private long mBatchNumber;
    @SerializedName("lbn")
    private int mLocalBatchNumber;
    @SerializedName("trn")
    private long mTransactionNumber;
    @SerializedName("ten")
    private long mTenderNumber;
    @SerializedName("o")
    private int mOrganizationId;

    /**
     * Builds an empty record without the required-field check, leaving every reference field null
     * and every number 0.
     */
    public AuditDto(){

    }

    /**
     * DateTime (t), Source (s), Event (e), Level (lv) and Message (m) properties are REQUIRED.
     */
    public AuditDto(Date dateTime, AuditSource source, AuditEvent event, AuditLevel level, String msg){
        // TextUtils.isEmpty covers both null and "", so an empty msg throws just as a null level
        // does, and the check runs before any field is assigned.
        if(dateTime == null || source == null || event == null || level == null || TextUtils.isEmpty(msg)){
            throw new IllegalArgumentException("dateTime/source/event/level/message required");
        }
        mDateTime = dateTime;
        mSource = source;
        mEvent = event;
        mLevel = level;
        mMsg = msg;
    }

    /********************************
     * Methods
     ********************************/
    public String toJson(){
        // Serializes every field through the factory's Gson, putting the message under "m" and the
        // user id under "u"; that Gson's own settings decide how null fields are handled.
        return AuditGsonFactory.createGson().toJson(this);
    }

    /********************************
     * Getters/Setters
     ********************************/

    public AuditSource getSource() {
        return mSource;
    }

    public void setSource(AuditSource source) {
        mSource = source;
    }

    public String getCategory() {
        return mCategory;
    }

    public void setCategory(String category) {
        mCategory = category;
    }

    public AuditLevel getLevel() {
        return mLevel;
    }

    public void setLevel(AuditLevel level) {
        mLevel = level;
    }

    public AuditEvent getEvent() {
        return mEvent;
    }

    public void setEvent(AuditEvent event) {
        mEvent = event;
    }

    public Date getDateTime() {
        return mDateTime;
    }

    /**
     * The setters assign without checks, so setDateTime(null) clears a field that the argument
     * constructor requires.
     */
    public void setDateTime(Date dateTime) {
        mDateTime = dateTime;
    }

    public String getMsg() {
        return mMsg;
    }

    public void setMsg(String msg) {
        mMsg = msg;
    }

    public String getProcessId() {
        return mProcessId;
    }

    public void setProcessId(String processId) {
        mProcessId = processId;
    }

    public int getUserId() {
        return mUserId;
    }

    public void setUserId(int userId) {
        mUserId = userId;
    }

    public String getUserName() {
        return mUserName;
    }

    public void setUserName(String userName) {
        mUserName = userName;
    }

    public int getAgencyId() {
        return mAgencyId;
    }

    public void setAgencyId(int agencyId) {
        mAgencyId = agencyId;
    }

    public int getAccountId() {
        return mAccountId;
    }

    public void setAccountId(int accountId) {
        mAccountId = accountId;
    }

    public String getAccountName() {
        return mAccountName;
    }

    public void setAccountName(String accountName) {
        mAccountName = accountName;
    }

    public int getLocationId() {
        return mLocationId;
    }

    public void setLocationId(int locationId) {
        mLocationId = locationId;
    }

    public String getLocationName() {
        return mLocationName;
    }

    public void setLocationName(String locationName) {
        mLocationName = locationName;
    }

    public int getRegisterId() {
        return mRegisterId;
    }

    public void setRegisterId(int registerId) {
        mRegisterId = registerId;
    }

    public long getBatchNumber() {
        return mBatchNumber;
    }

    public void setBatchNumber(long batchNumber) { mBatchNumber = batchNumber; }

    public int getLocalBatchNumber() {
        return mLocalBatchNumber;
    }

    public void setLocalBatchNumber(int localBatchNumber) { mLocalBatchNumber = localBatchNumber; }

    public long getTransactionNumber() {
        return mTransactionNumber;
    }

    public void setTransactionNumber(long transactionNumber) {
        mTransactionNumber = transactionNumber;
    }

    public long getTenderNumber() {
        return mTenderNumber;
    }

    public void setTenderNumber(long tenderNumber) {
        mTenderNumber = tenderNumber;
    }

    public int getOrganizationId() {
        return mOrganizationId;
    }

    public void setOrganizationId(int orgId) {
        mOrganizationId = orgId;
    }
}
