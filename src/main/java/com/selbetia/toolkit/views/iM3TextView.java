package com.selbetia.toolkit.views;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.TextView;

import com.selbetia.toolkit.ToolkitAttrs;

/**
 * This extension of a TextView contains several helper methods e.g. for setting a custom font,
 * this manages resource reading a custom styling for the text view.
 *
 * @see TintableTextView
 */
public class iM3TextView extends TextView implements TintableTextView
{
	//===========================================================
	// Fields
	//===========================================================
	
	private ColorStateList tintList;
	
	//===========================================================
	// Constructors
	//===========================================================
	
	public iM3TextView(Context context)
	{
		super(context);
		initAttributes(context, null);
	}
	
	public iM3TextView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		initAttributes(context, attrs);
		
	}
	
	public iM3TextView(Context context, AttributeSet attrs, int defStyleAttr)
	{
		super(context, attrs, defStyleAttr);
		initAttributes(context, attrs);
	}
	
	//===========================================================
	// Configuration
	//===========================================================
	
	private void initAttributes(Context context, AttributeSet attrs)
	{
		if(attrs != null)
		{
			// The default style is the platform text view style, so the text view theme attributes
			// still apply as defaults.
			TypedArray attributes = context.obtainStyledAttributes(attrs, ToolkitAttrs.Styleable.iM3TextView, android.R.attr.textViewStyle, 0);
			ViewStyler.applyAttributes(this, attributes);
			// The TypedArray is pooled and must be recycled after use.
			attributes.recycle();
		}
	}
	
	//===========================================================
	// Public methods
	//===========================================================
	
	public void setFont(int fontResourceId)
	{
		ViewStyler.applyFont(this, getContext().getString(fontResourceId));
	}
	
	public void setFont(String fontName)
	{
		ViewStyler.applyFont(this, fontName);
	}
	
	public void setDrawableTint(int color)
	{
		// A single colour is wrapped as a list that does not depend on state. The base setter is
		// called so the tint is not applied a second time by this class's override.
		tintList = ColorStateList.valueOf(color);
		Drawable[] drawables = ViewStyler.applyTint(this, tintList, getCompoundDrawables());
		super.setCompoundDrawables(drawables[0], drawables[1], drawables[2], drawables[3]);
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public void setDrawableTint(ColorStateList tintList)
	{
		this.tintList = tintList;
		Drawable[] drawables = ViewStyler.applyTint(this, this.tintList, getCompoundDrawables());
		// Calling super skips this class's setCompoundDrawables override. That override would only
		// apply the same tint again.
		super.setCompoundDrawables(drawables[0], drawables[1], drawables[2], drawables[3]);
	}
	
	/**
	 * Sets the text appearance from the specified style resource and applies all attributes needed by {@link ViewStyler#applyAttributes(TintableTextView, TypedArray)}.
	 * <p>
	 * <p>If this method is overridden in a subclass, be sure to call
	 * down to this implementation to handle resources provided by framework
	 * attributes.</p>
	 *
	 * @see #setTextAppearance(int)
	 *
	 * @param resId the resource identifier of the style to apply
	 */
	@Override
	public void setTextAppearance(Context context, int resId)
	{
		super.setTextAppearance(context, resId);
		
		// This runs after super so the custom font and tint are applied on top of what the base
		// appearance set.
		TypedArray attributes = context.obtainStyledAttributes(resId, ToolkitAttrs.Styleable.iM3TextView);
		ViewStyler.applyAttributes(this, attributes);
		attributes.recycle();
	}
	
	//---------------------------------
	// Compound Drawables
	//---------------------------------
	
	/**
	 * Makes sure the drawables will be tinted.
	 */
	@Override
	public void setCompoundDrawables(Drawable left, Drawable top, Drawable right, Drawable bottom)
	{
		// Every path that sets compound drawables tints them first. Drawables passed in after a
		// tint has been set still get coloured.
		Drawable[] drawables = ViewStyler.applyTint(this, tintList, left, top, right, bottom);
		super.setCompoundDrawables(drawables[0], drawables[1], drawables[2], drawables[3]);
	}
	
	/**
	 * Makes sure the drawables will be tinted.
	 */
	@Override
	public void setCompoundDrawablesWithIntrinsicBounds(Drawable left, Drawable top, Drawable right, Drawable bottom)
	{
		Drawable[] drawables = ViewStyler.applyTint(this, tintList, left, top, right, bottom);
		super.setCompoundDrawablesWithIntrinsicBounds(drawables[0], drawables[1], drawables[2], drawables[3]);
	}
	
	/**
	 * Makes sure the drawables will be tinted.
	 *
	 * @see android.widget.TextView#setCompoundDrawablesWithIntrinsicBounds(int, int, int, int)
	 */
	@Override
	public void setCompoundDrawablesWithIntrinsicBounds(int leftId, int topId, int rightId, int bottomId)
	{
		// Resource ids are loaded and tinted here. An id of 0 produces an empty side.
		Drawable[] drawables = ViewStyler.loadTintedDrawables(this, tintList, leftId, topId, rightId, bottomId);
		super.setCompoundDrawablesWithIntrinsicBounds(drawables[0], drawables[1], drawables[2], drawables[3]);
	}
	
	/**
	 * Makes sure the drawables will be tinted.
	 */
	@Override
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
	public void setCompoundDrawablesRelative(Drawable start, Drawable top, Drawable end, Drawable bottom)
	{
		Drawable[] drawables = ViewStyler.applyTint(this, tintList, start, top, end, bottom);
		super.setCompoundDrawablesRelative(drawables[0], drawables[1], drawables[2], drawables[3]);
	}
	
	/**
	 * Makes sure the drawables will be tinted.
	 */
	@Override
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
	public void setCompoundDrawablesRelativeWithIntrinsicBounds(Drawable start, Drawable top, Drawable end, Drawable bottom)
	{
		Drawable[] drawables = ViewStyler.applyTint(this, tintList, start, top, end, bottom);
		super.setCompoundDrawablesRelativeWithIntrinsicBounds(drawables[0], drawables[1], drawables[2], drawables[3]);
	}
	
	/**
	 * Makes sure the drawables will be tinted.
	 */
	@Override
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
	public void setCompoundDrawablesRelativeWithIntrinsicBounds(int startId, int topId, int endId, int bottomId)
	{
		Drawable[] drawables = ViewStyler.loadTintedDrawables(this, tintList, startId, topId, endId, bottomId);
		super.setCompoundDrawablesRelativeWithIntrinsicBounds(drawables[0], drawables[1], drawables[2], drawables[3]);
	}
	
	/**
	 * Reapplies the tint to the drawables on changes of the view state.
	 */
	@Override
	protected void drawableStateChanged()
	{
		super.drawableStateChanged();
		// Only stateful lists can give a different colour for the new state, so other lists are
		// not reapplied. Filters are changed in place, so the drawables are not set again.
		if(tintList != null && tintList.isStateful()) { ViewStyler.applyTint(this, tintList, getCompoundDrawables()); }
	}
}
