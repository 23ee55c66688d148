/*
 * Puts a coloured line under every item: getItemOffsets reserves the line's height below each
 * child, and onDraw paints a rectangle into that space. Sizes are converted from dp to pixels
 * once, in the constructor, using the context's density.
 */
package net.evvotec.app.jarvis.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/** Draws a line of the given colour and height (dp) under each item of a vertical list. */
public class LineDividerPaintDecoration extends RecyclerView.ItemDecoration {

    private final Paint paint = new Paint();
    private final int heightPx;
    private final int paddingLeftPx;
    private final int paddingRightPx;

    public LineDividerPaintDecoration(Context context, int color, int heightDp, int paddingLeftDp, int paddingRightDp) {
        float density = context.getResources().getDisplayMetrics().density;
        paint.setColor(color);
        // At least one pixel is kept, so a height that rounds to 0, such as 0.4dp at density 1,
        // still draws a hairline.
        heightPx = Math.max(1, Math.round(heightDp * density));
        paddingLeftPx = Math.round(paddingLeftDp * density);
        paddingRightPx = Math.round(paddingRightDp * density);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Reserving the line height below each item leaves room for the line, so it does not cover
        // the next item.
        outRect.bottom = heightPx;
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        // The line spans the list's width minus the list's own padding and the extra left and
        // right padding given in the constructor.
        int left = parent.getPaddingLeft() + paddingLeftPx;
        int right = parent.getWidth() - parent.getPaddingRight() - paddingRightPx;
        // Only the children currently attached are drawn, and the line starts at each child's
        // bottom edge.
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            int top = child.getBottom();
            c.drawRect(left, top, right, top + heightPx, paint);
        }
    }
}
