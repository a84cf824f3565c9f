/*
 * Drives a horizontally swiped tab strip where each page shows one menu item with previous and
 * next arrows, and tapping the title opens a dropdown popup listing every item. Items come either
 * from a list of CustomMenuItem or from a Cursor, whose rows buildItem turns into items according
 * to sourceType. When a cursor is set, it takes precedence over the list for counting, binding and
 * lookup. Arrow taps and popup picks are reported as positions through OnPositionSelectedListener.
 * selectedPosition is shared state: binding, taps and the setter write it, and getSelectedId,
 * findPositionById and the popup's change check read it.
 */
package com.selbetia.pos.ui.adapters;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.support.v4.widget.ImageViewCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.selbetia.pos.library.cache.store.ModifierSetTable;
import com.selbetia.pos.library.cache.store.TagCache;
import com.selbetia.pos.library.utils.PosLogger;
import com.selbetia.pos.library.webservices.transferobjects.ModifierSetResponseDto;
import com.selbetia.pos.library.webservices.transferobjects.OrderEntryTagResponseDto;
import com.selbetia.pos.receipt.ButtonSelectors;
import com.selbetia.pos.receipt.DeviceHelper;
import com.selbetia.pos.ui.misc.CustomMenuItem;
import com.selbetia.pos.ui.misc.ModifierSetWrapper;
import com.selbetia.pos.ui.misc.OrderEntryTagWrapper;
import com.selbetia.toolkit.views.iM3TextView;
import com.tmobile.pospro.R;

import java.util.ArrayList;
import java.util.List;

/**
 * CustomTabAdapter is an adapter that provides a layout for generating a custom
 * tab view
 * 
 */
public class CustomTabAdapter extends RecyclerView.Adapter<CustomTabAdapter.CustomTabViewHolder>
{
	/**
	 * Created once in the base constructor from the given context and used for both tab pages and
	 * the popup.
	 */
	private LayoutInflater						inflater;
	private Context								context;
	private Cursor								cursor;
	private List<CustomMenuItem>				items;
	/**
	 * -1 means nothing selected. onBindViewHolder overwrites it with each position it binds, so it
	 * follows the most recently bound page as well as explicit selections.
	 */
	private int									selectedPosition	= -1;
	private PopupWindow							popupWindow;
	/**
	 * Called with no null check on arrow taps and popup picks, so it must be set before the user
	 * can tap.
	 */
	private OnPositionSelectedListener			listener;
	// 0: the cursor holds order entry tags, 1: the cursor holds modifier sets
	private int									sourceType;
	/**
	 * Created on first need from the application context and then reused to decode modifier-set
	 * rows.
	 */
	private ModifierSetTable					modifierSetReader;

	public CustomTabAdapter(Context context)
	{
		this.context = context;
		inflater = LayoutInflater.from(context);
	}

	/**
	 * Cursor mode; sourceType chooses how buildItem decodes each row.
	 */
	public CustomTabAdapter(Context context, Cursor cursor, int sourceType)
	{
		this(context);
		this.cursor = cursor;
		this.sourceType = sourceType;
	}

	/**
	 * List mode; addItem adds to this same list object, so the caller's list changes too.
	 */
	public CustomTabAdapter(Context context, List<CustomMenuItem> items)
	{
		this(context);
		this.items = items;
	}

	public void setOnPositionSelectedListener(OnPositionSelectedListener listener)
	{
		this.listener = listener;
	}

	/**
	 * Maps an item id to a position, or -1 when there is no match. List mode compares ids against
	 * each item's ordinal and needs a non-null list. Cursor mode searches only when sourceType is
	 * 1, decoding every row as a modifier set; other source types return -1.
	 */
	public int findPositionById(int id)
	{
		int position = -1;

		if (cursor == null)
		{
			for (int i = 0; i < items.size(); i++)
			{
				CustomMenuItem item = items.get(i);

				if (id == item.getOrdinal())
				{
					position = i;
					break;
				}
			}
		}
		else
		{
			if (sourceType == 1)
			{
				if (modifierSetReader == null)
				{
					modifierSetReader = new ModifierSetTable(context.getApplicationContext());
				}

				// Scans from the first row. On a match, the cursor goes back to selectedPosition:
				// finding id 7 at row 3 while page 1 is selected returns 3 and leaves the cursor
				// on row 1.
				cursor.moveToFirst();

				do
				{
					ModifierSetResponseDto modifierSetResponseDto = modifierSetReader.fromCursor(cursor);

					if (modifierSetResponseDto.getId() == id)
					{
						position = cursor.getPosition();
						cursor.moveToPosition(selectedPosition);
						break;
					}
				}
				while (cursor.moveToNext());
			}
		}

		return position;
	}

