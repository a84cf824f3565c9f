/*
 * Holds one filled-in custom tender field: its name, the value entered, and flags for gateway
 * request id, voucher key and receipt printing, with a copy constructor that CustomTenderFieldsDto
 * uses.
 */
package com.selbetia.pos.library.webservices.transferobjects;

import com.google.gson.annotations.SerializedName;

public class CustomTenderFieldDto extends BaseDto {
    @SerializedName("FieldName")
    private String mFieldName;

    @SerializedName("FieldValue")
    private String mFieldValue;

    @SerializedName("IsGatewayRequestId")
    private boolean mIsGatewayRequestId;

    /**
     * When true, CustomTenderFieldsDto.getVoucherKey returns this field's value, as long as no
     * earlier field in the same list is also flagged.
     */
    @SerializedName("IsVoucherKey")
    private boolean mIsVoucherKey;

    @SerializedName("PrintOnReceipt")
    private boolean mIsPrintOnReceipt;

    public CustomTenderFieldDto() {
    }

    /**
     * Copies the five fields individually; both strings are immutable, so the copy is independent,
     * and a null source gives an instance with null strings and every flag false.
     */
    public CustomTenderFieldDto(CustomTenderFieldDto source) {
        if (source != null){
            this.mFieldName = source.getFieldName();
            this.mFieldValue = source.getFieldValue();
            this.mIsGatewayRequestId = source.isGatewayRequestId();
            this.mIsVoucherKey = source.isVoucherKey();
            this.mIsPrintOnReceipt = source.isPrintOnReceipt();
        }
    }

    public String getFieldName() {
        return mFieldName;
    }

    public void setFieldName(String fieldName) {
        this.mFieldName = fieldName;
    }

    public String getFieldValue() {
        return mFieldValue;
    }

    public void setFieldValue(String fieldValue) {
        this.mFieldValue = fieldValue;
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
