/*
 * Links one modifier to one modifier set. The link carries its position in the set, a default flag
 * and a unit price. Every field is bound to its JSON key by annotation.
 */
package com.selbetia.pos.library.webservices.transferobjects;

import com.google.gson.annotations.SerializedName;

import java.math.BigDecimal;

public class ModifierSetModifierAssnResponseDto extends BaseDto
{
    @SerializedName("ModifierId")
    private int mModifierId;
        public int getModifierId() { return mModifierId; }
        public void setModifierId(int modifierId) { mModifierId = modifierId; }
    @SerializedName("ModifierSetId")
    private int mModifierSetId;
        public int getModifierSetId() { return mModifierSetId; }
        public void setModifierSetId(int modifierSetId) { mModifierSetId = modifierSetId; }
    /**
     * Primitive int, so an absent "Ordinal" reads as 0.
     */
    @SerializedName("Ordinal")
    private int mOrdinal;
        public int getOrdinal() { return mOrdinal; }
        public void setOrdinal(int ordinal) { mOrdinal = ordinal; }
    /**
     * Read from "IsDefault". The accessor names drop the "Is" prefix, but Gson goes by the
     * annotation, so they do not affect the JSON.
     */
    @SerializedName("IsDefault")
    private boolean mIsDefault;
        public boolean isDefault() { return mIsDefault; }
        public void setDefault(boolean aDefault) { mIsDefault = aDefault; }
    /**
     * Boxed BigDecimal, so an absent or null "UnitPrice" stays null rather than zero.
     */
    @SerializedName("UnitPrice")
    private BigDecimal mUnitPrice;
        public BigDecimal getUnitPrice() { return mUnitPrice; }
        public void setUnitPrice(BigDecimal unitPrice) { mUnitPrice = unitPrice; }

    /**
     * The no-arg constructor through which Gson creates each parsed association.
     */
    public ModifierSetModifierAssnResponseDto() { super(); }
}
