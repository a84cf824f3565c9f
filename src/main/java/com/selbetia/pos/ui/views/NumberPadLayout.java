package com.selbetia.pos.ui.views;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.tmobile.pospro.R;

/**
 * Number pad of ten digit keys, a double-zero key, a delete key and an enter key. Each press is
 * passed to the listener as a key code: 0 to 9 for the digits, DOUBLE_ZERO, DELETE and ENTER.
 * It also holds a first-click flag for screens whose first digit replaces a prefilled amount.
 */
public class NumberPadLayout extends LinearLayout implements View.OnClickListener
{
	public static final int DOUBLE_ZERO = 10;
	public static final int DELETE = 11;
	public static final int ENTER = 12;

	private static final int[] KEY_IDS = {R.id.number_pad_0, R.id.number_pad_1, R.id.number_pad_2, R.id.number_pad_3,
			R.id.number_pad_4, R.id.number_pad_5, R.id.number_pad_6, R.id.number_pad_7, R.id.number_pad_8,
			R.id.number_pad_9, R.id.number_pad_double_zero, R.id.number_pad_delete, R.id.number_pad_enter};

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
		init(context);
	}

	public NumberPadLayout(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		init(context);
	}

	private void init(Context context)
	{
		setOrientation(VERTICAL);
		LayoutInflater.from(context).inflate(R.layout.number_pad_layout, this, true);
		for (int id : KEY_IDS)
			findViewById(id).setOnClickListener(this);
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
		for (int code = 0; code < KEY_IDS.length; code++)
		{
			if (KEY_IDS[code] == v.getId())
			{
				listener.onNumberPadClick(code);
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
		for (int id : KEY_IDS)
			findViewById(id).setEnabled(enabled);
	}
}
