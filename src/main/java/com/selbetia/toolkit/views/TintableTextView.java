package com.selbetia.toolkit.views;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Typeface;

/**
 * A text view whose compound drawables take a tint. {@link ViewStyler} styles any view of this
 * type; the TextView methods listed here are the ones it calls.
 */
public interface TintableTextView
{
	/**
	 * Tints the compound drawables with the given colour list; null removes the tint.
	 */
	void setDrawableTint(ColorStateList tintList);
	
	boolean isInEditMode();
	
	Context getContext();
	
	void setTypeface(Typeface typeface);
	
	int getPaintFlags();
	
	void setPaintFlags(int flags);
}
