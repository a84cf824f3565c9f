/*
 * Binds a list of CustomMenuItem objects into grid cells, each with an icon, a label, a selected
 * state and an optional amber border and indicator. One selectedIndex in the adapter decides
 * selection by comparing it with each item's ordinal. A showOrderAhead flag decides whether the
 * marker is shown, and both setters rebind every cell through notifyDataSetChanged. Each holder
 * catches its own clicks and forwards the adapter position to the single registered
 * ItemClickListener, which can map it back to an item with getItem.
 */
package com.selbetia.pos.ui.adapters;

import android.content.Context;
import android.support.v4.widget.ImageViewCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.selbetia.pos.audits.logging.AuditLogger;
import com.selbetia.pos.audits.constants.enums.AuditEvent;
import com.selbetia.pos.receipt.ButtonSelectors;
import com.selbetia.pos.ui.misc.CustomMenuItem;
import com.selbetia.toolkit.views.iM3TextView;
import com.tmobile.pospro.R;

import java.util.List;

public class MenuGridAdapter extends RecyclerView.Adapter<MenuGridAdapter.MenuItemHolder> {

    private Context context;
    private List<CustomMenuItem> items;
    private ItemClickListener itemClickListener;

    /**
     * Compared with each item's ordinal, not with its list position; it stays 0 until set, so an
     * item whose ordinal is 0 starts out selected.
     */
    private int selectedIndex;
    private boolean showOrderAhead;

    public interface ItemClickListener {
        void onItemClick(int position);
    }

    public MenuGridAdapter(Context context, List<CustomMenuItem> items) {
        this.context = context;
        this.items = items;
    }

    public void setOnItemClickListener(ItemClickListener listener) {
        this.itemClickListener = listener;
    }

    /**
     * A full rebind is needed so the previously selected cell is cleared as well as the new one
     * marked.
     */
    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
        notifyDataSetChanged();
    }

    public void setShowOrderAhead(boolean showOrderAhead) {
        this.showOrderAhead = showOrderAhead;
        notifyDataSetChanged();
    }

    @Override
    public MenuItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View v = inflater.inflate(R.layout.grid_menu_item, parent, false);
        return new MenuItemHolder(v);
    }

    @Override
    public void onBindViewHolder(MenuItemHolder holder, int position) {
        CustomMenuItem item = items.get(position);

        holder.iconView.setImageResource(item.getTabIndex());

        // Items with tab index -1 skip the tint, background and visibility changes here, so a
        // recycled view keeps whatever an earlier item set on it.
        if (item.getTabIndex() != -1) {
            holder.iconView.setImageResource(item.getTabIndex());
            if (item.getTextColors() != null) {
                ImageViewCompat.setImageTintList(holder.iconView, item.getTextColors());
            }
            if (item.getSelectedDrawable() != null) {
                holder.iconView.setBackground(item.getSelectedDrawable());
            }
            holder.iconView.setVisibility(View.VISIBLE);
        }

        // This runs after the item-specific tint above, so every icon ends with the normal
        // drawable colours.
        ImageViewCompat.setImageTintList(holder.iconView, ButtonSelectors.normalDrawableColors(context));

        holder.labelView.setText(item.getName());
        holder.labelView.setBackground(item.getIconDrawable());

        // Both views are set in each branch because holders are recycled; without the else branch,
        // a stale selected state would carry over to another item.
        if (item.getOrdinal() == selectedIndex) {
            holder.iconView.setSelected(true);
            holder.labelView.setSelected(true);
        } else {
            holder.iconView.setSelected(false);
            holder.labelView.setSelected(false);
        }

        // The amber border and indicator only mark the order-ahead option, and only when enabled
        if (item.getOrdinal() == R.string.open_order_option_order_ahead && showOrderAhead) {
            holder.borderView.setVisibility(View.VISIBLE);
            holder.indicatorView.setVisibility(View.VISIBLE);
        } else {
            holder.borderView.setVisibility(View.GONE);
            holder.indicatorView.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Returns null only when the list reference is null; an out-of-range position still throws
     * from List.get.
     */
    public CustomMenuItem getItem(int position) {
        return (items == null) ? null : items.get(position);
    }

    public class MenuItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private ImageView iconView;
        private iM3TextView labelView;
        private ImageView borderView;
        private ImageView indicatorView;

        public MenuItemHolder(View v) {
            super(v);

            iconView = (ImageView) v.findViewById(R.id.icon);
            labelView = (iM3TextView) v.findViewById(R.id.label);
            borderView = (ImageView) v.findViewById(R.id.border_amber);
            indicatorView = (ImageView) v.findViewById(R.id.indicator_amber);

            v.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Clicks are dropped entirely when no listener is registered.
            if (itemClickListener != null) {
                int position = getAdapterPosition();
                // getAdapterPosition returns NO_POSITION while the holder is being removed or an
                // adapter update is still pending, for example just after notifyDataSetChanged;
                // such clicks are only logged.
                if (position != RecyclerView.NO_POSITION) {
                    itemClickListener.onItemClick(position);
                } else {
                    AuditLogger.logDebug(MenuGridAdapter.class.getName(), AuditEvent.Generic, "onClick() - getAdapterPosition() returned " + RecyclerView.NO_POSITION + ".");
                }
            }
        }

    }

}
