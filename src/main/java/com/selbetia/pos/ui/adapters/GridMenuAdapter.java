/*
 * Shows menu items in a grid, using each item's enabled flag as its selected state.
 * setSelectedItem and clearSelection change those flags, and binding also records the last enabled
 * item it draws as selectedItem, so getSelectedItem reflects what was drawn as well as explicit
 * calls. Items are copied into a list the adapter owns, so the caller's collection is never kept.
 * Taps are reported as adapter positions, which getItem maps back to items.
 */
package com.selbetia.pos.ui.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.selbetia.pos.receipt.ButtonSelectors;
import com.selbetia.pos.ui.misc.CustomMenuItem;
import com.selbetia.toolkit.views.iM3TextView;
import com.tmobile.pospro.R;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class GridMenuAdapter extends RecyclerView.Adapter<GridMenuAdapter.GridViewHolder>
{
	private Context context;
	private OnItemClickListener listener;
	private final List<CustomMenuItem> items;
	/**
	 * Set by setSelectedItem and also overwritten by onBindViewHolder whenever it binds an enabled
	 * item.
	 */
	private CustomMenuItem selectedItem;

	public GridMenuAdapter(Context context)
	{
		this.context = context;
		items = new ArrayList<>();
	}

	public GridMenuAdapter(Context context, List<CustomMenuItem> items)
	{
		this(context);
		this.items.addAll(items);
	}

	public void setListener(OnItemClickListener listener)
	{
		this.listener = listener;
	}

	public CustomMenuItem getSelectedItem()
	{
		return selectedItem;
	}

	/**
	 * A non-null item is enabled and remembered without disabling any other item, so two cells can
	 * show as selected unless clearSelection runs first.
	 */
	public void setSelectedItem(CustomMenuItem item)
	{
		if (item == null)
		{
			clearSelection();
			notifyDataSetChanged();
		}
		else
		{
			item.setEnabled(true);
			selectedItem = item;
			notifyDataSetChanged();
		}
	}
	/**
	 * Disables every item, not only the remembered one, but does not redraw; setSelectedItem
	 * follows it with notifyDataSetChanged.
	 */
	public void clearSelection()
	{
		if (selectedItem != null)
		{
			selectedItem.setEnabled(false);
			selectedItem = null;
		}

		for (CustomMenuItem item : items)
		{
			item.setEnabled(false);
		}
	}

	@Override
	public GridViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
	{
		View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.grid_menu_item, parent, false);

		return new GridViewHolder(view);
	}

	@Override
	public void onBindViewHolder(GridViewHolder holder, int position)
	{
		CustomMenuItem item = items.get(position);
		boolean selected = item.isEnabled();

		// A tab index of -1 means the item is drawn as a font glyph; any other value is used
		// directly as the image resource id.
		if (item.getTabIndex() != -1)
		{
			holder.icon.setImageResource(item.getTabIndex());
			holder.icon.setBackground(item.getSelectedDrawable());
			android.support.v4.widget.ImageViewCompat.setImageTintList(holder.icon, ButtonSelectors.getMenuIconTint(context));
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
		// The label's background comes from the item's icon drawable.
		holder.label.setBackground(item.getIconDrawable());

		if (selected)
		{
			// Binding is a second source of the selection: the last enabled item drawn replaces
			// selectedItem.
			selectedItem = item;
			holder.container.setSelected(true);
		}
		else
		{
			holder.container.setSelected(false);
		}
	}

	@Override
	public int getItemCount()
	{
		return items.size();
	}

	public CustomMenuItem getItem(int position)
	{
		// Range-checked, so a NO_POSITION (-1) from a tap maps to null.
		return (position >= 0) && (position < items.size()) ? items.get(position) : null;
	}

	public void setItems(Collection<CustomMenuItem> items)
	{
		this.items.clear();
		this.items.addAll(items);
		notifyDataSetChanged();
	}

	public class GridViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener
	{
		ViewGroup container;
		ImageView icon;
		iM3TextView glyphIcon;
		TextView label;

		public GridViewHolder(View view)
		{
			super(view);

			container = (ViewGroup) view.findViewById(R.id.container);
			icon = (ImageView) view.findViewById(R.id.icon);
			glyphIcon = (iM3TextView) view.findViewById(R.id.glyph_icon);
			label = (iM3TextView) view.findViewById(R.id.label);

			container.setOnClickListener(this);
		}

		@Override
		public void onClick(View v)
		{
			// The position is passed on unchecked and can be NO_POSITION (-1).
			if (listener != null)
			{
				listener.onItemClick(getAdapterPosition());
			}
		}
	}

	public interface OnItemClickListener
	{
		void onItemClick(int position);
	}
}
