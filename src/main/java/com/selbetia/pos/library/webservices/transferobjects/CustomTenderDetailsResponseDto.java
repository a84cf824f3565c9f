/*
 * Carries a custom tender's receipt-printing flag and its list of dynamic field definitions, with
 * a copy constructor that duplicates that list.
 */
package com.selbetia.pos.library.webservices.transferobjects;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class CustomTenderDetailsResponseDto extends BaseDto {
    @SerializedName("PrintFieldsOnReceipt")
    private boolean mIsPrintFieldsOnReceipt;

    @SerializedName("DynamicFields")
    private List<CustomTenderDynamicFieldsResponseDto> mDynamicFields;

    public CustomTenderDetailsResponseDto() {
    }

    /**
     * Builds a new list sized to the source and copies each element through its own copy
     * constructor, so adding, removing or editing fields on the copy leaves the source untouched;
     * a null source or null list leaves the matching fields at false and null.
     */
    public CustomTenderDetailsResponseDto(CustomTenderDetailsResponseDto source) {
        if (source != null){
            this.mIsPrintFieldsOnReceipt = source.isPrintFieldsOnReceipt();
            if (source.getDynamicFields() != null){
                this.mDynamicFields = new ArrayList<CustomTenderDynamicFieldsResponseDto>(source.getDynamicFields().size());
                for (CustomTenderDynamicFieldsResponseDto element : source.getDynamicFields()){
                    mDynamicFields.add(new CustomTenderDynamicFieldsResponseDto(element));
                }
            }
        }
    }

    public boolean isPrintFieldsOnReceipt() {
        return mIsPrintFieldsOnReceipt;
    }

    public void setPrintFieldsOnReceipt(boolean printFieldsOnReceipt) {
        this.mIsPrintFieldsOnReceipt = printFieldsOnReceipt;
    }

    public List<CustomTenderDynamicFieldsResponseDto> getDynamicFields() {
        return mDynamicFields;
    }

    public void setDynamicFields(List<CustomTenderDynamicFieldsResponseDto> dynamicFields) {
        this.mDynamicFields = dynamicFields;
    }
}
