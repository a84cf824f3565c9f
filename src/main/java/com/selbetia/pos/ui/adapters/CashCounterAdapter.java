/*
 * Lists cash denominations, each row showing a label, counted quantity and subtotal, and tracks
 * one selected row. A tap stores the row's position and redraws so only that row is drawn
 * selected. It then reports the position to the hosting context, which the constructor casts to
 * OnCashCounterSelectedListener. setSelectedItemNote writes a quantity into whichever denomination
 * is selected, so a row must be picked before its count is entered.
 */
package com.selbetia.pos.ui.adapters;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selbetia.pos.audits.constants.enums.AuditEvent;
import com.selbetia.pos.audits.logging.AuditLogger;
import com.selbetia.pos.library.utils.CurrencyFormatter;
import com.selbetia.pos.receipt.ButtonSelectors;
import com.selbetia.pos.ui.activity.CashCounterActivity;
import com.tmobile.pospro.R;

import java.math.BigDecimal;
import java.util.List;

public class CashCounterAdapter extends RecyclerView.Adapter<CashCounterAdapter.CashCounterViewHolder> {

    /*
    Declarations
     */

    private Context context;
    /**
     * Taken from the context by cast, so a context that does not implement the interface throws
     * ClassCastException at construction.
     */
    private OnCashCounterSelectedListener listener;

    private List<CashCounterActivity.CashCounterDenomination> cashCounters;

    /**
     * Starts at 0, so the first row counts as selected before any tap.
     */
    private int selectedPosition;

    public interface OnCashCounterSelectedListener {

        public void onPositionSelected(int position);

    }

    /*
    Constructor Stuff
     */

    public CashCounterAdapter(Context context, List<CashCounterActivity.CashCounterDenomination> cashCounters) {
        super();

        this.context = context;
        this.cashCounters = cashCounters;

        this.listener = (OnCashCounterSelectedListener)context;
    }

    /*
    Accessors
     */

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
        notifyDataSetChanged();
    }

    /*
    Logic
     */

    public void setSelectedItemNote(String note) {
        // Writes to the selected row's denomination and redraws, so that row's new quantity and
        // subtotal appear on the next bind.
        cashCounters.get(selectedPosition).setQuantity(note);
        notifyDataSetChanged();
    }

    /**
     * Redraws every row after the denominations changed outside the adapter.
     */
    public void refreshItems() {
        notifyDataSetChanged();
    }

    public CashCounterActivity.CashCounterDenomination getItem(int index) {
        // Out-of-range indexes return null instead of throwing.
        return index >= 0 && index < cashCounters.size() ? cashCounters.get(index) : null;
    }

    public List<CashCounterActivity.CashCounterDenomination> getCashCounters() {
        return cashCounters;
    }

    /*
    ViewHolder
     */

    @Override
    public CashCounterViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.cash_counter_list_item, viewGroup, false);

        return new CashCounterViewHolder(view);
    }

    @Override
    public void onBindViewHolder(CashCounterViewHolder holder, int position) {
        CashCounterActivity.CashCounterDenomination cashCounter = cashCounters.get(position);
        holder.labelView.setText(cashCounter.getName2());
        holder.quantityView.setText(String.valueOf(cashCounter.getQuantity()));
        holder.amountView.setText(CurrencyFormatter.format(true, cashCounter.getSubtotal()));

        // compareTo ignores scale, so any quantity equal to zero grays both the quantity and the
        // amount.
        if(new BigDecimal(cashCounter.getQuantity()).compareTo(BigDecimal.ZERO)==0){
            holder.quantityView.setTextColor(ContextCompat.getColorStateList(context, R.color.text_selector_dark_gray));
            holder.amountView.setTextColor(ContextCompat.getColorStateList(context,R.color.text_selector_dark_gray));

        } else {
            holder.quantityView.setTextColor(ContextCompat.getColorStateList(context, R.color.text_selector_normal));
            holder.amountView.setTextColor(ContextCompat.getColorStateList(context,R.color.text_selector_normal));
        }

        // The selector background is set on each bind, and setSelected gives the selected state
        // only to the row at selectedPosition.
        holder.container.setBackground(ButtonSelectors.purpleStates(context));
        holder.container.setSelected(position == selectedPosition);
    }

    @Override
    public int getItemCount() {
        return cashCounters.size();
    }

    public class CashCounterViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private LinearLayout container;
        private TextView labelView, quantityView, amountView;

        public CashCounterViewHolder(View itemView) {
            super(itemView);

            container = (LinearLayout)itemView.findViewById(R.id.container);
            labelView = (TextView)itemView.findViewById(R.id.label);
            quantityView = (TextView)itemView.findViewById(R.id.quantity);
            amountView = (TextView)itemView.findViewById(R.id.amount);

            container.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            final int adapterPosition = getAdapterPosition();

            // A tap during a layout change can report NO_POSITION; it is logged and ignored.
            if (adapterPosition != RecyclerView.NO_POSITION) {
                // Selection is updated before the listener runs, so the listener already sees the
                // new selected position.
                setSelectedPosition(adapterPosition);
                listener.onPositionSelected(adapterPosition);
            } else {
                AuditLogger.logDebug(CashCounterActivity.CashCounterViewModel.class.getName(), AuditEvent.Generic,
                        "onClick() - getAdapterPosition() returned -1.");
            }
        }

    }

}
