/*
 * Holds one batch record: batch numbers, creation and revision stamps, opening and closing times
 * and users, starting cash, a notification type, metadata and error text, and its list of TxDbNote
 * entries. It has only getters and setters and no logic of its own. Every field keeps its Java
 * default until set: 0 for numbers and ids, null for dates, strings, cash, the enum and the notes
 * list.
 */
package com.selbetia.pos.library.domainobjects;

import com.selbetia.pos.library.webservices.enums.NotificationType;
import com.selbetia.pos.library.webservices.transferobjects.BaseDto;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;

public class TxDbBatch extends BaseDto
{
    /**
     * Batch identifier stored as a long. mLocalBatchNumber below is a separate int, and nothing
     * here derives either one from the other.
     */
    private long mBatchNumber;
    private Date mCreationDateTime;
    private int mCreationUserId;
    private Date mRevisionDateTime;
    private int mRevisionUserId;
    private String mProcessId;
    private int mLocalBatchNumber;
    /**
     * BigDecimal keeps starting cash as exact decimal digits; it is null until setStartingCash is
     * called.
     */
    private BigDecimal mStartingCash;
    private Date mOpenDateTime;
    /**
     * User ids are primitive ints, so an unset id reads as 0 rather than null.
     */
    private int mOpenUserId;
    private Date mCloseDateTime;
    /**
     * The close time and close user stay null and 0 until their setters are called; nothing here
     * checks that closing comes after opening.
     */
    private int mCloseUserId;
    private NotificationType mNotificationType;
    private String mMetaData;
    private String mErrorMessage;
    /**
     * Null until setBatchNotes is called, because the default constructor does not create an empty
     * list.
     */
    private List<TxDbNote> mBatchNotes;

    public TxDbBatch() { }

    public long getBatchNumber()
    {
        return mBatchNumber;
    }

    public void setBatchNumber(long batchNumber)
    {
        this.mBatchNumber = batchNumber;
    }

    public Date getCreationDateTime()
    {
        return mCreationDateTime;
    }

    public void setCreationDateTime(Date creationDateTime)
    {
        this.mCreationDateTime = creationDateTime;
    }

    public int getCreationUserId()
    {
        return mCreationUserId;
    }

    public void setCreationUserId(int creationUserId)
    {
        this.mCreationUserId = creationUserId;
    }

    public Date getRevisionDateTime()
    {
        return mRevisionDateTime;
    }

    public void setRevisionDateTime(Date revisionDateTime)
    {
        this.mRevisionDateTime = revisionDateTime;
    }

    public int getRevisionUserId()
    {
        return mRevisionUserId;
    }

    public void setRevisionUserId(int revisionUserId)
    {
        this.mRevisionUserId = revisionUserId;
    }

    public String getProcessId()
    {
        return mProcessId;
    }

    public void setProcessId(String processId)
    {
        this.mProcessId = processId;
    }

    public int getLocalBatchNumber()
    {
        return mLocalBatchNumber;
    }

    public void setLocalBatchNumber(int localBatchNumber)
    {
        this.mLocalBatchNumber = localBatchNumber;
    }

    public BigDecimal getStartingCash()
    {
        return mStartingCash;
    }

    public void setStartingCash(BigDecimal startingCash)
    {
        this.mStartingCash = startingCash;
    }

    public Date getOpenDateTime()
    {
        return mOpenDateTime;
    }

    public void setOpenDateTime(Date openDateTime) { this.mOpenDateTime = openDateTime; }

    public int getOpenUserId()
    {
        return mOpenUserId;
    }

    public void setOpenUserId(int openUserId)
    {
        this.mOpenUserId = openUserId;
    }

    public Date getCloseDateTime()
    {
        return mCloseDateTime;
    }

    public void setCloseDateTime(Date closeDateTime)
    {
        this.mCloseDateTime = closeDateTime;
    }

    public int getCloseUserId()
    {
        return mCloseUserId;
    }

    public void setCloseUserId(int closeUserId)
    {
        this.mCloseUserId = closeUserId;
    }

    public NotificationType getNotificationType()
    {
        return mNotificationType;
    }

    public void setNotificationType(NotificationType notificationType)
    {
        this.mNotificationType = notificationType;
    }

    public String getMetaData()
    {
        return mMetaData;
    }

    public void setMetaData(String metaData)
    {
        this.mMetaData = metaData;
    }

    public String getErrorMessage()
    {
        return mErrorMessage;
    }

    public void setErrorMessage(String errorMessage)
    {
        this.mErrorMessage = errorMessage;
    }

    /**
     * Returns the stored list itself, so changes to it are seen by this batch.
     */
    public List<TxDbNote> getBatchNotes() {
        return mBatchNotes;
    }

    /**
     * Stores the caller's list reference as it is, without copying.
     */
    public void setBatchNotes(List<TxDbNote> mNotes) {
        this.mBatchNotes = mNotes;
    }
}
