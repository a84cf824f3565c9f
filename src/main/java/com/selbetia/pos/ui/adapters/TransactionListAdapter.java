/*
 * Shows a batch report's transactions as a table whose first row is a bold column header.
 * getItemCount adds one row for the header, and bindTransactionRow reads transaction i - 1 for
 * every position after 0. getItemViewType gives the header its own view type. Dates are formatted
 * as MM/dd/yy in the time zone passed to the constructor. Even positions, the header included, get
 * the divider background colour. The tip column is hidden when the app's tip method is None.
 */
package com.selbetia.pos.ui.adapters;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.TextViewCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selbetia.pos.library.domainobjects.BatchReportTransaction;
import com.selbetia.pos.library.utils.CardUtils;
import com.selbetia.pos.library.utils.CurrencyFormatter;
import com.selbetia.pos.library.webservices.enums.BatchReportTransactionType;
import com.selbetia.pos.library.webservices.enums.TipMethod;
import com.selbetia.pos.receipt.AppSettings;
import com.tmobile.pospro.R;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class TransactionListAdapter extends RecyclerView.Adapter<TransactionListAdapter.TransactionViewHolder>
{
    private Context context;
    private SimpleDateFormat dateFormat;
    private List<BatchReportTransaction> transactions;

    public TransactionListAdapter(Context context, List<BatchReportTransaction> transactions, TimeZone tz)
    {
        this.context = context;
        this.transactions = transactions;
        // One formatter is shared by every bind. It uses a fixed US locale and the given time
        // zone, so the dates shown follow tz and not the device default.
        this.dateFormat = new SimpleDateFormat("MM/dd/yy", Locale.US);
        dateFormat.setTimeZone(tz);
    }

    public class TransactionViewHolder extends RecyclerView.ViewHolder
    {
        private View rowView;
        private TextView orderNumber;
        private TextView dateType;
        private TextView tenderMethod;
        private TextView tender;
        private TextView tip;
        private TextView total;

        public TransactionViewHolder(View view)
        {
            super(view);
            rowView = view;
            orderNumber = view.findViewById(R.id.order_number);
            tender = view.findViewById(R.id.tender);
            total = view.findViewById(R.id.total);
            dateType = view.findViewById(R.id.date_type);
            tenderMethod = view.findViewById(R.id.tender_method);
            tip = view.findViewById(R.id.tip);

            // This is checked once, when the holder is created, not on each bind. INVISIBLE keeps
            // the tip column's space, so the other columns stay lined up with the header.
            if (AppSettings.getTipMethod() == TipMethod.None) {
                tip.setVisibility(View.INVISIBLE);
            }
        }
    }

    @Override
    public TransactionViewHolder onCreateViewHolder(ViewGroup viewGroup, int i)
    {
        return inflateTransactionView(viewGroup, i);
    }

    public TransactionViewHolder inflateTransactionView(ViewGroup viewGroup, int i)
    {
        View view = LayoutInflater.from(context).inflate(R.layout.transaction_report_transaction_list_item, viewGroup, false);
        return new TransactionViewHolder(view);
    }

    @Override
    public void onBindViewHolder(TransactionViewHolder transactionViewHolder, int i)
    {
        bindTransactionRow(transactionViewHolder, i);
    }

    public void bindTransactionRow(TransactionViewHolder transactionViewHolder, int i)
    {
        // Row 0 is the column header; transactions start at row 1
        if (i == 0) {
            // The header's order label fills the format with the app's sale label, upper-cased.
            transactionViewHolder.orderNumber.setText(context.getString(R.string.reports_fragment_transaction_order_number, getString(AppSettings.getSaleLabelRes(false)).toUpperCase()));
            // These bold styles only reach header holders, because the header has its own view
            // type and its holders are never reused for transaction rows.
            TextViewCompat.setTextAppearance(transactionViewHolder.orderNumber, R.style.TextView_Bold_Medium);
            TextViewCompat.setTextAppearance(transactionViewHolder.dateType, R.style.TextView_Bold_Medium);
            TextViewCompat.setTextAppearance(transactionViewHolder.tender, R.style.TextView_Bold_Medium);
            TextViewCompat.setTextAppearance(transactionViewHolder.tenderMethod, R.style.TextView_Bold_Medium);
            TextViewCompat.setTextAppearance(transactionViewHolder.tip, R.style.TextView_Bold_Medium);
            TextViewCompat.setTextAppearance(transactionViewHolder.total, R.style.TextView_Bold_Medium);
        } else {
            // Shifted by one for the header. Position 1 shows transaction 0, and the last
            // position, transactions.size(), shows the last transaction.
            BatchReportTransaction transaction = transactions.get(i - 1);
            transactionViewHolder.orderNumber.setText(String.valueOf(transaction.getOrderNumber()));

            // Any transaction type other than Sale, Refund or PartialRefund leaves this null, so
            // the cell below shows only the date.
            String transactionType = null;
            if (transaction.getTransactionType() == BatchReportTransactionType.Sale) {
                transactionType = getString(R.string.reports_fragment_transaction_sale);
            } else if (transaction.getTransactionType() == BatchReportTransactionType.Refund) {
                transactionType = getString(R.string.reports_fragment_transaction_refund);
            } else if (transaction.getTransactionType() == BatchReportTransactionType.PartialRefund) {
                transactionType = getString(R.string.reports_fragment_transaction_partial_refund);
            }
            if (!TextUtils.isEmpty(transactionType)) {
                transactionViewHolder.dateType.setText(String.format(getString(R.string.reports_fragment_transaction_date_transaction_type), transactionType, dateFormat.format(transaction.getTransactionDate())));
            } else {
                transactionViewHolder.dateType.setText(dateFormat.format(transaction.getTransactionDate()));
            }
            // TextUtils.isEmpty treats null and "" alike. A missing tender name shows the
            // placeholder. A name with tender info is shown with the last four characters that
            // CardUtils takes from that info.
            if (!TextUtils.isEmpty(transaction.getTenderName())) {
                String tenderText;
                if (!TextUtils.isEmpty(transaction.getTenderInfo())) {
                    tenderText = String.format(getString(R.string.reports_fragment_transaction_tender_info), transaction.getTenderName(), CardUtils.getLastFour(transaction.getTenderInfo()));
                } else {
                    tenderText = transaction.getTenderName();
                }
                transactionViewHolder.tender.setText(tenderText);
            } else {
                transactionViewHolder.tender.setText(getString(R.string.common_empty_placeholder));
            }
            // The entry method is shown through its toString(). A null entry method shows the
            // placeholder.
            if (transaction.getTenderEntryMethod() != null) {
                transactionViewHolder.tenderMethod.setText(transaction.getTenderEntryMethod().toString());
            } else {
                transactionViewHolder.tenderMethod.setText(getString(R.string.common_empty_placeholder));
            }
            // A null tip shows the placeholder and not a zero amount.
            if (transaction.getTransactionTip() != null) {
                transactionViewHolder.tip.setText(CurrencyFormatter.format(false, transaction.getTransactionTip()));
            } else {
                transactionViewHolder.tip.setText(getString(R.string.common_empty_placeholder));
            }
            transactionViewHolder.total.setText(CurrencyFormatter.format(false, transaction.getTransactionTotal()));
        }

        // Only even positions have their background set here. Position 0 is the header, so the
        // header and every second transaction row get the divider colour.
        if (i%2 == 0) {
            transactionViewHolder.rowView.setBackgroundColor(ContextCompat.getColor(context, R.color.bg_divider));
        }
    }

    @Override
    public int getItemViewType(int position)
    {
        // The header row uses its own view type so its holder is never shared with transaction rows.
        return position == 0 ? 0 : 1;
    }

    @Override
    public int getItemCount()
    {
        // The extra row is the header, so an empty transaction list still shows one row.
        return transactions.size() + 1;
    }

    private String getString(int resId)
    {
        return context.getResources().getString(resId);
    }
}
