/*
 * Shows a batch report's taxes and fees as one RecyclerView list of name and amount rows. The two
 * lists are read as one sequence: positions below taxes.size() show a tax and the positions after
 * them show a fee. getItemCount returns the sum of both sizes. Both kinds use the same label
 * format and the same currency formatting, so a fee row looks like a tax row.
 */
package com.selbetia.pos.ui.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selbetia.pos.library.domainobjects.BatchReportFee;
import com.selbetia.pos.library.domainobjects.BatchReportTax;
import com.selbetia.pos.library.utils.CurrencyFormatter;
import com.selbetia.pos.library.utils.PercentFormatter;
import com.tmobile.pospro.R;

import java.util.List;

public class TaxListAdapter extends RecyclerView.Adapter<TaxListAdapter.TaxViewHolder>
{
    private Context context;
    /**
     * Both lists are kept exactly as passed and must be non-null, because getItemCount and
     * bindTaxRow call size() on each of them.
     */
    private List<BatchReportTax> taxes;
    private List<BatchReportFee> fees;

    public TaxListAdapter(Context context, List<BatchReportTax> taxes, List<BatchReportFee> fees)
    {
        this.context = context;
        this.taxes = taxes;
        this.fees = fees;
    }

    public class TaxViewHolder extends RecyclerView.ViewHolder
    {
        private TextView taxName;
        private TextView taxAmount;

        public TaxViewHolder(View view)
        {
            super(view);
            taxName = view.findViewById(R.id.tax_name);
            taxAmount = view.findViewById(R.id.tax_amount);
        }
    }

    @Override
    public TaxViewHolder onCreateViewHolder(ViewGroup viewGroup, int i)
    {
        return inflateTaxView(viewGroup, i);
    }

    public TaxViewHolder inflateTaxView(ViewGroup viewGroup, int i)
    {
        // Passing the parent with attachToRoot false applies the root's layout params but leaves
        // attaching the view to RecyclerView.
        View view = LayoutInflater.from(context).inflate(R.layout.transaction_report_tax_list_item, viewGroup, false);
        return new TaxViewHolder(view);
    }

    @Override
    public void onBindViewHolder(TaxViewHolder taxViewHolder, int i)
    {
        bindTaxRow(taxViewHolder, i);

    }

    /**
     * Maps position i onto the combined list and fills the row's name and amount text. With 2
     * taxes and 3 fees, positions 0 and 1 read taxes 0 and 1, and position 3 reads fee 3 - 2 = 1.
     */
    public void bindTaxRow(TaxViewHolder taxViewHolder, int i)
    {
        String taxName;
        String taxAmount;
        // Taxes come first, fees follow them in the same list
        if (i < taxes.size()) {
            BatchReportTax tax = taxes.get(i);
            // The label string takes the name first and then the rate, which PercentFormatter
            // formats. The fee branch below uses the same resource.
            taxName = String.format(getString(R.string.reports_fragment_transaction_formatted_tax), tax.getName(), PercentFormatter.formatPercent(tax.getRate(), true));
            taxAmount = CurrencyFormatter.format(false, tax.getAmount());
        } else {
            BatchReportFee fee = fees.get(i - taxes.size());
            taxName = String.format(getString(R.string.reports_fragment_transaction_formatted_tax), fee.getName(), PercentFormatter.formatPercent(fee.getRate(), true));
            taxAmount = CurrencyFormatter.format(false, fee.getAmount());
        }
        taxViewHolder.taxName.setText(taxName);
        taxViewHolder.taxAmount.setText(taxAmount);
    }

    @Override
    public int getItemCount()
    {
        // With 2 taxes and 3 fees this returns 5, so i in bindTaxRow never goes past the last fee.
        return taxes.size() + fees.size();
    }

    /**
     * Resolves through the constructor's context, so that context must stay valid for as long as
     * rows are bound.
     */
    private String getString(int resId)
    {
        return context.getResources().getString(resId);
    }
}
