/*
 * Holds one tender program's settings (type, name, value type, value and a refundable flag),
 * mapped to JSON keys by the SerializedName annotations, plus a copy constructor. TransactionPrefs
 * embeds an instance and duplicates it through that constructor.
 */
package com.selbetia.pos.library.domainobjects;

import com.google.gson.annotations.SerializedName;
import com.selbetia.pos.library.webservices.enums.TenderProgramType;
import com.selbetia.pos.library.webservices.enums.TenderProgramValueType;
import com.selbetia.pos.library.webservices.transferobjects.BaseDto;

import java.math.BigDecimal;

public class TenderProgramPrefs extends BaseDto
{
    /**
     * The SerializedName strings are the JSON keys. Renaming a Java field leaves the mapping
     * unchanged, but changing one of these strings changes which JSON key fills the field.
     */
    @SerializedName("NCACDTypeId")
    private TenderProgramType mTenderProgramType;

    @SerializedName("NCACDName")
    private String mTenderProgramName;

    @SerializedName("NCACDValueTypeId")
    private TenderProgramValueType mTenderProgramValueType;

    @SerializedName("NCACDValue")
    private BigDecimal mTenderProgramValue;

    /**
     * A primitive boolean, so it reads false when the key is absent or the field was never set,
     * rather than null.
     */
    @SerializedName("IsNCACDRefundable")
    private boolean mTenderProgramRefundable;

    public TenderProgramPrefs()
    {
        super();
    }

    /**
     * Copies each field from the source. The enums and BigDecimal are immutable, so sharing them
     * between copies is harmless. A null source leaves every field at its default: null
     * references, and false for refundable.
     */
    public TenderProgramPrefs(TenderProgramPrefs tenderProgramPrefs)
    {
        super();

        if (tenderProgramPrefs != null)
        {
            this.mTenderProgramType = tenderProgramPrefs.getTenderProgramType();
            this.mTenderProgramName = tenderProgramPrefs.getTenderProgramName();
            this.mTenderProgramValueType = tenderProgramPrefs.getTenderProgramValueType();
            this.mTenderProgramValue = tenderProgramPrefs.getTenderProgramValue();
            this.mTenderProgramRefundable = tenderProgramPrefs.isTenderProgramRefundable();
        }
    }

    public TenderProgramType getTenderProgramType()
    {
        return mTenderProgramType;
    }

    public void setTenderProgramType(TenderProgramType tenderProgramType)
    {
        this.mTenderProgramType = tenderProgramType;
    }

    public String getTenderProgramName()
    {
        return mTenderProgramName;
    }

    public void setTenderProgramName(String tenderProgramName)
    {
        this.mTenderProgramName = tenderProgramName;
    }

    public TenderProgramValueType getTenderProgramValueType()
    {
        return mTenderProgramValueType;
    }

    public void setTenderProgramValueType(TenderProgramValueType tenderProgramValueType)
    {
        this.mTenderProgramValueType = tenderProgramValueType;
    }

    public BigDecimal getTenderProgramValue()
    {
        return mTenderProgramValue;
    }

    public void setTenderProgramValue(BigDecimal tenderProgramValue) { this.mTenderProgramValue = tenderProgramValue; }

    public boolean isTenderProgramRefundable()
    {
        return mTenderProgramRefundable;
    }

    public void setTenderProgramRefundable(boolean tenderProgramRefundable)
    {
        this.mTenderProgramRefundable = tenderProgramRefundable;
    }
}
