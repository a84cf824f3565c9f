/*
 * Shows a list of order transactions, one row each with a display name, a batch order number, an
 * optional identifier and the grand total. When an order has no name, getView builds one from its
 * order type and creation time. Rows are reused through a view holder kept in the row's tag. Every
 * row except the first has a delete icon, and tapping it hands that row's order to the
 * OnOrderDeleteListener given at construction. getTotal sums the grand totals of the same list the
 * adapter displays.
 */
package com.selbetia.pos.ui.adapters;

import android.content.Context;
import android.support.v4.widget.ImageViewCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.selbetia.pos.library.domainobjects.TxDbTransaction;
import com.selbetia.pos.library.utils.CurrencyFormatter;
import com.selbetia.pos.receipt.AppSettings;
import com.selbetia.pos.receipt.ButtonSelectors;
import com.tmobile.pospro.R;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

public class CombineOrderAdapter extends ArrayAdapter<TxDbTransaction> {

    private static final String TAG = CombineOrderAdapter.class.getName();

    /**
     * This is the same list reference handed to ArrayAdapter, so getTotal adds up exactly the rows
     * being shown.
     */
    private List<TxDbTransaction> orders;
    private OnOrderDeleteListener listener;

    private SimpleDateFormat dateFormat;

    public CombineOrderAdapter(Context context, List<TxDbTransaction> orders, OnOrderDeleteListener listener) {
        super(context, R.layout.combine_order_list_item, orders);
        this.orders = orders;
        this.listener = listener;
        // The pattern renders times like "3:05 PM". No time zone is set, so the device default
        // applies.
        this.dateFormat = new SimpleDateFormat("h:mm a", Locale.getDefault());
    }

    public interface OnOrderDeleteListener {
        void onOrderDelete(TxDbTransaction order);
    }

    /**
     * Starts at zero and adds each order's grand total in turn, so orders of 10.00 and 5.50 give
     * 15.50. A null or empty list returns zero.
     */
    public BigDecimal getTotal() {
        BigDecimal total;

        if (orders != null) {
            total = BigDecimal.ZERO;

            for (TxDbTransaction order : orders) {
                total = total.add(order.getGrandTotal());
            }

        } else {
            total = BigDecimal.ZERO;

        }

        return total;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final TxDbTransaction order = getItem(position);
        final String orderName;
        String tempOrderName = order.getOrderName();

        // An empty or null order name falls back to the order type plus the formatted creation
        // time, filled into the open_order_order_display_name string.
        if (TextUtils.isEmpty(tempOrderName)) {
            final String orderType = order.getOrderType();
            String orderTimeString = dateFormat.format(order.getCreationDateTime());
            tempOrderName = String.format(getContext().getString(R.string.open_order_order_display_name), orderType, orderTimeString);
        }

        orderName = tempOrderName;
        final long batchOrderNumber = order.getBatchOrderNumber();
        final String identifierName = order.getIdentifierName();
        final BigDecimal grandTotal = order.getGrandTotal();

        final CombineOrderViewHolder holder;

        // A new row inflates the layout and caches its views in a holder stored as the tag. A
        // recycled row reads the holder back instead of calling findViewById again.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.combine_order_list_item, parent, false);
            holder = new CombineOrderViewHolder();
            holder.titleView = (TextView) convertView.findViewById(R.id.combine_order_name);
            holder.numberView = (TextView) convertView.findViewById(R.id.combine_order_number);
            holder.identifierView = (TextView) convertView.findViewById(R.id.combine_order_identifier);
            holder.totalView = (TextView) convertView.findViewById(R.id.combine_order_total);
            holder.deleteImage = (ImageView) convertView.findViewById(R.id.combine_order_delete_image);
            convertView.setTag(holder);

        } else {
            holder = (CombineOrderViewHolder) convertView.getTag();

        }

        // INVISIBLE rather than GONE keeps the icon's space, so the first row stays aligned with
        // the rows that can be deleted.
        if (position == 0) {
            holder.deleteImage.setVisibility(View.INVISIBLE);

        } else {
            holder.deleteImage.setVisibility(View.VISIBLE);
            ImageViewCompat.setImageTintList(holder.deleteImage, ButtonSelectors.defaultDrawableColors(getContext()));
            // The listener is set again on every bind so that a recycled row reports the order now
            // at its position, not the one it showed before. A null delete listener makes the tap
            // do nothing.
            holder.deleteImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        listener.onOrderDelete(order);
                    }
                }
            });

        }

        holder.titleView.setText(orderName);
        // Combines the sale label from AppSettings with the batch number in the
        // open_order_combine_order_number string.
        holder.numberView.setText(getContext().getString(R.string.open_order_combine_order_number,
                getContext().getString(AppSettings.getSaleLabelRes(false)), String.valueOf(batchOrderNumber)));
        holder.identifierView.setText(identifierName);

        // An empty identifier hides the view with GONE, so the row collapses instead of leaving a
        // blank line.
        if(!TextUtils.isEmpty(identifierName)){
            holder.identifierView.setVisibility(View.VISIBLE);
        }else{
            holder.identifierView.setVisibility(View.GONE);
        }

        holder.totalView.setText(CurrencyFormatter.format(false, grandTotal));

        return convertView;
    }

    private class CombineOrderViewHolder {
        TextView titleView;
        TextView numberView;
        TextView identifierView;
        TextView totalView;
        ImageView deleteImage;
    }

}
