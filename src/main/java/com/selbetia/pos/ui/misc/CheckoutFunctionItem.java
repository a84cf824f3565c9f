/*
 * Describes one tile of the checkout function grid. The function type says what the tile starts,
 * and four int Android resource ids supply what the tile shows. All five values are set once in
 * the constructor, and the class has no setters.
 */
package com.selbetia.pos.ui.misc;

import com.selbetia.pos.constants.enums.CheckoutMultiFunctionType;

/**
 * One button of the checkout function grid: the function it starts, its icon, background, tint
 * colour and label.
 */
public class CheckoutFunctionItem {

    private CheckoutMultiFunctionType functionType;
    private int iconResId;
    private int backgroundResId;
    private int colorResId;
    private int labelResId;

    /**
     * The ints are resource ids, not colours or strings; a caller resolves them through Resources,
     * so passing a raw colour value here would be read as an id.
     */
    public CheckoutFunctionItem(CheckoutMultiFunctionType functionType, int iconResId, int backgroundResId, int colorResId, int labelResId) {
        this.functionType = functionType;
        this.iconResId = iconResId;
        this.backgroundResId = backgroundResId;
        this.colorResId = colorResId;
        this.labelResId = labelResId;
    }

    public CheckoutMultiFunctionType getFunctionType() {
        return functionType;
    }

    public int getIconResId() {
        return iconResId;
    }

    public int getBackgroundResId() {
        return backgroundResId;
    }

    public int getColorResId() {
        return colorResId;
    }

    public int getLabelResId() {
        return labelResId;
    }
}
