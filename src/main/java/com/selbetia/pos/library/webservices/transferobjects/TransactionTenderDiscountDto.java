/*
 * Describes one discount applied to a tender of a transaction. It holds the numbers that link it
 * to its tender, its discount and an optional parent, plus the amounts and three enums that
 * classify the discount. Gson binds each field to the key in its @SerializedName, and the class
 * has no logic beyond plain getters and setters.
 */
package com.selbetia.pos.library.webservices.transferobjects;

import com.google.gson.annotations.SerializedName;
import com.selbetia.pos.library.webservices.enums.DiscountLevelType;
import com.selbetia.pos.library.webservices.enums.DiscountMode;
import com.selbetia.pos.library.webservices.enums.DiscountType;

import java.math.BigDecimal;

/**
 * Represents data sent as part of a transaction from the client
 * to the server.
 *
 */
public class TransactionTenderDiscountDto extends BaseDto {
    /**
     * The three primitive numbers read as 0 when their keys are absent. Only the parent number is
     * boxed and can be null.
     */
    @SerializedName(value = "TenderDiscountNumber")
    private long mTenderDiscountNumber;
    @SerializedName(value = "ParentTenderDiscountNumber")
    private Long mParentTenderDiscountNumber;
    @SerializedName(value = "TenderNumber")
    private long mTenderNumber;
    @SerializedName(value = "DiscountNumber")
    private long mDiscountNumber;
    /**
     * Amount, SetAmount and SetPercentage are separate BigDecimal fields, and nothing here derives
     * one from another or checks that they agree. Any of them stays null, rather than zero, when
     * its key is missing from the JSON.
     */
    @SerializedName(value = "Amount")
    private BigDecimal mAmount;
    @SerializedName(value = "SetAmount")
    private BigDecimal mSetAmount;
    @SerializedName(value = "SetPercentage")
    private BigDecimal mSetPercentage;
    @SerializedName(value = "DiscountName")
    private String mDiscountName;
    @SerializedName(value = "DiscountDescription")
    private String mDiscountDescription;
    /**
     * The three enum fields use keys ending in TypeId, so their JSON names differ from the field
     * names. Renaming these fields leaves the wire format unchanged, but changing the annotation
     * values changes it.
     */
    @SerializedName(value = "DiscountTypeId")
    private DiscountType mDiscountType;
    @SerializedName(value = "DiscountLevelTypeId")
    private DiscountLevelType mDiscountLevelType;
    @SerializedName(value = "DiscountModeTypeId")
    private DiscountMode mDiscountMode;

    /* Getters & Setters */
    public long getTenderDiscountNumber() {
        return mTenderDiscountNumber;
    }

    public void setTenderDiscountNumber(long tenderDiscountNumber) {
        mTenderDiscountNumber = tenderDiscountNumber;
    }

    public Long getParentTenderDiscountNumber() {
        return mParentTenderDiscountNumber;
    }

    public void setParentTenderDiscountNumber(Long parentTenderDiscountNumber) {
        mParentTenderDiscountNumber = parentTenderDiscountNumber;
    }

    public long getTenderNumber() {
        return mTenderNumber;
    }

    public void setTenderNumber(long tenderNumber) {
        mTenderNumber = tenderNumber;
    }

    public long getDiscountNumber() {
        return mDiscountNumber;
    }

    public void setDiscountNumber(long discountNumber) {
        mDiscountNumber = discountNumber;
    }

    public BigDecimal getAmount() {
        return mAmount;
    }

    /**
     * The setters assign without validation, so negative, null or unscaled amounts pass through to
     * Gson unchanged.
     */
    public void setAmount(BigDecimal amount) {
        mAmount = amount;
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

    public String getDiscountName() {
        return mDiscountName;
    }

    public void setDiscountName(String discountName) {
        mDiscountName = discountName;
    }

    public String getDiscountDescription() {
        return mDiscountDescription;
    }

    public void setDiscountDescription(String discountDescription) {
        mDiscountDescription = discountDescription;
    }

    public DiscountType getDiscountType() {
        return mDiscountType;
    }

    public void setDiscountType(DiscountType discountType) {
        mDiscountType = discountType;
    }

    public DiscountLevelType getDiscountLevelType() {
        return mDiscountLevelType;
    }

    public void setDiscountLevelType(DiscountLevelType discountLevelType) {
        mDiscountLevelType = discountLevelType;
    }

    public DiscountMode getDiscountMode() {
        return mDiscountMode;
    }

    public void setDiscountMode(DiscountMode discountMode) {
        mDiscountMode = discountMode;
    }
}
