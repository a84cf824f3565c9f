/*
 * Links one product to one modifier set. The link carries an ordinal, a default flag and a unit
 * price. Fields are bound by their SerializedName keys, so Gson fills them from matching JSON
 * names.
 */
package com.selbetia.pos.library.webservices.transferobjects;

import com.google.gson.annotations.SerializedName;

import java.math.BigDecimal;

public class ModifierSetProductAssnResponseDto extends BaseDto
{
    /**
     * A missing "ProductId" reads as 0, since the field is a primitive int.
     */
    @SerializedName("ProductId")
    private int mProductId;
        public int getProductId() { return mProductId; }
        public void setProductId(int productId) { mProductId = productId; }
    @SerializedName("ModifierSetId")
    private int mModifierSetId;
        public int getModifierSetId() { return mModifierSetId; }
        public void setModifierSetId(int modifierSetId) { mModifierSetId = modifierSetId; }
    @SerializedName("Ordinal")
    private int mOrdinal;
        public int getOrdinal() { return mOrdinal; }
        public void setOrdinal(int ordinal) { mOrdinal = ordinal; }
    /**
     * Missing "IsDefault" reads as false. The accessors isDefault and setDefault map to this key
     * only through the annotation.
     */
    @SerializedName("IsDefault")
    private boolean mIsDefault;
        public boolean isDefault() { return mIsDefault; }
        public void setDefault(boolean aDefault) { mIsDefault = aDefault; }
    /**
     * May be null when the response omits it, unlike the int and boolean fields beside it.
     */
    @SerializedName("UnitPrice")
    private BigDecimal mUnitPrice;
        public BigDecimal getUnitPrice() { return mUnitPrice; }
        public void setUnitPrice(BigDecimal unitPrice) { mUnitPrice = unitPrice; }

    public ModifierSetProductAssnResponseDto() { super(); }
}
