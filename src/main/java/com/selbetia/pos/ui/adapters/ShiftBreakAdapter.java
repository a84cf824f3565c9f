/*
 * Renders each break of a shift as a row with its start, end and length. A missing timestamp shows
 * the not-available text, and the length needs both ends. Row views are recycled through a holder
 * kept in each view's tag, and every row gets the same stateful background.
 */
package com.selbetia.pos.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selbetia.pos.receipt.ButtonSelectors;
import com.selbetia.pos.receipt.TimeClockHelper;
import com.selbetia.pos.timeclock.domainobjects.ShiftBreak;
import com.selbetia.toolkit.views.iM3TextView;
import com.tmobile.pospro.R;

import java.util.List;

/**
 * Adapter for displaying the breaks of a time clock shift.
 * 
 */
public class ShiftBreakAdapter extends ArrayAdapter<ShiftBreak>
{
	public ShiftBreakAdapter(Context context, List<ShiftBreak> data)
	{
		super(context, R.layout.time_clock_edit_shift_breaks_list_item, data);
	}

	@Override
	public View getView(int position, View view, ViewGroup parent)
	{
		ShiftBreakViewHolder viewHolder;

		if (view == null)
		{
			view = LayoutInflater.from(getContext()).inflate(R.layout.time_clock_edit_shift_breaks_list_item, parent, false);

			viewHolder = new ShiftBreakViewHolder();
			viewHolder.breakStartView = (iM3TextView) view.findViewById(R.id.break_start);
			viewHolder.breakEndView = (iM3TextView) view.findViewById(R.id.break_end);
			viewHolder.breakDurationView = (iM3TextView) view.findViewById(R.id.break_duration);
			viewHolder.containerView = (LinearLayout) view.findViewById(R.id.container);
			view.setTag(viewHolder);
		}
		else
		{
			viewHolder = (ShiftBreakViewHolder) view.getTag();
		}

		// Looked up once per row and used as the default text for all three columns.
		String notAvailable = getContext().getString(R.string.not_available);

		ShiftBreak shiftBreak = getItem(position);

		String shiftStartText = notAvailable;

		if (shiftBreak.getOnBreakDateTime() != null)
		{
			shiftStartText = TimeClockHelper.formatTimeAndDate(shiftBreak.getOnBreakDateTime());
		}
		viewHolder.breakStartView.setText(shiftStartText);

		String shiftEndText = notAvailable;
		if (shiftBreak.getOffBreakDateTime() != null)
		{
			shiftEndText = TimeClockHelper.formatTimeAndDate(shiftBreak.getOffBreakDateTime());
		}
		viewHolder.breakEndView.setText(shiftEndText);

		String shiftTotalText = notAvailable;

		// The length is end minus start, measured through Joda-Time. For example, 12:00 to 12:30
		// gives 1,800,000 ms, which formatHours then formats.
		if (shiftBreak.getOnBreakDateTime() != null && shiftBreak.getOffBreakDateTime() != null)
		{
			org.joda.time.DateTime startTime = new org.joda.time.DateTime(shiftBreak.getOnBreakDateTime());
			org.joda.time.DateTime endTime = new org.joda.time.DateTime(shiftBreak.getOffBreakDateTime());
			org.joda.time.Duration duration = new org.joda.time.Duration(startTime, endTime);
	
			shiftTotalText = TimeClockHelper.formatHours(duration.getMillis());
		}

		viewHolder.breakDurationView.setText(shiftTotalText);
		viewHolder.containerView.setBackground(ButtonSelectors.aquaStates(getContext()));

		return view;
	}

	/**
	 * Static so holders keep no reference to the adapter instance.
	 */
	static class ShiftBreakViewHolder
	{
		TextView breakStartView;
		TextView breakEndView;
		TextView breakDurationView;
		LinearLayout containerView;
	}
}
