/*
 * Links one product to one modifier set, with an ordinal and a unit price, as read from JSON by
 * Gson.
 */
package com.selbetia.pos.library.webservices.transferobjects;

import com.google.gson.annotations.SerializedName;

import java.math.BigDecimal;

public class ProductModifierSetAssnResponseDto extends BaseDto {

    /**
     * The JSON key is ProductModifierSetAssnId while the field and accessors say Id; changing the
     * annotation would stop the id from being filled.
     */
    @SerializedName("ProductModifierSetAssnId")
    private int mId;
    @SerializedName("ProductId")
    private int mProductId;
    @SerializedName("ModifierSetId")
    private int mModifierSetId;
    /**
     * Unlike the tag link type this class is not Comparable, so sorting by ordinal needs an
     * explicit comparator.
     */
    @SerializedName("Ordinal")
    private int mOrdinal;
    /**
     * Kept as BigDecimal for exact amounts; null when the key is absent from the JSON.
     */
    @SerializedName("UnitPrice")
    private BigDecimal mUnitPrice;

    public int getId() {
        return mId;
    }

    public void setId(int id) {
        mId = id;
    }

    public int getProductId() {
        return mProductId;
    }

    public void setProductId(int productId) {
        mProductId = productId;
    }

    public int getModifierSetId() {
        return mModifierSetId;
    }

    public void setModifierSetId(int modifierSetId) {
        mModifierSetId = modifierSetId;
    }

    public int getOrdinal() {
        return mOrdinal;
    }

    public void setOrdinal(int ordinal) {
        mOrdinal = ordinal;
    }

    public BigDecimal getUnitPrice() {
        return mUnitPrice;
    }

    public void setUnitPrice(BigDecimal unitPrice) {
        mUnitPrice = unitPrice;
    }
}
