/*
 * Holds one tender program record from JSON: the account location it belongs to, its program type
 * and value type as enums, its name, a decimal value and an activation date. Fields are filled by
 * key through SerializedName annotations and reached through getters and setters that store values
 * unchecked.
 */
package com.selbetia.pos.library.webservices.transferobjects;

import com.google.gson.annotations.SerializedName;
import com.selbetia.pos.library.webservices.enums.TenderProgramType;
import com.selbetia.pos.library.webservices.enums.TenderProgramValueType;

import java.math.BigDecimal;
import java.util.Date;

public class ProgramTypeDto extends BaseDto {

    @SerializedName("AccountLocationId")
    private int mAccountLocationId;

    /**
     * Both keys ending in Id are decoded into the TenderProgramType and TenderProgramValueType
     * enums, so decoding depends on how the Gson instance maps those values to the enums.
     */
    @SerializedName("ProgramTypeId")
    private TenderProgramType mType;

    @SerializedName("ProgramName")
    private String mName;

    @SerializedName("ProgramValueTypeId")
    private TenderProgramValueType mValueType;

    /**
     * Kept as BigDecimal so the value stays exact; null if ProgramValue is absent.
     */
    @SerializedName("ProgramValue")
    private BigDecimal mValue;

    @SerializedName("ActivationDate")
    private Date mActivationDate;

    public int getAccountLocationId() {
        return mAccountLocationId;
    }

    public void setAccountLocationId(int mAccountLocationId) {
        this.mAccountLocationId = mAccountLocationId;
    }

    public TenderProgramType getType() {
        return mType;
    }

    public void setType(TenderProgramType mType) {
        this.mType = mType;
    }

    public String getName() {
        return mName;
    }

    public void setName(String mName) {
        this.mName = mName;
    }

    public TenderProgramValueType getValueType() {
        return mValueType;
    }

    public void setValueType(TenderProgramValueType mValueType) {
        this.mValueType = mValueType;
    }

    public BigDecimal getValue() {
        return mValue;
    }

    public void setValue(BigDecimal mValue) {
        this.mValue = mValue;
    }

    public Date getActivationDate() {
        return mActivationDate;
    }

    public void setActivationDate(Date mActivationDate) {
        this.mActivationDate = mActivationDate;
    }
}
