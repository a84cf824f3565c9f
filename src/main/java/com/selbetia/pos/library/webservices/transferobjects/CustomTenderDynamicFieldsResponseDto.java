/*
 * Defines one input field that a custom tender asks for: its type, name, whether it is required,
 * limits on text length and numeric value, the text input type, and flags marking it as the
 * gateway request id, the voucher key or printable on the receipt. Gson fills it from the JSON
 * keys in the annotations, and the copy constructor gives an independent instance, which
 * CustomTenderDetailsResponseDto uses when copying its list.
 */
package com.selbetia.pos.library.webservices.transferobjects;

import com.google.gson.annotations.SerializedName;
import com.selbetia.pos.library.webservices.enums.CustomTenderFieldType;
import com.selbetia.pos.library.webservices.enums.CustomTenderInputType;

import java.math.BigDecimal;

public class CustomTenderDynamicFieldsResponseDto extends BaseDto {
    @SerializedName("FieldType")
    private CustomTenderFieldType mFieldType;

    @SerializedName("FieldName")
    private String mFieldName;

    @SerializedName("IsRequired")
    private boolean mIsRequired;

    /**
     * Text length bounds are boxed Integers, so a field sent without limits keeps them null, and
     * code that unboxes them, for example comparing an entered length with getMaxTextLength(), has
     * to check for null first.
     */
    @SerializedName("MinTextLength")
    private Integer mMinTextLength;

    @SerializedName("MaxTextLength")
    private Integer mMaxTextLength;

    /**
     * Numeric bounds use BigDecimal and are likewise null when the key is absent.
     */
    @SerializedName("MinNumberValue")
    private BigDecimal mMinNumberValue;

    @SerializedName("MaxNumberValue")
    private BigDecimal mMaxNumberValue;

    /**
     * The JSON key TextInputType is stored in a field named mInputType, so renaming the Java field
     * does not change the wire format.
     */
    @SerializedName("TextInputType")
    private CustomTenderInputType mInputType;

    /**
     * These three flags use the same JSON keys as CustomTenderFieldDto, where the voucher-key flag
     * is what CustomTenderFieldsDto.getVoucherKey searches for.
     */
    @SerializedName("IsGatewayRequestId")
    private boolean mIsGatewayRequestId;

    @SerializedName("IsVoucherKey")
    private boolean mIsVoucherKey;

    @SerializedName("PrintOnReceipt")
    private boolean mIsPrintOnReceipt;

    public CustomTenderDynamicFieldsResponseDto() {
    }

    /**
     * Copies every field one by one; String, Integer and BigDecimal values cannot be changed in
     * place and enum constants are shared singletons, so sharing these references still keeps the
     * copy apart from the source. A null source yields an instance with all defaults, which is
     * also what a list copy produces for a null element.
     */
    public CustomTenderDynamicFieldsResponseDto(CustomTenderDynamicFieldsResponseDto source) {
        if (source != null){
            this.mFieldType = source.getFieldType();
            this.mFieldName = source.getFieldName();
            this.mIsRequired = source.isRequired();
            this.mMinTextLength = source.getMinTextLength();
            this.mMaxTextLength = source.getMaxTextLength();
            this.mMinNumberValue = source.getMinNumberValue();
            this.mMaxNumberValue = source.getMaxNumberValue();
            this.mInputType = source.getInputType();
            this.mIsGatewayRequestId = source.isGatewayRequestId();
            this.mIsVoucherKey = source.isVoucherKey();
            this.mIsPrintOnReceipt = source.isPrintOnReceipt();
        }
    }

    public CustomTenderFieldType getFieldType() {
        return mFieldType;
    }

    public void setFieldType(CustomTenderFieldType fieldType) {
        this.mFieldType = fieldType;
    }

    public String getFieldName() {
        return mFieldName;
    }

    public void setFieldName(String fieldName) {
        this.mFieldName = fieldName;
    }

    public boolean isRequired() {
        return mIsRequired;
    }

    public void setRequired(boolean required) {
        this.mIsRequired = required;
    }

    public Integer getMinTextLength() {
        return mMinTextLength;
    }

    public void setMinTextLength(Integer minTextLength) {
        this.mMinTextLength = minTextLength;
    }

    public Integer getMaxTextLength() {
        return mMaxTextLength;
    }

    public void setMaxTextLength(Integer maxTextLength) {
        this.mMaxTextLength = maxTextLength;
    }

    public BigDecimal getMinNumberValue() {
        return mMinNumberValue;
    }

    public void setMinNumberValue(BigDecimal minNumberValue) {
        this.mMinNumberValue = minNumberValue;
    }

    public BigDecimal getMaxNumberValue() {
        return mMaxNumberValue;
    }

    public void setMaxNumberValue(BigDecimal maxNumberValue) {
        this.mMaxNumberValue = maxNumberValue;
    }

    public CustomTenderInputType getInputType() {
        return mInputType;
    }

    public void setInputType(CustomTenderInputType inputType) {
        this.mInputType = inputType;
    }

    public boolean isGatewayRequestId() {
        return mIsGatewayRequestId;
    }

    public void setGatewayRequestId(boolean gatewayRequestId) {
        this.mIsGatewayRequestId = gatewayRequestId;
    }

    public boolean isVoucherKey() {
        return mIsVoucherKey;
    }

    public void setVoucherKey(boolean voucherKey) {
        this.mIsVoucherKey = voucherKey;
    }

    public boolean isPrintOnReceipt() {
        return mIsPrintOnReceipt;
    }

    public void setPrintOnReceipt(boolean printOnReceipt) {
        this.mIsPrintOnReceipt = printOnReceipt;
    }
}
