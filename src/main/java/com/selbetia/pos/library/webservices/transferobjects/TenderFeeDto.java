/*
 * Holds one fee on a tender, mapped to JSON by Gson through the @SerializedName keys, and is the
 * element type of a tender's Fees list. Accessors read or replace fields without checks, except
 * the parent fee number, which is stored boxed but exposed as a primitive long with 0 standing for
 * unset.
 */
package com.selbetia.pos.library.webservices.transferobjects;

import com.google.gson.annotations.SerializedName;
import com.selbetia.pos.library.webservices.enums.FeeStatusType;
import com.selbetia.pos.library.webservices.enums.TenderProgramType;
import com.selbetia.pos.library.webservices.enums.TenderProgramValueType;

import java.math.BigDecimal;

public class TenderFeeDto extends BaseDto
{
    @SerializedName("FeeNumber")
    private long mFeeNumber;

    /**
     * Boxed so that a missing ParentFeeNumber key leaves null, which getParentFeeNumber turns into
     * 0.
     */
    @SerializedName("ParentFeeNumber")
    private Long mParentFeeNumber;

    @SerializedName(value = "TransactionNumber")
	private long mTransactionNumber;

    @SerializedName(value = "Amount")
	private BigDecimal mAmount;
	
	@SerializedName(value = "RefundedAmount")
	private BigDecimal mRefundedAmount;

    @SerializedName(value = "Name")
    private String mName;

    @SerializedName(value = "Type")
    private TenderProgramType mType;

    @SerializedName(value = "ValueType")
    private TenderProgramValueType mValueType;

    /**
     * Amount is not derived from SetAmount or SetPercentage here. For example, setting
     * SetPercentage to 5 leaves Amount unchanged.
     */
    @SerializedName(value = "SetAmount")
    private BigDecimal mSetAmount;

    @SerializedName(value = "SetPercentage")
    private BigDecimal mSetPercentage;

    @SerializedName(value = "FeeStatus")
    private FeeStatusType mFeeStatus;

    public long getFeeNumber()
    {
        return mFeeNumber;
    }

    public void setFeeNumber(long feeNumber)
    {
        mFeeNumber = feeNumber;
    }

    /**
     * Returns 0 when the field is null, as for a fee read with no ParentFeeNumber key, so callers
     * cannot tell an unset parent from a parent numbered 0.
     */
    public long getParentFeeNumber()
    {
        return mParentFeeNumber == null ? 0L : mParentFeeNumber;
    }

    /**
     * Takes a primitive long and autoboxes it, so the field is never null after this call and
     * cannot be set back to null. Passing 0 stores 0, which the getter returns exactly as for
     * unset.
     */
    public void setParentFeeNumber(long parentFeeNumber)
    {
        mParentFeeNumber = parentFeeNumber;
    }

    public long getTransactionNumber()
	{
		return mTransactionNumber;
	}
	
	public void setTransactionNumber(long transactionNumber)
	{
		this.mTransactionNumber = transactionNumber;
	}

	public BigDecimal getAmount()
	{
		return mAmount;
	}

	public void setAmount(BigDecimal amount)
	{
		this.mAmount = amount;
	}

    public BigDecimal getRefundedAmount()
    {
        return mRefundedAmount;
    }

    public void setRefundedAmount(BigDecimal refundedAmount)
    {
        this.mRefundedAmount = refundedAmount;
    }

    public String getName()
    {
        return mName;
    }

    public void setName(String name)
    {
        mName = name;
    }

    public TenderProgramType getType()
    {
        return mType;
    }

    public void setType(TenderProgramType type)
    {
        this.mType = type;
    }

    public TenderProgramValueType getValueType()
    {
        return mValueType;
    }

    public void setValueType(TenderProgramValueType valueType)
    {
        mValueType = valueType;
    }

    public BigDecimal getSetAmount()
    {
        return mSetAmount;
    }

    public void setSetAmount(BigDecimal setAmount)
    {
        mSetAmount = setAmount;
    }

    public BigDecimal getSetPercentage()
    {
        return mSetPercentage;
    }

    public void setSetPercentage(BigDecimal setPercentage)
    {
        mSetPercentage = setPercentage;
    }

    public FeeStatusType getFeeStatus()
    {
        return mFeeStatus;
    }

    public void setFeeStatus(FeeStatusType feeStatus)
    {
        mFeeStatus = feeStatus;
    }
}
