/*
 * Links one promotion id to one product id, read from the SalesPromotionId and ProductId keys;
 * both default to 0 when absent.
 */
package com.selbetia.pos.library.webservices.transferobjects;

import com.google.gson.annotations.SerializedName;

public class PromotionProductAssnDto extends BaseDto {

    @SerializedName("SalesPromotionId")
    private int mPromotionId;

    @SerializedName("ProductId")
    private int mProductId;

    public int getPromotionId() {
        return mPromotionId;
    }

    public void setPromotionId(int v) {
        mPromotionId = v;
    }

    public int getProductId() {
        return mProductId;
    }

    public void setProductId(int v) {
        mProductId = v;
    }
}
