/*
 * Carries one batch's fields between the app and a web service as JSON, with Gson mapping each
 * field through the key in its @SerializedName annotation rather than its Java name. It holds
 * state only: every method reads or replaces one field with no checks or conversions, so any
 * value, null included, is accepted. The Long and Integer fields stay null when unset, whereas the
 * int and boolean fields fall back to 0 and false.
 */
package com.selbetia.pos.library.webservices.transferobjects;

import com.google.gson.annotations.SerializedName;

import java.math.BigDecimal;
import java.util.Date;

public class BatchDto
        extends BaseDto
{
    /**
     * Nullable Long, unlike the int local number below, so an unset batch number stays null rather
     * than becoming 0.
     */
    @SerializedName("BatchNumber")
    private Long mBatchNumber;

    /**
     * The JSON key LocalBatchNumber orders its words differently from the Java name; a rename of
     * the field must leave the annotation string unchanged or the JSON key changes with it.
     */
    @SerializedName("LocalBatchNumber")
    private int mBatchLocalNumber;

    @SerializedName("IsOpen")
    private boolean mIsOpen;

    @SerializedName("OpenDateTime")
    private Date mOpenDateTime;

    @SerializedName("CloseDateTime")
    private Date mCloseDateTime;

    @SerializedName("CreationDateTime")
    private Date mCreationDateTime;

    @SerializedName("LocalCreationDateTime")
    private Date mLocalCreationDateTime;

    /**
     * Sent under the key StartingCash; BigDecimal keeps the exact decimal amount instead of a
     * binary floating-point approximation.
     */
    @SerializedName("StartingCash")
    private BigDecimal mBatchStartingCash;

    /**
     * Integer rather than int, so both this id and the register id may be null when not set.
     */
    @SerializedName("AccountLocationId")
    private Integer mAccountLocationId;

    @SerializedName("RegisterId")
    private Integer mRegisterId;

    // ------------------------------------------------------------------------
    //  Property Accessors
    // ------------------------------------------------------------------------
    public Long getBatchNumber()
    {
        return mBatchNumber;
    }

    public void setBatchNumber(Long batchNumber)
    {
        mBatchNumber = batchNumber;
    }

    public int getBatchLocalNumber()
    {
        return mBatchLocalNumber;
    }

    public void setBatchLocalNumber(int batchLocalNumber)
    {
        mBatchLocalNumber = batchLocalNumber;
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

    // ------------------------------------------------------------------------
    //  Extended Property Accessors
    // ------------------------------------------------------------------------
    public Date getCreationDateTime()
    {
        return mCreationDateTime;
    }

    public void setCreationDateTime(Date creationDateTime)
    {
        mCreationDateTime = creationDateTime;
    }

    public Date getLocalCreationDateTime()
    {
        return mLocalCreationDateTime;
    }

    public void setLocalCreationDateTime(Date localCreationDateTime)
    {
        mLocalCreationDateTime = localCreationDateTime;
    }

    public BigDecimal getBatchStartingCash()
    {
        return mBatchStartingCash;
    }

    public void setBatchStartingCash(BigDecimal batchStartingCash)
    {
        mBatchStartingCash = batchStartingCash;
    }

    public Integer getAccountLocationId()
    {
        return mAccountLocationId;
    }

    public void setAccountLocationId(Integer accountLocationId)
    {
        mAccountLocationId = accountLocationId;
    }

    public Integer getRegisterId()
    {
        return mRegisterId;
    }

    public void setRegisterId(Integer registerId)
    {
        mRegisterId = registerId;
    }
}
