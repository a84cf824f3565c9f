/*
 * Adds fixed pixel spacing around RecyclerView items, either on all four sides or only between
 * items along one direction.
 */
package com.selbetia.pos.receipt;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class SpacingItemDecoration extends RecyclerView.ItemDecoration {

    private int spacing;
    private boolean vertical;
    private boolean horizontal;

    /**
     * With neither direction flag set, every item gets the spacing on all four sides.
     */
    public SpacingItemDecoration(int spacing) {
        this(spacing, false, false);
    }

    public SpacingItemDecoration(int spacing, boolean vertical) {
        this(spacing, vertical, false);
    }

    public SpacingItemDecoration(int spacing, boolean vertical, boolean horizontal) {
        this.spacing = spacing;
        this.vertical = vertical;
        this.horizontal = horizontal;
    }

    /**
     * The size argument is a dimension resource id, resolved to whole pixels before delegating.
     */
    public SpacingItemDecoration(Context context, int size) {
        this(context.getResources().getDimensionPixelSize(size));
    }

    public SpacingItemDecoration(Context context, int size, boolean vertical) {
        this(context.getResources().getDimensionPixelSize(size), vertical);
    }

    public SpacingItemDecoration(Context context, int size, boolean vertical, boolean horizontal) {
        this(context.getResources().getDimensionPixelSize(size), vertical, horizontal);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);

        // Setting both flags behaves the same as setting neither, giving spacing on all four
        // sides.
        if ((vertical && horizontal) || (!vertical && !horizontal)) {
            outRect.set(spacing, spacing, spacing, spacing);
            return;
        }

        if (vertical) {
            // Only the bottom is padded and the last item is skipped; with spacing 8 and three
            // items, items 0 and 1 get 8 below and item 2 gets 0, so gaps appear only between
            // items.
            if (parent.getChildAdapterPosition(view) != (parent.getAdapter().getItemCount() - 1)) {
                outRect.bottom = spacing;
            }
        } else if (horizontal) {
            // Horizontal lists get the gap on the right of each item except the last.
            if (parent.getChildAdapterPosition(view) != (parent.getAdapter().getItemCount() - 1)) {
                outRect.right = spacing;
            }
        }
    }
}
