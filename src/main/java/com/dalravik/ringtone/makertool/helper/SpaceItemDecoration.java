package com.dalravik.ringtone.makertool.helper;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Item margin {@link RecyclerView.ItemDecoration}
 */

public class SpaceItemDecoration extends RecyclerView.ItemDecoration {

    private int space;

    /**
     * Default constructor - fixed item margin (spacing)
     *
     * @param space - fixed spacing
     */
    public SpaceItemDecoration(int space) {
        // Raw pixel value, used unchanged on all four sides.
        this.space = space;
    }

    /**
     * Default constructor - uses a <code>id</code> to retrieve spacing dimension
     *
     * @param context     - source context
     * @param space_id    - spacing id
     */
    public SpaceItemDecoration(Context context, int space_id) {
        // Resolves the dimension resource to whole pixels for the current display density.
        this(context.getResources().getDimensionPixelSize(space_id));
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        // Every side gets the same inset, so two adjacent items end up 2*space apart, while the
        // list edges get only space.
        outRect.set(space, space, space, space);
    }
}
