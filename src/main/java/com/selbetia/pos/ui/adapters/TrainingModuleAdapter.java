/*
 * Shows training modules as icon-and-label tiles in a RecyclerView. Each tile is styled with
 * colours and a background from ButtonSelectors. createModuleViewHolder inflates a tile and
 * bindModule fills it from the module at that position. Taps are passed to an
 * OnModuleClickListener by adapter position, and that listener must be set before a tile is
 * clicked.
 */
package com.selbetia.pos.ui.adapters;

import android.content.Context;
import android.support.v4.widget.ImageViewCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.selbetia.pos.audits.constants.enums.AuditEvent;
import com.selbetia.pos.audits.logging.AuditLogger;
import com.selbetia.pos.receipt.ButtonSelectors;
import com.selbetia.pos.ui.misc.CustomMenuItem;
import com.selbetia.toolkit.views.iM3TextView;
import com.tmobile.pospro.R;

import java.util.List;

public class TrainingModuleAdapter extends RecyclerView.Adapter {

    private Context context;
    /**
     * Keeps the list reference passed to the constructor; bindModule and getItemCount read it
     * directly, so changes to it need a notify call.
     */
    private List<CustomMenuItem> modules;

    private OnModuleClickListener listener;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createModuleViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindModule((TrainingModuleViewHolder) holder, position);
    }

    public TrainingModuleAdapter(Context context, List<CustomMenuItem> modules) {
        this.context = context;
        this.modules = modules;
    }

    public void setOnModuleClickListener(OnModuleClickListener listener) {
        this.listener = listener;
    }

    public TrainingModuleViewHolder createModuleViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.training_module_item,
                parent, false);
        TrainingModuleViewHolder viewHolder = new TrainingModuleViewHolder(view);

        return viewHolder;
    }

    public void bindModule(TrainingModuleViewHolder viewHolder, int position) {
        CustomMenuItem module = modules.get(position);

        // The module's getTabIndex value is passed as the drawable resource id for the icon.
        viewHolder.iconView.setImageResource(module.getTabIndex());
        // The tint, text colours and background are reapplied on every bind, so a recycled tile
        // takes only the current module's styling.
        ImageViewCompat.setImageTintList(viewHolder.iconView, ButtonSelectors.normalDrawableColors(context));
        viewHolder.labelText.setText(module.getName());
        viewHolder.labelText.setTextColor(ButtonSelectors.pressedTextColors(context));
        viewHolder.containerView.setBackground(ButtonSelectors.deepTealStates(context));
    }

    @Override
    public int getItemCount() {
        return modules.size();
    }

    public class TrainingModuleViewHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener {

        private ImageView iconView;
        private iM3TextView labelText;
        private View containerView;

        public TrainingModuleViewHolder(View itemView) {
            super(itemView);
            iconView = (ImageView) itemView.findViewById(R.id.icon);
            labelText = (iM3TextView) itemView.findViewById(R.id.label);
            containerView = itemView.findViewById(R.id.container);
            // The whole item view is clickable, not just the container.
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            int position = getAdapterPosition();
            // RecyclerView.NO_POSITION (-1) means the holder has no current adapter position; such
            // taps are only logged and never reach the listener.
            if (position != RecyclerView.NO_POSITION) {
                listener.onModuleClicked(position);
            } else {
                AuditLogger.logDebug(TrainingModuleAdapter.class.getName(), AuditEvent.Generic,
                        "onClick() - getAdapterPosition() returned -1.");
            }
        }
    }

    /**
     * Receives the adapter position of the tapped tile, which indexes the module list given to the
     * constructor.
     */
    public interface OnModuleClickListener {
        public void onModuleClicked(int position);
    }
}
