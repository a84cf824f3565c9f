/*
 * Wraps an order entry tag with its list position and precomputes two button state lists from the
 * tag's colour, one normal and one darkened with factor 0.75. Each list shows the colour when
 * selected or pressed and white otherwise.
 */
package com.selbetia.pos.ui.misc;

import android.graphics.drawable.StateListDrawable;

import com.selbetia.pos.library.webservices.transferobjects.OrderEntryTagResponseDto;
import com.selbetia.pos.receipt.ButtonSelectors;

public class OrderEntryTagWrapper {

	private OrderEntryTagResponseDto tag;
	private StateListDrawable stateList;
	private StateListDrawable darkerStateList;
	/**
	 * Set by the caller at construction and never changed here. Nothing checks it against any list
	 * size.
	 */
	private int position;

	public OrderEntryTagWrapper(OrderEntryTagResponseDto tag, int position) {
		this.tag = tag;
		this.position = position;
		buildStateLists();
	}

	/**
	 * Runs once from the constructor, so a tag colour changed afterwards is not reflected in
	 * either list.
	 */
	private void buildStateLists() {
		int normalColor = tag.getFormattedColor();
		int pressedColor = tag.getDarkerFormattedColor(0.75f);

		stateList = ButtonSelectors.buildStates(
				new Integer[]{ android.R.attr.state_selected, android.R.attr.state_pressed, null },
				new Integer[]{ normalColor, normalColor, 0xffffffff }
		);
		darkerStateList = ButtonSelectors.buildStates(
				new Integer[]{ android.R.attr.state_selected, android.R.attr.state_pressed, null },
				new Integer[]{ pressedColor, pressedColor, 0xffffffff }
		);
	}

	public StateListDrawable getDarkerStateList() {
		return darkerStateList;
	}

	public StateListDrawable getStateList() {
		return stateList;
	}

	public int getPosition() {
		return position;
	}
}
