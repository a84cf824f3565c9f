/*
 * Pairs a cart object with a selection flag for list rows. The wrapped object is fixed at
 * construction and only the flag can change afterwards.
 */
package com.selbetia.pos.ui.misc;

import com.selbetia.pos.library.domainobjects.CartObject;

public class CartObjectWrapper {

	private CartObject cartObject;
	private boolean selected;

	public CartObjectWrapper(CartObject cartObject, Boolean selected) {
		this.cartObject = cartObject;
		this.selected = selected;
	}

	public CartObject getCartObject() {
		return cartObject;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}
}
