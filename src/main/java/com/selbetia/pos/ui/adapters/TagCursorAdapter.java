/*
 * Turns cursor rows into coloured grid cards, reading name, unit price, category colour and id by
 * column name on each bind. When showPrice is on, the label gains a second line with the price
 * that ProductPriceHelper resolves from the row's id and unit price. Colouring depends on whether
 * the inflated layout has an item indicator. With one, it uses state-list backgrounds built from
 * the opaque colour; without one, the card colour is set directly. Card clicks report the adapter
 * position to one listener.
 */
package com.selbetia.pos.ui.adapters;

import android.database.Cursor;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selbetia.pos.audits.logging.AuditLogger;
import com.selbetia.pos.audits.constants.enums.AuditEvent;
import com.selbetia.pos.library.utils.CurrencyFormatter;
import com.selbetia.pos.library.utils.DisplayUtils;
import com.selbetia.pos.receipt.ButtonSelectors;
import com.selbetia.pos.receipt.ProductPriceHelper;
import com.tmobile.pospro.R;

import java.math.BigDecimal;

public class TagCursorAdapter extends CursorRecyclerAdapter<TagCursorAdapter.TagViewHolder> {

    private ItemClickListener listener;
    /**
     * Read only while binding; setShowPrice does not rebind, so a change appears as cells are next
     * bound.
     */
    private boolean showPrice;

    public interface ItemClickListener {
        void onItemClick(int position);
    }

    public TagCursorAdapter(Cursor cursor) {
        super(cursor);
    }

    public void setOnItemClickListener(ItemClickListener listener) {
        this.listener = listener;
    }

    public void setShowPrice(boolean showPrice) {
        this.showPrice = showPrice;
    }

    @Override
    public TagViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View v = inflater.inflate(R.layout.grid_item_tag, parent, false);
        return new TagViewHolder(v);
    }

    @Override
    public void onBindViewHolder(TagViewHolder holder, Cursor cursor) {
        // Indexes are looked up on every bind, and the cursor must contain all four columns,
        // because getColumnIndex returns -1 for a missing one.
        final int COL_NAME = cursor.getColumnIndex("NAME");
        final int COL_UNIT_PRICE = cursor.getColumnIndex("UNITPRICE");
        final int COL_COLOR = cursor.getColumnIndex("CACHE_CATEGORYCOLOR");
        final int COL_ID = cursor.getColumnIndex("ID");

        int color = cursor.getInt(COL_COLOR);
        String name = cursor.getString(COL_NAME);
        if (showPrice) {
            int productId = cursor.getInt(COL_ID);
            String unitPriceString = cursor.getString(COL_UNIT_PRICE);
            // UNITPRICE arrives as text, for example "12.50", and must parse as a decimal, or the
            // BigDecimal constructor throws.
            BigDecimal unitPrice = new BigDecimal(unitPriceString);
            BigDecimal price = ProductPriceHelper.resolvePrice(productId, unitPrice);
            // For example, the name Latte becomes two lines, Latte and then the formatted price.
            name += "\n" + CurrencyFormatter.format(true, price);
        }

        // Layouts with an indicator view get state-list backgrounds; plain cards are tinted directly
        if (holder.indicatorView != null) {
            // The colour is made opaque before building the pressed states, so the indicator and
            // the container share one base colour.
            holder.indicatorView.setBackground(ButtonSelectors.resourcePressedStates(holder.labelView.getContext(), DisplayUtils.toOpaqueColor(color)));
            holder.labelView.setTextColor(ButtonSelectors.pressedTextColors(holder.labelView.getContext()));

            holder.container.setBackground(ButtonSelectors.resourcePressedDimStates(holder.labelView.getContext(), DisplayUtils.toOpaqueColor(color)));
        } else {
            // Only cards without an indicator take this path, and their text colour is left as the
            // layout defines it.
            holder.container.setCardBackgroundColor(DisplayUtils.toOpaqueColor(color));
        }

        holder.labelView.setText(name);
    }

    public class TagViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private CardView container;
        private TextView labelView;
        private View indicatorView;

        public TagViewHolder(View v) {
            super(v);

            container = (CardView)v.findViewById(R.id.container);
            labelView = (TextView)v.findViewById(R.id.label);
            indicatorView = v.findViewById(R.id.item_indicator);

            container.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (listener != null) {
                int position = getAdapterPosition();
                // A NO_POSITION click is logged and still forwarded, so the listener can receive
                // -1.
                if (position == RecyclerView.NO_POSITION) {
                    AuditLogger.logDebug(getClass().getName(), AuditEvent.Generic, "onClick() - getAdapterPosition() returned " + RecyclerView.NO_POSITION);
                }
                listener.onItemClick(position);
            }
        }

    }

}
