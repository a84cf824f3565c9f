/*
 * Shows custom menu items in a RecyclerView, each row drawing either an image icon or a font glyph
 * beside a label. Selection is tracked by item ordinal, not list position. bindItemViewHolder
 * marks a row selected when its ordinal equals selectedIndex, and a row click reports both the
 * ordinal and the adapter position to the registered listener. The item list is held by reference
 * and replaced wholesale through setItems, which redraws every row.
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

public class PopupMenuAdapter extends RecyclerView.Adapter<PopupMenuAdapter.PopupMenuViewHolder>
{

	private Context context;
	private List<CustomMenuItem> items;
	private PopupMenuItemListener listener;
	/**
	 * Ordinal of the selected item, not a position. It defaults to 0, so an item whose ordinal is
	 * 0 shows as selected until another value is set.
	 */
	private int selectedIndex;


	public PopupMenuAdapter (Context ctx, List<CustomMenuItem> itemList)
	{

		context = ctx;
		items = itemList;
	}

	public void setItems(List<CustomMenuItem> menuList)
	{
		items = menuList;
		notifyDataSetChanged();
	}

	public void setListener(PopupMenuItemListener l)
	{
		listener = l;
	}

	/**
	 * Only stores the value; no refresh is triggered, so rows show the new selection when they are
	 * next bound.
	 */
	public void setSelectedIndex(int selected)
	{
		selectedIndex = selected;
	}

	@Override
	public PopupMenuViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType)
	{
		return createItemViewHolder(viewGroup, viewType);
	}

	@Override
	public void onBindViewHolder(PopupMenuViewHolder customMenuViewHolder, int i)
	{
		bindItemViewHolder(customMenuViewHolder, i);
	}

	/**
	 * The view type is ignored and every row inflates the same layout. It is not attached to the
	 * parent, so that the RecyclerView can add the view itself.
	 */
	public PopupMenuViewHolder createItemViewHolder(ViewGroup parent, int viewType)
	{
		View v = LayoutInflater.from(context).inflate(R.layout.popup_menu_item,parent, false);
		return new PopupMenuViewHolder(v);
	}

	public void bindItemViewHolder(PopupMenuViewHolder holder, int position)
	{
		CustomMenuItem item = items.get(position);
		// A tab index of -1 selects the glyph form. Any other value is passed straight to
		// setImageResource and the glyph view is hidden. Each branch sets visibility on both
		// views, so a recycled holder never shows icon and glyph together.
		if (item.getTabIndex() != -1)
		{
			holder.iconView.setImageResource(item.getTabIndex());
			holder.iconView.setVisibility(View.VISIBLE);
			holder.glyphView.setVisibility(View.GONE);

			holder.iconView.setBackground(item.getIconDrawable());
			ImageViewCompat.setImageTintList(holder.iconView,
					ButtonSelectors.normalDrawableColors(context));
		} else
		{
			// set the font
			holder.glyphView.setFont(item.getFontAsset());
			holder.glyphView.setText(item.getFormattedGlyph());
			holder.glyphView.setVisibility(View.VISIBLE);
			holder.iconView.setVisibility(View.GONE);

			holder.glyphView.setBackground(item.getIconDrawable());
		}

		holder.labelView.setText(item.getName());
		holder.labelView.setBackground(item.getIconDrawable());

		// Selected state is written to all three views in both branches, so a recycled row that
		// was selected before is cleared.
		if (item.getOrdinal() == selectedIndex)
		{
			holder.labelView.setSelected(true);
			holder.glyphView.setSelected(true);
			holder.iconView.setSelected(true);
		} else
		{
			holder.labelView.setSelected(false);
			holder.glyphView.setSelected(false);
			holder.iconView.setSelected(false);
		}

		// The border and indicator images are shown or hidden together, driven only by the item's
		// visible flag.
		if (item.isVisible())
		{
			// border
			holder.borderView.setVisibility(View.VISIBLE);

			// indicator
			holder.indicatorView.setVisibility(View.VISIBLE);
		} else
		{
			// border
			holder.borderView.setVisibility(View.GONE);

			// indicator
			holder.indicatorView.setVisibility(View.GONE);
		}
	}

	@Override
	public int getItemCount()
	{
		return items.size();
	}

	public class PopupMenuViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

		private iM3TextView labelView, glyphView;
		private ImageView iconView, borderView, indicatorView;

		public PopupMenuViewHolder(View view) {
			super(view);
			iconView = (ImageView) view.findViewById(R.id.popup_menu_item_icon);
			labelView = (iM3TextView) view.findViewById(R.id.popup_menu_item_label);
			glyphView = (iM3TextView) view.findViewById(R.id.popup_menu_item_glyph_icon);
			borderView = (ImageView) view.findViewById(R.id.border_scarlet);
			indicatorView = (ImageView) view.findViewById(R.id.indicator_scarlet);

			view.setOnClickListener(this);
		}

		@Override
		public void onClick(View v)
		{
			// NO_POSITION comes back when the holder's item has been removed or the adapter is
			// mid-update; such clicks are dropped rather than indexing the list.
			int position = getAdapterPosition();
			if (position != RecyclerView.NO_POSITION)
			{
				listener.onItemSelected(items.get(position).getOrdinal(), position);
			}
		}
	}

	public interface PopupMenuItemListener
	{
		public void onItemSelected(int index, int position);
	}
}
