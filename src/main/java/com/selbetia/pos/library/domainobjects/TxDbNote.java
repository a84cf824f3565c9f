/*
 * Holds one note tied to a batch or transaction, with a parent note number, audit stamps, text,
 * type and metadata. Besides a default and a copy constructor, a note can be built from a
 * MessageDto, which becomes a Message-type note. It can also be built from a NoteDto, which is
 * checked for required ids before any field is copied.
 */
package com.selbetia.pos.library.domainobjects;

import android.text.TextUtils;

import com.selbetia.pos.library.webservices.enums.NoteType;
import com.selbetia.pos.library.webservices.transferobjects.BaseDto;
import com.selbetia.pos.library.webservices.transferobjects.MessageDto;
import com.selbetia.pos.library.webservices.transferobjects.NoteDto;

import java.util.Date;

public class TxDbNote extends BaseDto
{
    private long mNoteNumber;
    /**
     * Parent, batch and transaction numbers are primitive longs, so 0 stands for none when the
     * NoteDto source gives null.
     */
    private long mParentNoteNumber;
    private long mBatchNumber;
    private long mTransactionNumber;
    private Date mCreationDateTime;
    private int mCreationUserId;
    private Date mRevisionDateTime;
    private int mRevisionUserId;
    private String mNote;
    private NoteType mNoteType;
    private String mMetaData;

    public TxDbNote() { }

    /**
     * Copies field by field through the setters. The Date objects are shared with the source, not
     * cloned. A null source leaves a note with all default values.
     */
    public TxDbNote(TxDbNote txDbNote)
    {
        super();

        if (txDbNote != null)
        {
            this.setNoteNumber(txDbNote.getNoteNumber());
            this.setParentNoteNumber(txDbNote.getParentNoteNumber());
            this.setBatchNumber(txDbNote.getBatchNumber());
            this.setTransactionNumber(txDbNote.getTransactionNumber());
            this.setCreationDateTime(txDbNote.getCreationDateTime());
            this.setCreationUserId(txDbNote.getCreationUserId());
            this.setRevisionDateTime(txDbNote.getRevisionDateTime());
            this.setRevisionUserId(txDbNote.getRevisionUserId());
            this.setNote(txDbNote.getNote());
            this.setNoteType(txDbNote.getNoteType());
            this.setMetaData(txDbNote.getMetaData());
        }
    }

    /**
     * messageDto must be non-null. The note text is the message text, followed by a colon and the
     * append text when append is neither null nor empty: text Declined with append Timeout gives
     * "Declined: Timeout", while a null append leaves just "Declined". The whole message is also
     * kept as JSON in the metadata, and the number and date fields stay at their defaults.
     */
    public TxDbNote(MessageDto messageDto, String append)
    {
        super();

        final String dtoMessage = messageDto.getText();

        this.setNote(!TextUtils.isEmpty(append) ? dtoMessage + ": " + append : dtoMessage);
        this.setNoteType(NoteType.Message);
        this.setMetaData(messageDto.toJson());
    }

    /**
     * Rejects a NoteDto that lacks a positive note number, creation user id or revision user id,
     * and does so before anything is copied.
     */
    public TxDbNote(NoteDto noteDto) throws Exception
    {
        super();

        String ex = "";
        // Collects the name of each failing check so one exception reports them all. For example,
        // note number 0 and creation user id -1 produce the message "NoteDto missing required
        // data: NoteNumber CreationAuthorId".
        StringBuilder builder = new StringBuilder();

        // Zero and negative values both fail. Each appended name starts with a space, which
        // separates it from the colon in the message.
        if (noteDto.getNoteNumber() <= 0)
        {
            builder.append(" NoteNumber");
        }
        if (noteDto.getCreationUserId() <= 0)
        {
            builder.append(" CreationAuthorId");
        }
        if (noteDto.getRevisionUserId() <= 0)
        {
            builder.append(" RevisionAuthorId");
        }
        if (builder.length() > 0)
        {
            ex = builder.toString();
        }

        if (!TextUtils.isEmpty(ex))
        {
            throw new IllegalArgumentException("NoteDto missing required data:" + ex);
        }

        this.setNoteNumber(noteDto.getNoteNumber());
        // The getter returns a boxed value, so this null check keeps a null from being unboxed
        // into the long setter, which would throw NullPointerException. When the value is absent,
        // the field stays 0.
        if (noteDto.getParentNoteNumber() != null)
        {
            this.setParentNoteNumber(noteDto.getParentNoteNumber());
        }
        if (noteDto.getBatchNumber() != null)
        {
            this.setBatchNumber(noteDto.getBatchNumber());
        }
        if (noteDto.getTransactionNumber() != null)
        {
            this.setTransactionNumber(noteDto.getTransactionNumber());
        }
        // Dates, note text, type and metadata are copied as given, null included; only the three
        // ids checked above are validated.
        this.setCreationDateTime(noteDto.getCreationDateTime());
        this.setCreationUserId(noteDto.getCreationUserId());
        this.setRevisionDateTime(noteDto.getRevisionDateTime());
        this.setRevisionUserId(noteDto.getRevisionUserId());
        this.setNote(noteDto.getNote());
        this.setNoteType(noteDto.getNoteType());
        this.setMetaData(noteDto.getMetaData());
    }

    public long getNoteNumber()
    {
        return mNoteNumber;
    }

    public void setNoteNumber(long noteNumber)
    {
        this.mNoteNumber = noteNumber;
    }

    public long getParentNoteNumber()
    {
        return mParentNoteNumber;
    }

    public void setParentNoteNumber(long parentNoteNumber)
    {
        this.mParentNoteNumber = parentNoteNumber;
    }

    public long getBatchNumber()
    {
        return mBatchNumber;
    }

    public void setBatchNumber(long batchNumber)
    {
        this.mBatchNumber = batchNumber;
    }

    public long getTransactionNumber()
    {
        return mTransactionNumber;
    }

    public void setTransactionNumber(long transactionNumber)
    {
        this.mTransactionNumber = transactionNumber;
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

    public String getNote()
    {
        return mNote;
    }

    public void setNote(String note)
    {
        this.mNote = note;
    }

    public NoteType getNoteType()
    {
        return mNoteType;
    }

    public void setNoteType(NoteType noteType)
    {
        this.mNoteType = noteType;
    }

    public String getMetaData()
    {
        return mMetaData;
    }

    public void setMetaData(String metaData)
    {
        this.mMetaData = metaData;
    }
}
