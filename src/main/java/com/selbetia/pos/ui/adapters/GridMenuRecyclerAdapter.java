/*
 * Drives a RecyclerView of CustomMenuItem tabs. The item whose ordinal equals selectedPosition is
 * drawn selected, and the quarantine option shows a scarlet border and indicator while
 * quarantineVisible is set. Each setter replaces its state and calls notifyDataSetChanged, so
 * every visible row rebinds. Taps deliver the adapter position to the listener, and NO_POSITION is
 * logged and dropped.
 */
package com.selbetia.pos.ui.adapters;

import android.content.Context;
import android.support.v4.widget.ImageViewCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.selbetia.pos.library.utils.PosLogger;
import com.selbetia.pos.ui.misc.CustomMenuItem;
import com.selbetia.toolkit.views.iM3TextView;
import com.tmobile.pospro.R;

import java.util.List;
import java.util.logging.Level;

public class GridMenuRecyclerAdapter extends RecyclerView.Adapter<GridMenuRecyclerAdapter.GridMenuViewHolder> {

    private final String TAG = getClass().getName();

    private Context context;
    private List<CustomMenuItem> items;
    /**
     * Compared with each item's ordinal, not its list index. The default of 0 selects the item
     * with ordinal 0.
     */
    private int selectedPosition;
    private boolean quarantineVisible;
    private OnItemClickListener itemClickListener;

    public interface OnItemClickListener {
        void onItemClick(int pos);
    }

    public GridMenuRecyclerAdapter(Context context, List<CustomMenuItem> items) {
        this.context = context;
        this.items = items;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        itemClickListener = listener;
    }

    @Override
    public GridMenuViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(GridMenuViewHolder viewHolder, int position) {
        populateViewHolder(viewHolder, position);
    }

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
        notifyDataSetChanged();
    }

    public void setQuarantineVisible(boolean quarantineVisible){
        this.quarantineVisible = quarantineVisible;
        notifyDataSetChanged();
    }

    /**
     * Because selection is matched by ordinal, the chosen item stays selected after the list is
     * swapped, as long as it is still present.
     */
    public void setItems(List<CustomMenuItem> items){
        this.items = items;
        notifyDataSetChanged();
    }

    public class GridMenuViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        ViewGroup container;
        ImageView iconView;
        iM3TextView labelView;
        ImageView borderView;
        ImageView indicator;

        public GridMenuViewHolder(View itemView) {
            super(itemView);
            container = (ViewGroup) itemView.findViewById(R.id.container);
            iconView = (ImageView) itemView.findViewById(R.id.icon);
            labelView = (iM3TextView) itemView.findViewById(R.id.label);
            borderView = (ImageView) itemView.findViewById(R.id.border_scarlet);
            indicator = (ImageView) itemView.findViewById(R.id.indicator_scarlet);
            container.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (itemClickListener != null) {
                int pos = getAdapterPosition();
                // getAdapterPosition returns NO_POSITION when the holder is no longer bound to a
                // position. Such taps are only logged and never reach the listener.
                if (pos == RecyclerView.NO_POSITION) {
                    PosLogger.logNested(Level.WARNING, TAG, "Illegal position: " + pos);
                } else {
                    itemClickListener.onItemClick(pos);
                }
            }
        }
    }

    public GridMenuViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.grid_menu_item, parent, false);
        return new GridMenuViewHolder(view);
    }

    public void populateViewHolder(GridMenuViewHolder holder, int position) {
        CustomMenuItem item = items.get(position);
        holder.iconView.setImageResource(item.getTabIndex());
        holder.iconView.setBackground(item.getSelectedDrawable());
        // The icon tint comes from the item's own text colour list.
        ImageViewCompat.setImageTintList(holder.iconView, item.getTextColors());
        holder.labelView.setText(item.getName());
        holder.labelView.setBackground(item.getIconDrawable());
        // Matching by ordinal means that if an item with ordinal 3 sits at index 1, a
        // selectedPosition of 3 still selects it.
        if (item.getOrdinal() == selectedPosition) {
            holder.iconView.setSelected(true);
            holder.labelView.setSelected(true);
        } else {
            holder.iconView.setSelected(false);
            holder.labelView.setSelected(false);
        }

        // The quarantine option is found by comparing its name with the localized
        // completed_order_option_quarantine string, so getName must not return null. Both marks
        // hide whenever quarantineVisible is false.
        if (item.getName().equals(context.getResources().getString(R.string.completed_order_option_quarantine)) && quarantineVisible) {
            holder.borderView.setVisibility(View.VISIBLE);
            holder.indicator.setVisibility(View.VISIBLE);
        } else {
            holder.borderView.setVisibility(View.GONE);
            holder.indicator.setVisibility(View.GONE);
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public CustomMenuItem getItem(int position) {
        // Returns null instead of throwing for an out-of-range position such as -1.
        return (position >= 0 && position < items.size()) ? items.get(position) : null;
    }

}
