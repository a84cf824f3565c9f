/*
 * Maps each key view to an int code through two parallel arrays, KEY_IDS and codes, matched by
 * index. init first applies the layout's attributes over the default codes. It then hides every
 * key whose code is NO_KEY and registers this view as each key's click listener. onClick finds the
 * pressed key's index and hands its code to the listener. entryEnabled controls both the keys'
 * enabled state and onClick. firstClick is only stored here; the screen sets it and reads it.
 */
package com.selbetia.pos.ui.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.tmobile.pospro.R;

/**
 * Number pad of ten digit keys and clear, double-zero, delete and enter keys. Each press is
 * passed to the listener as a key code: 0 to 9 for the digits; the other keys send the codes that
 * the pad's layout gives them (clearCode, doubleZeroCode, deleteCode, enterCode), as the screen's
 * listener reads them, by default DOUBLE_ZERO, DELETE and ENTER and no clear key. A key whose code
 * is NO_KEY is not shown. It also holds a first-click flag for screens whose first digit replaces
 * a prefilled amount.
 */
public class NumberPadLayout extends LinearLayout implements View.OnClickListener
{
	public static final int DOUBLE_ZERO = 10;
	public static final int DELETE = 11;
	public static final int ENTER = 12;
	public static final int NO_KEY = -1;

	/**
	 * KEY_IDS[i] pairs with codes[i], and init writes codes[10] to codes[13] by position, so
	 * reordering one array means reordering the other.
	 */
	private static final int[] KEY_IDS = {R.id.number_pad_0, R.id.number_pad_1, R.id.number_pad_2, R.id.number_pad_3,
			R.id.number_pad_4, R.id.number_pad_5, R.id.number_pad_6, R.id.number_pad_7, R.id.number_pad_8,
			R.id.number_pad_9, R.id.number_pad_double_zero, R.id.number_pad_delete, R.id.number_pad_enter,
			R.id.number_pad_clear};

	// The code each key of KEY_IDS sends.
	private final int[] codes = {0, 1, 2, 3, 4, 5, 6, 7, 8, 9, DOUBLE_ZERO, DELETE, ENTER, NO_KEY};

	public interface OnNumberPadClickListener
	{
		void onNumberPadClick(int value);
	}

	private OnNumberPadClickListener listener;
	private boolean firstClick;
	private boolean entryEnabled = true;

	public NumberPadLayout(Context context)
	{
		super(context);
		init(context, null);
	}

	public NumberPadLayout(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		init(context, attrs);
	}

	private void init(Context context, AttributeSet attrs)
	{
		setOrientation(VERTICAL);
		LayoutInflater.from(context).inflate(R.layout.number_pad_layout, this, true);
		TypedArray keys = context.obtainStyledAttributes(attrs, R.styleable.NumberPadLayout);
		// The codes array belongs to each pad, so attributes on one pad leave the others alone.
		// For example, doubleZeroCode set to -1 (NO_KEY) hides the double-zero key. The clear key
		// shows only when clearCode is given.
		codes[10] = keys.getInt(R.styleable.NumberPadLayout_doubleZeroCode, DOUBLE_ZERO);
		codes[11] = keys.getInt(R.styleable.NumberPadLayout_deleteCode, DELETE);
		codes[12] = keys.getInt(R.styleable.NumberPadLayout_enterCode, ENTER);
		codes[13] = keys.getInt(R.styleable.NumberPadLayout_clearCode, NO_KEY);
		keys.recycle();
		for (int key = 0; key < KEY_IDS.length; key++)
		{
			findViewById(KEY_IDS[key]).setOnClickListener(this);
			// Keys with duplicate codes both stay visible, and the listener cannot tell them
			// apart.
			findViewById(KEY_IDS[key]).setVisibility(codes[key] == NO_KEY ? GONE : VISIBLE);
		}
	}

	public void setOnNumberPadClickListener(OnNumberPadClickListener listener)
	{
		this.listener = listener;
	}

	@Override
	public void onClick(View v)
	{
		// Presses are dropped while entry is disabled or no one listens.
		if (!entryEnabled || listener == null)
			return;
		for (int key = 0; key < KEY_IDS.length; key++)
		{
			// The first key whose id matches wins. A view that is not one of the keys sends
			// nothing.
			if (KEY_IDS[key] == v.getId())
			{
				listener.onNumberPadClick(codes[key]);
				return;
			}
		}
	}

	public boolean isFirstClick()
	{
		return firstClick;
	}

	public void setFirstClick(boolean firstClick)
	{
		this.firstClick = firstClick;
	}

	public void setEnterBackground(Drawable background)
	{
		findViewById(R.id.number_pad_enter).setBackground(background);
	}

	public void enableEntry()
	{
		setEntryEnabled(true);
	}

	public void disableEntry()
	{
		setEntryEnabled(false);
	}

	private void setEntryEnabled(boolean enabled)
	{
		entryEnabled = enabled;
		// Hidden keys are included, so they come back enabled when entry is enabled again.
		for (int id : KEY_IDS)
			findViewById(id).setEnabled(enabled);
	}
}
