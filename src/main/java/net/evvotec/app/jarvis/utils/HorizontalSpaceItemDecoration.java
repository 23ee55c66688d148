/*
 * Adds right-hand space between the items of a RecyclerView, measured in dp and turned into pixels
 * once, when the decoration is built.
 */
package net.evvotec.app.jarvis.utils;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/** Leaves a gap of spaceDp after every item of a horizontal list but the last. */
public class HorizontalSpaceItemDecoration extends RecyclerView.ItemDecoration {

    private final int spacePx;

    public HorizontalSpaceItemDecoration(Context context, int spaceDp) {
        // Converts with the screen density and rounds to the nearest pixel, e.g. 8dp at density
        // 1.5 gives 12px.
        spacePx = Math.round(spaceDp * context.getResources().getDisplayMetrics().density);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // The last adapter position gets no right offset, so the list does not end with a trailing
        // gap.
        if (parent.getChildAdapterPosition(view) != state.getItemCount() - 1) {
            outRect.right = spacePx;
        }
    }
}
