/*
 * Lists hardware packages to choose from, with a no-card-reader entry added to the end at
 * construction. That entry is marked by register template id -1, which isNoReader checks to give
 * it a fixed icon, while other entries get their icon from DeviceInfo2 by register image type.
 * Taps are reported as positions that getItem maps back, and the last position maps to the
 * no-reader entry.
 */
package com.selbetia.pos.ui.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.selbetia.pos.library.utils.PosLogger;
import com.selbetia.pos.receipt.DeviceInfo2;
import com.selbetia.pos.ui.misc.HardwareSelectionWrapper;
import com.tmobile.pospro.R;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

public class HardwareSelectionAdapter extends RecyclerView.Adapter<HardwareSelectionAdapter.HardwareViewHolder>
{
	private static final String tag = HardwareSelectionAdapter.class.getName();
	private Context context;
	private List<HardwareSelectionWrapper> items;
	private OnHardwareSelectedListener listener;

	public HardwareSelectionAdapter(Context context, List<HardwareSelectionWrapper> items)
	{
		this.context = context;
		// A null list is replaced by a new one; any other list is the caller's own and gets the
		// extra entry appended to it in place.
		if (items == null)
		{
			items = new ArrayList<>();
		}
		// The list always ends with the "no card reader" entry
		items.add(createNoReaderItem());
		// Stored by reference, so later changes the caller makes to the list show up here.
		this.items = items;
	}

	public void setListener(OnHardwareSelectedListener listener)
	{
		this.listener = listener;
	}

	@Override
	public HardwareViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
	{
		View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.hardware_selection_list_item, parent, false);
		return new HardwareViewHolder(view);
	}

	@Override
	public void onBindViewHolder(HardwareViewHolder holder, int position)
	{
		HardwareSelectionWrapper item = items.get(position);

		holder.nameLabel.setText(item.getHardwarePkgName());
		holder.descriptionLabel.setText(item.getHardwarePkgDescription());

		int icon;
		if(isNoReader(item))
		{
			icon = R.drawable.ic_no_device_selected;
		}
		else
		{
			icon = DeviceInfo2.getRegisterImageResourceId(item.getRegisterImageType());
		}

		// An icon id of -1 means there is no image, and the holder then keeps the image from its
		// previous bind.
		if(icon != -1)
		{
			holder.icon.setImageResource(icon);
		}
	}

	/**
	 * Reads its strings through context, so the constructor assigns context before calling this.
	 */
	private HardwareSelectionWrapper createNoReaderItem()
	{
		HardwareSelectionWrapper item = new HardwareSelectionWrapper();

		item.setRegisterTemplateId(-1);
		item.setHardwarePkgName(context.getString(R.string.hardware_selection_no_card_reader_hardware_name));
		item.setHardwarePkgDescription(context.getString(R.string.hardware_selection_no_card_reader_hardware_description));

		return item;
	}

	/**
	 * Template id -1 is the marker set in createNoReaderItem.
	 */
	private boolean isNoReader(HardwareSelectionWrapper item)
	{
		return item.getRegisterTemplateId() == -1;
	}


	public HardwareSelectionWrapper getItem(int position)
	{
		return (position >= 0) && (position < items.size()) ? items.get(position) : null;
	}


	@Override
	public int getItemCount()
	{
		return items.size();
	}

	public class HardwareViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener
	{
		TextView nameLabel;
		TextView descriptionLabel;
		ImageView icon;

		HardwareViewHolder(View view)
		{
			super(view);
			nameLabel = (TextView) view.findViewById(R.id.label_hardware_name);
			descriptionLabel = (TextView) view.findViewById(R.id.label_hardware_description);
			icon = (ImageView) view.findViewById(R.id.img_hardware);

			view.setOnClickListener(this);
		}

		@Override
		public void onClick(View v)
		{
			// Taps are dropped when there is no listener; NO_POSITION (-1) is logged as a warning
			// instead of being delivered.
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

	public interface OnHardwareSelectedListener
	{
		void onItemClick(int index);
	}
}
