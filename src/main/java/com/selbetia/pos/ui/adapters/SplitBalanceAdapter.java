/*
 * Shows each share of a split amount as a row with its number, the total count of shares, and the
 * share's value as currency. The inflated layout decides the header style. If it contains the
 * portrait-only view, the header is split across two views. Otherwise one view holds the combined
 * text.
 */
package com.selbetia.pos.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.selbetia.pos.library.utils.CurrencyFormatter;
import com.tmobile.pospro.R;

import java.math.BigDecimal;
import java.util.List;

/**
 * Adapter for splitting a single amount into multiple pieces.
 * 
 */
public class SplitBalanceAdapter extends ArrayAdapter<BigDecimal>
{
	public SplitBalanceAdapter(Context _context, List<BigDecimal> _data)
	{
		super(_context, R.layout.split_balance_item, _data);
	}

	@Override
	public View getView(int _position, View _view, ViewGroup _parent)
	{
		SplitBalanceViewHolder viewHolder;

		if (_view == null)
		{
			_view = LayoutInflater.from(getContext()).inflate(R.layout.split_balance_item, _parent, false);

			viewHolder = new SplitBalanceViewHolder();
			viewHolder.label = (TextView) _view.findViewById(R.id.label);
			viewHolder.splitWays = (TextView) _view.findViewById(R.id.split_ways);
			viewHolder.splitWaysPortrait = (TextView) _view.findViewById(R.id.split_ways_portrait);
			_view.setTag(viewHolder);
		}
		else
		{
			viewHolder = (SplitBalanceViewHolder) _view.getTag();
		}

		// Handling custom formatting of the header for portrait orientation.
		if (viewHolder.splitWaysPortrait != null)
		{
			viewHolder.splitWays.setText(getContext().getString(R.string.split_balance_ways_portrait_split));
			// Share numbers start at 1: the second of four rows passes 2 and 4 to the format
			// string.
			viewHolder.splitWaysPortrait.setText(String.format(getContext().getString(R.string.split_balance_ways_portrait_ways), _position + 1, getCount()));
			viewHolder.splitWaysPortrait.setVisibility(View.VISIBLE);
		}
		else
		{
			// In the other layout the single view gets the combined text.
			viewHolder.splitWays.setText(String.format(getContext().getString(R.string.split_balance_ways), _position + 1, getCount()));
		}
		viewHolder.label.setText(CurrencyFormatter.format(true, getItem(_position)));

		return _view;
	}

	private class SplitBalanceViewHolder
	{
		public TextView label;
		public TextView splitWays;
		public TextView splitWaysPortrait;
	}
}
