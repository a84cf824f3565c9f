/*
 * Wraps a modifier set with a drawable and precomputes two button state lists from the set's
 * colour at construction. One list uses the normal colour and the other a darker shade; each shows
 * that colour when selected or pressed and white otherwise.
 */
package com.selbetia.pos.ui.misc;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;

import com.selbetia.pos.library.webservices.transferobjects.ModifierSetResponseDto;
import com.selbetia.pos.receipt.ButtonSelectors;

public class ModifierSetWrapper {

	private ModifierSetResponseDto modifierSet;
	private Drawable drawable;
	private StateListDrawable stateList;
	private StateListDrawable darkerStateList;

	public ModifierSetWrapper(ModifierSetResponseDto modifierSet, Drawable drawable) {
		this.modifierSet = modifierSet;
		this.drawable = drawable;
		buildStateLists();
	}

	/**
	 * Both lists map the selected and pressed states to the colour and the default (null) state to
	 * opaque white 0xffffffff. The darker list uses the colour the transfer object returns for
	 * factor 0.75. The lists are built once, so a later change to the set's colour is not
	 * reflected.
	 */
	private void buildStateLists() {
		int normalColor = modifierSet.getFormattedColor();
		int pressedColor = modifierSet.getDarkerFormattedColor(0.75f);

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
}
