/*
 * Carries one modifier record: id, revision time, name, unit price and a time-of-use flag. Each
 * field is read from the JSON key in its SerializedName annotation.
 */
package com.selbetia.pos.library.webservices.transferobjects;

import com.google.gson.annotations.SerializedName;

import java.math.BigDecimal;
import java.util.Date;

public class ModifierResponseDto extends BaseDto
{
    /**
     * Primitive int, so an absent "Id" reads as 0.
     */
    @SerializedName("Id")
    private int mId;
        public int getId() { return mId; }
        public void setId(int id) { mId = id; }
    @SerializedName("RevisionDateTime")
    private Date mRevisionDateTime;
        public Date getRevisionDateTime() { return mRevisionDateTime; }
        public void setRevisionDateTime(Date revisionDateTime) { mRevisionDateTime = revisionDateTime; }
    @SerializedName("ModifierName")
    private String mModifierName;
        public String getModifierName() { return mModifierName; }
        public void setModifierName(String modifierName) { mModifierName = modifierName; }
    /**
     * A BigDecimal keeps a price such as 1.10 exactly, where a double cannot hold it exactly. It
     * stays null when the key is absent or null.
     */
    @SerializedName("UnitPrice")
    private BigDecimal mUnitPrice;
        public BigDecimal getUnitPrice() { return mUnitPrice; }
        public void setUnitPrice(BigDecimal unitPrice) { mUnitPrice = unitPrice; }
    /**
     * Absent in JSON means false, since the field is a primitive boolean.
     */
    @SerializedName("EnableAmountTimeOfUse")
    private boolean mEnableAmountTimeOfUse;
        public boolean isEnableAmountTimeOfUse() { return mEnableAmountTimeOfUse; }
        public void setEnableAmountTimeOfUse(boolean enableAmountTimeOfUse) { mEnableAmountTimeOfUse = enableAmountTimeOfUse; }

    /**
     * Provides the no-arg constructor through which Gson creates instances.
     */
    public ModifierResponseDto() { super(); }
}
