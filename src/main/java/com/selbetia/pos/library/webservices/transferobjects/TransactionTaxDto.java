/*
 * Holds one tax total for a whole transaction, with Gson mapping each field to its @SerializedName
 * key, and orders instances by tax name. Unlike the other classes here it does not extend BaseDto;
 * it implements Comparable instead, so lists of it can be sorted directly with Collections.sort.
 */
package com.selbetia.pos.library.webservices.transferobjects;

import com.google.gson.annotations.SerializedName;

import java.math.BigDecimal;

/**
 * Represents data sent as part of a transaction from the client
 * to the server.
 *
 */
public class TransactionTaxDto implements Comparable<TransactionTaxDto> {
    @SerializedName(value = "TaxNumber")
    private long mTaxNumber;
    @SerializedName(value = "ParentTaxNumber")
    private Long mParentTaxNumber;
    @SerializedName(value = "TransactionNumber")
    private long mTransactionNumber;
    /**
     * The tax id is a primitive here, so an absent TaxId reads as 0, whereas the item-level tax
     * class keeps it nullable.
     */
    @SerializedName(value = "TaxId")
    private int mTaxId;
    @SerializedName(value = "Name")
    private String mName;
    @SerializedName(value = "Rate")
    private BigDecimal mRate;
    /**
     * TaxableSubtotal and Amount are stored as given. Nothing here checks that Amount matches Rate
     * times TaxableSubtotal.
     */
    @SerializedName(value = "TaxableSubtotal")
    private BigDecimal mTaxableSubtotal;
    @SerializedName(value = "Amount")
    private BigDecimal mAmount;

    /* Getters & Setters */
    public long getTaxNumber() {
        return mTaxNumber;
    }

    public void setTaxNumber(long taxNumber) {
        mTaxNumber = taxNumber;
    }

    public Long getParentTaxNumber() {
        return mParentTaxNumber;
    }

    public void setParentTaxNumber(Long parentTaxNumber) {
        mParentTaxNumber = parentTaxNumber;
    }

    public long getTransactionNumber() {
        return mTransactionNumber;
    }

    public void setTransactionNumber(long transactionNumber) {
        mTransactionNumber = transactionNumber;
    }

    public int getTaxId() {
        return mTaxId;
    }

    public void setTaxId(int taxId) {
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

    public BigDecimal getTaxableSubtotal() {
        return mTaxableSubtotal;
    }

    public void setTaxableSubtotal(BigDecimal taxableSubtotal) {
        mTaxableSubtotal = taxableSubtotal;
    }

    public BigDecimal getAmount() {
        return mAmount;
    }

    public void setAmount(BigDecimal amount) {
        mAmount = amount;
    }

    /**
     * Compares names ignoring case, so "City" sorts before "state", and "VAT" against "vat" gives
     * 0. A null name on either side throws NullPointerException, so every instance being sorted
     * needs a name.
     */
    @Override
    public int compareTo(TransactionTaxDto another) {
        return this.getName().compareToIgnoreCase(another.getName());
    }
}
