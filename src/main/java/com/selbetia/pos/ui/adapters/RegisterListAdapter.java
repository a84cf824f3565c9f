/*
 * Binds a list of RegisterItem entries to a RecyclerView, inflating a linear row on phones and a
 * grid cell otherwise, and keeps the checked state on the items themselves. Clicks go straight to
 * the listener with the holder's adapter position. selectItem and clearSelection change an item's
 * checked flag and refresh every row, and onBindViewHolder records which item is checked as it
 * binds, so selection tracking depends on rows being rebound.
 */
package com.selbetia.pos.ui.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selbetia.pos.library.webservices.transferobjects.RegisterResponseDto;
import com.selbetia.pos.receipt.DeviceHelper;
import com.selbetia.pos.ui.misc.RegisterItem;
import com.tmobile.pospro.R;

import java.util.List;

/**
 * Lists the registers in a linear or grid layout and
 * tracks the checked one.
 */
public class RegisterListAdapter extends RecyclerView.Adapter<RegisterListAdapter.RegisterViewHolder> {
    private Context context;
    private OnRegisterSelectedListener listener;
    private List<RegisterItem> items;
    /**
     * Checked item seen most recently during binding; clearSelection uses it to uncheck without
     * scanning the list.
     */
    private RegisterItem selectedItem;

    public RegisterListAdapter(Context context, List<RegisterItem> items) {
        this.context = context;
        this.items = items;
    }

    public void setOnRegisterSelectedListener(OnRegisterSelectedListener listener) {
        this.listener = listener;
    }

    @Override
    public RegisterViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // The layout choice is made per holder from the device type; borderIndicator is
        // null-checked when binding, so a layout without it still binds.
        View itemView = DeviceHelper.isPhone() ?
            inflater.inflate(R.layout.linear_item, parent, false) :
            inflater.inflate(R.layout.grid_item, parent, false);

        return new RegisterViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(RegisterViewHolder holder, int position) {
        RegisterItem item = getItem(position);

        RegisterResponseDto register = item.getRegister();
        holder.label.setText(register.getName());
        if (holder.borderIndicator != null) {
            holder.borderIndicator.setBackgroundResource(R.color.accent);
        }

        // Checked state comes from the item, not the holder, so a recycled holder is reset on
        // every bind; selectedItem changes only when a checked item is bound.
        if (item.isChecked()) {
            selectedItem = item;
            holder.label.setSelected(true);
        } else {
            holder.label.setSelected(false);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Out-of-range positions, including RecyclerView's -1 for no position, return null instead of
     * throwing.
     */
    public RegisterItem getItem(int position) {
        if (position >= 0 && position < items.size()) {
            return items.get(position);
        }

        return null;
    }

    /**
     * When no checked item has been bound, nothing is unchecked and no refresh is triggered.
     */
    public void clearSelection() {
        if (selectedItem != null) {
            selectedItem.setChecked(false);
            selectedItem = null;
            notifyDataSetChanged();
        }
    }

    /**
     * Checks the item at this position without unchecking any other, then rebinds all rows so
     * onBindViewHolder records it as selectedItem.
     */
    public void selectItem(int position) {
        getItem(position).setChecked(true);
        notifyDataSetChanged();
    }

    /*****************************************************************
     *                    Self contained Interfaces                  *
     *****************************************************************/

    public interface OnRegisterSelectedListener {
        void onItemSelected(int position);
    }

    /*****************************************************************
     *     View holder for a single register.                        *
     *****************************************************************/

    public class RegisterViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private TextView label;
        private View borderIndicator;

        public RegisterViewHolder(View itemView) {
            super(itemView);

            label = (TextView)itemView.findViewById(R.id.label);
            borderIndicator = itemView.findViewById(R.id.border_indicator);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // Reports only the holder's current adapter position; checking the item is left to the
            // listener.
            listener.onItemSelected(getAdapterPosition());
        }
    }
}
