/*
 * Builds an iM3TextView in code with LinearLayout params, optional margins and a text size read
 * from dimension resources, the regular font and the normal text color. The short overload passes
 * 0 for all four margin resources, which leaves every margin unset. A null context is logged and
 * yields null instead of a view.
 */
package com.selbetia.pos.ui.views;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selbetia.pos.library.utils.PosLogger;
import com.selbetia.toolkit.views.iM3TextView;
import com.tmobile.pospro.R;

import java.util.logging.Level;

/**
 * Populate and return a TextView instance.
 */
public final class TextViewFactory
{

	//==========================================
	// MEMBERS
	//==========================================

	private static final String TAG = TextViewFactory.class.getName();

	//==========================================
	// PUBLIC METHODS
	//==========================================

	/**
	 * Create a textView with gravity, width, height, font size.
	 *
	 * @param context to use for styling, and resources
	 */
	public static TextView createLabel(Context context, String value, int gravity, int width, int height, int fontSizeResId)
	{
		// Zero means no margin resource, so no margin is applied.
		return createLabel(context, value, gravity, width, height, fontSizeResId, 0, 0, 0, 0);
	}

	public static TextView createLabel(Context context, String value, int gravity, int width, int height, int fontSizeResId, int leftPaddingType, int topPaddingType, int rightPaddingType, int bottomPaddingType)
	{
		// Callers must handle a null return here.
		if (context == null)
		{
			PosLogger.logNested(Level.SEVERE, TAG, "Context is null!");
			return null;
		}

		iM3TextView textView = new iM3TextView(context);
		textView.setText(value);
		// Width and height go in unchanged, so they can be pixel sizes or the MATCH_PARENT and
		// WRAP_CONTENT constants.
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(width, height);
		// The same gravity is also applied to the text inside the view further down.
		layoutParams.gravity = gravity;
		// Despite the padding names, these four ids set layout margins; a 0 id skips that side,
		// since valid resource ids are nonzero.
		if (leftPaddingType != 0)
			layoutParams.leftMargin = context.getResources().getDimensionPixelSize(leftPaddingType);
		if (topPaddingType != 0)
			layoutParams.topMargin = context.getResources().getDimensionPixelSize(topPaddingType);
		if (rightPaddingType != 0)
			layoutParams.rightMargin = context.getResources().getDimensionPixelSize(rightPaddingType);
		if (bottomPaddingType != 0)
			layoutParams.bottomMargin = context.getResources().getDimensionPixelSize(bottomPaddingType);
		textView.setLayoutParams(layoutParams);

		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		// getDimension returns pixels, and dividing by density turns them into dp, which are then
		// passed as sp. For example, 24px at density 2.0 becomes 12, set as 12sp. At a font scale
		// of 1 that renders as 24px again; a larger user font scale enlarges it.
		textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, context.getResources().getDimension(fontSizeResId) / dm.density); //dividing by the screen density for pixel to dip.

		// Update font and color
		textView.setFont(context.getString(R.string.font_regular));
		// Color and font are fixed here; callers change them on the returned view if needed.
		textView.setTextColor(ContextCompat.getColor(context, R.color.text_normal));
		textView.setGravity(gravity);

		return textView;
	}

	//==========================================
	// Constructors
	//==========================================

	private TextViewFactory()
	{
	}
}
