/*
 * Describes a payment method by a drawable resource id, a dark and a plain background selector, a
 * name and a behavior object. All of these are set through setters that return this for chaining.
 */
package com.selbetia.pos.domainobjects;

import android.graphics.drawable.StateListDrawable;

import com.selbetia.pos.library.webservices.transferobjects.BaseDto;

public class FlavorPaymentMethod extends BaseDto {

	/**
	 * This is a primitive int, so an unset resource id reads as 0.
	 */
	private int mDrawableRes;
	/**
	 * Both selectors are transient, so Java serialization and Gson's default settings skip them.
	 * After such a round trip they come back null and must be set again, while the other fields
	 * are written out.
	 */
	private transient StateListDrawable mDarkBgSelector;
	private transient StateListDrawable mBgSelector;
	private String mName;
	private FlavorPaymentMethodBehavior mBehavior;



	// ==============================================================================================
	// Builders
	// ==============================================================================================

	public FlavorPaymentMethod() {
	}


	// ==============================================================================================
	// Getters & Setters
	// ==============================================================================================

	public int getDrawableRes() {
		return mDrawableRes;
	}

	public FlavorPaymentMethod setDrawableRes(int drawableRes) {
		mDrawableRes = drawableRes;
		return this;
	}

	public StateListDrawable getDarkBgSelector() {
		return mDarkBgSelector;
	}

	public FlavorPaymentMethod setDarkBgSelector(StateListDrawable darkBgSelector) {
		mDarkBgSelector = darkBgSelector;
		return this;
	}

	public StateListDrawable getBgSelector() {
		return mBgSelector;
	}

	public FlavorPaymentMethod setBgSelector(StateListDrawable bgSelector) {
		mBgSelector = bgSelector;
		return this;
	}

	public String getName() {
		return mName;
	}

	public FlavorPaymentMethod setName(String name) {
		mName = name;
		return this;
	}

	public FlavorPaymentMethodBehavior getBehavior() {
		return mBehavior;
	}

	public FlavorPaymentMethod setBehavior(FlavorPaymentMethodBehavior behavior) {
		mBehavior = behavior;
		return this;
	}

}
