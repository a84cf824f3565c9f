/*
 * Builds the JSON body for one batch transfer from a locally stored TxDbBatchTransfer, which is
 * the only way to construct it, and exposes each value through plain accessors that Gson
 * serializes under the keys in the @SerializedName annotations. The constructor copies most values
 * in one pass and leaves the paid user id null unless the stored id is positive. The two
 * display-name fields are never set by the constructor and stay null until a caller uses their
 * setters.
 */
package com.selbetia.pos.library.webservices.transferobjects;

import com.google.gson.annotations.SerializedName;
import com.selbetia.pos.library.domainobjects.TxDbBatchTransfer;
import com.selbetia.pos.library.webservices.enums.TransferType;

import java.math.BigDecimal;
import java.util.Date;

public class BatchTransferDto
        extends BaseDto
{
    /**
     * Primitive long, so unlike the nullable Long batch number in BatchDto these two numbers can
     * never be null.
     */
    @SerializedName("TransferNumber")
    private long mTransferNumber;

    @SerializedName("BatchNumber")
    private long mBatchNumber;

    /**
     * Holds the TransferType enum despite the Id suffix in both the key and the accessor names.
     */
    @SerializedName("TransferTypeId")
    private TransferType mTransferTypeId;

    @SerializedName("CreationDateTime")
    private Date mCreationDateTime;

    @SerializedName("CreationUserId")
    private int mCreationUserId;

    @SerializedName("RevisionDateTime")
    private Date mRevisionDateTime;

    @SerializedName("RevisionUserId")
    private int mRevisionUserId;

    @SerializedName("Amount")
    private BigDecimal mAmount;

    @SerializedName("Comment")
    private String mComment;

    /**
     * Nullable so that a transfer with no paid user keeps null here rather than a 0 id.
     */
    @SerializedName("PaidUserId")
    private Integer mPaidUserId;

    /**
     * Not filled by the constructor; stays null until setPaidUserDisplayName is called.
     */
    @SerializedName("PaidUserDisplayName")
    private String mPaidUserDisplayName;

    /**
     * Not filled by the constructor; stays null until setUserDisplayName is called.
     */
    @SerializedName("UserDisplayName")
    private String mUserDisplayName;

    // ------------------------------------------------------------------------
    //  Constructors
    // ------------------------------------------------------------------------
    public BatchTransferDto(TxDbBatchTransfer transfer)
    {
        // Copies the stored transfer field by field; a null transfer throws NullPointerException
        // here before any field is set.
        setTransferNumber(transfer.getTransferNumber());
        setBatchNumber(transfer.getBatchNumber());
        setTransferTypeId(transfer.getTransferTypeId());
        setCreationDateTime(transfer.getCreationDateTime());
        setCreationUserId(transfer.getCreationUserId());
        setRevisionDateTime(transfer.getRevisionDateTime());
        setRevisionUserId(transfer.getRevisionUserId());
        setAmount(transfer.getAmount());
        setComment(transfer.getComment());
        // Only a positive id is copied, so a stored 0 or negative id leaves mPaidUserId null; for
        // example 7 gives 7 while 0 gives null.
        if (transfer.getPaidUserId() > 0)
        {
            setPaidUserId(transfer.getPaidUserId());
        }
    }

    // ------------------------------------------------------------------------
    //  Property Accessors
    // ------------------------------------------------------------------------
    public long getTransferNumber()
    {
        return mTransferNumber;
    }

    public void setTransferNumber(long transferNumber)
    {
        mTransferNumber = transferNumber;
    }

    public long getBatchNumber()
    {
        return mBatchNumber;
    }

    public void setBatchNumber(long batchNumber)
    {
        mBatchNumber = batchNumber;
    }

    public TransferType getTransferTypeId()
    {
        return mTransferTypeId;
    }

    public void setTransferTypeId(TransferType transferType)
    {
        mTransferTypeId = transferType;
    }

    public Date getCreationDateTime()
    {
        return mCreationDateTime;
    }

    public void setCreationDateTime(Date creationDateTime)
    {
        mCreationDateTime = creationDateTime;
    }

    public int getCreationUserId()
    {
        return mCreationUserId;
    }

    public void setCreationUserId(int creationUserId)
    {
        mCreationUserId = creationUserId;
    }

    public Date getRevisionDateTime()
    {
        return mRevisionDateTime;
    }

    public void setRevisionDateTime(Date revisionDateTime)
    {
        mRevisionDateTime = revisionDateTime;
    }

    public int getRevisionUserId()
    {
        return mRevisionUserId;
    }

    public void setRevisionUserId(int revisionUserId)
    {
        mRevisionUserId = revisionUserId;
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

    public Integer getPaidUserId()
    {
        return mPaidUserId;
    }

    public void setPaidUserId(Integer paidUserId)
    {
        mPaidUserId = paidUserId;
    }

    public String getUserDisplayName()
    {
        return mUserDisplayName;
    }

    public void setUserDisplayName(String userDisplayName)
    {
        mUserDisplayName = userDisplayName;
    }

    public String getPaidUserDisplayName()
    {
        return mPaidUserDisplayName;
    }

    public void setPaidUserDisplayName(String paidUserDisplayName)
    {
        mPaidUserDisplayName = paidUserDisplayName;
    }
}
