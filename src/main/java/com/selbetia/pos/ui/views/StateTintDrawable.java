/*
 * A rectangle with 2dp rounded corners and a 1dp stroke in the edit-text stroke colour that tints
 * itself with a given colour while pressed or selected.
 */
package com.selbetia.pos.ui.views;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.content.ContextCompat;

import com.selbetia.pos.library.utils.DisplayUtils;
import com.tmobile.pospro.R;

public class StateTintDrawable extends GradientDrawable
{
	int pressedColor;

	public StateTintDrawable(Context context, int pressedColor)
	{
		// The argument is a colour resource id; the field stores the resolved colour value.
		this.pressedColor = android.support.v4.content.ContextCompat.getColor(context, pressedColor);
		super.setShape(GradientDrawable.RECTANGLE);
		super.setStroke(DisplayUtils.dpToPx(context, 1), android.support.v4.content.ContextCompat.getColor(context, R.color.edit_text_stroke));
		super.setCornerRadius(DisplayUtils.dpToPx(context, 2));
	}

	@Override
	protected boolean onStateChange(int[] stateSet)
	{
		boolean pressedOrSelected = false;
		for (int state : stateSet)
		{
			if (state == android.R.attr.state_pressed || state == android.R.attr.state_selected)
				pressedOrSelected = true;
		}
		// SRC_ATOP paints the pressed colour only over the drawn shape, and a null filter restores
		// the untinted look once neither state is present.
		if (pressedOrSelected)
			super.setColorFilter(pressedColor, PorterDuff.Mode.SRC_ATOP);
		else
			super.setColorFilter(null);
		return super.onStateChange(stateSet);
	}

	@Override
	public boolean isStateful()
	{
		return true;
	}
}
