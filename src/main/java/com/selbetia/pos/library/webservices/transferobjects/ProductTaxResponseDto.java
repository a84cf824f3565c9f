/*
 * Carries one tax that applies to a product, as the web services send it: a tax id linked to a
 * product id, with the tax's name and rate, plus plain getters and setters for each.
 */
package com.selbetia.pos.library.webservices.transferobjects;

import com.google.gson.annotations.SerializedName;

import java.math.BigDecimal;

/**
 * One tax that applies to a product, with its name and rate.
 */
public class ProductTaxResponseDto extends BaseDto {

    @SerializedName("TaxId")
    private int mTaxId;
    @SerializedName("ProductId")
    private int mProductId;
    @SerializedName("Name")
    private String mName;
    /**
     * Held as BigDecimal so arithmetic on the rate stays exact; nothing here fixes whether it is a
     * fraction or a percentage.
     */
    @SerializedName("Rate")
    private BigDecimal mRate;

    public int getTaxId() {
        return mTaxId;
    }

    public void setTaxId(int taxId) {
        mTaxId = taxId;
    }

    public int getProductId() {
        return mProductId;
    }

    public void setProductId(int productId) {
        mProductId = productId;
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        mName = name;
    }

    public BigDecimal getRate() {
        return mRate;
    }

    public void setRate(BigDecimal rate) {
        mRate = rate;
    }
}
