/*
 * Pairs a product id with a custom tender id, both ints that Gson reads from the ProductId and
 * CustomTenderId keys; the class has no logic beyond its accessors.
 */
package com.selbetia.pos.library.webservices.transferobjects;

import com.google.gson.annotations.SerializedName;

public class ScholasticAllForBooksDto extends BaseDto {

    @SerializedName("ProductId")
    private int mProductId;

    @SerializedName("CustomTenderId")
    private int mCustomTenderId;

    public int getProductId() {
        return mProductId;
    }

    public void setProductId(int productId) {
        mProductId = productId;
    }

    public int getCustomTenderId() {
        return mCustomTenderId;
    }

    public void setCustomTenderId(int customTenderId) {
        mCustomTenderId = customTenderId;
    }

}
