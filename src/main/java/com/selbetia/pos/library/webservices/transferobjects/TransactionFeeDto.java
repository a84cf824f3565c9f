package com.selbetia.pos.library.webservices.transferobjects;

import com.google.gson.annotations.SerializedName;
import com.selbetia.pos.library.webservices.enums.FeeStatusType;
import com.selbetia.pos.library.webservices.enums.TenderProgramType;
import com.selbetia.pos.library.webservices.enums.TenderProgramValueType;

import java.math.BigDecimal;

/**
 * Gson fills these fields from the JSON keys named in each SerializedName. Field names can change
 * freely, but changing a key string breaks the exchange with the service.
 */
public class TransactionFeeDto extends BaseDto {
	/*
	 * The number of the fee.
	 */
	@SerializedName("FeeNumber")
	private long mFeeNumber;

	/*
	 * The number of the parent fee.
	 */
	@SerializedName("ParentFeeNumber")
	private Long mParentFeeNumber;

	/*
	 * The transaction number.
	 */
	@SerializedName("TransactionNumber")
	private long mTransactionNumber;

	/*
	 * The amount of the fee.
	 */
	@SerializedName("Amount")
	private BigDecimal mAmount;

	/*
	 * The total fee amount that has been refunded for this item.
	 */
	@SerializedName("RefundedAmount")
	private BigDecimal mRefundedAmount;

	/*
	 * The readable cleartext representation of the fee name.
	 */
	@SerializedName("Name")
	private String mName;

	/*
	 * The type of the fee (used to display the kind of program it is).
	 */
	@SerializedName("Type")
	private TenderProgramType mType;

	/*
	 * The type of value (percentage or set amount).
	 */
	@SerializedName("ValueType")
	private TenderProgramValueType mValueType;

	/*
	 * The set amount for that was chosen for the item (only relevant if the value type is set to amount).
	 */
	@SerializedName("SetAmount")
	private BigDecimal mSetAmount;

	/*
	 * The percentage set for this item (only relevant if the value type is set to percentage).
	 */
	@SerializedName("SetPercentage")
	private BigDecimal mSetPercentage;

	/*
	 * The status of the fee.
	 */
	@SerializedName("FeeStatus")
	private FeeStatusType mFeeStatus;

	/**
	 * Gson uses this no-argument constructor, then sets fields directly. Fields missing from the
	 * JSON keep their Java defaults: 0 for the primitive longs and null for everything else.
	 */
	public TransactionFeeDto() {

	}

	/**
	 * This is a primitive long, so a fee whose JSON has no FeeNumber reads as 0 rather than null.
	 */
	public long getFeeNumber() {
		return mFeeNumber;
	}

	public void setFeeNumber(long pFeeNumber) {
		mFeeNumber = pFeeNumber;
	}

	public long getParentFeeNumber() {
		return mParentFeeNumber == null ? 0L : mParentFeeNumber;
	}

	public void setParentFeeNumber(long pParentFeeNumber) {
		mParentFeeNumber = pParentFeeNumber;
	}

	/**
	 * This is a primitive long, so a missing TransactionNumber reads as 0. Callers cannot tell it
	 * apart from a real zero.
	 */
	public long getTransactionNumber() {
		return mTransactionNumber;
	}

	public void setTransactionNumber(long pTransactionNumber) {
		mTransactionNumber = pTransactionNumber;
	}

	public BigDecimal getAmount() {
		return mAmount;
	}

	public void setAmount(BigDecimal pAmount) {
		mAmount = pAmount;
	}

	/**
	 * Null when the service sent no RefundedAmount. It is not set to zero for a fee that was never
	 * refunded.
	 */
	public BigDecimal getRefundedAmount() {
		return mRefundedAmount;
	}

	public void setRefundedAmount(BigDecimal pRefundedAmount) {
		mRefundedAmount = pRefundedAmount;
	}

	public String getName() {
		return mName;
	}

	public void setName(String pName) {
		this.mName = pName;
	}

	public TenderProgramType getType() {
		return mType;
	}

	public void setType(TenderProgramType pType) {
		mType = pType;
	}

	public TenderProgramValueType getValueType() {
		return mValueType;
	}

	public void setValueType(TenderProgramValueType pValueType) {
		mValueType = pValueType;
	}

	/**
	 * Only meaningful when the value type is an amount. With a percentage value type this may be
	 * null or a leftover value.
	 */
	public BigDecimal getSetAmount() {
		return mSetAmount;
	}

	public void setSetAmount(BigDecimal pSetAmount) {
		mSetAmount = pSetAmount;
	}

	/**
	 * Only meaningful when the value type is a percentage. Read it together with getValueType
	 * before computing anything.
	 */
	public BigDecimal getSetPercentage() {
		return mSetPercentage;
	}

	public void setSetPercentage(BigDecimal pSetPercentage) {
		mSetPercentage = pSetPercentage;
	}

	public FeeStatusType getFeeStatus() {
		return mFeeStatus;
	}

	public void setFeeStatus(FeeStatusType pFeeStatus) {
		mFeeStatus = pFeeStatus;
	}


}
