/*
 * Lists the discounts applied to a cart in a RecyclerView, one row per cart object, showing the
 * discount name followed by its set amount or percentage in parentheses. Each row has a delete
 * icon whose click passes the row's adapter position to an optional listener, and getDiscount lets
 * that listener look up the entry at that index. The list given to the constructor is held by
 * reference, and setDiscounts refills that same list in place, so the caller's list sees the
 * change.
 */
package com.selbetia.pos.ui.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.selbetia.pos.library.domainobjects.CartDiscount;
import com.selbetia.pos.library.domainobjects.CartObject;
import com.selbetia.pos.library.utils.CurrencyFormatter;
import com.selbetia.pos.library.utils.PercentFormatter;
import com.tmobile.pospro.R;

import java.math.BigDecimal;
import java.util.List;

public class AppliedDiscountsAdapter extends RecyclerView.Adapter<AppliedDiscountsAdapter.AppliedDiscountViewHolder> {

    private Context context;
    private List<CartObject> discounts;
    private OnDiscountRemovedListener listener;

    public void setOnDiscountRemovedListener(OnDiscountRemovedListener listener) {
        this.listener = listener;
    }

    public AppliedDiscountsAdapter(Context context, List<CartObject> discounts) {
        this.context = context;
        this.discounts = discounts;
    }

    @Override
    public AppliedDiscountViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(context)
                                  .inflate(R.layout.applied_discounts_list_item, viewGroup, false);
        AppliedDiscountViewHolder viewHolder = new AppliedDiscountViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(AppliedDiscountViewHolder viewHolder, int i) {
        CartObject cartObject = discounts.get(i);
        CartDiscount discount = cartObject.getCartDiscount();
        String title = discount.getName();

        StringBuilder sb = new StringBuilder();
        sb.append(title).append(" ");
        sb.append("(");
        // A set amount takes precedence over a set percentage. The amount is negated before
        // formatting, so a stored -5.00 is passed to the formatter as 5.00. When neither is set,
        // the label ends with empty parentheses, as in "Name ()".
        if (discount.getSetAmount() != null) {
            BigDecimal value = discount.getAmount().negate();
            sb.append(CurrencyFormatter.format(false, value));
        } else if (discount.getSetPercentage() != null) {
            sb.append(PercentFormatter.formatPercent(discount.getSetPercentage())).append(context.getString(R.string.percent_sign));
        }
        sb.append(")");
        viewHolder.label.setText(sb.toString());
    }

    @Override
    public int getItemCount() {
        return discounts.size();
    }

    public class AppliedDiscountViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private TextView label;
        private ImageView deleteImage;

        public AppliedDiscountViewHolder(View itemView) {
            super(itemView);

            label = (TextView) itemView.findViewById(R.id.label);
            deleteImage = (ImageView) itemView.findViewById(R.id.delete_image);
            deleteImage.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // The position is read at click time, so it reflects where the holder sits now rather
            // than where it was first bound.
            int index = getAdapterPosition();

            // Without a listener the click does nothing.
            if (listener != null) {
                listener.onDiscountRemoved(index);
            }
        }
    }

    public interface OnDiscountRemovedListener {

        void onDiscountRemoved(int index);

    }

    public CartObject getDiscount(int index) {
        return discounts.get(index);
    }

    public void setDiscounts(List<CartObject> discounts) {
        // A null argument is ignored. Otherwise the held list is cleared and refilled, and then
        // every row is rebound.
        if (discounts != null) {
            this.discounts.clear();
            this.discounts.addAll(discounts);

            notifyDataSetChanged();
        }
    }

}
