/*
 * Links one discount to one product by their int ids under the DiscountId and ProductId keys, so a
 * discount that covers several products needs one object per product.
 */
package com.selbetia.pos.library.webservices.transferobjects;

import com.google.gson.annotations.SerializedName;

public class DiscountProductAssnDto extends BaseDto {

    //region Properties
    @SerializedName("DiscountId")
    private int mDiscountId;

    @SerializedName("ProductId")
    private int mProductId;
    //endregion

    //region Getter/Setter Methods
    public int getDiscountId() {
        return mDiscountId;
    }

    public void setDiscountId(int discountId) {
        mDiscountId = discountId;
    }

    public int getProductId() {
        return mProductId;
    }

    public void setProductId(int productId) {
        mProductId = productId;
    }
    //endregion

}