	/**
	 * Reads only the list, so it returns null in cursor-only mode or when the position is at or
	 * past the end of the list.
	 */
	public CustomMenuItem getItem(int position)
	{
		CustomMenuItem customMenuItem = null;

		if (items != null && items.size() > position)
		{
			customMenuItem = items.get(position);
		}

		return customMenuItem;
	}

	/**
	 * Combines findPositionById with the list, so it returns null when the id is unknown or when
	 * there is no list.
	 */
	public CustomMenuItem getItemById(int id)
	{
		CustomMenuItem customMenuItem = null;
		int position = findPositionById(id);

		if (items != null && position != -1)
		{
			customMenuItem = items.get(position);
		}

		return customMenuItem;
	}

	/**
	 * Builds a filtered copy rather than removing in place, then passes it to setItems, which also
	 * refreshes an open popup. Needs a non-null list.
	 */
	public void removeItemById(int id)
	{
		List<CustomMenuItem> menuItems = new ArrayList<>();

		for (CustomMenuItem item : items)
		{
			if (item.getOrdinal() != id)
			{
				menuItems.add(item);
			}
		}

		setItems(menuItems);
	}

	/**
	 * Does nothing when there is no list. Unlike setItems, it does not refresh the popup.
	 */
	public void addItem(CustomMenuItem item)
	{
		if (items != null)
		{
			items.add(item);
			notifyDataSetChanged();
		}
	}

	public void setItems(List<CustomMenuItem> menuItems)
	{
		items = menuItems;
		refreshPopup();
		notifyDataSetChanged();
	}

	/**
	 * Works only in list mode. With selectedPosition 2 and five items it returns the third item's
	 * ordinal; otherwise it returns -1.
	 */
	public int getSelectedId()
	{
		int id = -1;

		if (items != null && items.size() > selectedPosition && selectedPosition != -1)
		{
			id = items.get(selectedPosition).getOrdinal();
		}

		return id;
	}

	@Override
	public CustomTabViewHolder onCreateViewHolder(ViewGroup viewGroup, int _type)
	{
		View itemView = inflater.inflate(R.layout.swipe_menu_item, viewGroup, false);

		// Each page is at least the full display width, so the strip shows one tab per screen.
		itemView.setMinimumWidth(getScreenWidth(context));

		return new CustomTabViewHolder(itemView);
	}

	@Override
	public void onBindViewHolder(CustomTabViewHolder customTabViewHolder, int _position)
	{
		final CustomMenuItem item;

		if (cursor != null)
		{
			// If the row does not exist, binding stops early, leaving the holder's old contents
			// and selectedPosition unchanged.
			if (!cursor.moveToPosition(_position))
			{
				return;
			}

			item = buildItem(cursor, _position);
		}
		else
		{
			item = items.get(_position);
		}

		ImageViewCompat.setImageTintList(customTabViewHolder.prevButton, ButtonSelectors.textInverseColors(context));
		ImageViewCompat.setImageTintList(customTabViewHolder.nextButton, ButtonSelectors.textInverseColors(context));

		// Next is disabled on the last page and previous on the first. With three pages, page 0
		// has only next enabled and page 2 has only previous enabled.
		if (_position < getItemCount() - 1)
		{
			customTabViewHolder.nextButton.setEnabled(true);
		}
		else
		{
			customTabViewHolder.nextButton.setEnabled(false);
		}

		if (_position > 0)
		{
			customTabViewHolder.prevButton.setEnabled(true);
		}
		else
		{
			customTabViewHolder.prevButton.setEnabled(false);
		}

		// A tab index other than -1 is a drawable resource id and is shown as a tinted image; -1
		// falls back to the font glyph.
		if (item.getTabIndex() != -1)
		{
			customTabViewHolder.iconView.setImageResource(item.getTabIndex());
			customTabViewHolder.iconView.setVisibility(View.VISIBLE);

			ImageViewCompat.setImageTintList(customTabViewHolder.iconView, ButtonSelectors.resourceColors(context, R.color.text_inverse));
			customTabViewHolder.glyphView.setVisibility(View.GONE);
		}
		else
		{
			customTabViewHolder.glyphView.setFont(item.getFontAsset());
			customTabViewHolder.glyphView.setText(item.getFormattedGlyph());
			customTabViewHolder.glyphView.setVisibility(View.VISIBLE);
			customTabViewHolder.iconView.setVisibility(View.GONE);

		}

		customTabViewHolder.headerView.setText(item.getName());
		// The background uses the colour ButtonSelectors takes from the item's icon drawable.
		customTabViewHolder.containerView.setBackgroundColor(ButtonSelectors.firstChildColor(item.getIconDrawable()));

		// Binding records this position as selected, and in cursor mode the cursor stays on this
		// row too.
		selectedPosition = _position;
	}

