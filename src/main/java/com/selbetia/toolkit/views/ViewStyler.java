package com.selbetia.toolkit.views;

import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.widget.TextView;

import com.selbetia.toolkit.ToolkitAttrs;
import com.selbetia.toolkit.ui.TypefaceLoader;

/**
 * This class contains some helper methods for styling a tintable text view.
 */
final class ViewStyler
{
	/**
	 * Checks several attributes one-by-one on a view
	 * and applies the corresponding styling to it.
	 *
	 * @param view	The tintable text view to style.
	 * @param attributes	The view's attribute set.
	 */
	static void applyAttributes(TintableTextView view, TypedArray attributes)
	{
		// Custom fonts are skipped in the layout editor preview, where asset loading may not be
		// available.
		if(!view.isInEditMode())
		{
			String customFont =attributes.getString(ToolkitAttrs.Styleable.iM3TextView_iM3Font);
			if(customFont!=null) applyFont(view, customFont);
		}
		
		// A missing attribute gives null here, which clears any tint that is already applied.
		view.setDrawableTint(attributes.getColorStateList(ToolkitAttrs.Styleable.iM3TextView_iM3DrawableTint));
	}
	
	/**
	 * Applies the given font to a TintableTextView.
	 *
	 * @param view	The view to set the typeface on.
	 * @param fontName	Asset name of a font.
	 */
	static void applyFont(TintableTextView view, String fontName)
	{
		Typeface typeFace = TypefaceLoader.load(view.getContext(), fontName);
		view.setTypeface(typeFace);
		
		// Enable subpixel text rendering
		int subpixelTextFlag = 0x80;
		// The flag is ORed in so the paint flags that are already set are kept.
		view.setPaintFlags(view.getPaintFlags() | subpixelTextFlag);
	}
	
	/**
	 * Loads a list of drawables, applies a tint list to them
	 * and returns the modified drawables.
	 *
	 * @param view	The view who might receive the drawables.
	 * @param tintList	A color(or list) to apply on the drawables.
	 * @param drawableIds A list of drawables to apply the tint on.
	 *
	 * @return	The drawable array with all the tinted drawables.
	 */
	static Drawable[] loadTintedDrawables(TextView view, ColorStateList tintList, int... drawableIds)
	{
		// Slots keep their positions. An id of 0 leaves its slot null, so callers can still index
		// the four sides.
		Drawable[] drawables = new Drawable[drawableIds.length];
		for(int i = 0; i<drawableIds.length; i++)
		{
			if(drawableIds[i] != 0)
			{
				Drawable d = view.getContext().getResources().getDrawable(drawableIds[i]);
				drawables[i] = d;
			}
		}
		return applyTint(view, tintList, drawables);
	}
	
	/**
	 * Give multiple drawables a tint and returns the drawables.
	 *
	 * The drawables will be mutated before the color filter is applied.
	 *
	 * @param view  The parent view. Needed, because it delivers the UI state.
	 * @param tintList   A color(list) to apply on the drawables.
	 * @param drawables A list of drawables.
	 *
	 * @return	The drawables given as "drawables".
	 */
	static Drawable[] applyTint(TextView view, ColorStateList tintList, Drawable... drawables)
	{
		for(Drawable drawable : drawables)
		{
			if(drawable != null)
			{
				// A null tint list removes the colour filter instead of leaving an old tint
				// behind.
				if(tintList == null)
				{
					// mutate() stops the filter from spreading to other users of the same drawable
					// resource.
					drawable.mutate().setColorFilter(null);
				}
				else
				{
					int[] state = view.getDrawableState();
					// The colour is picked for the view's current state, falling back to 0 when no
					// state matches. Stateful lists need drawableStateChanged to run again when
					// the state changes.
					int color = tintList.getColorForState(state, 0);
					drawable.mutate().setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
				}
			}
		}
		return drawables;
	}
}
