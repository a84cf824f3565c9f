/*
 * Adds equal gutters between the cells of a RecyclerView grid with spanCount columns, plus top
 * spacing on every row after the first.
 */
package com.selbetia.pos.receipt;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class GridSpacingDecoration extends RecyclerView.ItemDecoration {

	private int spacing;
	private int spanCount;

	public GridSpacingDecoration(int space, int spanCount) {
		this.spacing = space;
		this.spanCount = spanCount;
	}

	@Override
	public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
		int position = parent.getChildAdapterPosition(view);
		// With spacing 12 and spanCount 3, columns 0, 1 and 2 get left/right insets of 0/8, 4/4
		// and 8/0, so each cell gives up 8px and every gap is 12. spanCount must be nonzero.
		int column = position % spanCount;

		outRect.left = spacing * column / spanCount;
		outRect.right = spacing - ( (column + 1) * spacing / spanCount );

		if(position >= spanCount) {
			outRect.top = spacing;
		}
	}
}
