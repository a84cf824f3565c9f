/*
 * Holds one transfer record, linked to a batch through its batch number: a transfer number and
 * type, creation and revision stamps, an amount, a comment and a paid user id. It is a plain
 * holder with getters and setters and performs no checks on any value.
 */
package com.selbetia.pos.library.domainobjects;

import com.selbetia.pos.library.webservices.enums.TransferType;
import com.selbetia.pos.library.webservices.transferobjects.BaseDto;

import java.math.BigDecimal;
import java.util.Date;

public class TxDbBatchTransfer extends BaseDto
{
    private long mTransferNumber;
    /**
     * Links the transfer to a TxDbBatch by number only; nothing here checks that such a batch
     * exists.
     */
    private long mBatchNumber;
    /**
     * Typed as the TransferType enum despite the Id suffix in its name, and null until set.
     */
    private TransferType mTransferTypeId;
    private Date mCreationDateTime;
    private int mCreationUserId;
    private Date mRevisionDateTime;
    private int mRevisionUserId;
    /**
     * BigDecimal keeps the amount exact. It is null until setAmount is called, while the long and
     * int fields start at 0.
     */
    private BigDecimal mAmount;
    private String mComment;
    /**
     * A primitive int, so it reads 0 when no paid user was set.
     */
    private int mPaidUserId;

    public TxDbBatchTransfer() { }

    public long getTransferNumber()
    {
        return mTransferNumber;
    }

    public void setTransferNumber(long transferNumber)
    {
        this.mTransferNumber = transferNumber;
    }

    public long getBatchNumber()
    {
        return mBatchNumber;
    }

    public void setBatchNumber(long batchNumber)
    {
        this.mBatchNumber = batchNumber;
    }

    public TransferType getTransferTypeId()
    {
        return mTransferTypeId;
    }

    public void setTransferTypeId(TransferType transferTypeId)
    {
        this.mTransferTypeId = transferTypeId;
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

    public BigDecimal getAmount()
    {
        return mAmount;
    }

    public void setAmount(BigDecimal amount)
    {
        this.mAmount = amount;
    }

    public String getComment()
    {
        return mComment;
    }

    public void setComment(String comment)
    {
        this.mComment = comment;
    }

    public int getPaidUserId()
    {
        return mPaidUserId;
    }

    public void setPaidUserId(int paidUserId)
    {
        this.mPaidUserId = paidUserId;
    }
}
