/*
 * Holds one tax applied to a transaction line item, as a plain bean whose fields Gson maps to the
 * keys in their @SerializedName values. The item and tax numbers are primitives that read as 0
 * when absent, while the parent number and tax id are boxed and can stay null.
 */
package com.selbetia.pos.library.webservices.transferobjects;

import com.google.gson.annotations.SerializedName;

import java.math.BigDecimal;

/**
 * Represents data sent as part of a transaction from the client
 * to the server.
 *
 */
public class TransactionItemTaxDto extends BaseDto {
    @SerializedName(value = "ItemTaxNumber")
    private long mItemTaxNumber;
    /**
     * A null parent number is kept as null rather than 0, so callers can tell an absent parent
     * apart from a parent numbered 0.
     */
    @SerializedName(value = "ParentItemTaxNumber")
    private Long mParentItemTaxNumber;
    @SerializedName(value = "ItemNumber")
    private long mItemNumber;
    @SerializedName(value = "TaxNumber")
    private long mTaxNumber;
    @SerializedName(value = "TaxId")
    private Integer mTaxId;
    @SerializedName(value = "Name")
    private String mName;
    /**
     * Rate and Amount are BigDecimal, so values such as 0.0825 and 1.65 keep their exact decimal
     * digits through Gson.
     */
    @SerializedName(value = "Rate")
    private BigDecimal mRate;
    @SerializedName(value = "Amount")
    private BigDecimal mAmount;

    /* Getters & Setters */
    public long getItemTaxNumber() {
        return mItemTaxNumber;
    }

    public void setItemTaxNumber(long itemTaxNumber) {
        mItemTaxNumber = itemTaxNumber;
    }

    public Long getParentItemTaxNumber() {
        return mParentItemTaxNumber;
    }

    public void setParentItemTaxNumber(Long parentItemTaxNumber) {
        mParentItemTaxNumber = parentItemTaxNumber;
    }

    public long getItemNumber() {
        return mItemNumber;
    }

    public void setItemNumber(long itemNumber) {
        mItemNumber = itemNumber;
    }

    public long getTaxNumber() {
        return mTaxNumber;
    }

    public void setTaxNumber(long taxNumber) {
        mTaxNumber = taxNumber;
    }

    public Integer getTaxId() {
        return mTaxId;
    }

    public void setTaxId(Integer taxId) {
        mTaxId = taxId;
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        mName = name;
    }

    public BigDecimal getRate() {
        return mRate;
    }

    public void setRate(BigDecimal rate) {
        mRate = rate;
    }

    public BigDecimal getAmount() {
        return mAmount;
    }

    public void setAmount(BigDecimal amount) {
        mAmount = amount;
    }
}
