/*
 * Binds cursor rows of order-entry tags into grid cells. Each row is read into an
 * OrderEntryTagResponseDto through a TagCache and wrapped with state-list backgrounds. Cursor
 * positions 0 and 1 show a fixed drawable icon from getIconResource, and every later position
 * shows the tag's font glyph instead. The unused view is cleared and hidden on each bind because
 * holders are recycled. Selection is by tag id in selectedId, changed through setSelectedId, which
 * rebinds all cells; clicks report adapter positions to one listener.
 */
package com.selbetia.pos.ui.adapters;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.ImageViewCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.selbetia.pos.audits.logging.AuditLogger;
import com.selbetia.pos.audits.constants.enums.AuditEvent;
import com.selbetia.pos.library.cache.store.TagCache;
import com.selbetia.pos.library.webservices.transferobjects.OrderEntryTagResponseDto;
import com.selbetia.pos.receipt.ButtonSelectors;
import com.selbetia.pos.ui.misc.OrderEntryTagWrapper;
import com.selbetia.toolkit.views.iM3TextView;
import com.tmobile.pospro.R;

public class OrderEntryCursorAdapter extends CursorRecyclerAdapter<OrderEntryCursorAdapter.OrderEntryViewHolder> {

    private Context context;
    private ItemClickListener listener;
    /**
     * Compared with each row's dto id; it stays 0 until setSelectedId is called.
     */
    private int selectedId;

    public interface ItemClickListener {
        void onItemClick(int position);
    }

    public OrderEntryCursorAdapter(Context context, Cursor cursor) {
        super(cursor);
        this.context = context;
    }

    public void setItemClickListener(ItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public OrderEntryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View v = inflater.inflate(R.layout.grid_menu_item, parent, false);
        return new OrderEntryViewHolder(v);
    }

    @Override
    public void onBindViewHolder(OrderEntryViewHolder holder, Cursor cursor) {
        // The cursor's current row index drives both the icon choice and which branch below runs.
        int index = cursor.getPosition();

        // A fresh TagCache is built for every bound row, only to read that row into a dto.
        TagCache cache = new TagCache(context);
        OrderEntryTagResponseDto dto = cache.fromCursor(cursor);
        // getIconResource gives ic_search for index 0, ic_manual_entry for 1 and -1 otherwise; the
        // wrapper carries that value into the icon branch below.
        OrderEntryTagWrapper tagWrapper = new OrderEntryTagWrapper(dto, getIconResource(index));

        // The first two entries show a drawable icon, the rest show the tag's glyph
        if (index <= 1) {
            // The background and text are cleared before hiding, so a recycled glyph cell never
            // shows its previous tag.
            holder.glyphView.setBackground(null);
            holder.glyphView.setText(null);
            holder.glyphView.setVisibility(View.GONE);

            holder.iconView.setImageResource(tagWrapper.getPosition());
            holder.iconView.setBackground(tagWrapper.getDarkerStateList());
            holder.iconView.setVisibility(View.VISIBLE);
            ImageViewCompat.setImageTintList(holder.iconView, ButtonSelectors.normalDrawableColors(context));
        } else {
            holder.iconView.setBackground(null);
            holder.iconView.setImageDrawable(null);
            holder.iconView.setVisibility(View.GONE);

            // The font is set before the text so the glyph string renders in the font named by its
            // glyph type.
            holder.glyphView.setFont(dto.getGlyphType().fontAsset);
            holder.glyphView.setText(dto.getFormattedGlyph());
            holder.glyphView.setBackground(tagWrapper.getDarkerStateList());
            holder.glyphView.setVisibility(View.VISIBLE);
        }

        holder.labelView.setText(dto.getName());
        holder.labelView.setBackground(tagWrapper.getStateList());

        // All three views are set in both branches, including the hidden one, so a recycled holder
        // never keeps a stale selected state.
        if (dto.getId() == selectedId) {

            holder.iconView.setSelected(true);
            holder.glyphView.setSelected(true);
            holder.labelView.setSelected(true);
        } else {
            holder.iconView.setSelected(false);
            holder.glyphView.setSelected(false);
            holder.labelView.setSelected(false);
        }
    }

    public class OrderEntryViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private ViewGroup container;
        private ImageView iconView;
        private iM3TextView glyphView;
        private TextView labelView;

        public OrderEntryViewHolder(View v) {
            super(v);

            container = (ViewGroup)v.findViewById(R.id.container);
            iconView = (ImageView)v.findViewById(R.id.icon);
            glyphView = (iM3TextView)v.findViewById(R.id.glyph_icon);
            labelView = (TextView)v.findViewById(R.id.label);

            // Only the container listens for clicks, not the whole item view.
            container.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (listener != null) {
                int position = getAdapterPosition();
                // A NO_POSITION click is logged and still passed on, so the listener can receive
                // -1.
                if (position == RecyclerView.NO_POSITION) {
                    AuditLogger.logDebug(getClass().getName(), AuditEvent.Generic, "onClick() - getAdapterPosition() returned " + RecyclerView.NO_POSITION);
                }
                listener.onItemClick(position);
            }
        }

    }

    /**
     * Rebinds every cell so the old selection is cleared and the row with the new id is marked.
     */
    public void setSelectedId(int selectedId) {
        this.selectedId = selectedId;
        notifyDataSetChanged();
    }

    /**
     * Only index 0 and index 1 map to drawables; any other index, for example 2, returns -1.
     */
    private int getIconResource(int index) {
        int resId = -1;

        switch (index) {
            case 0:
                resId = R.drawable.ic_search;
                break;
            case 1:
                resId = R.drawable.ic_manual_entry;
                break;
        }

        return resId;
    }

}
