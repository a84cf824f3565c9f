/*
 * Shows SortableEntry options as selectable grid cells whose colours come from the OptionType
 * given at construction: aqua for order types, periwinkle for servers and amber for identifiers.
 * Selection is stored on the entries themselves through isSelected. The adapter only keeps the
 * most recently bound selected entry in selectedOption so that it can be cleared. A click unsets
 * that entry, tells the listener the position, then marks the clicked entry and rebinds
 * everything.
 */
package com.selbetia.pos.ui.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selbetia.pos.audits.logging.AuditLogger;
import com.selbetia.pos.audits.constants.enums.AuditEvent;
import com.selbetia.pos.receipt.AppSettings;
import com.selbetia.pos.receipt.ButtonSelectors;
import com.selbetia.pos.ui.misc.SortableEntry;
import com.tmobile.pospro.R;

import java.util.List;

public class OptionAdapter extends RecyclerView.Adapter<OptionAdapter.OptionViewHolder> {

    private Context context;
    private final List<SortableEntry> options;
    /**
     * Assigned during binding, not in selectOption, so it points at the selected entry seen in the
     * latest bind pass.
     */
    private SortableEntry selectedOption;
    private OptionType type;
    private ItemClickListener listener;

    public enum OptionType {
        OrderType,
        Server,
        Identifier
    }

    public interface ItemClickListener {
        void onItemClick(int position);
    }

    public void setOnItemClickListener(ItemClickListener listener) {
        this.listener = listener;
    }

    public OptionAdapter(Context context, List<SortableEntry> options, OptionType type) {
        this.context = context;
        this.options = options;
        this.type = type;
    }

    @Override
    public OptionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);

        View v;
        // The layout is chosen per created holder from AppSettings; the holder's indicator lookup
        // may find nothing, and every later use of indicatorView is null-checked.
        if (AppSettings.isHardwareSetupRequired()) {
            v = inflater.inflate(R.layout.grid_item_tag, parent, false);
        } else {
            v = inflater.inflate(R.layout.grid_item, parent, false);
        }

        return new OptionViewHolder(v);
    }

    @Override
    public void onBindViewHolder(OptionViewHolder holder, int position) {
        SortableEntry option = options.get(position);
        String label = option.getLabel();

        // type must be non-null, since switching on a null enum throws NullPointerException; each
        // branch pairs a full-colour label background with a dimmed pressed background for the
        // indicator.
        switch (type) {
            case OrderType:
                holder.labelView.setBackground(ButtonSelectors.aquaStates(context));

                if (holder.indicatorView != null) {
                    holder.indicatorView.setBackground(ButtonSelectors.aquaDimPressedStates(context));
                }
                break;
            case Server:
                holder.labelView.setBackground(ButtonSelectors.periwinkleStates(context));

                if (holder.indicatorView != null) {
                    holder.indicatorView.setBackground(ButtonSelectors.periwinkleDimPressedStates(context));
                }
                break;
            case Identifier:
                holder.labelView.setBackground(ButtonSelectors.amberStates(context));

                if (holder.indicatorView != null) {
                    holder.indicatorView.setBackground(ButtonSelectors.amberDimPressedStates(context));
                }
                break;
        }

        holder.labelView.setText(label);

        // If several entries are flagged, selectedOption ends on the last one bound, and
        // clearSelection unsets only that one.
        if (option.isSelected()) {
            selectedOption = option;
            holder.labelView.setSelected(true);

            if (holder.indicatorView != null) {
                holder.indicatorView.setSelected(true);
            }
        } else {
            holder.labelView.setSelected(false);

            if (holder.indicatorView != null) {
                holder.indicatorView.setSelected(false);
            }
        }
    }

    @Override
    public int getItemCount() {
        return options.size();
    }

    public SortableEntry getOption(int position) {
        // Returns null for a null list or for a position at or past the end; a negative position
        // still throws from List.get.
        return (options == null || options.size() <= position) ? null : options.get(position);
    }

    /**
     * When nothing is remembered as selected, this does nothing and skips the rebind.
     */
    public void clearSelection() {
        if (null != selectedOption) {
            selectedOption.setSelected(false);
            selectedOption = null;
            notifyDataSetChanged();
        }
    }

    /**
     * Marks only this entry and does not touch selectedOption; the rebind it triggers updates that
     * field.
     */
    public void selectOption(int position){
        options.get(position).setSelected(true);
        notifyDataSetChanged();
    }


    public class OptionViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private TextView labelView;
        private View indicatorView;

        public OptionViewHolder(View v) {
            super(v);

            labelView = (TextView)v.findViewById(R.id.label);
            indicatorView = v.findViewById(R.id.item_indicator);

            v.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {

            final int position = getAdapterPosition();

            if (position != RecyclerView.NO_POSITION) {
                // Unsetting the old entry first leaves a single selected option once selectOption
                // marks the new one.
                if ((selectedOption != null)) {
                    selectedOption.setSelected(false);
                }

                // The listener must be set before clicks arrive, since it is called without a
                // check. It runs before the new entry is marked, so inside onItemClick the clicked
                // option still reports isSelected false.
                listener.onItemClick(position);
                selectOption(position);

            } else {
                AuditLogger.logDebug(OptionAdapter.class.getName(), AuditEvent.Generic, "onClick() - getAdapterPosition() returned " + RecyclerView.NO_POSITION + ".");
            }
        }

    }

}
