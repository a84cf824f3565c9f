/*
 * Shows one row per tip-detail entry of a detailed batch report in a RecyclerView, with the user's
 * name, sales total, share of the report's sales and tips collected. onCreateViewHolder and
 * onBindViewHolder hand off to createTipViewHolder and bindTipRow. bindTipRow and getItemCount
 * both read the report's tip-details list, so that list must not change without notifying the
 * adapter. Missing values are shown as zero amounts or an empty placeholder rather than left
 * blank.
 */
package com.selbetia.pos.ui.adapters;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selbetia.pos.library.domainobjects.BatchReportDetailed;
import com.selbetia.pos.library.domainobjects.BatchReportTip;
import com.selbetia.pos.library.utils.CurrencyFormatter;
import com.selbetia.pos.library.utils.PercentFormatter;
import com.selbetia.pos.library.utils.TextFormatUtils;
import com.tmobile.pospro.R;

import java.math.BigDecimal;

public class BatchReportTipAdapter extends RecyclerView.Adapter {

    private Context context;
    /**
     * Supplies both the rows (getTipDetails) and the denominator for each row's percentage
     * (getSalesTotal).
     */
    private BatchReportDetailed batchReport;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createTipViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindTipRow((TipUserViewHolder) holder, position);
    }

    public BatchReportTipAdapter(Context context, BatchReportDetailed batchReport) {
        this.context = context;
        this.batchReport = batchReport;
    }

    public TipUserViewHolder createTipViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.tip_report_user_totals_list_item, parent, false);
        return new TipUserViewHolder(view);
    }

    /**
     * Fills every field on each call, including the fallbacks, so a recycled holder never keeps
     * text from the row it showed before.
     */
    public void bindTipRow(TipUserViewHolder viewHolder, int position) {
        BatchReportTip tip = batchReport.getTipDetails().get(position);

        if (!TextUtils.isEmpty(tip.getUserName())) {
            viewHolder.userNameText.setText(tip.getUserName());
        } else {
            viewHolder.userNameText.setText(getString5(R.string.common_empty_placeholder));
        }

        // The percentage is computed only when the row has a sales total and the report total is
        // not zero, because BigDecimal.divide throws ArithmeticException on a zero divisor.
        if (tip.getSalesTotal() != null && batchReport.getSalesTotal().compareTo(BigDecimal.ZERO) != 0) {
            viewHolder.salesText.setText(CurrencyFormatter.format(false, tip.getSalesTotal()));
            // The division uses the scale and rounding mode that CurrencyFormatter supplies; with
            // a scale of 2, a row of 25.00 against a report total of 100.00 gives 0.25, which
            // formatPercent then renders.
            viewHolder.percentSalesText.setText(TextFormatUtils.formatPercent(tip.getSalesTotal().divide(batchReport.getSalesTotal(), CurrencyFormatter.getScale(), CurrencyFormatter.getRoundingMode())));
        } else {
            viewHolder.salesText.setText(CurrencyFormatter.format(false, BigDecimal.ZERO));
            // Without a usable total, the row shows a zero amount and a zero percentage.
            viewHolder.percentSalesText.setText(PercentFormatter.formatPercent(BigDecimal.ZERO, true));
        }

        if (tip.getTipsCollected() != null) {
            viewHolder.tipsText.setText(CurrencyFormatter.format(false, tip.getTipsCollected()));
        } else {
            viewHolder.tipsText.setText(CurrencyFormatter.format(false, BigDecimal.ZERO));
        }

        // Only even positions (0, 2, 4, ...) set the divider colour, which stripes the list.
        if (position % 2 == 0) {
            viewHolder.rowView.setBackgroundColor(ContextCompat.getColor(context, R.color.bg_divider));
        }
    }

    @Override
    public int getItemCount() {
        return batchReport.getTipDetails().size();
    }

    /**
     * Holds the row root and its four text views, so binding does not repeat findViewById.
     */
    public class TipUserViewHolder extends RecyclerView.ViewHolder {

        private View rowView;
        private TextView userNameText, salesText, tipsText, percentSalesText;

        public TipUserViewHolder(View rowView) {
            super(rowView);

            this.rowView = rowView;
            userNameText = (TextView) rowView.findViewById(R.id.user_name);
            salesText = (TextView) rowView.findViewById(R.id.sales_value);
            tipsText = (TextView) rowView.findViewById(R.id.tips_value);
            percentSalesText = (TextView) rowView.findViewById(R.id.percent_sales_value);
        }
    }

    /**
     * Resolves a string resource through the adapter's context.
     */
    private String getString5(int stringId) {
        return context.getResources().getString(stringId);
    }
}