	@Override
	public int getItemCount()
	{
		int itemCount = 0;

		if (cursor != null)
		{
			itemCount = cursor.getCount();
		}
		else if (items != null)
		{
			itemCount = items.size();
		}

		return itemCount;
	}

	/**
	 * Replaces the cursor and returns the previous one to the caller. It returns null when the
	 * same cursor is passed again. Passing null puts counting and binding back on the list.
	 */
	public Cursor swapCursor(Cursor _cursor)
	{
		Cursor oldCursor = null;

		if (_cursor == cursor)
		{
			oldCursor = null;
		}
		else
		{
			oldCursor = cursor;
			this.cursor = _cursor;
			if (this.cursor != null)
			{
				notifyDataSetChanged();
			}
		}

		return oldCursor;
	}

	/**
	 * In cursor mode the result is the cursor itself, moved to the position, so it reflects that
	 * row only until the cursor moves again. In list mode, an out-of-range position gives null.
	 */
	public Object getRawItem(int _position)
	{
		Object object = null;

		if (cursor != null)
		{
			cursor.moveToPosition(_position);
			object = cursor;
		}
		else
		{
			if (_position >= 0 && _position < items.size())
			{
				object = items.get(_position);
			}
		}

		return object;
	}

	public int getSelectedPosition()
	{
		return selectedPosition;
	}

	public void setSelectedPosition(int _selectedPosition)
	{
		this.selectedPosition = _selectedPosition;
	}

	public List<CustomMenuItem> getItems()
	{
		return items;
	}

	/**
	 * Turns the cursor's current row into a menu item, so the caller must position the cursor
	 * first. Source type 0 decodes an order entry tag and type 1 a modifier set; any other type
	 * gives a blank item.
	 */
	private CustomMenuItem buildItem(Cursor _cursor, int _position)
	{
		CustomMenuItem item = new CustomMenuItem();

		if (sourceType == 0)
		{
			TagCache tagCache = new TagCache(context);
			OrderEntryTagResponseDto orderTag = tagCache.fromCursor(_cursor);
			OrderEntryTagWrapper wrapper = new OrderEntryTagWrapper(orderTag, glyphForId(orderTag.getId()));

			item.setOrdinal(orderTag.getId());
			item.setName(orderTag.getName());
			item.setIconDrawable(wrapper.getStateList());
			item.setSelectedDrawable(wrapper.getDarkerStateList());

			// Only the first two tags take a drawable tab index from glyphForId. Later tags use
			// their font glyph with tab index -1.
			if (_position <= 1)
			{
				item.setTabIndex(glyphForId(orderTag.getId()));
			}
			else
			{
				item.setTabIndex(-1);
				item.setFontAsset(orderTag.getGlyphType().fontAsset);
				item.setFormattedGlyph(orderTag.getFormattedGlyph());
			}
		}
		else
		{
			if (sourceType == 1)
			{
				if (modifierSetReader == null)
				{
					modifierSetReader = new ModifierSetTable(context.getApplicationContext());
				}

				ModifierSetResponseDto modifierSet = modifierSetReader.fromCursor(_cursor);
				ModifierSetWrapper wrapper = new ModifierSetWrapper(modifierSet, null);
				item.setOrdinal(modifierSet.getId());
				item.setName(modifierSet.getName());
				item.setTabIndex(-1);
				item.setFontAsset(modifierSet.getGlyphType().fontAsset);
				item.setFormattedGlyph(modifierSet.getFormattedGlyph());
				item.setSelectedDrawable(wrapper.getDarkerStateList());
				item.setIconDrawable(wrapper.getStateList());
				// For modifier sets, the item's visibility follows whether the set is required.
				item.setVisible(modifierSet.isRequired());
			}
		}

		return item;
	}

