package com.selbetia.pos.ui.views;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

/**
 * Extend LinearLayoutManager to lock scrolling from touch events. Scrolling is
 * only allowed while scrolling to a position programmatically.
 */

public class SwipelessLinearLayoutManager extends LinearLayoutManager
{
	private RecyclerView.Adapter callback;
	private SwipeMenuLayout swipeMenuLayout;
	private boolean scrollingToPosition;

	/**
	 * Creates a vertical LinearLayoutManager
	 *
	 * @param context Current context
	 */
	public SwipelessLinearLayoutManager(Context context)
	{
		super(context);
	}

	public SwipelessLinearLayoutManager(Context context, int orientation, boolean reverseLayout)
	{
		super(context, orientation, reverseLayout);
	}

	public SwipelessLinearLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes)
	{
		super(context, attrs, defStyleAttr, defStyleRes);
	}

	public SwipelessLinearLayoutManager(Context context, RecyclerView.Adapter callback, SwipeMenuLayout swipeMenuLayout)
	{
		super(context, RecyclerView.HORIZONTAL, false);
		this.callback = callback;
		this.swipeMenuLayout = swipeMenuLayout;
	}

	/**
	 * Returning the flag lets scrolling happen only while scrollToPosition(int) runs.
	 */
	@Override
	public boolean canScrollHorizontally()
	{
		return scrollingToPosition;
	}

	@Override
	public boolean canScrollVertically() {
		return false;
	}

	/**
	 * The flag is raised only around the super call, so touch scrolling stays locked afterwards.
	 */
	@Override
	public void scrollToPosition(int position)
	{
		scrollingToPosition = true;
		super.scrollToPosition(position);
		scrollingToPosition = false;

		// Keeps the swipe layout in step so the next swipe counts from this position.
		swipeMenuLayout.setCurrentPosition(position);
		callback.notifyDataSetChanged();
	}
}
