/*
 * Holds the per-row state of a cart item in a selection list: the item, its selected, included,
 * fully refunded and editable flags, a remaining quantity, price and adjustment amounts, and a
 * one-line summary plus summed unit price of the item's modifiers. The constructor derives the
 * quantity and the modifier data once. Afterwards callers may change quantity, extended price,
 * adjustment and selection, but the modifier summary and total are not recomputed.
 */
package com.selbetia.pos.ui.misc;

import com.selbetia.pos.library.domainobjects.CartItem;
import com.selbetia.pos.library.domainobjects.CartItemModifier;

import java.math.BigDecimal;
import java.util.List;

public class CartItemWrapper {

	private CartItem cartItem;
	private boolean selected;
	private boolean included;
	private boolean fullyRefunded;
	private BigDecimal quantity;
	private BigDecimal extendedPrice;
	private BigDecimal adjustment;
	private boolean editable;
	private String modifierSummary;
	private BigDecimal modifierTotal;

	public CartItemWrapper(boolean fullyRefunded, CartItem cartItem, boolean selected, boolean included, boolean editable) {
		this.cartItem = cartItem;
		this.selected = selected;
		this.fullyRefunded = fullyRefunded;
		// Extended price and adjustment start at zero and stay there until a caller sets them. The
		// constructor does not compute them from the item.
		this.extendedPrice = BigDecimal.ZERO;
		this.adjustment = BigDecimal.ZERO;
		this.included = included;
		this.editable = editable;
		// The zero default lets callers add modifierTotal without a null check. modifierSummary,
		// by contrast, stays null when there are no modifiers.
		this.modifierTotal = BigDecimal.ZERO;
		// A fully refunded item gets zero quantity and skips modifier summarizing, so its summary
		// stays null and its total stays zero.
		if (fullyRefunded) {
			this.quantity = BigDecimal.ZERO;
		} else if (cartItem != null) {
			// Remaining quantity is what has not been refunded yet.
			BigDecimal refundedQuantity = cartItem.getRefundedQuantity() != null ? cartItem.getRefundedQuantity() : BigDecimal.ZERO;
			// For example, quantity 3 with 1 refunded leaves 2. A null cart item that is not fully
			// refunded leaves quantity null.
			this.quantity = cartItem.getQuantity().subtract(refundedQuantity);
			summarizeModifiers(cartItem.getModifiers());
		}
	}

	private void summarizeModifiers(List<CartItemModifier> modifiers) {
		if (modifiers != null && modifiers.size() > 0) {
			BigDecimal modifierTotal = BigDecimal.ZERO;
			StringBuilder builder = new StringBuilder();
			// Titles are joined with ", " and no trailing separator. Modifiers "Cheese" (0.50) and
			// "Bacon" (1.25) give "Cheese, Bacon" and a total of 1.75. A null or empty list keeps
			// the constructor defaults.
			for (int i = 0; i < modifiers.size(); i++) {
				builder.append(modifiers.get(i).getTitle());
				if (i != (modifiers.size() - 1)) {
					builder.append(", ");
				}
				modifierTotal = modifierTotal.add(modifiers.get(i).getUnitPrice());
			}
			this.modifierSummary = builder.toString();
			this.modifierTotal = modifierTotal;
		}
	}

	public String getModifierSummary() {
		return modifierSummary;
	}

	public BigDecimal getModifierTotal() {
		return modifierTotal;
	}

	public CartItem getCartItem() {
		return cartItem;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	public boolean isIncluded() { return included; }

	public boolean isFullyRefunded() {
		return fullyRefunded;
	}

	public BigDecimal getQuantity() {
		return quantity;
	}

	public void setQuantity(BigDecimal quantity) {
		this.quantity = quantity;
	}

	public BigDecimal getExtendedPrice() {
		return extendedPrice;
	}

	public void setExtendedPrice(BigDecimal extendedPrice) {
		this.extendedPrice = extendedPrice;
	}

	public BigDecimal getAdjustment() {
		return adjustment;
	}

	public void setAdjustment(BigDecimal adjustment) {
		this.adjustment = adjustment;
	}

	public boolean isEditable() {
		return editable;
	}
}
