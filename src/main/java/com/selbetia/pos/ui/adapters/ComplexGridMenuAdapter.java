/*
 * Shows CustomMenuItem entries in a RecyclerView grid, each with an icon, a name and an alias, and
 * reports taps by adapter position. Selection is held in two places: the selectedPosition index
 * and each item's enabled flag. populateViewHolder turns only the enabled flag into the
 * container's selected state. setSelectedPosition keeps the two in step by disabling the old item
 * and enabling the new one before refreshing.
 */
package com.selbetia.pos.ui.adapters;

import android.content.Context;
import android.support.v4.widget.ImageViewCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.selbetia.pos.receipt.ButtonSelectors;
import com.selbetia.pos.ui.misc.CustomMenuItem;
import com.selbetia.toolkit.views.iM3TextView;
import com.tmobile.pospro.R;

import java.util.List;

public class ComplexGridMenuAdapter extends RecyclerView.Adapter<ComplexGridMenuAdapter.ComplexGridMenuViewHolder> {

    private Context context;
    private List<CustomMenuItem> items;
    /**
     * Defaults to 0, so before any selection getSelectedItem returns the first item when the list
     * is not empty.
     */
    private int selectedPosition;
    private OnItemClickListener itemClickListener;

    public interface OnItemClickListener {
        void onItemClick(int pos);
    }

    public class ComplexGridMenuViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        ViewGroup container;
        ImageView iconView;
        iM3TextView labelView;
        iM3TextView secondaryView;

        public ComplexGridMenuViewHolder(View itemView) {
            super(itemView);
            container = (ViewGroup) itemView.findViewById(R.id.grid_menu_container);
            iconView = (ImageView) itemView.findViewById(R.id.icon);
            labelView = (iM3TextView) itemView.findViewById(R.id.label);
            secondaryView = (iM3TextView) itemView.findViewById(R.id.secondary);
            container.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (itemClickListener != null) {
                // The position is passed on without a NO_POSITION check, so the listener can
                // receive -1 if the holder is no longer bound.
                int pos = getAdapterPosition();
                itemClickListener.onItemClick(pos);
            }
        }

    }

    public ComplexGridMenuAdapter(Context context, List<CustomMenuItem> items) {
        this.context = context;
        this.items = items;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        itemClickListener = listener;
    }

    @Override
    public ComplexGridMenuViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(ComplexGridMenuViewHolder viewHolder, int position) {
        populateViewHolder(viewHolder, position);
    }

    public CustomMenuItem getSelectedItem() {
        // Only the upper bound is checked. An index at or past the end yields null, and a negative
        // index reaches items.get.
        return (selectedPosition < items.size()) ? items.get(selectedPosition) : null;
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    /**
     * The old item is disabled first. The view refreshes only if the new index maps to an item; an
     * out-of-range index leaves nothing enabled and skips notifyDataSetChanged.
     */
    public void setSelectedPosition(int selectedPosition) {
        CustomMenuItem oldItem = getSelectedItem();
        if (oldItem != null) {
            oldItem.setEnabled(false);
        }
        this.selectedPosition = selectedPosition;
        CustomMenuItem newItem = getSelectedItem();
        if (newItem != null) {
            newItem.setEnabled(true);
            notifyDataSetChanged();
        }
    }

    public ComplexGridMenuViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.grid_menu_item_complex, parent, false);
        return new ComplexGridMenuViewHolder(view);
    }

    public void populateViewHolder(ComplexGridMenuViewHolder holder, int position) {
        CustomMenuItem item = items.get(position);
        // getTabIndex is used as the drawable resource id for the icon.
        holder.iconView.setImageResource(item.getTabIndex());
        holder.iconView.setBackground(item.getSelectedDrawable());
        ImageViewCompat.setImageTintList(holder.iconView, ButtonSelectors.normalDrawableColors(context));
        holder.labelView.setText(item.getName());
        holder.secondaryView.setText(item.getAlias());
        holder.container.setBackground(item.getIconDrawable());
        // The selected look follows the item's enabled flag, not a comparison with
        // selectedPosition.
        if (item.isEnabled()) {
            holder.container.setSelected(true);
        } else {
            holder.container.setSelected(false);
        }
    }

    @Override
    public long getItemId(int position) {
        // Ids are just positions, so they change whenever items move.
        return position;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public CustomMenuItem getItem(int position) {
        return items.get(position);
    }

    public List<CustomMenuItem> getItems(){
        return items;
    }

}
