/*
 * Records one payment-type deposit within a batch: the order, tip, change, total, received and
 * over or short amounts, the deposit and batch numbers, creation and revision stamps, and custom
 * tender fields. Gson maps every field to its annotated key. This class is the element type of
 * BatchCloseDto's Deposits list.
 */
package com.selbetia.pos.library.webservices.transferobjects;

import com.google.gson.annotations.SerializedName;
import com.selbetia.pos.library.webservices.enums.PaymentType;

import java.math.BigDecimal;
import java.util.Date;

public class BatchDepositDto extends BaseDto
{
	/**
	 * A primitive long, so an absent deposit number reads 0.
	 */
	@SerializedName("BatchDepositNumber")
	private long mBatchDepositNumber;

	/**
	 * Links the deposit back to its batch; the matching getter and setter sit at the end of the
	 * class.
	 */
	@SerializedName("BatchNumber")
    private long mBatchNumber;

	/**
	 * The PaymentTypeId key feeds the PaymentType enum, so the mapping depends on the Gson setup
	 * in GsonHelper.
	 */
	@SerializedName("PaymentTypeId")
	private PaymentType mPaymentType;

	/**
	 * Every amount is a BigDecimal for exact money values. None is computed here, so the total and
	 * over or short amounts hold whatever the server or caller set, and each stays null when
	 * absent.
	 */
	@SerializedName("DepositAmount")
	private BigDecimal mDepositAmount;

	@SerializedName("OrderAmount")
	private BigDecimal mOrderAmount;

	@SerializedName("TipAmount")
	private BigDecimal mTipAmount;

	@SerializedName("ChangeAmount")
	private BigDecimal mChangeAmount;

	@SerializedName("TotalAmount")
	private BigDecimal mTotalAmount;

	@SerializedName("AmountReceived")
	private BigDecimal mAmountReceived;

	@SerializedName("OverShortAmount")
	private BigDecimal mOverShortAmount;

	@SerializedName("CreationDateTime")
	private Date mCreationDateTime;

	/**
	 * Primitive ints, so a missing creation or revision user reads 0, while the matching dates
	 * read null.
	 */
	@SerializedName("CreationUserId")
	private int mCreationUserId;

	@SerializedName("RevisionDateTime")
	private Date mRevisionDateTime;

	@SerializedName("RevisionUserId")
	private int mRevisionUserId;

    /**
     * A nested object parsed in the same Gson pass; it is null when the key is absent.
     */
    @SerializedName("CustomTenderFields")
    private CustomTenderFieldsDto mCustomTenderFields;

	public long getBatchDepositNumber()
	{
		return mBatchDepositNumber;
	}

	public void setBatchDepositNumber(long batchDepositNumber)
	{
		this.mBatchDepositNumber = batchDepositNumber;
	}

	public PaymentType getPaymentType()
	{
		return mPaymentType;
	}

	public void setPaymentType(PaymentType paymentType)
	{
		this.mPaymentType = paymentType;
	}

	public BigDecimal getDepositAmount()
	{
		return mDepositAmount;
	}

	public void setDepositAmount(BigDecimal depositAmount)
	{
		this.mDepositAmount = depositAmount;
	}

	public BigDecimal getOrderAmount()
	{
		return mOrderAmount;
	}

	public void setOrderAmount(BigDecimal orderAmount)
	{
		this.mOrderAmount = orderAmount;
	}

	public BigDecimal getTipAmount()
	{
		return mTipAmount;
	}

	public void setTipAmount(BigDecimal tipAmount)
	{
		this.mTipAmount = tipAmount;
	}

	public BigDecimal getChangeAmount()
	{
		return mChangeAmount;
	}

	public void setChangeAmount(BigDecimal changeAmount)
	{
		this.mChangeAmount = changeAmount;
	}

	public BigDecimal getTotalAmount()
	{
		return mTotalAmount;
	}

	public void setTotalAmount(BigDecimal totalAmount)
	{
		this.mTotalAmount = totalAmount;
	}

	public BigDecimal getAmountReceived()
	{
		return mAmountReceived;
	}

	public void setAmountReceived(BigDecimal amountReceived)
	{
		this.mAmountReceived = amountReceived;
	}

	public BigDecimal getOverShortAmount()
	{
		return mOverShortAmount;
	}

	public void setOverShortAmount(BigDecimal overShortAmount)
	{
		this.mOverShortAmount = overShortAmount;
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

	public long getBatchNumber()
	{
		return mBatchNumber;
	}

	public void setBatchNumber(long batchNumber)
	{
		this.mBatchNumber = batchNumber;
	}

	public CustomTenderFieldsDto getCustomTenderFields()
	{
        return mCustomTenderFields;
    }

    public void setCustomTenderFields(CustomTenderFieldsDto customTenderFields)
    {
        this.mCustomTenderFields = customTenderFields;
    }
}
