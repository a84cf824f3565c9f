/*
 * Wraps either a product or a category for one entry of an inventory list, together with a
 * selection flag and a position. mItemType says which of the two references applies. No code here
 * keeps the type in step with which of mProduct and mCategory is set, so callers set the type
 * alongside the matching object.
 */
package com.selbetia.pos.library.domainobjects;

import com.selbetia.pos.library.webservices.transferobjects.CategoryResponseDto;
import com.selbetia.pos.library.webservices.transferobjects.ProductResponseDto;

public class InventoryItem {
    private InventoryItemType mItemType;
    private ProductResponseDto mProduct;
    private CategoryResponseDto mCategory;
    private boolean mIsSelected;
    /**
     * Plain int with no range check; 0 until set.
     */
    private int mPosition;

    public enum InventoryItemType{
        CATEGORY,
        PRODUCT
    }

    public InventoryItemType getItemType() {
        return mItemType;
    }

    public void setItemType(InventoryItemType type) {
        this.mItemType = type;
    }

    public ProductResponseDto getProduct() {
        return mProduct;
    }

    public void setProduct(ProductResponseDto product) {
        this.mProduct = product;
    }

    public CategoryResponseDto getCategory() {
        return mCategory;
    }

    public void setCategory(CategoryResponseDto category) {
        this.mCategory = category;
    }

    public boolean isSelected() {
        return mIsSelected;
    }

    public void setIsSelected(boolean isSelected) {
        this.mIsSelected = isSelected;
    }

    public int getPosition() {
        return mPosition;
    }

    public void setPosition(int position) {
        this.mPosition = position;
    }
}