	/**
	 * Maps two fixed tag ids to drawables; every other id gives -1, which binding treats as "use
	 * the glyph".
	 */
	private int glyphForId(int _id)
	{
		int resource;
		switch (_id)
		{
			case -4:
			{
				resource = R.drawable.ic_manual_entry;
				break;
			}
			case -21:
			{
				resource = R.drawable.ic_search;
				break;
			}
			default:
			{
				resource = -1;
			}
		}

		return resource;
	}

	private void showPopup(View view, int tabIndex)
	{
		// With zero or one item there is nothing to choose, so a toast appears instead. A popup
		// already showing is left alone.
		if (getItemCount() <= 1)
		{
			DeviceHelper.showToast(R.string.current_order_tag_no_options_available, Toast.LENGTH_SHORT);
		}
		else if (popupWindow == null || !popupWindow.isShowing())
		{
			try
			{
				View popupView = buildPopupView(view.getWidth(), tabIndex);

				popupWindow = new PopupWindow(popupView, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, true);
				// A background drawable lets the outside-touchable popup dismiss on outside
				// touches. Whether one is set also decides which parent applyPopupDimming uses.
				popupWindow.setBackgroundDrawable(new ColorDrawable());
				popupWindow.setOutsideTouchable(true);

				popupWindow.showAsDropDown(view);
				applyPopupDimming(popupWindow);
			}
			catch (Exception e)
			{
				PosLogger.logException(e);
			}
		}
	}

	/**
	 * Pushes a freshly built item list into the open popup's adapter so it matches the new items;
	 * with no popup it only logs.
	 */
	private void refreshPopup()
	{
		if (popupWindow != null)
		{
			RecyclerView recyclerView = (RecyclerView) popupWindow.getContentView().findViewById(R.id.recycler_view_popup_menu);
			PopupMenuAdapter menuAdapter = (PopupMenuAdapter) recyclerView.getAdapter();
			menuAdapter.setItems(buildItemList());
		}
		else
		{
			PosLogger.logConfig("updatePopup - mPopupWindow is null, so there is nothing to update");
		}
	}

	private void applyPopupDimming(PopupWindow popupWindow)
	{
		View container;
		
		// Walks up from the content view to the view that holds the popup window's layout params.
		// From API 23 it goes one level higher, and one more level when a background is set. Those
		// params then get a dim-behind flag at 0.5 and are reapplied through the WindowManager.
		if (popupWindow.getBackground() == null) 
		{
			if (Build.VERSION.SDK_INT >= 23) 
			{
				container = (View) popupWindow.getContentView().getParent();
			}
			else
			{
				container = popupWindow.getContentView();
			}
		}
		else
		{
			if (Build.VERSION.SDK_INT >= 23)
			{
				container = (View) popupWindow.getContentView().getParent().getParent();
			}
			else
			{
				container = (View) popupWindow.getContentView().getParent();
			}
		}

		Context context = popupWindow.getContentView().getContext();
		
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		WindowManager.LayoutParams p = (WindowManager.LayoutParams) container.getLayoutParams();
		p.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
		p.dimAmount = 0.5f;
		wm.updateViewLayout(container, p);
	}

	/**
	 * Copies the list, or builds one item per cursor row starting at the first, so the popup gets
	 * its own separate list.
	 */
	private List<CustomMenuItem> buildItemList()
	{
		List<CustomMenuItem> menuItems = new ArrayList<>();

		if (cursor == null)
		{
			menuItems = new ArrayList<>(items);
		}
		else
		{
			menuItems = new ArrayList<>();

			if (cursor != null && cursor.moveToFirst())
			{
				int position = 0;

				do
				{
					menuItems.add(buildItem(cursor, position));

					position += 1;
				}
				while (cursor.moveToNext());
			}
		}

		return menuItems;
	}

	/**
	 * Builds popup content as wide as the tapped view, scrolls to the entry whose ordinal matches
	 * _id, and marks that id selected. The selection callback dismisses the popup and notifies
	 * only on a change. Cursor mode compares the popup position with selectedPosition. List mode
	 * compares ids and turns the chosen id back into a tab position.
	 */
	private View buildPopupView(int _width, final int _id)
	{
		View view = inflater.inflate(R.layout.popup_menu, null);
		RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view_popup_menu);
		recyclerView.getLayoutParams().width = _width;

