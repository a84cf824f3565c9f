/*
 * Groups the entered fields for one custom tender with its id, name and options for receipt
 * printing, cash drawer, virtual terminal and wallet. The copy constructor clones the field list
 * element by element, and getVoucherKey scans that list to pull out the value of the field flagged
 * as the voucher key.
 */
package com.selbetia.pos.library.webservices.transferobjects;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class CustomTenderFieldsDto extends BaseDto {
    @SerializedName("TenderId")
    private Integer mCustomTenderId;

    @SerializedName("TenderName")
    private String mCustomTenderName;

    /**
     * These two flags are boxed Booleans, unlike the virtual terminal and wallet flags, so they
     * can be null when not sent and need a null check before use in a condition.
     */
    @SerializedName("PrintFieldsOnReceipt")
    private Boolean mIsPrintFieldsOnReceipt;

    @SerializedName("OpenCashDrawer")
    private Boolean mIsOpenCashDrawer;

    @SerializedName("IsVirtualTerminal")
    private boolean mIsVirtualTerminal;

    @SerializedName("IsWallet")
    private boolean mIsWallet;

    @SerializedName("Fields")
    private List<CustomTenderFieldDto> mFields;

    public CustomTenderFieldsDto() {
    }

    /**
     * The boxed id and flags are copied as references and may stay null, while the field list is
     * rebuilt with a new CustomTenderFieldDto per element, so edits to the copy's fields do not
     * reach the source.
     */
    public CustomTenderFieldsDto(CustomTenderFieldsDto source) {
        if (source != null){
            this.mCustomTenderId = source.getCustomTenderId();
            this.mCustomTenderName = source.getCustomTenderName();
            this.mIsPrintFieldsOnReceipt = source.isPrintFieldsOnReceipt();
            this.mIsOpenCashDrawer = source.isOpenCashDrawer();
            this.mIsVirtualTerminal = source.isVirtualTerminal();
            this.mIsWallet = source.isWallet();
            if (source.getFields() != null){
                this.mFields = new ArrayList<CustomTenderFieldDto>(source.getFields().size());
                for (CustomTenderFieldDto element : source.getFields()){
                    mFields.add(new CustomTenderFieldDto(element));
                }
            }
        }
    }


    public Integer getCustomTenderId() {
        return mCustomTenderId;
    }

    public void setCustomTenderId(Integer customTenderId) {
        this.mCustomTenderId = customTenderId;
    }

    public String getCustomTenderName() {
        return mCustomTenderName;
    }

    public void setCustomTenderName(String customTenderName) {
        this.mCustomTenderName = customTenderName;
    }

    public Boolean isPrintFieldsOnReceipt() {
        return mIsPrintFieldsOnReceipt;
    }

    public void setPrintFieldsOnReceipt(Boolean printFieldsOnReceipt) {
        this.mIsPrintFieldsOnReceipt = printFieldsOnReceipt;
    }

    public Boolean isOpenCashDrawer() {
        return mIsOpenCashDrawer;
    }

    public void setOpenCashDrawer(Boolean openCashDrawer) {
        this.mIsOpenCashDrawer = openCashDrawer;
    }

    public boolean isVirtualTerminal() {
        return mIsVirtualTerminal;
    }

    public void setVirtualTerminal(boolean virtualTerminal) {
        this.mIsVirtualTerminal = virtualTerminal;
    }

    public boolean isWallet() {
        return mIsWallet;
    }

    public void setWallet(boolean wallet) {
        this.mIsWallet = wallet;
    }

    public List<CustomTenderFieldDto> getFields() {
        return mFields;
    }

    public void setFields(List<CustomTenderFieldDto> fields) {
        this.mFields = fields;
    }

    /**
     * Returns the value of the first flagged field in list order; for fields [A unflagged, B
     * flagged with value 123, C flagged] it returns 123. Null comes back when the list is null,
     * empty or has no flagged field, and also when the flagged field's value is null.
     */
    public String getVoucherKey() {
        if (mFields != null) {
            for (CustomTenderFieldDto field : mFields) {
                if (field.isVoucherKey()) {
                    return field.getFieldValue();
                }
            }
        }
        return null;
    }
}
