/*
 * Holds two lists delivered in one response: product-to-modifier-set links under
 * "ProductAssociations" and modifier-to-modifier-set links under "ModifierAssociations". Either
 * list stays null when its key is missing, and an empty array gives an empty list.
 */
package com.selbetia.pos.library.webservices.transferobjects;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ModifierSetAllAssnResponseDto extends BaseDto
{
    @SerializedName("ProductAssociations")
    private List<ModifierSetProductAssnResponseDto> mProductAssns;
        public List<ModifierSetProductAssnResponseDto> getProductAssns() { return mProductAssns; }
        public void setProductAssns(List<ModifierSetProductAssnResponseDto> productAssns) { mProductAssns = productAssns; }

    @SerializedName("ModifierAssociations")
    private List<ModifierSetModifierAssnResponseDto> mModifierAssns;
        public List<ModifierSetModifierAssnResponseDto> getModifierAssns() { return mModifierAssns; }
        public void setModifierAssns(List<ModifierSetModifierAssnResponseDto> modifierAssns) { mModifierAssns = modifierAssns; }

    /**
     * The no-arg constructor Gson uses to create the holder before filling both lists.
     */
    public ModifierSetAllAssnResponseDto() { super(); }
}
