package com.selbetia.pos.library.webservices.transferobjects;

import com.google.gson.annotations.SerializedName;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * A batch as exchanged with the service. Transactions holds what was sent, while Errors, Successes
 * and BatchError carry the per-transaction outcome of processing.
 */
public class TransactionGroupDto extends BaseDto {

	/*
	 * Batch Number.
	 */
	@SerializedName("BatchNumber")
	private Long mBatchNumber;

	/*
	 * This number was local to the register that's still working on the batch. Unlike the batch number, this number cannot be changed by the register.
	 */
	@SerializedName("LocalBatchNumber")
	private int mBatchLocalNumber;

	/*
	 * The amount of cash in the drawer at the start of the batch.
	 */
	@SerializedName("StartingCash")
	private BigDecimal mBatchStartingCash;

	/*
	 * The date and time of the batch creation and of the first transaction in the batch.
	 */
	@SerializedName("CreationDateTime")
	private Date mBatchCreationDateTime;

	/*
	 * The user that created this batch.
	 */
	@SerializedName("UserId")
	private Integer mUserId;

	/*
	 * The register that created this batch.
	 */
	@SerializedName("RegisterId")
	private Integer mRegisterId;

	/*
	 * The account location that created this batch.
	 */
	@SerializedName("AccountLocationId")
	private Integer mAccountLocationId;

	/*
	 * Metadata information about the batch.
	 */
	@SerializedName("BatchMetaData")
	private Map<String, String> mBatchMetaData;

	/*
	 * Transactions in the batch.
	 */
	@SerializedName("Transactions")
	private List<TransactionDto> mTransactions;

	/*
	 * Error data for the batch.
	 */
	@SerializedName("BatchError")
	private TransactionDto mBatchError;

	/*
	 * Errors that occurred while processing the batch.
	 */
	@SerializedName("Errors")
	private List<TransactionDto> mErrors;

	/*
	 * Successful transactions.
	 */
	@SerializedName("Successes")
	private List<TransactionDto> mSuccesses;

	/**
	 * Gson builds instances through this constructor. Every list, map and boxed field stays null
	 * unless the JSON supplies it, so callers must check before iterating.
	 */
	public TransactionGroupDto() {
	}

	/**
	 * @return the transactions
	 */
	public List<TransactionDto> getTransactions() {
		// Returns the stored list itself, not a copy. Changes made through it alter this DTO,
		// including what is later serialized.
		return mTransactions;
	}

	/**
	 * @param transactions the transactions to set
	 */
	public void setTransactions(List<TransactionDto> transactions) {
		// Keeps the caller's list reference. Later changes to that list show up in this DTO.
		this.mTransactions = transactions;
	}

	/**
	 * @return the errors
	 */
	public List<TransactionDto> getErrors() {
		return mErrors;
	}

	/**
	 * @param errors the errors to set
	 */
	public void setErrors(List<TransactionDto> errors) {
		this.mErrors = errors;
	}

	/**
	 * Boxed Long, so null marks a batch that has no batch number assigned. Unboxing it without a
	 * check throws NullPointerException.
	 */
	public Long getBatchNumber() {
		return mBatchNumber;
	}

	public void setBatchNumber(Long pBatchNumber) {
		this.mBatchNumber = pBatchNumber;
	}

	/**
	 * Primitive int, so a JSON body without LocalBatchNumber reads as 0.
	 */
	public int getBatchLocalNumber() {
		return mBatchLocalNumber;
	}

	public void setBatchLocalNumber(int pBatchLocalNumber) {
		this.mBatchLocalNumber = pBatchLocalNumber;
	}

	public BigDecimal getBatchStartingCash() {
		return mBatchStartingCash;
	}

	public void setBatchStartingCash(BigDecimal pBatchStartingCash) {
		this.mBatchStartingCash = pBatchStartingCash;
	}

	public Date getBatchCreationDateTime() {
		return mBatchCreationDateTime;
	}

	public void setBatchCreationDateTime(Date pBatchCreationDateTime) {
		this.mBatchCreationDateTime = pBatchCreationDateTime;
	}

	/**
	 * The boxed Integer ids can be null when the service omits them. Unboxing to int must be
	 * guarded.
	 */
	public Integer getUserId() {
		return mUserId;
	}

	public void setUserId(Integer pUserId) {
		this.mUserId = pUserId;
	}

	public Integer getRegisterId() {
		return mRegisterId;
	}

	public void setRegisterId(Integer pRegisterId) {
		this.mRegisterId = pRegisterId;
	}

	public Integer getAccountLocationId() {
		return mAccountLocationId;
	}

	public void setAccountLocationId(Integer pAccountLocationId) {
		this.mAccountLocationId = pAccountLocationId;
	}

	/**
	 * Metadata is a key-to-value string map. Gson may return null or an empty map depending on the
	 * JSON.
	 */
	public Map<String, String> getBatchMetaData() {
		return mBatchMetaData;
	}

	public void setBatchMetaData(Map<String, String> pBatchMetaData) {
		this.mBatchMetaData = pBatchMetaData;
	}

	/**
	 * A single TransactionDto describing a batch-level error, unlike the per-transaction Errors
	 * list.
	 */
	public TransactionDto getBatchError() {
		return mBatchError;
	}

	public void setBatchError(TransactionDto pBatchError) {
		this.mBatchError = pBatchError;
	}

	/**
	 * @return the successes
	 */
	public List<TransactionDto> getSuccesses() {
		// Returns the stored list without copying it. It is null when the response had no
		// Successes key.
		return mSuccesses;
	}

	/**
	 * @param successes the successes to set
	 */
	public void setSuccesses(List<TransactionDto> successes) {
		this.mSuccesses = successes;
	}

}
