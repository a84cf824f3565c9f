/*
 * Shows checkout functions as grid cells, each drawn from resource ids on its
 * CheckoutFunctionItem: icon, background, tint color and label. A tap maps the cell's adapter
 * position back to its item. The item's function type then goes to the listener given to the
 * constructor.
 */
package com.selbetia.pos.ui.adapters;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.ImageViewCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.selbetia.pos.constants.enums.CheckoutMultiFunctionType;
import com.selbetia.pos.receipt.ButtonSelectors;
import com.selbetia.pos.ui.misc.CheckoutFunctionItem;
import com.selbetia.toolkit.views.iM3TextView;
import com.tmobile.pospro.R;

import java.util.List;

public class CheckoutFunctionAdapter extends RecyclerView.Adapter<CheckoutFunctionAdapter.CheckoutFunctionViewHolder> {

    private Context context;
    private OnFunctionSelectedListener listener;

    /**
     * Read by position both when binding and when a tap is resolved, so any change to this list
     * needs a notify call for positions to stay in step.
     */
    private List<CheckoutFunctionItem> functions;

    public CheckoutFunctionAdapter(Context context, List<CheckoutFunctionItem> functions, OnFunctionSelectedListener listener) {
        super();

        this.context = context;
        this.listener = listener;

        this.functions = functions;
    }

    @Override
    public CheckoutFunctionViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.checkout_function_grid_item, viewGroup, false);

        return new CheckoutFunctionViewHolder(view);
    }

    @Override
    public void onBindViewHolder(CheckoutFunctionViewHolder holder, int position) {
        CheckoutFunctionItem item = functions.get(position);

        holder.iconView.setImageResource(item.getIconResId());

        holder.iconView.setBackground(ContextCompat.getDrawable(context, item.getBackgroundResId()));

        // The tint is a color state list built from the item's color resource, which
        // ImageViewCompat applies to the icon.
        ImageViewCompat.setImageTintList(holder.iconView, ButtonSelectors.resourceColors(context, item.getColorResId()));

        holder.labelView.setText(context.getResources().getString(item.getLabelResId()));
    }

    @Override
    public int getItemCount() {
        return functions.size();
    }

    public interface OnFunctionSelectedListener {

        public void onFunctionSelected(CheckoutMultiFunctionType type);

    }

    public class CheckoutFunctionViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        LinearLayout container;
        ImageView iconView;
        iM3TextView labelView;

        public CheckoutFunctionViewHolder(View itemView) {
            super(itemView);

            container = (LinearLayout)itemView.findViewById(R.id.container);
            iconView = (ImageView)itemView.findViewById(R.id.icon);
            labelView = (iM3TextView)itemView.findViewById(R.id.label);

            container.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {

            int position = getAdapterPosition();
            // Only the container registers this holder as its click listener, so the view check
            // lets only container taps select a function.
            if (view == container && position != RecyclerView.NO_POSITION) {
                // getAdapterPosition can be NO_POSITION during updates, so such taps are ignored
                // here.
                listener.onFunctionSelected(functions.get(position).getFunctionType());
            }

        }

    }

}
