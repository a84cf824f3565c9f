/*
 * Shows menu items in a list with an icon or glyph, a name and an optional alias subtitle, using
 * each item's enabled flag as its selected state. selectPosition and selectById enable one item
 * and disable the one previously selected through them, recording both the item and its position;
 * getSelectedId reports that item's ordinal. The item list is held by reference, and addItem
 * appends to it in place. Taps are reported as adapter positions to a listener that has to be set
 * first.
 */
package com.selbetia.pos.ui.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.selbetia.pos.audits.constants.enums.AuditEvent;
import com.selbetia.pos.audits.logging.AuditLogger;
import com.selbetia.pos.ui.misc.CustomMenuItem;
import com.selbetia.toolkit.views.iM3TextView;
import com.tmobile.pospro.R;

import java.util.ArrayList;
import java.util.List;

public class MenuItemAdapter extends RecyclerView.Adapter<MenuItemAdapter.MenuViewHolder>
{
	private Context context;
	private CustomMenuItem selectedItem;
	/**
	 * Stays -1 until selectPosition runs; clearSelection leaves it unchanged.
	 */
	private int selectedPosition = -1;
	private OnItemClickListener listener;
	private List<CustomMenuItem> items;
	/**
	 * Read when a view holder is created, where it lifts the label's line limit.
	 */
	private boolean allowMultiLine;

	public MenuItemAdapter(Context context, List<CustomMenuItem> items)
	{
		this.context = context;
		this.items = items;
		allowMultiLine = false;
	}

	public MenuItemAdapter(Context context, List<CustomMenuItem> items, boolean allowMultiLine)
	{
		this.context = context;
		this.items = items;
		this.allowMultiLine = allowMultiLine;
	}

	public void setListener(OnItemClickListener listener)
	{
		this.listener = listener;
	}

	@Override
	public MenuViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
	{
		View view = LayoutInflater.from(context).inflate(R.layout.custom_menu_item, parent, false);

		return new MenuViewHolder(view);
	}

	@Override
	public void onBindViewHolder(MenuViewHolder holder, int position)
	{
		CustomMenuItem item = items.get(position);

		if (item.getTabIndex() != -1)
		{
			holder.icon.setImageResource(item.getTabIndex());
			// Tint and background are applied only when the item supplies them, so otherwise a
			// recycled holder keeps the ones from its previous bind.
			if (item.getTextColors()!=null) {
				android.support.v4.widget.ImageViewCompat.setImageTintList(holder.icon, item.getTextColors());
			}
			if (item.getSelectedDrawable()!=null) holder.icon.setBackground(item.getSelectedDrawable());
			holder.icon.setVisibility(View.VISIBLE);
			holder.glyphIcon.setVisibility(View.GONE);
		}
		else
		{
			holder.glyphIcon.setFont(item.getFontAsset());
			holder.glyphIcon.setText(item.getFormattedGlyph());
			holder.glyphIcon.setBackground(item.getSelectedDrawable());
			holder.glyphIcon.setVisibility(View.VISIBLE);
			holder.icon.setVisibility(View.GONE);
		}

		holder.label.setText(item.getName());

		// A null or empty alias hides the subtitle.
		if (!TextUtils.isEmpty(item.getAlias()))
		{
			holder.subtitle.setText(item.getAlias());
			holder.subtitle.setVisibility(View.VISIBLE);
		}
		else
		{
			holder.subtitle.setVisibility(View.GONE);
		}

		holder.container.setBackground(item.getIconDrawable());

		if (item.isEnabled())
		{
				holder.container.setSelected(true);
				holder.glyphIcon.setSelected(true);
				holder.icon.setSelected(true);
		}
		else
		{
			holder.container.setSelected(false);
			holder.glyphIcon.setSelected(false);
			holder.icon.setSelected(false);
		}
	}

	@Override
	public int getItemCount()
	{
		return items.size();
	}

