/*
 * Carries one modifier attached to a transaction line item as a plain bean. Gson binds each field
 * to the JSON key given in its @SerializedName, so the Java field names can change without
 * touching the wire format, but the annotation values cannot. Callers fill the object through the
 * setters, and Gson reads and writes the fields directly.
 */
package com.selbetia.pos.library.webservices.transferobjects;

import com.google.gson.annotations.SerializedName;
import com.selbetia.pos.library.webservices.enums.ModifierPrintType;

import java.math.BigDecimal;

/**
 * Represents data sent as part of a transaction from the client
 * to the server.
 *
 */
public class TransactionItemModifierDto extends BaseDto {
    @SerializedName(value = "ModifierNumber")
    private long mModifierNumber;
    /**
     * Boxed, so a missing or null ParentModifierNumber stays null; the primitive numbers here read
     * as 0 when their key is absent.
     */
    @SerializedName(value = "ParentModifierNumber")
    private Long mParentModifierNumber;
    @SerializedName(value = "ModifierId")
    private Integer mModifierId;
    /**
     * Ties the modifier to its line item by number. The value is 0 when the ItemNumber key is
     * absent from the JSON.
     */
    @SerializedName(value = "ItemNumber")
    private long mItemNumber;
    @SerializedName(value = "ProductId")
    private Integer mProductId;
    @SerializedName(value = "ModifierName")
    private String mModifierName;
    /**
     * A BigDecimal keeps a price such as 1.50 exact through Gson; it stays null when the key is
     * absent.
     */
    @SerializedName(value = "UnitPrice")
    private BigDecimal mUnitPrice;
    /**
     * The enum is read from and written to the key ModifierPrintTypeId, so the JSON name does not
     * follow the field name.
     */
    @SerializedName(value = "ModifierPrintTypeId")
    private ModifierPrintType mModifierPrintType;

    /* Getters & Setters */
    public long getModifierNumber() {
        return mModifierNumber;
    }

    public void setModifierNumber(long modifierNumber) {
        mModifierNumber = modifierNumber;
    }

    public Long getParentModifierNumber() {
        return mParentModifierNumber;
    }

    public void setParentModifierNumber(Long parentModifierNumber) {
        mParentModifierNumber = parentModifierNumber;
    }

    public long getItemNumber() {
        return mItemNumber;
    }

    public void setItemNumber(long itemNumber) {
        mItemNumber = itemNumber;
    }

    public Integer getModifierId() {
        return mModifierId;
    }

    public void setModifierId(Integer modifierId) {
        mModifierId = modifierId;
    }

    public Integer getProductId() {
        return mProductId;
    }

    public void setProductId(Integer productId) {
        mProductId = productId;
    }

    public String getModifierName() {
        return mModifierName;
    }

    public void setModifierName(String modifierName) {
        mModifierName = modifierName;
    }

    public BigDecimal getUnitPrice() {
        return mUnitPrice;
    }

    public void setUnitPrice(BigDecimal unitPrice) {
        mUnitPrice = unitPrice;
    }

    public ModifierPrintType getModifierPrintType() {
        return mModifierPrintType;
    }

    public void setModifierPrintType(ModifierPrintType modifierPrintType) {
        mModifierPrintType = modifierPrintType;
    }
}
