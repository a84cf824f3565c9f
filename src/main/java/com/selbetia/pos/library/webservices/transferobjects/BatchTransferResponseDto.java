/*
 * Holds a batch transfer as returned by a web service, parsed by Gson through the keys in the
 * @SerializedName annotations, with the owning batch nested as a BatchResponseDto. Each accessor
 * reads or replaces one field without checks.
 */
package com.selbetia.pos.library.webservices.transferobjects;

import com.google.gson.annotations.SerializedName;
import com.selbetia.pos.library.webservices.enums.TransferType;

import java.math.BigDecimal;
import java.util.Date;

public class BatchTransferResponseDto extends BaseDto
{
    /**
     * The transfer's own Id, distinct from the TransferNumber used in BatchTransferDto.
     */
    @SerializedName("Id")
    private int mId;

    /**
     * Refers to the batch by its Id, while BatchTransferDto uses the batch number; the nested
     * Batch below may carry the full record.
     */
    @SerializedName("BatchId")
    private int mBatchId;

    /**
     * Holds the TransferType enum although the key ends in Id.
     */
    @SerializedName("TransferTypeId")
    private TransferType mTransferTypeId;

    @SerializedName("Amount")
    private BigDecimal mAmount;

    @SerializedName("Comment")
    private String mComment;

    /**
     * Primitive int, unlike the nullable Integer in BatchTransferDto, so a missing or null
     * PaidUserId reads as 0 and cannot be told apart from an id of 0.
     */
    @SerializedName("PaidUserId")
    private int mPaidUserId;

    @SerializedName("CreationDateTime")
    private Date mCreationDateTime;

    @SerializedName("CreationUserId")
    private int mCreationUserId;

    /**
     * Nested batch; null when the response omits the Batch key.
     */
    @SerializedName("Batch")
    private BatchResponseDto mBatch;

    // ------------------------------------------------------------------------
    //  Property Accessors
    // ------------------------------------------------------------------------
    public int getId()
    {
        return mId;
    }

    public void setId(int id)
    {
        mId = id;
    }

    public TransferType getTransferTypeId()
    {
        return mTransferTypeId;
    }

    public void setTransferTypeId(TransferType transferTypeId)
    {
        mTransferTypeId = transferTypeId;
    }

    public BigDecimal getAmount()
    {
        return mAmount;
    }

    public void setAmount(BigDecimal amount)
    {
        mAmount = amount;
    }

    public String getComment()
    {
        return mComment;
    }

    public void setComment(String comment)
    {
        mComment = comment;
    }

    public int getPaidUserId()
    {
        return mPaidUserId;
    }

    public void setPaidUserId(int paidUserId)
    {
        mPaidUserId = paidUserId;
    }

    public Date getCreationDateTime()
    {
        return mCreationDateTime;
    }

    public void setCreationDateTime(Date creationDateTime)
    {
        mCreationDateTime = creationDateTime;
    }

    public int getBatchId()
    {
        return mBatchId;
    }

    public void setBatchId(int batchId)
    {
        mBatchId = batchId;
    }

    public int getCreationUserId()
    {
        return mCreationUserId;
    }

    public void setCreationUserId(int creationUserId)
    {
        mCreationUserId = creationUserId;
    }

    public BatchResponseDto getBatch()
    {
        return mBatch;
    }

    public void setBatch(BatchResponseDto batch)
    {
        mBatch = batch;
    }
}
