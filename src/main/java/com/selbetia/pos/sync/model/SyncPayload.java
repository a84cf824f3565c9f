/*
 * Holds one PAYLOADS row as read back by PayloadDao.toSyncPayload, with enum fields decoded from
 * their stored codes and timestamps turned into Dates. Unlike the DTO, it keeps the row id and
 * delivery mode, which markDeleted and the publish/consume split rely on. The remaining fields can
 * be passed to the SyncPayloadDto copy constructor.
 */
package com.selbetia.pos.sync.model;

import com.selbetia.pos.sync.types.SyncDeliveryMode;
import com.selbetia.pos.sync.types.SyncEntityType;
import com.selbetia.pos.sync.types.SyncOperation;
import com.selbetia.pos.sync.types.SyncPriority;

import java.util.Date;

public class SyncPayload {

    /**
     * The table's ID, which markDeleted takes to flag this row; it stays 0 if the cursor had no ID
     * column.
     */
    private long id;
    /**
     * Read from RECORDTYPEID; it decides whether queryPublished or queryConsume returns the row.
     */
    private SyncDeliveryMode recordType;
    private SyncPriority priorityType;
    private String authToken;
    /**
     * Stays 0 when the column was not read; the DTO copy boxes it into Integer 0, not null.
     */
    private int accountLocationId;
    private int registerId;
    /**
     * Null when the stored milliseconds were not positive, because BaseDao.toDate maps those to
     * null.
     */
    private Date queueDateTime;
    private Date processDateTime;
    private SyncOperation actionType;
    private SyncEntityType objectType;
    private String guid;
    private String data;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public SyncDeliveryMode getRecordType() {
        return recordType;
    }

    public void setRecordType(SyncDeliveryMode recordType) {
        this.recordType = recordType;
    }

    public SyncPriority getPriorityType() {
        return priorityType;
    }

    public void setPriorityType(SyncPriority priorityType) {
        this.priorityType = priorityType;
    }

    public String getAuthToken() {
        return authToken;
    }

    public void setAuthToken(String authToken) {
        this.authToken = authToken;
    }

    public int getAccountLocationId() {
        return accountLocationId;
    }

    public void setAccountLocationId(int accountLocationId) {
        this.accountLocationId = accountLocationId;
    }

    public int getRegisterId() {
        return registerId;
    }

    public void setRegisterId(int registerId) {
        this.registerId = registerId;
    }

    public Date getQueueDateTime() {
        return queueDateTime;
    }

    public void setQueueDateTime(Date queueDateTime) {
        this.queueDateTime = queueDateTime;
    }

    public Date getProcessDateTime() {
        return processDateTime;
    }

    public void setProcessDateTime(Date processDateTime) {
        this.processDateTime = processDateTime;
    }

    public SyncOperation getActionType() {
        return actionType;
    }

    public void setActionType(SyncOperation actionType) {
        this.actionType = actionType;
    }

    public SyncEntityType getObjectType() {
        return objectType;
    }

    public void setObjectType(SyncEntityType objectType) {
        this.objectType = objectType;
    }

    public String getGuid() {
        return guid;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }
}
