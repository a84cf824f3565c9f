/*
 * Describes one fee, identified by a long fee number and tied to its transaction by a long
 * transaction number, with Gson binding each field to its JSON key. A fee may point to a parent
 * fee, and the getter for that link folds "no parent" into 0. Alongside the amount, the fee
 * carries a set amount and a set percentage as BigDecimal, plus the tender program type, the value
 * type and the fee status enums, all stored without checks.
 */
package com.selbetia.pos.library.webservices.transferobjects;

import com.google.gson.annotations.SerializedName;
import com.selbetia.pos.library.webservices.enums.FeeStatusType;
import com.selbetia.pos.library.webservices.enums.TenderProgramType;
import com.selbetia.pos.library.webservices.enums.TenderProgramValueType;

import java.math.BigDecimal;

public class FeeDto extends BaseDto {

    //region Properties
    @SerializedName("FeeNumber")
    private long mFeeNumber;

    /**
     * Boxed so that "no parent" can be null; the getter reads that as 0.
     */
    @SerializedName("ParentFeeNumber")
    private Long mParentFeeNumber;

    @SerializedName("TransactionNumber")
    private long mTransactionNumber;

    @SerializedName("Name")
    private String mName;

    /**
     * Amount is separate from SetAmount and SetPercentage, and nothing in this class derives one
     * from the others.
     */
    @SerializedName("Amount")
    private BigDecimal mAmount;

    @SerializedName("Type")
    private TenderProgramType mType;

    @SerializedName("ValueType")
    private TenderProgramValueType mValueType;

    @SerializedName("SetAmount")
    private BigDecimal mSetAmount;

    @SerializedName("SetPercentage")
    private BigDecimal mSetPercentage;

    @SerializedName("FeeStatus")
    private FeeStatusType mFeeStatus;
    //endregion

    //region Getter/Setter Methods
    public long getFeeNumber() {
        return mFeeNumber;
    }

    public void setFeeNumber(long feeNumber) {
        mFeeNumber = feeNumber;
    }

    /**
     * A fee with no parent reads as 0.
     */
    public long getParentFeeNumber() {
        return mParentFeeNumber == null ? 0L : mParentFeeNumber;
    }

    /**
     * The primitive argument is boxed on store, so this setter cannot restore the null state;
     * calling it with 0 gives the same getter result as never setting a parent.
     */
    public void setParentFeeNumber(long parentFeeNumber) {
        mParentFeeNumber = parentFeeNumber;
    }

    public long getTransactionNumber() {
        return mTransactionNumber;
    }

    public void setTransactionNumber(long transactionNumber) {
        mTransactionNumber = transactionNumber;
    }

    public BigDecimal getAmount() {
        return mAmount;
    }

    public void setAmount(BigDecimal amount) {
        mAmount = amount;
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        mName = name;
    }

    public TenderProgramType getType() {
        return mType;
    }

    public void setType(TenderProgramType type) {
        mType = type;
    }

    public TenderProgramValueType getValueType() {
        return mValueType;
    }

    public void setValueType(TenderProgramValueType valueType) {
        mValueType = valueType;
    }

    public BigDecimal getSetAmount() {
        return mSetAmount;
    }

    public void setSetAmount(BigDecimal setAmount) {
        mSetAmount = setAmount;
    }

    public BigDecimal getSetPercentage() {
        return mSetPercentage;
    }

    public void setSetPercentage(BigDecimal setPercentage) {
        mSetPercentage = setPercentage;
    }

    public FeeStatusType getFeeStatus() {
        return mFeeStatus;
    }

    public void setFeeStatus(FeeStatusType feeStatus) {
        mFeeStatus = feeStatus;
    }
    //endregion

}
