/*
 * Inflates one tab from the tab layout, fills its label and styles it as selected or unselected,
 * optionally making it share a row's width equally. The shorter overload forwards to the full one
 * with weighted set to false. When selected, the tab uses the selected background, and the label
 * and indicator use the given color. When unselected, it uses the normal label color and hides the
 * indicator.
 */
package com.selbetia.pos.ui.views;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tmobile.pospro.R;

public class TabViewFactory
{
	/**
	 * Passing false for weighted keeps whatever layout params the inflated tab already has.
	 */
	public static View createTabView(Context context, ViewGroup root, int labelResId, int selectedColorResId, boolean showLeftDivider, boolean showRightDivider, boolean isSelected)
	{
		return createTabView(context, root, labelResId, selectedColorResId, showLeftDivider, showRightDivider, isSelected, false);
	}

	//==========================================
	// METHODS
	//==========================================

	public static View createTabView(Context context, ViewGroup root, int labelResId, int selectedColorResId, boolean showLeftDivider, boolean showRightDivider, boolean isSelected, boolean weighted)
	{
		// Passing root with attachToRoot false lets root shape the inflated layout params without
		// adding the view, so the caller must add the returned view itself.
		View tabView = LayoutInflater.from(context).inflate(R.layout.tab_factory_layout, root, false);
		ViewGroup tab = (ViewGroup) tabView.findViewById(R.id.tab);
		TextView label = (TextView) tabView.findViewById(R.id.tab_label);
		View indicator = tabView.findViewById(R.id.tab_indicator_selected);
		View leftDivider = tabView.findViewById(R.id.tab_divider_left);
		View rightDivider = tabView.findViewById(R.id.tab_divider_right);

		label.setText(context.getResources().getString(labelResId));

		// The selected branch never touches the dividers, so showLeftDivider and showRightDivider
		// only take effect on unselected tabs.
		if (isSelected)
		{
			tab.setBackground(ContextCompat.getDrawable(context, R.drawable.tab_factory_selected));
			label.setTextColor(ContextCompat.getColor(context, selectedColorResId));
			indicator.setBackgroundColor(ContextCompat.getColor(context, selectedColorResId));
			indicator.setVisibility(View.VISIBLE);
		}
		else
		{
			// The divider flags can only show a divider; false leaves it as the layout defined it.
			if (showLeftDivider)
				leftDivider.setVisibility(View.VISIBLE);

			if (showRightDivider)
				rightDivider.setVisibility(View.VISIBLE);

			tab.setBackground(ContextCompat.getDrawable(context, R.drawable.tab_factory_selector));
			label.setTextColor(ContextCompat.getColor(context, R.color.tab_factory_normal_label));
			// GONE rather than INVISIBLE, so the hidden indicator takes no space.
			indicator.setVisibility(View.GONE);
		}

		if (weighted)
		{
			// Width 0 with weight 1 gives each weighted tab an equal share of the row, for example
			// a third each for three tabs. These params go on the inner tab group, not on the
			// returned root view.
			tab.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1.0f));
		}

		return tabView;
	}
}
