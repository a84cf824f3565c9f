package com.selbetia.pos.ui.adapters;

import android.content.Context;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.selbetia.pos.constants.enums.MenuButton;
import com.selbetia.toolkit.views.iM3TextView;
import com.tmobile.pospro.R;

import java.util.List;

/**
 * Button adapter to manage the bottom menu buttons.
 */
public class MenuButtonAdapter extends RecyclerView.Adapter<MenuButtonAdapter.MenuButtonViewHolder> {

	private Context 				context;
	private MenuButtonListener 		listener;
	private List<MenuButton> 		buttons;
	private boolean 				longPressEnabled;


	/**
	 * Custom adapter to manage the bottom menu buttons.
	 */
	public MenuButtonAdapter(Context context, List<MenuButton> buttons, MenuButtonListener listener) {
		// The listener is required here and is called without a null check on every click.
		this.context 	= context;
		this.listener 	= listener;
		this.buttons 	= buttons;
	}

	// region Getters/Setters
	public void setLongPressEnabled(boolean longPressEnabled) {
		this.longPressEnabled = longPressEnabled;
	}
	// endregion

	// region RecyclerAdapter Methods
	@Override
	public MenuButtonViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return inflateViewHolder(parent, viewType);
	}

	@Override
	public void onBindViewHolder(MenuButtonViewHolder holder, int position) {
		populateViewHolder(holder, position);
	}

	/**
	 * Creates a new viewholder for a menu button.
	 */
	public MenuButtonViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
		LayoutInflater inflater		= LayoutInflater.from(context);
		View convertView		= inflater.inflate(R.layout.bottom_menu_item, parent, false);

		return new MenuButtonViewHolder(convertView);
	}

	/**
	 * Called once per object. The viewholder holds all the
	 * UI views and data/styles to display the object.
	 */
	public void populateViewHolder(MenuButtonViewHolder holder, int position) {
		// The position must be within buttons; there is no bounds check.
		MenuButton menuButton = buttons.get(position);

		holder.icon.setImageResource(menuButton.iconResource);
		// labelResource is a string resource id, resolved against the adapter's context.
		holder.label.setText(context.getResources().getString(menuButton.labelResource));
	}

	@Override
	public int getItemCount() {
		return buttons.size();
	}
	// endregion

	// region ViewHolder
	/**
	 * Viewholder class for the ui elements.
	 */
	public class MenuButtonViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {

		// region Variables
		ConstraintLayout	container;
		iM3TextView 		label;
		ImageView 			icon;
		// endregion

		// region Life Cycle
		/**
		 * Viewholder class for the ui elements.
		 */
		public MenuButtonViewHolder(View v) {
			super(v);

			container 	= v.findViewById(R.id.container);
			icon 		= v.findViewById(R.id.icon);
			label 		= v.findViewById(R.id.label);

			// Clicks are taken on the container view, not on the whole item view, so the layout
			// must contain R.id.container.
			container.setOnClickListener(this);
			container.setOnLongClickListener(this);
		}
		// endregion

		// region Methods
		@Override
		public void onClick(View v) {
			int position = getAdapterPosition();
			if (v == container && position != RecyclerView.NO_POSITION) {
				// A click during a layout change can give NO_POSITION (-1), which makes
				// buttons.get throw, so such a click is ignored.
				listener.onButtonClick(buttons.get(position));
			}
		}

		@Override
		public boolean onLongClick(View v) {
			boolean handled = false;

			// Returning false when long press is disabled lets the system treat the press as an
			// ordinary touch.
			int position = getAdapterPosition();
			if (longPressEnabled && v == container && position != RecyclerView.NO_POSITION) {
				listener.onButtonLongClick(buttons.get(position));
				handled = true;
			}

			return handled;
		}
		// endregion
	}
	// endregion

	// region Click Listener
	/**
	 * List item click listener.
	 */
	public interface MenuButtonListener {

		/**
		 * List item clicked from the MenuButtonAdapter
		 */
		void onButtonClick(MenuButton menuButton);

		/**
		 * List item long-clicked from the MenuButtonAdapter
		 */
		void onButtonLongClick(MenuButton menuButton);
	}
	// endregion
}
