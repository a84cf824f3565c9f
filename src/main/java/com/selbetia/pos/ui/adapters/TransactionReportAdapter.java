/*
 * Turns a list of batch-report transactions into RecyclerView rows of order number, date, type,
 * tender and total. The constructor fixes one date format, in the given time zone, for every row.
 * onCreateViewHolder inflates a row and its holder finds the five text views once.
 * onBindViewHolder then fills those views from the transaction at the given position.
 */
package com.selbetia.pos.ui.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selbetia.pos.library.domainobjects.BatchReportTransaction;
import com.selbetia.pos.library.utils.CurrencyFormatter;
import com.tmobile.pospro.R;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Rows of the transaction report: order number, time in the report's time zone, transaction type,
 * tender, and total.
 */
public class TransactionReportAdapter extends RecyclerView.Adapter<TransactionReportAdapter.TransactionReportViewHolder>
{
	private Context context;
	private List<BatchReportTransaction> transactions;
	/**
	 * One formatter serves every row: month/day/two-digit year, then a 12-hour clock with an AM/PM
	 * marker, in the default locale.
	 */
	private SimpleDateFormat dateFormat;

	public TransactionReportAdapter(Context context, List<BatchReportTransaction> transactions, TimeZone timeZone)
	{
		this.context = context;
		this.transactions = transactions;
		this.dateFormat = new SimpleDateFormat("M/d/yy h:mm a", Locale.getDefault());
		// With a null zone the formatter keeps the device's default time zone.
		if (timeZone != null)
			this.dateFormat.setTimeZone(timeZone);
	}

	@Override
	public TransactionReportViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
	{
		View itemView = LayoutInflater.from(context).inflate(R.layout.report_transaction_list_item, parent, false);
		return new TransactionReportViewHolder(itemView);
	}

	@Override
	public void onBindViewHolder(TransactionReportViewHolder holder, int position)
	{
		// RecyclerView only asks for positions below getItemCount(), so the index stays inside the
		// list.
		BatchReportTransaction transaction = transactions.get(position);

		holder.orderNumberView.setText(String.valueOf(transaction.getOrderNumber()));
		// A null date or type writes an empty string rather than skipping the call, so a recycled
		// row never keeps the previous transaction's text.
		holder.dateView.setText(transaction.getTransactionDate() != null ? dateFormat.format(transaction.getTransactionDate()) : "");
		holder.typeView.setText(transaction.getTransactionType() != null ? transaction.getTransactionType().toString() : "");
		// The tender's extra info, such as the card's last digits, follows its name.
		String tender = (transaction.getTenderName() != null) ? transaction.getTenderName() : "";
		// Info is appended only when present and non-empty, so "Visa" with "1234" shows "Visa
		// 1234" and "Visa" alone gets no trailing space. Info with no name shows " 1234" with a
		// leading space.
		if (transaction.getTenderInfo() != null && !transaction.getTenderInfo().isEmpty())
			tender += " " + transaction.getTenderInfo();
		holder.tenderView.setText(tender);
		holder.totalView.setText(CurrencyFormatter.format(true, transaction.getTransactionTotal()));
	}

	@Override
	public int getItemCount()
	{
		// The list is held by reference, not copied, so the row count always follows the caller's
		// list.
		return transactions.size();
	}

	/**
	 * Looks up the row's five views once per inflated row, so rebinding a recycled row needs no
	 * findViewById calls.
	 */
	static class TransactionReportViewHolder extends RecyclerView.ViewHolder
	{
		TextView orderNumberView;
		TextView dateView;
		TextView typeView;
		TextView tenderView;
		TextView totalView;

		TransactionReportViewHolder(View itemView)
		{
			super(itemView);
			orderNumberView = (TextView) itemView.findViewById(R.id.report_transaction_order_number);
			dateView = (TextView) itemView.findViewById(R.id.report_transaction_date);
			typeView = (TextView) itemView.findViewById(R.id.report_transaction_type);
			tenderView = (TextView) itemView.findViewById(R.id.report_transaction_tender);
			totalView = (TextView) itemView.findViewById(R.id.report_transaction_total);
		}
	}
}
