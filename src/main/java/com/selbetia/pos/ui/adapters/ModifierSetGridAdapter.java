/*
 * Shows modifier sets from a database cursor as grid tiles and highlights the tile whose set id
 * equals selectedId. On each bind a ModifierSetTable mapper turns the cursor row into a
 * ModifierSetResponseDto. The row is wrapped for its state-list backgrounds and drawn as a glyph
 * and a name, with a scarlet border and indicator added for required sets. setSelectedId redraws
 * every row, and taps report the adapter position to the click listener.
 */
package com.selbetia.pos.ui.adapters;

import android.content.Context;
import android.database.Cursor;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.selbetia.pos.library.cache.store.ModifierSetTable;
import com.selbetia.pos.library.utils.PosLogger;
import com.selbetia.pos.library.webservices.transferobjects.ModifierSetResponseDto;
import com.selbetia.pos.ui.misc.ModifierSetWrapper;
import com.selbetia.toolkit.views.iM3TextView;
import com.tmobile.pospro.R;

import java.util.logging.Level;

public class ModifierSetGridAdapter extends CursorRecyclerAdapter<ModifierSetGridAdapter.ModifierSetViewHolder> {


	private Context 				        context;
	/**
	 * Compared with each row's set id. The default 0 highlights a row only if some set has id 0.
	 */
	private int 							selectedId;
	/**
	 * Created on the first bind from the application context and reused for every later row.
	 */
	private ModifierSetTable 					    mapper;
	private LayoutInflater 	 				inflater;
	private OnItemClickListener 			clickListener;


	/**
	 * RecyclerView Adapter that interacts with a modifier sets cursor.
	 */
	public ModifierSetGridAdapter(Context context, Cursor cursor) {
		super(cursor);

		this.context 					= context;
		this.inflater 					= (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	// region Getters/Setters
	public void setClickListener(OnItemClickListener clickListener) {
		this.clickListener = clickListener;
	}

	/**
	 * Redraws all rows because both the previously highlighted tile and the new one may be on
	 * screen.
	 */
	public void setSelectedId(int itemId) {
		selectedId = itemId;
		notifyDataSetChanged();
	}
	// endregion

	// region RecyclerAdapter Methods
	@Override
	public ModifierSetViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return inflateViewHolder(parent, viewType);
	}

	@Override
	public void onBindViewHolder(ModifierSetViewHolder holder, Cursor cursor) {
		bindViewHolder(holder, cursor);
	}

	/**
	 * Creates a new viewholder for a modifier set element.
	 */
	public ModifierSetViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
		View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.grid_menu_item, parent, false);

		return new ModifierSetViewHolder(itemView);
	}

	/**
	 * Called once per element. The viewholder holds all the
	 * UI views and data/styles to display the element.
	 */
	public void bindViewHolder(ModifierSetViewHolder holder, Cursor cursor) {
		if (null == mapper) {
			mapper = new ModifierSetTable(context.getApplicationContext());
		}
		ModifierSetResponseDto modifierSet = mapper.fromCursor(cursor);
		ModifierSetWrapper 	modifierSetWrapper 	= new ModifierSetWrapper(modifierSet, null);
		ImageView 					borderScarlet		= holder.borderScarlet;
		ImageView 					indicatorScarlet	= holder.indicatorScarlet;
		ImageView 					icon				= holder.icon;
		iM3TextView 				glyphIcon			= holder.glyphIcon;
		TextView 					label				= holder.label;

		// The image icon is cleared and hidden on every bind, so a recycled holder never shows an
		// old image; the glyph is shown in its place.
		icon.setBackground(null);
		icon.setImageDrawable(null);
		icon.setVisibility(View.GONE);

		glyphIcon.setFont(modifierSet.getGlyphType().fontAsset);
		glyphIcon.setText(modifierSet.getFormattedGlyph());
		glyphIcon.setBackground(modifierSetWrapper.getDarkerStateList());
		glyphIcon.setVisibility(View.VISIBLE);

		label.setText(modifierSet.getName());
		label.setBackground(modifierSetWrapper.getStateList());

		// Both branches set all three views, since a recycled holder may still be selected from
		// another row.
		if (modifierSet.getId() == selectedId) {
			icon.setSelected(true);
			glyphIcon.setSelected(true);
			label.setSelected(true);
		} else {
			icon.setSelected(false);
			glyphIcon.setSelected(false);
			label.setSelected(false);
		}

		// Mark required modifier sets
		if (modifierSet.isRequired()) {
			borderScarlet.setVisibility(View.VISIBLE);
			indicatorScarlet.setVisibility(View.VISIBLE);
		} else {
			borderScarlet.setVisibility(View.GONE);
			indicatorScarlet.setVisibility(View.GONE);
		}
	}
	// endregion

	// region ViewHolder
	/**
	 * Viewholder class for itemview ui elements.
	 */
	public class ModifierSetViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

		// region Variables
		ViewGroup 		container;
		ImageView 		borderScarlet;
		ImageView 		indicatorScarlet;
		ImageView 		icon;
		iM3TextView 	glyphIcon;
		iM3TextView 	label;
		// endregion

		// region Life Cycle
		/**
		 * Constructor for the itemview elements.
		 */
		public ModifierSetViewHolder(View v) {
			super(v);

			container = v.findViewById(R.id.container);
			icon = v.findViewById(R.id.icon);
			label = v.findViewById(R.id.label);
			borderScarlet = v.findViewById(R.id.border_scarlet);
			indicatorScarlet = v.findViewById(R.id.indicator_scarlet);
			glyphIcon = v.findViewById(R.id.glyph_icon);

			container.setOnClickListener(this);
		}
		// endregion

		// region Methods
		@Override
		public void onClick(View v) {
			// A NO_POSITION (-1) tap is logged as a warning and dropped, so the listener only
			// receives real positions.
			if (clickListener != null) {
				int position = getAdapterPosition();

				if (position == RecyclerView.NO_POSITION) {
					PosLogger.logNested(Level.WARNING, getClass().getName(),
						"Illegal position: " + position);
				}
				else {
					clickListener.onItemClick(position);
				}

			}
		}
		// endregion
	}
	// endregion

	// region Click Listener
	/**
	 * List item click listener.
	 */
	public interface OnItemClickListener {

		/**
		 * List item selected from the adapter
		 */
		void onItemClick(int position);
	}
	// endregion
}
