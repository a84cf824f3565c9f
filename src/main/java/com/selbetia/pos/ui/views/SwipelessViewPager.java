/*
 * A ViewPager that ignores touch entirely and lets an optional interceptor decide what every
 * setCurrentItem call does.
 */
package com.selbetia.pos.ui.views;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * Extend ViewPager and override onTouchEvent and onInterceptTouchEvent to prevent swiping.
 * Also add interceptor hook to optionally alter SetCurrentItem functionality.
 */
public class SwipelessViewPager extends ViewPager
{
	private SetItemInterceptor interceptor;

	public SwipelessViewPager(Context context)
	{
		super(context);
	}

	public SwipelessViewPager(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public void setOnSetCurrentItemInterceptor(SetItemInterceptor interceptor)
	{
		this.interceptor = interceptor;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev)
	{
		// Returning false from both touch methods means the pager neither takes nor handles any
		// touch, so it never pages from a drag and touches go to the page contents.
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev)
	{
		return false;
	}

	@Override
	public void setCurrentItem(int item, boolean smoothScroll)
	{
		// With an interceptor set, the page changes only if the interceptor itself calls
		// setCurrentItemUnintercepted; smoothScroll is ignored on both paths.
		if (interceptor != null)
			interceptor.onSetCurrentItem(item);
		else
			setCurrentItemUnintercepted(item);
	}

	@Override
	public void setCurrentItem(int item)
	{
		if (interceptor != null)
			interceptor.onSetCurrentItem(item);
		else
			setCurrentItemUnintercepted(item);
	}

	public void setCurrentItemUnintercepted(int item)
	{
		// Always jumps without animation, and bypasses the interceptor, so an interceptor can call
		// it without recursing.
		super.setCurrentItem(item, false);
	}

	public interface SetItemInterceptor
	{
		void onSetCurrentItem(int item);
	}
}
