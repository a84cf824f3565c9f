/*
 * Describes one custom field value on a transaction. It has typed slots for money, string, int,
 * bit, date-time and decimal data, plus a display name and value string, a receipt flag, a data
 * type enum and an ordinal. All values pass through plain Gson-mapped fields and accessors.
 * Nothing here enforces that only the slot matching the data type is filled, or that the value
 * string agrees with it, so readers must choose the slot themselves.
 */
package com.selbetia.pos.library.webservices.transferobjects;

import com.google.gson.annotations.SerializedName;
import com.selbetia.pos.library.webservices.enums.CustomFieldDataType;

import java.math.BigDecimal;
import java.util.Date;

public class TransactionCustomFieldDto extends BaseDto
{
    /**
     * Both numbers here are primitive longs, so each reads as 0 when the JSON lacks it.
     */
    @SerializedName("TransactionCustomFieldNumber")
    private long    mTransactionCustomFieldNumber;

    @SerializedName("CustomFieldId")
    private long    mCustomFieldId;

    /**
     * The typed data slots are reference types, so an unused slot stays null rather than taking a
     * default such as 0 or false.
     */
    @SerializedName("DataMoney")
    private BigDecimal    mDataMoney;

    @SerializedName("DataString")
    private String  mDataString;

    @SerializedName("DataInt")
    private Integer mDataInt;

    /**
     * This is a Boolean, not a boolean, so three states survive: true, false, and null for a value
     * that was never set.
     */
    @SerializedName("DataBit")
    private Boolean mDataBit;

    @SerializedName("DataDateTime")
    private Date mDataDateTime;

    @SerializedName("DataDecimal")
    private BigDecimal mDataDecimal;

    @SerializedName("FieldName")
    private String  mFieldName;

    @SerializedName("FieldValue")
    private String  mFieldValue;

    /**
     * This flag is primitive, so it reads as false whenever the key is missing.
     */
    @SerializedName("PrintOnReceipt")
    private boolean mPrintOnReceipt;

    @SerializedName("FieldDataType")
    private CustomFieldDataType mFieldDataType;

    /**
     * The ordinal is boxed, so a missing value stays null, and code that sorts fields by it must
     * handle null before unboxing.
     */
    @SerializedName("Ordinal")
    private Integer mOrdinal;

    public long getTransactionCustomFieldNumber()
    {
        return mTransactionCustomFieldNumber;
    }

    public void setTransactionCustomFieldNumber(long transactionCustomFieldNumber)
    {
        this.mTransactionCustomFieldNumber = transactionCustomFieldNumber;
    }

    public long getCustomFieldId()
    {
        return mCustomFieldId;
    }

    public void setCustomFieldId(long customFieldId)
    {
        this.mCustomFieldId = customFieldId;
    }

    public BigDecimal getDataMoney()
    {
        return mDataMoney;
    }

    public void setDataMoney(BigDecimal dataMoney)
    {
        this.mDataMoney = dataMoney;
    }

    public String getDataString()
    {
        return mDataString;
    }

    public void setDataString(String dataString)
    {
        this.mDataString = dataString;
    }

    public Integer getDataInt()
    {
        return mDataInt;
    }

    public void setDataInt(Integer dataInt)
    {
        this.mDataInt = dataInt;
    }

    public Boolean getDataBit()
    {
        return mDataBit;
    }

    public void setDataBit(Boolean dataBit)
    {
        this.mDataBit = dataBit;
    }

    public Date getDataDateTime()
    {
        return mDataDateTime;
    }

    public void setDataDateTime(Date dataDateTime)
    {
        this.mDataDateTime = dataDateTime;
    }

    public BigDecimal getDataDecimal()
    {
        return mDataDecimal;
    }

    public void setDataDecimal(BigDecimal dataDecimal)
    {
        this.mDataDecimal = dataDecimal;
    }

    public String getFieldName()
    {
        return mFieldName;
    }

    public void setFieldName(String fieldName)
    {
        this.mFieldName = fieldName;
    }

    public String getFieldValue()
    {
        return mFieldValue;
    }

    public void setFieldValue(String fieldValue)
    {
        this.mFieldValue = fieldValue;
    }

    public boolean isPrintOnReceipt()
    {
        return mPrintOnReceipt;
    }

    public void setPrintOnReceipt(boolean printOnReceipt)
    {
        this.mPrintOnReceipt = printOnReceipt;
    }

    public CustomFieldDataType getFieldDataType()
    {
        return mFieldDataType;
    }

    public void setFieldDataType(CustomFieldDataType dataType)
    {
        this.mFieldDataType = dataType;
    }

    public Integer getOrdinal()
    {
        return mOrdinal;
    }

    public void setOrdinal(Integer ordinal)
    {
        this.mOrdinal = ordinal;
    }
}
