/*
 * Holds lists of server-supplied constants that Gson fills from the keys PrepaidCardRanges,
 * LoyaltyLookUpTypes and GatewayGiftCardCapabilities, and exposes each list through a plain getter
 * and setter pair.
 */
package com.selbetia.pos.library.webservices.transferobjects;

import com.google.gson.annotations.SerializedName;
import com.selbetia.pos.library.webservices.enums.GatewayGiftCardCapabilities;
import com.selbetia.pos.library.webservices.enums.LoyaltyLookUpType;

import java.util.List;

public class ConstantsDto extends BaseDto {
    /**
     * Each getter returns the stored list itself, so a caller that changes the returned list
     * changes this object, and a key absent from the JSON leaves its field null rather than an
     * empty list.
     */
    @SerializedName("PrepaidCardRanges")
    private List<PrepaidCardRangeDto> mPrepaidCardRangeList;

    @SerializedName("LoyaltyLookUpTypes")
    private List<LoyaltyLookUpType> mLoyaltyLookUpTypeList;

    @SerializedName("GatewayGiftCardCapabilities")
    private List<GatewayGiftCardCapabilities> mGatewayGiftCardCapabilities;

    public List<PrepaidCardRangeDto> getPrepaidCardRangeList() {
        return mPrepaidCardRangeList;
    }

    public void setPrepaidCardRangeList(List<PrepaidCardRangeDto> prepaidCardRangeList) {
        mPrepaidCardRangeList = prepaidCardRangeList;
    }

    public List<LoyaltyLookUpType> getLoyaltyLookUpTypeList() {
        return mLoyaltyLookUpTypeList;
    }

    public void setLoyaltyLookUpTypeList(List<LoyaltyLookUpType> loyaltyLookUpTypeList) {
        mLoyaltyLookUpTypeList = loyaltyLookUpTypeList;
    }

    public List<GatewayGiftCardCapabilities> getGatewayGiftCardCapabilities() {
        return mGatewayGiftCardCapabilities;
    }

    public void setGatewayGiftCardCapabilities(List<GatewayGiftCardCapabilities> gatewayGiftCardCapabilities) {
        mGatewayGiftCardCapabilities = gatewayGiftCardCapabilities;
    }
}
