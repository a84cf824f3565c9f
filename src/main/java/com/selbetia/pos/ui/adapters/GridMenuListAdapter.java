/*
 * ArrayAdapter for a grid menu of CustomMenuItem entries, where an item's enabled flag marks the
 * selected one. selectedItem is set both by setSelectedItem and by getView, which adopts any
 * enabled item it binds. The remembered selection can therefore change as rows are drawn.
 */
package com.selbetia.pos.ui.adapters;

import android.content.Context;
import android.support.v4.widget.ImageViewCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selbetia.pos.receipt.ButtonSelectors;
import com.selbetia.pos.ui.misc.CustomMenuItem;
import com.tmobile.pospro.R;

import java.util.List;

public class GridMenuListAdapter extends ArrayAdapter<CustomMenuItem> {

    private CustomMenuItem selectedItem;

    public GridMenuListAdapter(Context context, List<CustomMenuItem> items) {
        super(context, R.layout.grid_menu_item, items);
    }

    public CustomMenuItem getSelectedItem() {
        return selectedItem;
    }

    /**
     * The argument must be non-null because it is enabled before it is stored. The previously
     * selected item is not disabled here; clearSelection does that.
     */
    public void setSelectedItem(CustomMenuItem selectedItem) {
        selectedItem.setEnabled(true);
        this.selectedItem = selectedItem;
        notifyDataSetChanged();
    }

    /**
     * No notifyDataSetChanged is called, so rows show the cleared state only on their next bind.
     */
    public void clearSelection() {
        if (selectedItem != null) {
            selectedItem.setEnabled(false);
            selectedItem = null;
        }
    }

    static class GridMenuListViewHolder {
        LinearLayout container;
        TextView labelView;
        ImageView iconView;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        final GridMenuListViewHolder holder;
        // New rows cache their views in a holder kept as the tag. Recycled rows read that holder
        // back.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.grid_menu_item, parent, false);
            holder = new GridMenuListViewHolder();
            holder.container = (LinearLayout) convertView.findViewById(R.id.grid_menu_container);
            holder.iconView = (ImageView) convertView.findViewById(R.id.icon);
            holder.labelView = (TextView) convertView.findViewById(R.id.label);
            convertView.setTag(holder);
        } else {
            holder = (GridMenuListViewHolder) convertView.getTag();
        }

        final CustomMenuItem item = getItem(position);
        final boolean selected = item.isEnabled();
        holder.labelView.setText(item.getName());
        holder.labelView.setBackground(item.getIconDrawable());

        // getTabIndex is used as the icon's drawable resource id.
        holder.iconView.setImageResource(item.getTabIndex());
        ImageViewCompat.setImageTintList(holder.iconView, ButtonSelectors.normalDrawableColors(getContext()));
        holder.iconView.setBackground(item.getSelectedDrawable());


        // Any enabled item bound here becomes selectedItem. If several are enabled, the last one
        // drawn wins.
        if (selected) {
            selectedItem = item;
            holder.container.setSelected(true);
        } else {
            holder.container.setSelected(false);
        }

        return convertView;
    }

}
