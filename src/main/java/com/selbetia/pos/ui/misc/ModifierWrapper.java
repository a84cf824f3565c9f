/*
 * Builds a button-ready view of one modifier from a database cursor. ModifierSetTable converts the
 * cursor into a UnionModifier, and the constructor copies the modifier's identity and flags,
 * resolves a price, and prepares a background state drawable and text colours from the given
 * colour. Everything except the price is fixed after construction.
 */
package com.selbetia.pos.ui.misc;

import android.content.res.ColorStateList;
import android.database.Cursor;
import android.graphics.drawable.StateListDrawable;

import com.selbetia.pos.MainApplication;
import com.selbetia.pos.library.cache.store.ModifierSetTable;
import com.selbetia.pos.library.domainobjects.UnionModifier;
import com.selbetia.pos.library.webservices.enums.ModifierPrintType;
import com.selbetia.pos.receipt.ButtonSelectors;

import java.math.BigDecimal;

public class ModifierWrapper {

	private int id;
	private String name;
	private BigDecimal price;
	private int ordinal;
	private boolean isDefault;
	private boolean isProduct;
	private boolean amountTimeOfUse;
	private ModifierPrintType printType;

	private StateListDrawable stateDrawable;
	private ColorStateList textColors;

	public ModifierWrapper(Cursor cursor, BigDecimal price, int backgroundColor, ModifierPrintType printType) {
		// A new table helper, bound to the application instance, is created for every wrapper.
		ModifierSetTable table = new ModifierSetTable(MainApplication.getInstance());
		UnionModifier modifier = table.toUnionModifier(cursor);

		this.id = modifier.getId();
		this.name = modifier.getName();
		this.ordinal = modifier.getOrdinal();
		this.isDefault = modifier.isDefault();
		this.isProduct = modifier.isProduct();
		// Amount-at-time-of-use is true only when the modifier enables it and no price was passed
		// in. A passed price turns it off even if the modifier enables it.
		this.amountTimeOfUse = modifier.isEnableAmountTimeOfUse() && price == null;
		this.printType = printType;

		// Price precedence: assigned unit price, then the given price, then the modifier's own unit price.
		if (modifier.getAssnUnitPrice() != null) {
			this.price = modifier.getAssnUnitPrice();
		} else if (price != null) {
			this.price = price;
		} else if(modifier.getUnitPrice() != null) {
			this.price = modifier.getUnitPrice();
		} else {
			// For example, with no assigned price, a null price argument and a unit price of 0.75,
			// the result is 0.75. When all three are null the price is zero, so getPrice is
			// non-null right after construction.
			this.price = BigDecimal.ZERO;
		}
		buildColorStates(backgroundColor);
	}

    /**
     * The selected and pressed states use the background colour and the default state uses white.
     * ButtonSelectors.colorStateList derives the text colours from the same two colours.
     */
    private void buildColorStates(int backgroundColor) {
		stateDrawable = ButtonSelectors.buildStates(
				new Integer[]{ android.R.attr.state_selected, android.R.attr.state_pressed, null },
				new Integer[]{ backgroundColor, backgroundColor, 0xffffffff }
		);
		textColors = ButtonSelectors.colorStateList(backgroundColor, 0xffffffff);
	}

    public int getId() {
        return id;
    }

	public String getName() {
		return name;
	}

	public BigDecimal getPrice() {
		return price;
	}

	/**
	 * Overrides the resolved price without changing amountTimeOfUse.
	 */
	public void setPrice(BigDecimal price) {
		this.price = price;
	}

	public boolean isDefault() {
		return isDefault;
	}

	public boolean isProduct() {
		return isProduct;
	}

	public ModifierPrintType getPrintType() {
		return printType;
	}

	public StateListDrawable getStateDrawable() {
		return stateDrawable;
	}

	public ColorStateList getTextColors() {
		return textColors;
	}

	public boolean isAmountTimeOfUse() {
		return amountTimeOfUse;
	}
}
