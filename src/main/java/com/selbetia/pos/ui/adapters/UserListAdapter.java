/*
 * Shows one RecyclerView row per batch-report user, with the user's name and three count-and-total
 * lines for sales, refunds and collected tips. The adapter holds no context and takes one from the
 * views whenever it needs one. The user list is kept by reference and read directly on each bind
 * and count.
 */
package com.selbetia.pos.ui.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selbetia.pos.library.domainobjects.BatchReportUser;
import com.selbetia.pos.library.utils.CurrencyFormatter;
import com.tmobile.pospro.R;

import java.util.List;

/**
 * Rows of the users report: per user, the count and total of sales, refunds and collected tips.
 */
public class UserListAdapter extends RecyclerView.Adapter<UserListAdapter.UserViewHolder>
{
	private List<BatchReportUser> users;

	public UserListAdapter(List<BatchReportUser> users)
	{
		this.users = users;
	}

	@Override
	public UserViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
	{
		// Inflating with the parent's context gives the row the parent's theme, and that is why
		// the adapter keeps no context field.
		View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.report_user_list_item, parent, false);
		return new UserViewHolder(itemView);
	}

	@Override
	public void onBindViewHolder(UserViewHolder holder, int position)
	{
		BatchReportUser user = users.get(position);
		// The row's own context resolves the shared format string on every bind.
		Context context = holder.itemView.getContext();

		holder.nameView.setText(user.getName());
		// Sales, refunds and tips all use the same format resource, with the count as the first
		// argument and the formatted total as the second, so the three lines always read alike.
		holder.salesView.setText(context.getString(R.string.report_user_count_total, user.getSalesCount(), CurrencyFormatter.format(true, user.getSalesTotal())));
		holder.refundsView.setText(context.getString(R.string.report_user_count_total, user.getRefundCount(), CurrencyFormatter.format(true, user.getRefundTotal())));
		holder.tipsView.setText(context.getString(R.string.report_user_count_total, user.getTipsCollectedCount(), CurrencyFormatter.format(true, user.getTipsCollectedTotal())));
	}

	@Override
	public int getItemCount()
	{
		// The list is read live, so the row count changes with the caller's list.
		return users.size();
	}

	static class UserViewHolder extends RecyclerView.ViewHolder
	{
		TextView nameView;
		TextView salesView;
		TextView refundsView;
		TextView tipsView;

		UserViewHolder(View itemView)
		{
			super(itemView);
			nameView = (TextView) itemView.findViewById(R.id.report_user_name);
			salesView = (TextView) itemView.findViewById(R.id.report_user_sales);
			refundsView = (TextView) itemView.findViewById(R.id.report_user_refunds);
			tipsView = (TextView) itemView.findViewById(R.id.report_user_tips);
		}
	}
}
