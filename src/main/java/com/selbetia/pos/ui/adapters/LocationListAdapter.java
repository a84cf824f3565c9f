/*
 * Lists account locations in a RecyclerView. Phones use a linear item layout and other devices use
 * a grid item layout. Selection state lives on each AccountLocationWrapper: bindLocation records
 * the last bound selected wrapper in selectedLocation, clearSelection unsets that one, and
 * selectLocation sets a flag and redraws. Taps are passed to an OnLocationClickListener by adapter
 * position, and that listener must be set before any row can be clicked.
 */
package com.selbetia.pos.ui.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selbetia.pos.library.utils.PosLogger;
import com.selbetia.pos.library.webservices.transferobjects.AccountLocationResponseDto;
import com.selbetia.pos.receipt.DeviceHelper;
import com.selbetia.pos.ui.misc.AccountLocationWrapper;
import com.tmobile.pospro.R;

import java.util.List;
import java.util.logging.Level;

public class LocationListAdapter extends RecyclerView.Adapter {

    /**
     * Runtime class name, used as the tag for log messages.
     */
    private final String tag = getClass().getName();
    private Context context;
    private List<AccountLocationWrapper> locations;
    private OnLocationClickListener listener;
    /**
     * Set only while binding a wrapper whose flag is on, so it refers to a selected wrapper that
     * has been displayed since the last clearSelection.
     */
    private AccountLocationWrapper selectedLocation;

    public LocationListAdapter(Context context, List<AccountLocationWrapper> locations) {
        this.context = context;
        this.locations = locations;
    }

    public void setOnLocationClickListener(OnLocationClickListener listener) {
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createLocationViewHolder(parent, viewType);
    }

    public LocationViewHolder createLocationViewHolder(ViewGroup parent, int viewType) {
        View view;
        LayoutInflater inflater = LayoutInflater.from(context);
        // DeviceHelper.isPhone decides between the linear and the grid item layout.
        if (DeviceHelper.isPhone()) {
            view = inflater.inflate(R.layout.linear_item, parent, false);
        } else {
            view = inflater.inflate(R.layout.grid_item, parent, false);
        }
        LocationViewHolder viewHolder = new LocationViewHolder(view);

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindLocation((LocationViewHolder) holder, position);
    }

    public void bindLocation(LocationViewHolder viewHolder, int position) {
        AccountLocationWrapper wrapper = getLocation(position);
        AccountLocationResponseDto location = wrapper.getLocation();
        viewHolder.label.setText(location.getName());
        // findViewById returns null when the inflated layout has no border indicator view, so that
        // view is optional.
        if (viewHolder.borderIndicator != null) {
            viewHolder.borderIndicator.setBackgroundResource(R.color.accent);
        }
        // Both branches set the label's selected state, because a recycled holder may still show
        // the state of an earlier row.
        if (wrapper.isSelected()) {
            selectedLocation = wrapper;
            viewHolder.label.setSelected(true);
        } else {
            viewHolder.label.setSelected(false);
        }
    }

    @Override
    public int getItemCount() {
        return locations.size();
    }

    /**
     * Returns null instead of throwing for positions outside 0 to size-1, for example -1 or size.
     */
    public AccountLocationWrapper getLocation(int position) {
        if (position >= 0 && position < locations.size()) {
            return locations.get(position);
        }
        return null;
    }

    public class LocationViewHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener {

        private TextView label;
        private View borderIndicator;

        public LocationViewHolder(View view) {
            super(view);
            label = (TextView) view.findViewById(R.id.label);
            borderIndicator = view.findViewById(R.id.border_indicator);
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            int position = getAdapterPosition();
            // getAdapterPosition returns -1 when the holder no longer maps to an adapter position,
            // for example during a data change; such clicks are only logged.
            if (position == -1) {
                PosLogger.logNested(Level.WARNING, tag, "Illegal position: " + position);
            } else {
                listener.onLocationClicked(position);
            }
        }
    }

    /**
     * Does nothing when no selected wrapper has been recorded; otherwise it clears that wrapper's
     * flag and rebinds all rows.
     */
    public void clearSelection() {
        if (selectedLocation != null) {
            selectedLocation.setSelected(false);
            selectedLocation = null;
            notifyDataSetChanged();
        }
    }

    /**
     * Does not clear the flag of any other wrapper; selectedLocation picks up this wrapper when
     * its row is rebound after notifyDataSetChanged.
     */
    public void selectLocation(AccountLocationWrapper location) {
        location.setSelected(true);
        notifyDataSetChanged();
    }

    /**
     * Receives the adapter position, which can be turned into a wrapper with getLocation.
     */
    public interface OnLocationClickListener {
        public void onLocationClicked(int location);
    }
}
