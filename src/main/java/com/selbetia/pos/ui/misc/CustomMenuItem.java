/*
 * Describes one custom menu entry: display data (name, ordinal, tab index, enabled and visible
 * flags, icon and selected-state drawables, font asset with formatted glyph, text colours) plus
 * optional payment data (payment type, flavor and custom tender payment methods, alias, data
 * transfer status). It is a plain mutable holder. Callers either use the six-argument constructor
 * or start from the empty one and fill fields through setters, as ReportMenuMapper does. The
 * natural order is by name, ignoring case.
 */
package com.selbetia.pos.ui.misc;

import android.content.res.ColorStateList;
import android.graphics.drawable.StateListDrawable;

import com.selbetia.pos.constants.enums.DataTransferStatus;
import com.selbetia.pos.domainobjects.CustomTenderPaymentMethod;
import com.selbetia.pos.domainobjects.FlavorPaymentMethod;
import com.selbetia.pos.library.webservices.enums.PaymentType;

public class CustomMenuItem implements Comparable<CustomMenuItem> {

	/**
	 * ReportMenuMapper copies this from the report config's ordinal. compareTo does not use it;
	 * sorting is by name only.
	 */
	private int ordinal;
	/**
	 * ReportMenuMapper sets -1 for report entries. The class itself places no range on this value.
	 */
	private int tabIndex;
	private String name;
	private boolean enabled;
	/**
	 * Neither constructor sets this, so it starts false and must be turned on with setVisible.
	 */
	private boolean visible;
	/**
	 * ReportMenuMapper builds both state lists with ButtonSelectors: the icon list uses the normal
	 * colour and the selected list uses a darker shade.
	 */
	private StateListDrawable iconDrawable;
	private StateListDrawable selectedDrawable;
	/**
	 * ReportMenuMapper sets this together with formattedGlyph, from the config's glyph type and
	 * formatted glyph. Both stay null after either constructor unless set.
	 */
	private String fontAsset;
	private String formattedGlyph;
	private ColorStateList textColors;

	/**
	 * No constructor sets any of the payment fields, so they stay null unless their setters are
	 * called.
	 */
	private PaymentType paymentType;
	private FlavorPaymentMethod flavorPaymentMethod;
	private CustomTenderPaymentMethod customTenderPaymentMethod;
	private String alias;
	private DataTransferStatus dataTransferStatus;

	/**
	 * Leaves every field at its default (0, null or false). A name must be set before sorting,
	 * because compareByName dereferences it.
	 */
	public CustomMenuItem() { }

	/**
	 * Does not set visible, font asset, glyph, text colours or any payment field.
	 */
	public CustomMenuItem(int ordinal, int tabIndex, String name, boolean enabled, StateListDrawable iconDrawable, StateListDrawable selectedDrawable) {
		this.ordinal = ordinal;
		this.tabIndex = tabIndex;
		this.name = name;
		this.enabled = enabled;
		this.iconDrawable = iconDrawable;
		this.selectedDrawable = selectedDrawable;
	}

	public int getOrdinal() {
		return ordinal;
	}

	public void setOrdinal(int ordinal) {
		this.ordinal = ordinal;
	}

	public int getTabIndex() {
		return tabIndex;
	}

	public void setTabIndex(int tabIndex) {
		this.tabIndex = tabIndex;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public StateListDrawable getIconDrawable() {
		return iconDrawable;
	}

	public void setIconDrawable(StateListDrawable iconDrawable) {
		this.iconDrawable = iconDrawable;
	}

	public StateListDrawable getSelectedDrawable() {
		return selectedDrawable;
	}

	public void setSelectedDrawable(StateListDrawable selectedDrawable) {
		this.selectedDrawable = selectedDrawable;
	}

	public String getFontAsset() {
		return fontAsset;
	}

	public void setFontAsset(String fontAsset) {
		this.fontAsset = fontAsset;
	}

	public String getFormattedGlyph() {
		return formattedGlyph;
	}

	public void setFormattedGlyph(String formattedGlyph) {
		this.formattedGlyph = formattedGlyph;
	}

	public ColorStateList getTextColors() {
		return textColors;
	}

	public void setTextColors(ColorStateList textColors) {
		this.textColors = textColors;
	}

	public PaymentType getPaymentType() {
		return paymentType;
	}

	public void setPaymentType(PaymentType paymentType) {
		this.paymentType = paymentType;
	}

	public FlavorPaymentMethod getFlavorPaymentMethod() {
		return flavorPaymentMethod;
	}

	public void setFlavorPaymentMethod(FlavorPaymentMethod flavorPaymentMethod) {
		this.flavorPaymentMethod = flavorPaymentMethod;
	}

	public CustomTenderPaymentMethod getCustomTenderPaymentMethod() {
		return customTenderPaymentMethod;
	}

	public void setCustomTenderPaymentMethod(CustomTenderPaymentMethod customTenderPaymentMethod) {
		this.customTenderPaymentMethod = customTenderPaymentMethod;
	}

	public String getAlias() {
		return alias;
	}

	public void setAlias(String alias) {
		this.alias = alias;
	}

	public DataTransferStatus getDataTransferStatus() {
		return dataTransferStatus;
	}

	public void setDataTransferStatus(DataTransferStatus dataTransferStatus) {
		this.dataTransferStatus = dataTransferStatus;
	}

	public boolean isVisible() {
		return visible;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	/**
	 * Compares names case-insensitively, so "Reports" and "reports" compare equal. Both names must
	 * be non-null.
	 */
	public int compareByName(CustomMenuItem other) {
		return getName().compareToIgnoreCase(other.getName());
	}

	@Override
	public int compareTo(CustomMenuItem another) {
		return compareByName(another);
	}
}
