/*
 * Links one sales event to one promotion by their int ids, mapped from the SalesEventId and
 * SalesPromotionId keys, and a missing key reads as 0.
 */
package com.selbetia.pos.library.webservices.transferobjects;

import com.google.gson.annotations.SerializedName;

public class SalesEventPromotionAssnDto extends BaseDto {

    @SerializedName("SalesEventId")
    private int mSalesEventId;

    @SerializedName("SalesPromotionId")
    private int mPromotionId;

    public int getSalesEventId() {
        return mSalesEventId;
    }

    public void setSalesEventId(int salesEventId) {
        mSalesEventId = salesEventId;
    }

    public int getPromotionId() {
        return mPromotionId;
    }

    public void setPromotionId(int promotionId) {
        mPromotionId = promotionId;
    }

}
