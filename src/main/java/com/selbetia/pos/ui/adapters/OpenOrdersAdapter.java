/*
 * Shows open orders from a database cursor as list cards and keeps a multi-select set of
 * transaction numbers. Each bind reads the row's columns by name and fills the card: a display
 * name, the balance still due with a background picked from upload status and balance, the order
 * type, a batch number or identifier, the server or pickup time, the creation time, and a border
 * for order-ahead or unprinted orders. Callers change the selection through addSelection,
 * removeSelection and clearSelectionKeepingFirst, each of which redraws the list. Taps reach the
 * listeners as adapter positions.
 */
package com.selbetia.pos.ui.adapters;

import android.content.Context;
import android.database.Cursor;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.selbetia.pos.audits.constants.enums.AuditEvent;
import com.selbetia.pos.audits.logging.AuditLogger;
import com.selbetia.pos.library.constants.enums.TransactionRecordStatus;
import com.selbetia.pos.library.utils.CurrencyFormatter;
import com.selbetia.pos.receipt.AppSettings;
import com.selbetia.pos.receipt.ButtonSelectors;
import com.tmobile.pospro.R;

import java.math.BigDecimal;
import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class OpenOrdersAdapter extends CursorRecyclerAdapter<OpenOrdersAdapter.OpenOrderViewHolder> {


	private Context 				        	context;
	private final SimpleDateFormat 			dateFormat;
	private final SimpleDateFormat 			dateTimeFormat;
	/**
	 * Used for the fallback display name in formatOrderName. It keeps the locale's own AM/PM
	 * strings, unlike dateTimeFormat.
	 */
	private final SimpleDateFormat 			timeFormat;
	private final LayoutInflater 	 		inflater;
	private OnItemClickListener 			clickListener;
	private OnItemLongClickListener 		longClickListener;
	/**
	 * Holds transaction numbers, not positions. It is null until the first addSelection, and each
	 * method here that reads it treats null as empty.
	 */
	private List<Long> 				selectedIds;
	private boolean 						selectionMode		= false;


	/**
	 * RecyclerView Adapter that interacts with an open orders cursor.
	 */
	public OpenOrdersAdapter(Context context, Cursor cursor) {
		super(cursor);

		this.context 					= context;
		this.inflater 					= (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		dateFormat = new SimpleDateFormat("MM/dd/yy", Locale.getDefault());
		dateFormat.setTimeZone(AppSettings.getTimeZone());

		// The quoted '@ ' is literal text, so 14:05 formats as "@ 2:05 PM" in the app's time zone.
		dateTimeFormat = new SimpleDateFormat("'@ 'h:mm a", Locale.getDefault());
		dateTimeFormat.setTimeZone(AppSettings.getTimeZone());

		timeFormat = new SimpleDateFormat("h:mm a", Locale.getDefault());
		timeFormat.setTimeZone(AppSettings.getTimeZone());

		// Forces AM/PM markers on dateTimeFormat only, whatever the device locale.
		DateFormatSymbols symbols = new DateFormatSymbols(Locale.getDefault());
		symbols.setAmPmStrings(new String[] { "AM", "PM" });

		dateTimeFormat.setDateFormatSymbols(symbols);
	}

	// region Getters/Setters
	/**
	 * Set the click listener interface that receives click call backs from the adapter.
	 */
	public void setClickListener(OnItemClickListener clickListener) {
		this.clickListener = clickListener;
	}

	/**
	 * Set the long click listener interface that receives long click call backs from the adapter.
	 */
	public void setLongClickListener(OnItemLongClickListener longClickListener) {
		this.longClickListener = longClickListener;
	}

	/**
	 * Clear the selection from this adapter, optionally keeping the first selected id.
	 */
	public void clearSelectionKeepingFirst(boolean keepFirst) {
		if (null == selectedIds || selectedIds.size() == 0) {
			return;
		}

		// The first id is read before clearing. For example, [42, 17, 9] becomes [42] with
		// keepFirst true and [] with false; a null or empty list returns early without a redraw.
		long keptFirst = selectedIds.get(0);
		selectedIds.clear();
		if (keepFirst) {
			selectedIds.add(keptFirst);
		}
		
		notifyDataSetChanged();
	}

	public void addSelection(long transactionNumber) {
		// An id that is already selected is neither added again nor triggers a redraw.
		if (!isSelected(transactionNumber)) {
			if (null == selectedIds) {
				selectedIds = new ArrayList<>();
			}

			selectedIds.add(transactionNumber);
			notifyDataSetChanged();
		}
	}

	public void removeSelection(long transactionNumber) {
		if (null != selectedIds) {
			// A long cannot narrow to int, so this calls remove(Object) with a boxed Long and
			// drops the first equal id, never an index. It redraws even when nothing was removed.
			selectedIds.remove(transactionNumber);
			notifyDataSetChanged();
		}
	}

	public boolean isSelected(long transactionNumber) {
		if (null == selectedIds) {
			return false;
		}

		for (long id : selectedIds) {
			if (id == transactionNumber) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Returns the live list, or null before any selection. Changing it directly skips the redraw.
	 */
	public List<Long> getSelectedIds() {
		return selectedIds;
	}

	public boolean isSelectionMode() {
		return selectionMode;
	}

	public void setSelectionMode(boolean selectionMode) {
		this.selectionMode = selectionMode;
	}
	// endregion

	// region RecyclerAdapter Methods
	@Override
	public OpenOrderViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return inflateViewHolder(parent, viewType);
	}

	@Override
	public void onBindViewHolder(OpenOrderViewHolder holder, Cursor cursor) {
		bindViewHolder(holder, cursor);
	}

	public OpenOrderViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
		View itemView		= null;
		itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.open_orders_list_item, parent, false);

		return new OpenOrderViewHolder(itemView);
	}

	public void bindViewHolder(OpenOrderViewHolder holder, Cursor cursor) {
		// Columns are looked up by name, so the cursor must include every column named in this
		// method.
		int 		recordStatusId 		= cursor.getInt(cursor.getColumnIndex("RECORDSTATUSID"));
		boolean 	isReadyToUpload 	= TransactionRecordStatus.fromKey(recordStatusId) == TransactionRecordStatus.ReadyToUpload;
		long 		transactionNumber	= cursor.getLong(cursor.getColumnIndex("TRANSACTIONNUMBER"));
		long 		dateTime			= cursor.getLong(cursor.getColumnIndex("CREATIONDATETIME"));
		String 	orderType			= cursor.getString(cursor.getColumnIndex("ORDERTYPE"));
		boolean 	unprintedItems		= cursor.getInt(cursor.getColumnIndex("ITEMSNOTPRINTED")) != 0;
		// Order ahead requires exactly 1, while unprinted items accepts any non-zero value.
		boolean 	isOrderAhead		= cursor.getInt(cursor.getColumnIndex("ISORDERAHEAD")) == 1;
		String orderName 		= cursor.getString(cursor.getColumnIndex("ORDERNAME"));

		holder.description.setText(formatOrderName(orderName, orderType, new Date(dateTime)));

		// Totals are stored as text, and new BigDecimal throws on null or non-numeric text.
		BigDecimal totalDue 	= new BigDecimal(cursor.getString(cursor.getColumnIndex("TOTALDUE")));
		BigDecimal totalPaid	= new BigDecimal(cursor.getString(cursor.getColumnIndex("TOTALPAID")));

		String 	amount 			= CurrencyFormatter.format(true, BigDecimal.ZERO);

		// When the amount due is above zero, the card shows due minus paid, and paid is only
		// subtracted when it is positive. For example, due 20.00 and paid 5.00 shows 15.00 on
		// mint, while paid 20.00 leaves 0 on dark. A ReadyToUpload order is light whatever the
		// balance. A due of zero or less shows a formatted zero on mint.
		if (totalDue.compareTo(BigDecimal.ZERO) > 0) {
			if (totalPaid.compareTo(BigDecimal.ZERO) > 0) {
				totalDue = totalDue.subtract(totalPaid);
			}

			amount = CurrencyFormatter.format(true, totalDue);

			if (isReadyToUpload) {
				holder.amount.setBackground(android.support.v4.content.ContextCompat.getDrawable(context, R.drawable.bg_rounded_light_selector));
			} else if (totalDue.compareTo(BigDecimal.ZERO) == 0) {
				holder.amount.setBackground(android.support.v4.content.ContextCompat.getDrawable(context, R.drawable.bg_rounded_dark_selector));
			} else {
				holder.amount.setBackground(android.support.v4.content.ContextCompat.getDrawable(context, R.drawable.bg_rounded_mint_selector));
			}
		} else {
			holder.amount.setBackground(android.support.v4.content.ContextCompat.getDrawable(context, R.drawable.bg_rounded_mint_selector));
		}

		holder.amount.setText(amount);

		if (!TextUtils.isEmpty(orderType)) {
			holder.orderType.setText(orderType);
		} else {
			holder.orderType.setText(context.getString(R.string.not_available));
		}

		int 	batchOrderNumber	= cursor.getInt(cursor.getColumnIndex("BATCHORDERNUMBER"));
		String 	identifierName		= cursor.getString(cursor.getColumnIndex("IDENTIFIERNAME"));

		// Order-ahead cards show the batch number in amber. Other cards prefer the identifier name
		// and fall back to the batch number, both in dark gray.
		if (isOrderAhead) {
			holder.extra.setText(String.valueOf(batchOrderNumber));
			holder.extra.setTextColor(ButtonSelectors.amberColors(context));
		} else if (!TextUtils.isEmpty(identifierName)) {
			holder.extra.setText(identifierName);
			holder.extra.setTextColor(android.support.v4.content.ContextCompat.getColorStateList(context, R.color.text_selector_dark_gray));
		} else {
			holder.extra.setText(String.valueOf(batchOrderNumber));
			holder.extra.setTextColor(android.support.v4.content.ContextCompat.getColorStateList(context, R.color.text_selector_dark_gray));
		}

		String serverName = cursor.getString(cursor.getColumnIndex("USERNAME"));

		if (isOrderAhead) {
			long pickupDateTime = cursor.getLong(cursor.getColumnIndex("PICKUPDATETIME"));
			// A pickup time of zero or less means none is set, so the server name is shown
			// instead.
			if (pickupDateTime > 0) {
				holder.serverName.setText(String.format(context.getString(R.string.open_order_pickup_at), dateTimeFormat.format(new Date(pickupDateTime))));
			} else {
				holder.serverName.setText(serverName);
			}
		} else {
			holder.serverName.setText(serverName);
		}

		Date dt = new Date(dateTime);

		String transactionTime = String.format(context.getString(R.string.open_order_created_at), dateTimeFormat.format(dt));

		holder.transactionTime.setText(transactionTime);

		// Order ahead outranks unprinted items: an order-ahead order that also has unprinted items
		// gets only the amber indicator and border. The last branch hides all three views so a
		// recycled card carries nothing over.
		if (isOrderAhead) {
			holder.indicator.setColorFilter(android.support.v4.content.ContextCompat.getColor(context, R.color.color_amber));
			holder.unprintedBorder.setVisibility(View.GONE);
			holder.orderAheadBorder.setVisibility(View.VISIBLE);
			holder.indicator.setVisibility(View.VISIBLE);
		} else if (unprintedItems) {
			holder.indicator.setColorFilter(android.support.v4.content.ContextCompat.getColor(context, R.color.color_scarlet));
			holder.orderAheadBorder.setVisibility(View.GONE);
			holder.unprintedBorder.setVisibility(View.VISIBLE);
			holder.indicator.setVisibility(View.VISIBLE);
		} else {
			holder.indicator.setVisibility(View.GONE);
			holder.orderAheadBorder.setVisibility(View.GONE);
			holder.unprintedBorder.setVisibility(View.GONE);
		}

		holder.container.setBackground(ButtonSelectors.mintStates(context));

		if (isSelected(transactionNumber)) {
			holder.container.setSelected(true);
		} else {
			holder.container.setSelected(false);
		}
	}

	/**
	 * Ids are the positions themselves, so they change when rows move and do not identify an
	 * order.
	 */
	@Override
	public long getItemId(int position) {
		return position;
	}
	// endregion

	// region Methods
	/**
	 * Get the open order name to show on the card
	 * @param orderName The name given to the order
	 * @param orderType The type of the order
	 * @param openAt The time the order was opened
	 * @return The order name, or a name built from the order type and open time if it is empty
	 */
	private String formatOrderName(String orderName, String orderType, Date openAt) {
		// A null or empty name is replaced by the open_order_order_display_name string, filled
		// with the order type and the open time in timeFormat, such as 2:05 PM.
		if (TextUtils.isEmpty(orderName)) {
			return String.format(context.getString(R.string.open_order_order_display_name), orderType, timeFormat.format(openAt));
		}

		return orderName;
	}
	// endregion

	// region ViewHolder
	/**
	 * Viewholder class for itemview ui elements.
	 */
	public class OpenOrderViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {

		// region Variables
		private ViewGroup container;
		private TextView description;
		private TextView amount;
		private TextView orderType;
		private TextView extra;
		private TextView serverName;
		private TextView transactionTime;
		private ImageView orderAheadBorder;
		private ImageView unprintedBorder;
		private ImageView indicator;

		// endregion

		// region Life Cycle
		/**
		 * Constructor for the itemview elements.
		 */
		public OpenOrderViewHolder(View v) {
			super(v);

			container = v.findViewById(R.id.container);
			description = v.findViewById(R.id.txt_transaction_description);
			amount = v.findViewById(R.id.txt_transaction_amount);
			orderType = v.findViewById(R.id.txt_order_type);
			extra = v.findViewById(R.id.txt_extra);
			serverName = v.findViewById(R.id.txt_server_name);
			transactionTime = v.findViewById(R.id.txt_transaction_time);
			orderAheadBorder = v.findViewById(R.id.border_order_ahead);
			unprintedBorder = v.findViewById(R.id.border_unprinted_items);
			indicator = v.findViewById(R.id.indicator);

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

			// Consumes the long press only when a long-click listener is set; a NO_POSITION (-1)
			// is still passed on after logging.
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
