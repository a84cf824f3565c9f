/*
 * Shows the launch-screen buttons in a RecyclerView grid, one LaunchButton per cell, and reports
 * taps to the hosting context. Each bound cell takes its background, icon tint and label colour
 * from the enum's colour resource through ButtonSelectors, and some labels are built around the
 * sale label from AppSettings. Two grid-wide flags, amber and scarlet highlight, decide which of
 * the Orders, Pay-at-Table and History cells show a coloured border and indicator. Changing either
 * flag or the button list rebinds every cell.
 */
package com.selbetia.pos.ui.adapters;

import android.content.Context;
import android.support.constraint.ConstraintLayout;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.ImageViewCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.selbetia.pos.constants.enums.LaunchButton;
import com.selbetia.pos.receipt.AppSettings;
import com.selbetia.pos.receipt.ButtonSelectors;
import com.selbetia.toolkit.views.iM3TextView;
import com.tmobile.pospro.R;

import java.util.List;

public class LaunchButtonAdapter extends RecyclerView.Adapter<LaunchButtonAdapter.LaunchButtonViewHolder> {
    private Context context;
    private ButtonSelectionListener listener;
    /**
     * Held by reference and not copied: replaceButtons clears and refills this same object, so the
     * caller's list changes with it, and getLaunchButtons hands out this live list.
     */
    private List<LaunchButton> launchButtons;

    /**
     * Both flags start false and change only through their setters; they apply to the whole grid,
     * not to single cells.
     */
    private boolean amberHighlight;
    private boolean scarletHighlight;

    public LaunchButtonAdapter(Context context, List<LaunchButton> launchButtons) {
        this.context = context;
        // The cast throws ClassCastException when the context does not implement
        // ButtonSelectionListener, so only such a host can build this adapter.
        this.listener = (ButtonSelectionListener) context;
        this.launchButtons = launchButtons;

        this.amberHighlight = false;
        this.scarletHighlight = false;
    }

    @Override
    public LaunchButtonViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.launch_button_grid_item, parent, false);
        return new LaunchButtonViewHolder(view);
    }

    @Override
    public void onBindViewHolder(LaunchButtonViewHolder holder, int position) {
        LaunchButton button = launchButtons.get(position);

        holder.container.setBackground(ButtonSelectors.resourceStates(context, button.colorResource));
        holder.icon.setImageResource(button.iconResource);
        holder.icon.setBackground(ContextCompat.getDrawable(context, button.backgroundResource));
        ImageViewCompat.setImageTintList(holder.icon, ButtonSelectors.resourceColors(context, button.colorResource));

        // These two labels are format strings whose placeholder is filled with the sale label,
        // while Orders shows the sale label alone; AppSettings.getSaleLabelRes(true) supplies the
        // string resource in both cases.
        if (button == LaunchButton.OrdersPayAtTable || button == LaunchButton.OrdersRegisterPortrait) {
            String saleLabel = context.getString(AppSettings.getSaleLabelRes(true));
            holder.label.setText(String.format(context.getString(button.labelResource), saleLabel));
        } else if (button == LaunchButton.Orders) {
            holder.label.setText(context.getString(AppSettings.getSaleLabelRes(true)));
        } else {
            holder.label.setText(context.getString(button.labelResource));
        }

        holder.label.setTextColor(ButtonSelectors.resourceColors(context, button.colorResource));

        // Only the Orders, Pay-at-Table and History buttons can carry a highlight border
        if (amberHighlight || scarletHighlight) {
            if (button == LaunchButton.Orders || button == LaunchButton.OrdersPayAtTable || button == LaunchButton.History) {
                // All three markers are hidden first because holders are recycled and may still
                // show a border or indicator from an earlier binding.
                holder.scarletBorder.setVisibility(View.GONE);
                holder.amberBorder.setVisibility(View.GONE);
                holder.indicator.setVisibility(View.GONE);
                if (scarletHighlight && (button == LaunchButton.Orders || button == LaunchButton.History)) {
                    holder.scarletBorder.setVisibility(View.VISIBLE);
                    holder.indicator.setColorFilter(ContextCompat.getColor(context, R.color.color_scarlet));
                    holder.indicator.setVisibility(View.VISIBLE);
                    holder.amberBorder.setVisibility(View.GONE);
                }

                // Runs after the scarlet block, so with both flags set the Orders cell ends amber:
                // the amber border shows, the indicator is recoloured amber and the scarlet border
                // is hidden again. History can only turn scarlet and Pay-at-Table only amber.
                if (amberHighlight && (button == LaunchButton.Orders || button == LaunchButton.OrdersPayAtTable)) {
                    holder.amberBorder.setVisibility(View.VISIBLE);
                    holder.indicator.setColorFilter(ContextCompat.getColor(context, R.color.color_amber));
                    holder.indicator.setVisibility(View.VISIBLE);
                    holder.scarletBorder.setVisibility(View.GONE);
                }
            } else {
                // Any other button, and every button when both flags are off, shows no marker at
                // all.
                holder.scarletBorder.setVisibility(View.GONE);
                holder.amberBorder.setVisibility(View.GONE);
                holder.indicator.setVisibility(View.GONE);
            }
        } else {
            holder.scarletBorder.setVisibility(View.GONE);
            holder.amberBorder.setVisibility(View.GONE);
            holder.indicator.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return launchButtons.size();
    }

    /**
     * Each setter rebinds the whole grid so onBindViewHolder re-evaluates the borders; setting a
     * flag to its current value still triggers the rebind.
     */
    public void setScarletHighlight(boolean highlight) {
        this.scarletHighlight = highlight;
        notifyDataSetChanged();
    }

    public void setAmberHighlight(boolean highlight) {
        this.amberHighlight = highlight;
        notifyDataSetChanged();
    }

    public List<LaunchButton> getLaunchButtons() {
        return launchButtons;
    }

    public void replaceButtons(List<LaunchButton> buttons) {
        launchButtons.clear();
        launchButtons.addAll(buttons);
        notifyDataSetChanged();
    }

    public class LaunchButtonViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ConstraintLayout container;
        ImageView icon;
        iM3TextView label;
        ImageView scarletBorder;
        ImageView amberBorder;
        ImageView indicator;

        public LaunchButtonViewHolder(View itemView) {
            super(itemView);

            container = (ConstraintLayout) itemView.findViewById(R.id.container);
            icon = (ImageView) itemView.findViewById(R.id.icon);
            label = (iM3TextView) itemView.findViewById(R.id.label);
            scarletBorder = (ImageView) itemView.findViewById(R.id.border_scarlet);
            amberBorder = (ImageView) itemView.findViewById(R.id.border_amber);
            indicator = (ImageView) itemView.findViewById(R.id.indicator);

            container.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // Only taps on the container count, and a holder without an adapter position, such as
            // one being removed, is ignored so launchButtons.get never receives NO_POSITION.
            if (view == container && getAdapterPosition() != RecyclerView.NO_POSITION) {
                listener.onButtonSelected(launchButtons.get(getAdapterPosition()));
            }
        }
    }

    /**
     * Implemented by the context passed to the constructor; it receives the enum value of the
     * tapped cell.
     */
    public interface ButtonSelectionListener {
        void onButtonSelected(LaunchButton button);
    }
}
