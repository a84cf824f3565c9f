/*
 * Pairs a discount id with a custom tender id, both ints that Gson reads from the DiscountId and
 * CustomTenderId keys; it differs from the product-based DTO beside it only in that first field.
 */
package com.selbetia.pos.library.webservices.transferobjects;

import com.google.gson.annotations.SerializedName;

public class ScholasticDollarsDto extends BaseDto {

    @SerializedName("DiscountId")
    private int mDiscountId;

    @SerializedName("CustomTenderId")
    private int mCustomTenderId;

    public int getDiscountId() {
        return mDiscountId;
    }

    public void setDiscountId(int discountId) {
        mDiscountId = discountId;
    }

    public int getCustomTenderId() {
        return mCustomTenderId;
    }

    public void setCustomTenderId(int customTenderId) {
        mCustomTenderId = customTenderId;
    }

}
