/*
 * Carries one note record: its own number, optional parent, batch and transaction numbers,
 * creation and revision stamps, the note text, a type and a metadata string. Gson fills each field
 * from the key in its annotation.
 */
package com.selbetia.pos.library.webservices.transferobjects;

import com.google.gson.annotations.SerializedName;
import com.selbetia.pos.library.webservices.enums.NoteType;

import java.util.Date;

public class NoteDto extends BaseDto
{
    /**
     * Primitive long, so an absent "NoteNumber" reads as 0.
     */
    @SerializedName("NoteNumber")
    private long mNoteNumber;
        public long getNoteNumber() { return mNoteNumber; }
        public void setNoteNumber(long noteNumber) { mNoteNumber = noteNumber; }
    /**
     * Boxed Long, so a note without a parent keeps null here, which stays distinct from a parent
     * number of 0. The batch and transaction numbers below follow the same rule.
     */
    @SerializedName("ParentNoteNumber")
    private Long mParentNoteNumber;
        public Long getParentNoteNumber() { return mParentNoteNumber; }
        public void setParentNoteNumber(Long parentNoteNumber) { mParentNoteNumber = parentNoteNumber; }
    @SerializedName("BatchNumber")
    private Long mBatchNumber;
        public Long getBatchNumber() { return mBatchNumber; }
        public void setBatchNumber(Long batchNumber) { mBatchNumber = batchNumber; }
    @SerializedName("TransactionNumber")
    private Long mTransactionNumber;
        public Long getTransactionNumber() { return mTransactionNumber; }
        public void setTransactionNumber(Long transactionNumber) { mTransactionNumber = transactionNumber; }
    @SerializedName("CreationDateTime")
    private Date mCreationDateTime;
        public Date getCreationDateTime() { return mCreationDateTime; }
        public void setCreationDateTime(Date creationDateTime) { mCreationDateTime = creationDateTime; }
    /**
     * Read from "CreationAuthorId" though the field and accessors say UserId. A missing key reads
     * as 0.
     */
    @SerializedName("CreationAuthorId")
    private int mCreationUserId;
        public int getCreationUserId() { return mCreationUserId; }
        public void setCreationUserId(int creationUserId) { mCreationUserId = creationUserId; }
    @SerializedName("RevisionDateTime")
    private Date mRevisionDateTime;
        public Date getRevisionDateTime() { return mRevisionDateTime; }
        public void setRevisionDateTime(Date revisionDateTime) { mRevisionDateTime = revisionDateTime; }
    /**
     * Read from "RevisionAuthorId". Like the creation id, it is a primitive int that reads as 0
     * when absent.
     */
    @SerializedName("RevisionAuthorId")
    private int mRevisionUserId;
        public int getRevisionUserId() { return mRevisionUserId; }
        public void setRevisionUserId(int revisionUserId) { mRevisionUserId = revisionUserId; }
    @SerializedName("Note")
    private String mNote;
        public String getNote() { return mNote; }
        public void setNote(String note) { mNote = note; }
    @SerializedName("NoteTypeId")
    private NoteType mNoteType;
        public NoteType getNoteType() { return mNoteType; }
        public void setNoteType(NoteType noteType) { mNoteType = noteType; }
    /**
     * Kept as an opaque string. The class does not parse its contents.
     */
    @SerializedName("MetaData")
    private String mMetaData;
        public String getMetaData() { return mMetaData; }
        public void setMetaData(String metaData) { mMetaData = metaData; }

    /**
     * The no-arg constructor Gson uses to create each parsed note.
     */
    public NoteDto() { super(); }
}
