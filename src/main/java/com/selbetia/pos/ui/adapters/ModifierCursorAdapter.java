/*
 * Shows modifier rows from a database cursor as grid tiles and tracks which modifiers are picked.
 * For each row the base CursorRecyclerAdapter calls onBindViewHolder with the cursor. That cursor
 * is wrapped in a ModifierWrapper together with the adapter's amount, selected value and print
 * type, and the wrapper supplies the tile's background, name, price and selection look. The
 * selection is a list of modifier ids that callers change with selectPosition and
 * deselectPosition, then redraw with refresh. Taps reach the listeners only as adapter positions.
 */
package com.selbetia.pos.ui.adapters;

import android.content.Context;
import android.content.res.ColorStateList;
import android.database.Cursor;
import android.support.v4.widget.ImageViewCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.selbetia.pos.audits.constants.enums.AuditEvent;
import com.selbetia.pos.audits.logging.AuditLogger;
import com.selbetia.pos.library.utils.CurrencyFormatter;
import com.selbetia.pos.library.utils.DisplayUtils;
import com.selbetia.pos.library.webservices.enums.ModifierPrintType;
import com.selbetia.pos.receipt.ButtonSelectors;
import com.selbetia.pos.ui.misc.ModifierWrapper;
import com.tmobile.pospro.R;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ModifierCursorAdapter extends CursorRecyclerAdapter<ModifierCursorAdapter.ModifierViewHolder> {


	private Context 				        context;
	private LayoutInflater 	 				inflater;
	private ModifierPrintType				printType;
	private OnItemClickListener 			clickListener;
	private OnItemLongClickListener 		longClickListener;
	/**
	 * Holds modifier ids, not adapter positions, because bindViewHolder checks it with
	 * modifierWrapper.getId(). It stays null until the first selectPosition or
	 * setSelectedPositions call, and each method here that reads it treats null as an empty
	 * selection.
	 */
	private List<Integer> 			        selectedPositions;
	/**
	 * Passed to every ModifierWrapper and turned into the indicator colour at bind time, so a
	 * change shows only after the rows are rebound, for example through refresh.
	 */
	private int 							selectedValue;
	private BigDecimal 						amount;


	/**
	 * RecyclerView Adapter that interacts with a modifiers cursor.
	 */
	public ModifierCursorAdapter(Context context, Cursor cursor) {
		super(cursor);

		this.context 					= context;
		this.inflater 					= (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	// region Getters/Setters
	public void setClickListener(OnItemClickListener clickListener) {
		this.clickListener = clickListener;
	}

	/**
	 * Redraws every row after the selection changed.
	 */
	public void refresh() {
		notifyDataSetChanged();
	}

	public int getSelectedValue() {
		return selectedValue;
	}

	public void setSelectedValue(int selectedValue) {
		this.selectedValue = selectedValue;
	}

	public BigDecimal getAmount() {
		return amount;
	}

	public void setAmount(BigDecimal amount) {
		this.amount = amount;
	}

	public ModifierPrintType getPrintType() {
		return printType;
	}

	public void setPrintType(ModifierPrintType printType) {
		this.printType = printType;
	}

	public void setSelectedPositions(List<Integer> selectedPositions) {
		this.selectedPositions = selectedPositions;
	}

	public boolean isPositionSelected(int position) {
		if (null == selectedPositions) {
			return false;
		}

		return selectedPositions.contains(position);
	}

	public void selectPosition(int position) {
		if (null == selectedPositions) {
			selectedPositions = new ArrayList<>();
		}

		// Adds each id at most once, so repeated calls leave a single entry.
		if (!isPositionSelected(position)) {
			selectedPositions.add(position);
		}
	}

	public void deselectPosition(int position) {
		if (null == selectedPositions) {
			return;
		}

		// An explicit iterator lets entries be removed mid-loop without
		// ConcurrentModificationException, and it removes every equal entry, including duplicates
		// passed in through setSelectedPositions.
		Iterator<Integer> iterator = selectedPositions.iterator();
		while (iterator.hasNext()) {
			// The Integer is unboxed before ==, so values are compared, not object identity.
			if (iterator.next() == position) {
				iterator.remove();
			}
		}
	}
	// endregion

	// region RecyclerAdapter Methods
	@Override
	public ModifierViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return inflateViewHolder(parent, viewType);
	}

	@Override
	public void onBindViewHolder(ModifierViewHolder holder, Cursor cursor) {
		bindViewHolder(holder, cursor);
	}

	/**
	 * Creates a new viewholder for a modifier element.
	 */
	public ModifierViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
		View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.grid_item_complex, parent, false);

		return new ModifierViewHolder(itemView);
	}

	/**
	 * Called once per element. The viewholder holds all the
	 * UI views and data/styles to display the element.
	 */
	public void bindViewHolder(ModifierViewHolder holder, Cursor cursor) {
		// Built from the cursor's current row plus whatever amount, selected value and print type
		// the setters last stored.
		ModifierWrapper modifierWrapper	= new ModifierWrapper(cursor, amount, selectedValue, printType);
		ViewGroup container				= holder.container;
		TextView label					= holder.label;
		View divider 					= holder.divider;
		TextView value					= holder.value;
		ImageView negateIcon			= holder.negateIcon;

		container.setBackground(modifierWrapper.getStateDrawable());
		label.setText(modifierWrapper.getName());

		// compareTo ignores scale, so 0.00 counts as zero and hides the price just as null does.
		// Both branches set the divider and value visibility because a recycled holder may carry
		// another row's state.
		if (modifierWrapper.getPrice() != null && modifierWrapper.getPrice().compareTo(BigDecimal.ZERO) != 0) {
			value.setText(CurrencyFormatter.format(true, modifierWrapper.getPrice()));
			value.setTextColor(modifierWrapper.getTextColors());

			if (divider != null){
				divider.setVisibility(View.VISIBLE);
			}

			value.setVisibility(View.VISIBLE);
		} else {
			if (divider != null){
				divider.setVisibility(View.GONE);
			}

			value.setVisibility(View.GONE);
		}

		if (holder.indicator != null) {
			holder.indicator.setBackground(ButtonSelectors.resourcePressedStates(holder.label.getContext(), DisplayUtils.toOpaqueColor(selectedValue)));
		}

		// A non-default modifier is highlighted when its id is in the selection. A default
		// modifier works the other way round: it is highlighted while absent, and once its id is
		// added it is un-highlighted and the scarlet negate icon shows. For example, a default id
		// 7 with selection [7] gives selected=false and a visible icon, and with [] gives
		// selected=true and no icon.
		if (!modifierWrapper.isDefault()) {
			if (isPositionSelected(modifierWrapper.getId())) {
				container.setSelected(true);
				negateIcon.setVisibility(View.GONE);
			}
			else {
				container.setSelected(false);
				negateIcon.setVisibility(View.GONE);
			}
		}
		else {
			if (isPositionSelected(modifierWrapper.getId())) {
				container.setSelected(false);

				ColorStateList scarlet = ButtonSelectors.scarletColors(context);
				ImageViewCompat.setImageTintList(negateIcon, scarlet);
				negateIcon.setVisibility(View.VISIBLE);
			}
			else {
				container.setSelected(true);
				negateIcon.setVisibility(View.GONE);
			}
		}
	}
	// endregion

	// region ViewHolder
	/**
	 * Viewholder class for itemview ui elements.
	 */
	public class ModifierViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {

		// region Variables
		private ViewGroup container;
		private TextView label;
		private View divider;
		private TextView value;
		private View indicator;
		private ImageView negateIcon;
		// endregion

		// region Life Cycle
		/**
		 * Constructor for the itemview elements.
		 */
		public ModifierViewHolder(View v) {
			super(v);

			container = v.findViewById(R.id.container);
			label = v.findViewById(R.id.label);
			divider = v.findViewById(R.id.divider);
			indicator = v.findViewById(R.id.item_indicator);
			value = v.findViewById(R.id.value);
			negateIcon = v.findViewById(R.id.negate_icon);

			container.setOnClickListener(this);
			container.setOnLongClickListener(this);
		}
		// endregion

		// region Methods
		@Override
		public void onClick(View v) {
			// Without a listener the tap does nothing. A NO_POSITION (-1) is only logged and then
			// still passed on, so the listener must cope with -1.
			if (clickListener != null) {
				int position = getAdapterPosition();

				if (position == RecyclerView.NO_POSITION) {
					AuditLogger.logDebug(getClass().getName(), AuditEvent.Generic,
						"onClick() - getAdapterPosition() returned " +
							String.valueOf(RecyclerView.NO_POSITION));
				}

				clickListener.onItemClick(position);
			}
		}

		@Override
		public boolean onLongClick(View v) {
			boolean handled = false;

			// Reports the long press as handled only when a long-click listener exists.
			if (longClickListener != null) {
				int position = getAdapterPosition();

				if (position == RecyclerView.NO_POSITION) {
					AuditLogger.logDebug(getClass().getName(), AuditEvent.Generic,
						"onLongClick() - getAdapterPosition() returned " +
							String.valueOf(RecyclerView.NO_POSITION));
				}

				longClickListener.onItemLongClick(position);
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
	public interface OnItemClickListener {

		/**
		 * List item selected from the adapter
		 */
		void onItemClick(int position);
	}

	/**
	 * List item long click listener.
	 */
	public interface OnItemLongClickListener {

		/**
		 * List item long-clicked from the adapter
		 */
		void onItemLongClick(int position);
	}
	// endregion
}
