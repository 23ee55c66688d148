/*
 * Reserves space below each row in getItemOffsets and paints the divider drawable into that space
 * in onDraw. Both skip the final adapter item and any row whose adapter position is unknown. Both
 * use the same height rule, so the painted strip always matches the gap reserved for it.
 */
package net.evvotec.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.annotation.DrawableRes;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Draws a drawable as the divider under each item of a vertical list but the last, and makes
 * room for it.
 */
public class DividerItemDecoration extends RecyclerView.ItemDecoration {

    private final Drawable mDivider;

    public DividerItemDecoration(Context context, @DrawableRes int dividerResId) {
        // Can be null for a missing resource; every method then reserves no space and draws
        // nothing.
        mDivider = ContextCompat.getDrawable(context, dividerResId);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        if (mDivider == null || position == RecyclerView.NO_POSITION || position == state.getItemCount() - 1)
            outRect.setEmpty();
        else
            outRect.set(0, 0, 0, dividerHeight());
    }

    @Override
    public void onDraw(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        if (mDivider == null)
            return;
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(child);
            if (position == RecyclerView.NO_POSITION || position == state.getItemCount() - 1)
                continue;
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            // Adding the bottom margin and the translation keeps the divider on its row while the
            // row animates, e.g. bottom 200, margin 4 and translationY 10.4 give top 214.
            int top = child.getBottom() + params.bottomMargin + Math.round(child.getTranslationY());
            mDivider.setBounds(left, top, right, top + dividerHeight());
            mDivider.draw(canvas);
        }
    }

    /** A drawable with no height of its own, such as a plain colour, draws one pixel high. */
    private int dividerHeight() {
        return Math.max(1, mDivider.getIntrinsicHeight());
    }
}