		int position = 0;

		List<CustomMenuItem> menuItems = buildItemList();

		for (int i = 0; i < menuItems.size(); i++)
		{
			if (menuItems.get(i).getOrdinal() == _id)
			{
				position = i;
				break;
			}
		}

		PopupMenuAdapter menuAdapter = new PopupMenuAdapter(context, menuItems);
		LinearLayoutManager layoutManager = new LinearLayoutManager(context);
		// Scrolls to the first entry when no ordinal matches _id.
		layoutManager.scrollToPosition(position);

		menuAdapter.setSelectedIndex(_id);
		menuAdapter.setListener(new PopupMenuAdapter.PopupMenuItemListener()
		{
			@Override
			public void onItemSelected(int _selectedId, int _position)
			{
				popupWindow.dismiss();

				if (cursor != null)
				{
					if (selectedPosition != _position)
					{
						listener.onPositionSelected(_position);
					}
				}
				else
				{
					if (_id != _selectedId)
					{
						listener.onPositionSelected(CustomTabAdapter.this.findPositionById(_selectedId));
					}
				}
			}
		});

		recyclerView.setLayoutManager(layoutManager);
		recyclerView.setAdapter(menuAdapter);

		return view;
	}

	/**
	 * Full display width in pixels from the default display, used as each tab's minimum width.
	 */
	private int getScreenWidth(Context context)
	{
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);

		return size.x;
	}

	/**
	 * Interface used to communicate the position the user selected.
	 * 
	 */
	public interface OnPositionSelectedListener
	{
		void onPositionSelected(int position);
	}

	public class CustomTabViewHolder extends RecyclerView.ViewHolder implements android.view.View.OnClickListener
	{
		private iM3TextView		headerView;
		private iM3TextView		glyphView;
		private ImageView		iconView;
		private LinearLayout	containerView;
		private ImageView		prevButton;
		private ImageView		nextButton;

		public CustomTabViewHolder(View itemView)
		{
			super(itemView);

			iconView = (ImageView) itemView.findViewById(R.id.custom_tab_icon);
			headerView = (iM3TextView) itemView.findViewById(R.id.custom_tab_header);
			glyphView = (iM3TextView) itemView.findViewById(R.id.glyph_icon);
			containerView = (LinearLayout) itemView.findViewById(R.id.custom_tab_container);
			prevButton = (ImageView) itemView.findViewById(R.id.btn_previous);
			nextButton = (ImageView) itemView.findViewById(R.id.btn_next);

			prevButton.setOnClickListener(this);
			nextButton.setOnClickListener(this);

			itemView.findViewById(R.id.tab_title_container).setOnClickListener(this);
		}

		@Override
		public void onClick(View view)
		{
			// Uses this holder's own position and records it as the adapter-wide selection.
			int position = getAdapterPosition();

			// Taps on a holder that is being removed or not yet laid out have no adapter position
			// and are ignored.
			if (position == RecyclerView.NO_POSITION)
			{
				return;
			}

			// Stored before acting, so the popup's change check in cursor mode compares against
			// this tab.
			setSelectedPosition(position);

			if (view == prevButton)
			{
				// Arrows only ask the listener for the neighbouring position; the adapter does not
				// scroll anything itself.
				if (position > 0)
				{
					listener.onPositionSelected(position - 1);
				}
			}
			else if (view == nextButton)
			{
				if (position < getItemCount() - 1)
				{
					listener.onPositionSelected(position + 1);
				}
			}
			else
			{
				// Starts at -1 and is replaced by the tapped item's ordinal.
				int id =- 1;

				// When a cursor exists, the item has to be built from the cursor row
				// at the position, as there is no list of items to rely on.
				if (cursor != null)
				{
					CustomMenuItem customTabItem = buildItem((Cursor) CustomTabAdapter.this.getRawItem(position), position);
					id = customTabItem.getOrdinal();
				}
				else
				{
					id = ((CustomMenuItem) CustomTabAdapter.this.getRawItem(position)).getOrdinal();
				}

				// The id passed as the tab index becomes the popup's preselected entry.
				showPopup(view, id);
			}
		}
	}
}