	/**
	 * Swaps the list reference without notifying RecyclerView, so callers call
	 * notifyDataSetChanged themselves.
	 */
	public void setItems(List<CustomMenuItem> items)
	{
		this.items = items;
	}

	/**
	 * Builds a new list of the items whose ordinal differs from id, so every match is dropped and
	 * the old list is left as it was; like setItems, this does not notify.
	 */
	public void removeById(int id) {
		List<CustomMenuItem> menuList = new ArrayList<>();
		for (CustomMenuItem customMenuItem : items) {
			if (customMenuItem.getOrdinal()!=id) menuList.add(customMenuItem);
		}
		setItems(menuList);
	}

	/**
	 * Appends to whatever list is held now, which after construction is the caller's own list.
	 */
	public void addItem(CustomMenuItem menuItem) {
		items.add(menuItem);
		notifyDataSetChanged();
	}

	public CustomMenuItem getItem(int pos)
	{
		// Only a null list gives null; an out-of-range position goes straight to List.get, which
		// throws IndexOutOfBoundsException.
		return items == null ? null : items.get(pos);
	}

	public List<CustomMenuItem> getItems() { return items; }

	public int getSelectedPosition() { return selectedPosition; }

	public CustomMenuItem findItemById(int id)
	{
		if (items != null)
		{
			for (CustomMenuItem item : items)
			{
				if (item.getOrdinal() == id)
				{
					return item;
				}
			}
		}

		return null;
	}

	/**
	 * Disables only the item remembered in selectedItem, leaves selectedPosition unchanged and
	 * does not redraw.
	 */
	public void clearSelection()
	{
		if (selectedItem != null)
		{
			selectedItem.setEnabled(false);
			selectedItem = null;
		}
	}

	/**
	 * The old selection is cleared first so that it is disabled before the new item replaces it in
	 * selectedItem; an invalid position fails in getItem.
	 */
	public void selectPosition(int position)
	{
		clearSelection();

		CustomMenuItem item = getItem(position);

		selectedPosition = position;
		selectedItem = item;
		selectedItem.setEnabled(true);
		notifyDataSetChanged();
	}

	/**
	 * Selects the first item whose ordinal matches, for example ordinals [3, 7, 7] with id 7
	 * select index 1; with no match the selection stays as it was.
	 */
	public void selectById(int id)
	{
		for(int index = 0; index < items.size(); index++)
		{
			CustomMenuItem item = getItem(index);

			if (item.getOrdinal() == id)
			{
				selectPosition(index);
				break;
			}
		}
	}

	public int getSelectedId()
	{
		// Returns -1 when nothing is selected.
		return (selectedItem != null) ? selectedItem.getOrdinal() : -1;
	}

	public class MenuViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener
	{
		private ImageView icon;
		private iM3TextView label;
		private iM3TextView subtitle;
		private LinearLayout container;
		private iM3TextView glyphIcon;

		public MenuViewHolder(View view)
		{
			super(view);

			icon = (ImageView) view.findViewById(R.id.icon);
			label = (iM3TextView) view.findViewById(R.id.label);
			if (allowMultiLine) {
				label.setMaxLines(Integer.MAX_VALUE);
			}
			subtitle = (iM3TextView) view.findViewById(R.id.secondary);
			container = (LinearLayout) view.findViewById(R.id.text_container);
			glyphIcon = (iM3TextView) view.findViewById(R.id.glyph_icon);


			view.setOnClickListener(this);
		}

		@Override
		public void onClick(View v)
		{
			int position = getAdapterPosition();

			// NO_POSITION (-1) is recorded in the audit log instead of being delivered; any other
			// position goes to the listener without a null check.
			if (position != -1)
			{
				listener.onItemClick(position);
			}
			else
			{
				AuditLogger.log(MenuItemAdapter.class.getName(), AuditEvent.Generic, "onClick() - getAdapterPosition() returned -1.");
			}
		}

	}

	public interface OnItemClickListener
	{
		void onItemClick(int position);
	}
}
