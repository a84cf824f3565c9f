/*
 * Describes a batch close: who opened and closed it and when, its register and account location,
 * starting cash, server and local batch numbers, a notification type with an email address,
 * free-form metadata, and the notes, deposits and transfers recorded in it. Gson maps each field
 * to its annotated key and parses the lists into NoteDto, BatchDepositDto and BatchTransferDto
 * elements in the same pass.
 */
package com.selbetia.pos.library.webservices.transferobjects;

import com.google.gson.annotations.SerializedName;
import com.selbetia.pos.library.webservices.enums.NotificationType;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class BatchCloseDto extends BaseDto
{
	@SerializedName("OpenDateTime")
	private Date mOpenDateTime;

	/**
	 * The user, register and location ids are boxed Integers, so an absent key leaves null rather
	 * than 0, and callers that unbox them must check for null first.
	 */
	@SerializedName("OpenUserId")
	private Integer mOpenUserId;

	@SerializedName("CloseDateTime")
	private Date mCloseDateTime;

	@SerializedName("CloseUserId")
	private Integer mCloseUserId;

	/**
	 * The NotificationTypeId key feeds an enum; how the id is matched to a constant depends on the
	 * Gson setup in GsonHelper.
	 */
	@SerializedName("NotificationTypeId")
	private NotificationType mNotificationType;

	@SerializedName("Notes")
	private List<NoteDto> mNotes;

	/**
	 * Each list is null when its key is absent; nothing here replaces it with an empty list.
	 */
	@SerializedName("Deposits")
	private List<BatchDepositDto> mDeposits;

	@SerializedName("Transfers")
	private List<BatchTransferDto> mTransfers;

	@SerializedName("RegisterId")
	private Integer mRegisterId;

	@SerializedName("RegisterName")
	private String mRegisterName;

	@SerializedName("AccountLocationId")
	private Integer mAccountLocationId;

	@SerializedName("AccountLocationName")
	private String mAccountLocationName;

	/**
	 * BigDecimal keeps cash amounts exact, without the rounding of double; it is null when absent.
	 */
	@SerializedName("StartingCash")
	private BigDecimal mStartingCash;

	/**
	 * The server batch number is a primitive long and reads 0 when absent, while the local number
	 * below is kept as a String under the LocalBatchNumber key.
	 */
	@SerializedName("BatchNumber")
	private long mBatchNumber;

	@SerializedName("LocalBatchNumber")
	private String mBatchLocalNumber;

	@SerializedName("EmailAddress")
	private String mEmailAddress;

	/**
	 * Free-form string pairs read from the BatchMetaData object; this class does not fix which
	 * keys appear.
	 */
	@SerializedName("BatchMetaData")
	private Map<String, String> mBatchMetaData;


	public Date getOpenDateTime()
	{
		return mOpenDateTime;
	}

	public void setOpenDateTime(Date openDateTime)
	{
		this.mOpenDateTime = openDateTime;
	}

	public Integer getOpenUserId()
	{
		return mOpenUserId;
	}

	public void setOpenUserId(Integer openUserId)
	{
		this.mOpenUserId = openUserId;
	}

	public Date getCloseDateTime()
	{
		return mCloseDateTime;
	}

	public void setCloseDateTime(Date closeDateTime)
	{
		this.mCloseDateTime = closeDateTime;
	}

	public Integer getCloseUserId()
	{
		return mCloseUserId;
	}

	public void setCloseUserId(Integer closeUserId)
	{
		this.mCloseUserId = closeUserId;
	}

	public NotificationType getNotificationType()
	{
		return mNotificationType;
	}

	public void setNotificationType(NotificationType notificationType)
	{
		this.mNotificationType = notificationType;
	}

	public List<NoteDto> getNotes()
	{
		return mNotes;
	}

	public void setNotes(List<NoteDto> notes)
	{
		this.mNotes = notes;
	}

	public List<BatchDepositDto> getDeposits()
	{
		return mDeposits;
	}

	public void setDeposits(List<BatchDepositDto> deposits)
	{
		this.mDeposits = deposits;
	}
	public List<BatchTransferDto> getTransfers()
	{
		return mTransfers;
	}

	public void setTransfers(List<BatchTransferDto> transfers)
	{
		this.mTransfers = transfers;
	}

	public Integer getRegisterId()
	{
		return mRegisterId;
	}

	public void setRegisterId(Integer registerId)
	{
		this.mRegisterId = registerId;
	}

	public String getRegisterName()
	{
		return mRegisterName;
	}

	public void setRegisterName(String registerName)
	{
		this.mRegisterName = registerName;
	}

	public Integer getAccountLocationId()
	{
		return mAccountLocationId;
	}

	public void setAccountLocationId(Integer accountLocationId)
	{
		this.mAccountLocationId = accountLocationId;
	}

	public String getAccountLocationName()
	{
		return mAccountLocationName;
	}

	public void setAccountLocationName(String accountLocationName)
	{
		this.mAccountLocationName = accountLocationName;
	}

	public BigDecimal getStartingCash()
	{
		return mStartingCash;
	}

	public void setStartingCash(BigDecimal startingCash)
	{
		this.mStartingCash = startingCash;
	}

	public long getBatchNumber()
	{
		return mBatchNumber;
	}

	public void setBatchNumber(long batchNumber)
	{
		this.mBatchNumber = batchNumber;
	}

	public String getBatchLocalNumber()
	{
		return mBatchLocalNumber;
	}

	public void setBatchLocalNumber(String batchLocalNumber)
	{
		this.mBatchLocalNumber = batchLocalNumber;
	}

	public String getEmailAddress()
	{
		return mEmailAddress;
	}

	public void setEmailAddress(String emailAddress)
	{
		this.mEmailAddress = emailAddress;
	}

	public Map<String, String> getBatchMetaData()
	{
		return mBatchMetaData;
	}

	public void setBatchMetaData(Map<String, String> batchMetaData)
	{
		this.mBatchMetaData = batchMetaData;
	}
}
