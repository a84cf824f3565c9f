/*
 * Turns horizontal drags across its children into a step left or right through a menu of menuSize
 * positions and reports the new position to a SwipeListener. onInterceptTouchEvent records where a
 * touch starts and takes over the gesture once the finger has moved more than 100 pixels sideways.
 * onTouchEvent then tracks the gesture, and on release or cancel completeSwipe decides the
 * direction. Shorter drags stay with the children.
 */
package com.selbetia.pos.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

public class SwipeMenuLayout extends LinearLayout
{
	private SwipeListener swipeListener;

	/**
	 * Positions run from 0 to menuSize - 1; reset sets this to 0 but leaves currentPosition
	 * unchanged.
	 */
	private int menuSize;

	private float startX = 0, lastX = 0, lastY = 0, startY = 0;
	private boolean swiping;
	private boolean swipeDisabled;
	private int currentPosition = 0;

	public SwipeMenuLayout(Context context)
	{
		super(context);
	}

	public SwipeMenuLayout(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public SwipeMenuLayout(Context context, AttributeSet attrs, int defStyleAttr)
	{
		super(context, attrs, defStyleAttr);
	}

	public SwipeMenuLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes)
	{
		super(context, attrs, defStyleAttr, defStyleRes);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b)
	{
		super.onLayout(changed, l, t, r, b);
	}

	public void setSwipeListener(SwipeListener swipeListener)
	{
		this.swipeListener = swipeListener;
	}

	public void setMenuSize(int menuSize)
	{
		this.menuSize = menuSize;
	}

	public void resetWithMenuSize(int menuSize)
	{
		reset();
		setMenuSize(menuSize);
	}

	public void setCurrentPosition(int currentPosition)
	{
		this.currentPosition = currentPosition;
	}

	/**
	 * Passing true stops the layout from taking over drags.
	 */
	public void setDisableSwipe(boolean swipingEnabled)
	{
		this.swipeDisabled = swipingEnabled;
	}

	public void reset()
	{
		startX = startY = lastX = lastY = 0;
		menuSize = 0;
		swiping = false;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev)
	{
		switch (ev.getAction())
		{
			case MotionEvent.ACTION_DOWN:
				startX = ev.getX();
				startY = ev.getY();

				lastX = ev.getX();
				lastY = ev.getY();
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				swiping = false;
				break;
			case MotionEvent.ACTION_MOVE:
				lastX = ev.getX();
				lastY = ev.getY();

				// Returning true takes the rest of the gesture from the child, which receives
				// ACTION_CANCEL, and routes later events to onTouchEvent.
				if(isSwipeThresholdReached() && !swipeDisabled)
				{
					swiping = true;
					return true;
				}
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev)
	{
		switch (ev.getAction())
		{
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				if (swiping)
				{
					completeSwipe();
				}
				swiping = false;
				break;
			case MotionEvent.ACTION_MOVE:
				lastX = ev.getX();
				lastY = ev.getY();

				if (!swiping && isSwipeThresholdReached())
					swiping = true;
				break;
		}
		// Always consuming the event keeps the later MOVE and UP events of the gesture coming to
		// this view.
		return true;
	}

	private boolean isSwipeThresholdReached()
	{
		// Distance is in pixels as reported by MotionEvent; only the horizontal offset counts
		// here, whatever the vertical drift.
		float threshold = 100.0f;
		boolean westSwipe = startX - lastX > threshold;
		boolean eastSwipe = lastX - startX > threshold;
		return westSwipe || eastSwipe;
	}

	private void completeSwipe()
	{
		// Any exception, including one from a null swipeListener or one thrown by the listener, is
		// swallowed by the catch below.
		try
		{
			float threshold = 100.0f;
			float disTorelance = 300;
			// A completed swipe also needs less than 300 pixels of vertical drift: a drag from
			// (200, 50) to (80, 60) moves 120 left and 10 down, so it counts as a west swipe.
			boolean westSwipe = startX - lastX > threshold && Math.abs(startY - lastY) < disTorelance;
			boolean eastSwipe = lastX - startX > threshold && Math.abs(lastY - startY) < disTorelance;
			if (westSwipe)
			{
				// West moves forward, capped at menuSize - 1: with menuSize 3 and position 2 the
				// position stays 2 and the listener is still called. East moves back, floored at
				// 0.
				currentPosition = currentPosition >= this.menuSize - 1 ? this.menuSize - 1 : currentPosition + 1;
				swipeListener.onPositionChanged(currentPosition);
			}
			else if (eastSwipe)
			{
				currentPosition = currentPosition > 0 ? currentPosition - 1 : 0;
				swipeListener.onPositionChanged(currentPosition);
			}
		}
		catch (Exception ignored)
		{
		}
	}

	public interface SwipeListener
	{
		void onPositionChanged(int position);
	}
}
