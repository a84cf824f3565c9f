package com.selbetia.pos.ui.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selbetia.pos.library.webservices.transferobjects.AccountDeviceDto;
import com.selbetia.pos.receipt.DeviceHelper;
import com.selbetia.pos.ui.misc.AccountDeviceWrapper;
import com.tmobile.pospro.R;

import java.util.List;

/**
 * Recycler adapter for account device devices.
 */
public class AccountDeviceAdapter extends RecyclerView.Adapter<AccountDeviceAdapter.AccountDeviceViewHolder> {

	private Context                        context;
	private List<AccountDeviceWrapper>     devices;
	private OnDeviceSelectedListener       listener;
	/**
	 * Only the last bound wrapper whose isSelected() was true; clearSelection() uses it to unset
	 * the flag without scanning the list.
	 */
	private AccountDeviceWrapper           selectedDevice;

	/**
	 * Recycler adapter for account device devices.
	 */
	public AccountDeviceAdapter(Context context, List<AccountDeviceWrapper> devices) {
		this.context = context;
		// The list is held by reference, not copied, so changes made by the caller show after a
		// notify call.
		this.devices = devices;
	}

	// region Getters/Setters
	public void setListener(OnDeviceSelectedListener listener) {
		this.listener = listener;
	}
	// endregion

	// region RecyclerAdapter Methods
	@Override
	public AccountDeviceViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return inflateViewHolder(parent, viewType);
	}

	@Override
	public void onBindViewHolder(AccountDeviceViewHolder holder, int position) {
		populateViewHolder(holder, position);
	}
	// endregion

	// region Methods
	/**
	 * Creates a new viewholder (account device), using the list layout
	 * on phones and the grid layout otherwise.
	 */
	public AccountDeviceViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
		View		convertView		= null;
		LayoutInflater inflater		= LayoutInflater.from(context);

		// Phones get the list row layout and other devices the grid cell; both must provide
		// R.id.label.
		if (DeviceHelper.isPhone()) {
			convertView = inflater.inflate(R.layout.linear_item, parent, false);
		}
		else {
			convertView = inflater.inflate(R.layout.grid_item, parent, false);
		}

		return new AccountDeviceViewHolder(convertView);
	}

	/**
	 * Called once per account device. The viewholder holds all the
	 * UI views and data/styles to display the account device.
	 */
	public void populateViewHolder(AccountDeviceViewHolder holder, int position) {
		// getItem returns null for an out-of-range position, which would throw on the next line;
		// RecyclerView only binds valid positions.
		AccountDeviceWrapper	accountDeviceWrapper	= getItem(position);
		AccountDeviceDto		accountDevice			= accountDeviceWrapper.getDevice();

		holder.label.setText(accountDevice.getName());

		// Only some layouts contain the border view, so findViewById may have left this null.
		if (holder.borderIndicator != null) {
			holder.borderIndicator.setBackgroundResource(R.color.accent);
		}

		// Both branches set the selected state because holders are recycled and would otherwise
		// keep a previous row's state.
		if (accountDeviceWrapper.isSelected()) {
			selectedDevice = accountDeviceWrapper;
			holder.label.setSelected(true);
		}
		else {
			holder.label.setSelected(false);
		}
	}

	@Override
	public int getItemCount() {
		return devices.size();
	}

	// region Helpers
	/**
	 * Get a account device at a particular list position.
	 */
	public AccountDeviceWrapper getItem(int position) {
		// Out-of-range positions, including RecyclerView.NO_POSITION (-1), return null instead of
		// throwing.
		return (position < 0 || position >= devices.size()) ? null : devices.get(position);
	}

	/**
	 * Clear selection from this adapter.
	 */
	public void clearSelection() {
		// Does nothing, and skips the redraw, when no device is selected.
		if (null != selectedDevice) {
			selectedDevice.setSelected(false);
			selectedDevice = null;
			notifyDataSetChanged();
		}
	}

	/**
	 * Select an item
	 */
	public void selectItem(int index) {
		// Does not clear a previously selected wrapper, so two wrappers can be flagged selected
		// until clearSelection() runs. An invalid index makes getItem return null and the next
		// line throw.
		selectedDevice = getItem(index);
		selectedDevice.setSelected(true);
		notifyDataSetChanged();
	}
	// endregion
	// endregion

	// region ViewHolder
	/**
	 * Viewholder class for account device ui elements.
	 */
	public class AccountDeviceViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

		// region Variables
		private TextView	label;
		private View		borderIndicator;
		// endregion

		// region Life Cycle
		/**
		 * Viewholder class for account device ui elements.
		 */
		public AccountDeviceViewHolder(View v) {
			super(v);

			label = v.findViewById(R.id.label);
			borderIndicator = v.findViewById(R.id.border_indicator);

			// The listener must be set before the first click; onClick does not check it for null.
			v.setOnClickListener(this);
		}
		// endregion

		// region Methods
		@Override
		public void onClick(View v) {
			// getAdapterPosition() can be NO_POSITION (-1) during layout changes, and the listener
			// gets it unchanged.
			listener.onItemSelected(getAdapterPosition());
		}
		// endregion
	}
	// endregion

	// region Click Listener
	/**
	 * List item click listener.
	 */
	public interface OnDeviceSelectedListener {

		/**
		 * List item selected from the AccountDeviceAdapter
		 */
		void onItemSelected(int index);
	}
	// endregion
}
