/*
 * Lists discovered hardware devices by name and reports the position of a tapped row to a
 * listener. setDevices replaces the list reference and redraws everything, and getDevice maps a
 * reported position back to a device with a range check. Item ids are simply the row positions.
 */
package com.selbetia.pos.ui.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.selbetia.pos.library.utils.PosLogger;
import com.selbetia.pos.ui.misc.DiscoveredDevice;
import com.selbetia.toolkit.views.iM3TextView;
import com.tmobile.pospro.R;

import java.util.List;
import java.util.logging.Level;

public class HardwareDeviceAdapter extends RecyclerView.Adapter<HardwareDeviceAdapter.DeviceViewHolder>
{
	/**
	 * Instance field holding the runtime class name, used as the warning log tag.
	 */
	private final String tag = getClass().getName();
	private Context context;
	private List<DiscoveredDevice> devices;
	private OnDeviceClickListener listener;

	public HardwareDeviceAdapter(Context context, List<DiscoveredDevice> devices)
	{
		this.context = context;
		this.devices = devices;
	}

	public void setOnDeviceClickListener(OnDeviceClickListener listener)
	{
		this.listener = listener;
	}

	public void setDevices(List<DiscoveredDevice> devices)
	{
		this.devices = devices;
		notifyDataSetChanged();
	}

	@Override
	public DeviceViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
	{
		View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.hardware_device_search_list_item, parent, false);

		return new DeviceViewHolder(view);
	}

	@Override
	public void onBindViewHolder(DeviceViewHolder holder, int position)
	{
		DiscoveredDevice device = devices.get(position);
		// Fall back to the identifier when the device has no display name
		if(!TextUtils.isEmpty(device.getDisplayName()))
		{
			holder.nameLabel.setText(device.getDisplayName());
		}
		else
		{
			holder.nameLabel.setText(device.getIdentifier());
		}
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public int getItemCount()
	{
		return devices.size();
	}

	public DiscoveredDevice getDevice(int position)
	{
		return (position >= 0) && (position < devices.size()) ? devices.get(position) : null;
	}

	public class DeviceViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener
	{
		iM3TextView nameLabel;

		public DeviceViewHolder(View view)
		{
			super(view);

			nameLabel = (iM3TextView) view.findViewById(R.id.txt_device_name);

			view.setOnClickListener(this);
		}

		@Override
		public void onClick(View v)
		{
			// Taps are dropped silently when there is no listener; with a listener, NO_POSITION
			// (-1) is logged as a warning instead of being delivered.
			if (listener != null)
			{
				int position = getAdapterPosition();

				if (position == -1)
				{
					PosLogger.logNested(Level.WARNING, tag, "Illegal position: " + position);
				}
				else
				{
					listener.onItemClick(position);
				}
			}
		}
	}

	public interface OnDeviceClickListener
	{
		void onItemClick(int index);
	}
}
