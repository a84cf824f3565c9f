/*
 * Describes one configurable custom field as the server sends it: its identity, account, display
 * order, length limits, whether it is required, active or printed, and three enum codes for its
 * kind, input option and UI data type. Gson binds each private field to the JSON key in its
 * SerializedName, and every other member is a getter or setter over one field, with no checks or
 * derived values.
 */
package com.selbetia.pos.library.webservices.transferobjects;

import com.google.gson.annotations.SerializedName;
import com.selbetia.pos.library.webservices.enums.CustomFieldDataType;
import com.selbetia.pos.library.webservices.enums.CustomFieldInputType;
import com.selbetia.pos.library.webservices.enums.CustomFieldType;

import java.math.BigDecimal;

public class CustomFieldDto extends BaseDto {
    @SerializedName("CustomFieldId")
    private long mCustomFieldId;

    /**
     * Primitive booleans and longs fall back to false and 0 when the key is absent, so a missing
     * IsActive reads as inactive and cannot be told apart from an explicit false.
     */
    @SerializedName("IsActive")
    private boolean mIsActive;

    @SerializedName("CustomFieldName")
    private String mCustomFieldName;

    /**
     * Length limits arrive as BigDecimal and are null when not sent, so code comparing them with a
     * text length has to null-check and convert them first, for example with intValue() for a
     * limit of 3.
     */
    @SerializedName("MinLength")
    private BigDecimal mMinLength;

    @SerializedName("MaxLength")
    private BigDecimal mMaxLength;

    @SerializedName("IsRequired")
    private boolean mIsRequired;

    /**
     * Ordinal is boxed, so unlike the other numeric fields it stays null when the server omits it
     * and needs a null check before unboxing.
     */
    @SerializedName("Ordinal")
    private Integer mOrdinal;

    @SerializedName("EnablePrinting")
    private boolean mEnablePrinting;

    @SerializedName("AccountId")
    private long mAccountId;

    /**
     * Here and on the next field the JSON key differs from the Java field name, so the annotation
     * string is what has to match the server, while the field itself can be renamed without
     * changing the wire format.
     */
    @SerializedName("CustomFieldInputOptionTypeId")
    private CustomFieldInputType mCustomFieldInputType;

    @SerializedName("CustomFieldUIDataTypeId")
    private CustomFieldDataType mCustomFieldDataType;

    @SerializedName("CustomFieldType")
    private CustomFieldType mCustomFieldType;

    public long getCustomFieldId() {
        return mCustomFieldId;
    }

    public void setCustomFieldId(long customFieldId) {
        mCustomFieldId = customFieldId;
    }

    public boolean isActive() {
        return mIsActive;
    }

    public void setActive(boolean active) {
        mIsActive = active;
    }

    public String getCustomFieldName() {
        return mCustomFieldName;
    }

    public void setCustomFieldName(String customFieldName) {
        mCustomFieldName = customFieldName;
    }

    public BigDecimal getMinLength() {
        return mMinLength;
    }

    public void setMinLength(BigDecimal minLength) {
        mMinLength = minLength;
    }

    public BigDecimal getMaxLength() {
        return mMaxLength;
    }

    public void setMaxLength(BigDecimal maxLength) {
        mMaxLength = maxLength;
    }

    public boolean isRequired() {
        return mIsRequired;
    }

    public void setRequired(boolean required) {
        mIsRequired = required;
    }

    public Integer getOrdinal() {
        return mOrdinal;
    }

    public void setOrdinal(Integer ordinal) {
        mOrdinal = ordinal;
    }

    public boolean isEnablePrinting() {
        return mEnablePrinting;
    }

    public void setEnablePrinting(boolean enablePrinting) {
        mEnablePrinting = enablePrinting;
    }

    public long getAccountId() {
        return mAccountId;
    }

    public void setAccountId(long accountId) {
        mAccountId = accountId;
    }

    public CustomFieldInputType getCustomFieldInputType() {
        return mCustomFieldInputType;
    }

    public void setCustomFieldInputType(CustomFieldInputType customFieldInputType) {
        mCustomFieldInputType = customFieldInputType;
    }

    public CustomFieldDataType getCustomFieldDataType() {
        return mCustomFieldDataType;
    }

    public void setCustomFieldDataType(CustomFieldDataType customFieldDataType) {
        mCustomFieldDataType = customFieldDataType;
    }

    public CustomFieldType getCustomFieldType() {
        return mCustomFieldType;
    }

    public void setCustomFieldType(CustomFieldType customFieldType) {
        mCustomFieldType = customFieldType;
    }
}
