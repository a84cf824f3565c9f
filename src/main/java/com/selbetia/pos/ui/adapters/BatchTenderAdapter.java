/*
 * Shows one row per tender of a detailed batch report in a RecyclerView. Each row has the tender's
 * name and payment count, that count as a share of all tender payments, the tender's total amount,
 * and that amount as a share of the report's sales total. The row count and each bound row both
 * read the report's tender-details list by position, so that list must only change together with a
 * notify call on the adapter. A missing amount or a zero denominator shows the shared empty
 * placeholder in place of a value.
 */
package com.selbetia.pos.ui.adapters;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selbetia.pos.library.domainobjects.BatchReportDetailed;
import com.selbetia.pos.library.domainobjects.BatchReportTender;
import com.selbetia.pos.library.utils.CurrencyFormatter;
import com.selbetia.pos.library.utils.TextFormatUtils;
import com.tmobile.pospro.R;

import java.math.BigDecimal;

/**
 * Adapter used for displaying the list of batch tenders.
 * 
 */
public class BatchTenderAdapter extends RecyclerView.Adapter<BatchTenderAdapter.BatchTenderViewHolder>
{
	private Context					context;
	/**
	 * Source of every row; the adapter keeps this reference and reads its tender list and totals
	 * again on every bind.
	 */
	private BatchReportDetailed		batchReport;

	public BatchTenderAdapter(Context context, BatchReportDetailed batchReport)
	{
		this.context = context;
		this.batchReport = batchReport;
	}

	@Override
	public BatchTenderViewHolder onCreateViewHolder(ViewGroup parent, int _type)
	{
		LayoutInflater inflater = LayoutInflater.from(context);
		View itemView = inflater.inflate(R.layout.tenders_report_tender_list_item, parent, false);
		
		return new BatchTenderViewHolder(itemView);
	}

	@Override
	public void onBindViewHolder(BatchTenderViewHolder viewHolder, int _position)
	{
		// Each entry is cast to BatchReportTender, so an entry of any other type makes the cast
		// throw while binding.
		BatchReportTender batchReportTender = (BatchReportTender) batchReport.getTenderDetails().get(_position);

		viewHolder.tenderNameView.setText(batchReportTender.getName());
		viewHolder.paymentsView.setText(String.valueOf(batchReportTender.getQuantity()));

		// Guards the division: a zero overall tender count shows the placeholder. With a count, 3
		// payments out of 12 give 0.25 before percent formatting.
		if (batchReport.getTenderQuantity() != 0)
		{
			double percentPayments = ((double) batchReportTender.getQuantity() / (double) batchReport.getTenderQuantity());
			viewHolder.percentPaymentsView.setText(TextFormatUtils.formatPercent(percentPayments));
		}
		else
		{
			viewHolder.percentPaymentsView.setText(getString(R.string.common_empty_placeholder));
		}
		
		if (batchReportTender.getTotalAmount() != null)
		{
			viewHolder.totalView.setText(CurrencyFormatter.format(false, batchReportTender.getTotalAmount()));
		}
		else
		{
			viewHolder.totalView.setText(getString(R.string.common_empty_placeholder));
		}
		
		// Needs both a present amount and a non-zero sales total. divide uses the currency scale
		// and rounding mode, so a non-terminating quotient such as 1/3 is rounded instead of
		// throwing ArithmeticException.
		if (batchReportTender.getTotalAmount() != null && batchReport.getSalesTotal().compareTo(BigDecimal.ZERO) != 0)
		{
			BigDecimal percentTotal = batchReportTender.getTotalAmount().divide(batchReport.getSalesTotal(), CurrencyFormatter.getScale(), CurrencyFormatter.getRoundingMode());
			viewHolder.percentTotalView.setText(TextFormatUtils.formatPercent(percentTotal));
		}
		else
		{
			viewHolder.percentTotalView.setText(getString(R.string.common_empty_placeholder));
		}

		// Even positions (0, 2, 4, …) get the divider colour, striping the list.
		if (_position % 2 == 0) 
		{
			viewHolder.itemView.setBackgroundColor(ContextCompat.getColor(context, R.color.bg_divider));
		}
	}

	@Override
	public int getItemCount()
	{
		return batchReport.getTenderDetails().size();
	}
	
	public class BatchTenderViewHolder extends RecyclerView.ViewHolder
	{
		private View			itemView;
		private TextView		tenderNameView;
		private TextView		paymentsView;
		private TextView		percentPaymentsView;
		private TextView		totalView;
		private TextView		percentTotalView;

		public BatchTenderViewHolder(View itemView)
		{
			super(itemView);
			
			this.itemView = itemView;
			this.tenderNameView = (TextView) itemView.findViewById(R.id.tender_name);
			this.paymentsView = (TextView) itemView.findViewById(R.id.payments_value);
			this.percentPaymentsView = (TextView) itemView.findViewById(R.id.percent_payments_value);
			this.totalView = (TextView) itemView.findViewById(R.id.total_value);
			this.percentTotalView = (TextView) itemView.findViewById(R.id.percent_total_value);
		}
	}

	/**
	 * Resolves a string resource through the adapter's context; used here for the placeholder
	 * text.
	 */
	private String getString(int resource)
	{
		return context.getResources().getString(resource);
	}
}
