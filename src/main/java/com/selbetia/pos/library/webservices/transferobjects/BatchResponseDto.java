/*
 * Holds a batch as returned by a web service, filled by Gson from the JSON keys named in each
 * @SerializedName annotation. Besides the batch's own fields it nests the account location and
 * register as their own response DTOs, plus a list of deposits, so one parse yields a small object
 * graph. Every accessor reads or replaces a single field, with no validation and no copying of the
 * list. Primitive fields the JSON omits keep their Java defaults of 0 and false, while object
 * fields stay null.
 */
package com.selbetia.pos.library.webservices.transferobjects;

import com.google.gson.annotations.SerializedName;
import com.selbetia.pos.library.webservices.enums.NotificationType;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;

public class BatchResponseDto
        extends BaseDto
{
    /**
     * The service's Id key lands here; it is a separate field from the batch number below.
     */
    @SerializedName("Id")
    private int mTransactionBatchId;

    /**
     * A String here, while BatchDto carries the batch number as a Long, so code moving values
     * between the two types must convert.
     */
    @SerializedName("BatchNumber")
    private String mBatchNumber;

    @SerializedName("IsOpen")
    private boolean mIsOpen;

    @SerializedName("OpenDateTime")
    private Date mOpenDateTime;

    @SerializedName("CloseDateTime")
    private Date mCloseDateTime;

    @SerializedName("CreationDateTime")
    private Date mCreationDateTime;

    /**
     * Primitive ints, so a missing id reads as 0 rather than null, unlike the Integer ids in
     * BatchDto.
     */
    @SerializedName("AccountLocationId")
    private int mAccountLocationId;

    @SerializedName("RegisterId")
    private int mRegisterId;

    @SerializedName("AccountLocation")
    private AccountLocationResponseDto mAccountLocation;

    @SerializedName("Register")
    private RegisterResponseDto mRegister;

    /**
     * The JSON key names an id but the field holds the NotificationType enum, so how the number
     * becomes a constant depends on the Gson configuration used for parsing.
     */
    @SerializedName("NotificationTypeId")
    private NotificationType mNotificationType;

    /**
     * Null when the response has no Deposits key; the getter returns this same list, so changes
     * made through it affect this object.
     */
    @SerializedName("Deposits")
    private List<BatchDepositDto> mDeposits;

    @SerializedName("Notes")
    private String mNotes;

    @SerializedName("StartingCash")
    private BigDecimal mStartingCash;

    // ------------------------------------------------------------------------
    //  Property Accessors
    // ------------------------------------------------------------------------
    public int getTransactionBatchId()
    {
        return mTransactionBatchId;
    }

    public void setTransactionBatchId(int transactionBatchId)
    {
        mTransactionBatchId = transactionBatchId;
    }

    public String getBatchNumber()
    {
        return mBatchNumber;
    }

    public void setBatchNumber(String batchNumber)
    {
        mBatchNumber = batchNumber;
    }

    public boolean isOpen()
    {
        return mIsOpen;
    }

    public void setOpen(boolean isOpen)
    {
        mIsOpen = isOpen;
    }

    public Date getOpenDateTime()
    {
        return mOpenDateTime;
    }

    public void setOpenDateTime(Date openDateTime)
    {
        mOpenDateTime = openDateTime;
    }

    public Date getCloseDateTime()
    {
        return mCloseDateTime;
    }

    public void setCloseDateTime(Date closeDateTime)
    {
        mCloseDateTime = closeDateTime;
    }

    public Date getCreationDateTime()
    {
        return mCreationDateTime;
    }

    public void setCreationDateTime(Date creationDateTime)
    {
        mCreationDateTime = creationDateTime;
    }

    public int getAccountLocationId()
    {
        return mAccountLocationId;
    }

    public void setAccountLocationId(int accountLocationId)
    {
        mAccountLocationId = accountLocationId;
    }

    public int getRegisterId()
    {
        return mRegisterId;
    }

    public void setRegisterId(int registerId)
    {
        mRegisterId = registerId;
    }

    public AccountLocationResponseDto getAccountLocation()
    {
        return mAccountLocation;
    }

    public void setAccountLocation(AccountLocationResponseDto accountLocation)
    {
        mAccountLocation = accountLocation;
    }

    public RegisterResponseDto getRegister()
    {
        return mRegister;
    }

    public void setRegister(RegisterResponseDto register)
    {
        mRegister = register;
    }

    public List<BatchDepositDto> getDeposits()
    {
        return mDeposits;
    }

    public void setDeposits(List<BatchDepositDto> deposits)
    {
        mDeposits = deposits;
    }

    public NotificationType getNotificationType()
    {
        return mNotificationType;
    }

    public void setNotificationType(NotificationType notificationType)
    {
        mNotificationType = notificationType;
    }

    public String getNotes()
    {
        return mNotes;
    }

    public void setNotes(String notes)
    {
        mNotes = notes;
    }

    public BigDecimal getStartingCash()
    {
        return mStartingCash;
    }

    public void setStartingCash(BigDecimal startingCash)
    {
        mStartingCash = startingCash;
    }
}
