/*
 * Supplies per-item spacing for a RecyclerView grid, deriving each item's left and right insets
 * from its column so that all columns end up the same width; with includeEdge set, spacing is also
 * added on the outer sides and above the first row.
 */
package com.dalravik.ringtone.makertool.helper;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Grid spacing {@link RecyclerView.ItemDecoration}
 */

public class GridSpacingDecoration extends RecyclerView.ItemDecoration {

    private int spanCount;
    private int spacing;
    private boolean includeEdge;

    /**
     * Default constructor
     *
     * @param spanCount   - grid span count
     * @param spacing     - item spacing
     * @param includeEdge - enable edge spacing
     */
    public GridSpacingDecoration(int spanCount, int spacing, boolean includeEdge) {
        this.spanCount = spanCount;
        this.spacing = spacing;
        this.includeEdge = includeEdge;
    }


    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        int column = position % spanCount;

        if (includeEdge) {
            // Example with 3 columns and spacing 30: columns 0, 1 and 2 get left/right insets of
            // 30/10, 20/20 and 10/30, so neighbouring insets always sum to 30 and each item loses
            // 40.
            outRect.left = spacing - column * spacing / spanCount;
            outRect.right = (column + 1) * spacing / spanCount;

            // Only the first row gets top spacing here, while every row gets bottom spacing, so
            // rows are separated once.
            if (position < spanCount) {
                outRect.top = spacing;
            }
            outRect.bottom = spacing;
        } else {
            // Without edges the same setup gives 0/20, 10/10 and 20/0: gaps of 30 between columns,
            // no outer margin, and each item loses 20.
            outRect.left = column * spacing / spanCount;
            outRect.right = spacing - (column + 1) * spacing / spanCount;
            if (position >= spanCount) {
                outRect.top = spacing;
            }
        }
    }
}
