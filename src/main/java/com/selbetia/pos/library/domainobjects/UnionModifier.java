/*
 * Holds one modifier's id, name, two unit prices, an ordinal, and default, amount-time-of-use and
 * product flags. It is a plain bean with no constructor logic, so ints start at 0, booleans at
 * false, and the name and prices at null.
 */
package com.selbetia.pos.library.domainobjects;

import java.math.BigDecimal;

public class UnionModifier
{
    private int         mId;
    private String      mName;
    private BigDecimal  mUnitPrice;
    private BigDecimal  mAssnUnitPrice;
    private int         mOrdinal;
    private boolean     mIsDefault;
    private boolean     mIsEnableAmountTimeOfUse;
    private boolean     mIsProduct;

    public int getId()
    {
        return mId;
    }

    /**
     * Several setters name their parameter after the field, so the this prefix is what makes them
     * write the field. Dropping it would assign the parameter to itself and leave the field
     * unchanged.
     */
    public void setId(int mId) {
        this.mId = mId;
    }

    public String getName()
    {
        return mName;
    }

    public void setName(String mName)
    {
        this.mName = mName;
    }

    public BigDecimal getUnitPrice()
    {
        return mUnitPrice;
    }

    public void setUnitPrice(BigDecimal mUnitPrice)
    {
        this.mUnitPrice = mUnitPrice;
    }

    public BigDecimal getAssnUnitPrice()
    {
        return mAssnUnitPrice;
    }

    public void setAssnUnitPrice(BigDecimal mAssnUnitPrice)
    {
        this.mAssnUnitPrice = mAssnUnitPrice;
    }

    public int getOrdinal()
    {
        return mOrdinal;
    }

    public void setOrdinal(int mOrdinal)
    {
        this.mOrdinal = mOrdinal;
    }

    public boolean isDefault()
    {
        return mIsDefault;
    }

    /**
     * The parameter name differs from mIsDefault, so no this prefix is needed here; the same holds
     * for the other two boolean setters.
     */
    public void setDefault(boolean mDefault)
    {
        mIsDefault = mDefault;
    }

    public boolean isEnableAmountTimeOfUse()
    {
        return mIsEnableAmountTimeOfUse;
    }

    public void setEnableAmountTimeOfUse(boolean mEnableAmountTimeOfUse)
    {
        mIsEnableAmountTimeOfUse = mEnableAmountTimeOfUse;
    }

    public boolean isProduct()
    {
        return mIsProduct;
    }

    public void setProduct(boolean mProduct)
    {
        mIsProduct = mProduct;
    }
}
