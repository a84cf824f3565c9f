package com.selbetia.pos.sync.model;

import com.google.gson.annotations.SerializedName;
import com.selbetia.pos.sync.types.SyncEntityType;
import com.selbetia.pos.sync.types.SyncOperation;
import com.selbetia.pos.sync.types.SyncPriority;

import java.util.Date;

/**
 * Gson's SerializedName fixes each field's wire key, so renaming a Java field leaves the JSON
 * unchanged.
 */
public class SyncPayloadDto {
    @SerializedName("AuthTokenId")
    private String authTokenId;
    @SerializedName("AccountLocationId")
    private Integer accountLocationId;
    @SerializedName("RegisterId")
    private Integer registerId;
    @SerializedName("QueueDateTime")
    private Date queueDateTime;
    @SerializedName("ProcessedDateTime")
    private Date processedDateTime;
    @SerializedName("ActionType")
    private SyncOperation actionType;
    @SerializedName("ObjectType")
    private SyncEntityType objectType;
    @SerializedName("PriorityType")
    private SyncPriority priorityType;
    @SerializedName("Guid")
    private String guid;
    @SerializedName("Data")
    private String data;

    public SyncPayloadDto() {
    }

    /**
     * Copies every field except the two left out; the int ids are boxed, so a SyncPayload holding
     * 0 gives Integer 0, which toContentValues then drops as not positive.
     */
    public SyncPayloadDto(SyncPayload payload) {
        setAuthToken(payload.getAuthToken());
        setAccountLocationId(payload.getAccountLocationId());
        setRegisterId(payload.getRegisterId());
        setQueueDateTime(payload.getQueueDateTime());
        setProcessedDateTime(payload.getProcessDateTime());
        setActionType(payload.getActionType());
        setObjectType(payload.getObjectType());
        setPriorityType(payload.getPriorityType());
        setGuid(payload.getGuid());
        setData(payload.getData());
        // record type, id filtered
    }

    public String getAuthToken() {
        return authTokenId;
    }

    /**
     * Each setter returns this so calls can chain, as in new
     * SyncPayloadDto().setGuid(g).setData(d).
     */
    public SyncPayloadDto setAuthToken(String authToken) {
        this.authTokenId = authToken;
        return this;
    }

    public Integer getAccountLocationId() {
        return accountLocationId;
    }

    public SyncPayloadDto setAccountLocationId(Integer accountLocationId) {
        this.accountLocationId = accountLocationId;
        return this;
    }

    public Integer getRegisterId() {
        return registerId;
    }

    public SyncPayloadDto setRegisterId(Integer registerId) {
        this.registerId = registerId;
        return this;
    }

    public Date getQueueDateTime() {
        return queueDateTime;
    }

    public SyncPayloadDto setQueueDateTime(Date queueDateTime) {
        this.queueDateTime = queueDateTime;
        return this;
    }

    public Date getProcessedDateTime() {
        return processedDateTime;
    }

    public SyncPayloadDto setProcessedDateTime(Date processedDateTime) {
        this.processedDateTime = processedDateTime;
        return this;
    }

    public SyncOperation getActionType() {
        return actionType;
    }

    public SyncPayloadDto setActionType(SyncOperation actionType) {
        this.actionType = actionType;
        return this;
    }

    public SyncEntityType getObjectType() {
        return objectType;
    }

    public SyncPayloadDto setObjectType(SyncEntityType objectType) {
        this.objectType = objectType;
        return this;
    }

    public SyncPriority getPriorityType() {
        return priorityType;
    }

    public SyncPayloadDto setPriorityType(SyncPriority priorityType) {
        this.priorityType = priorityType;
        return this;
    }

    public String getGuid() {
        return guid;
    }

    public SyncPayloadDto setGuid(String guid) {
        this.guid = guid;
        return this;
    }

    public String getData() {
        return data;
    }

    public SyncPayloadDto setData(String data) {
        this.data = data;
        return this;
    }
}
