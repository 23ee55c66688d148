/*
 * Horizontal scroll view that also takes over any touch stream moving along either axis, using a
 * gesture detector fed from the intercept hook. It reports scroll offset changes to one optional
 * listener. Every constructor calls init, so the detector exists before the first touch.
 */
package net.evvotec.app.jarvis.views.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HorizontalScrollView;

import net.evvotec.app.jarvis.interfaces.HorizontalScrollViewListener;

// Intercepts touch events once any scroll gesture is detected
public class TwoWayHorizontalScrollView extends HorizontalScrollView {

    private HorizontalScrollViewListener scrollViewListener = null;

    private GestureDetector mGestureDetector;
    View.OnTouchListener mGestureListener;

    public TwoWayHorizontalScrollView(Context context) {
        super(context);
        init(context);
    }

    public TwoWayHorizontalScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public TwoWayHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {

        // Short-circuit evaluation means the detector only sees events the base class did not
        // already claim. A true from ScrollDetector.onScroll makes this view intercept, and the
        // child's touch is cancelled.
        return super.onInterceptTouchEvent(event) || mGestureDetector.onTouchEvent(event);
    }

    private void init(Context context) {

        mGestureDetector = new GestureDetector(context, new ScrollDetector());

        // A length of 0 turns off the faded edges drawn at the scroll bounds.
        setFadingEdgeLength(0);
    }

    class ScrollDetector extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {

            // Any nonzero movement returns true, so a drag with distanceX 5 and distanceY 0 is
            // claimed just like a vertical one; only a zero move is declined.
            if (Math.abs(distanceY) > 0.0f) {
                // Vertical scroll first

                return true;
            } else if (Math.abs(distanceX) > 0.0f) {
                // Horizontal scroll second

                return true;
            }

            return false;
        }
    }

    public void setScrollViewListener(HorizontalScrollViewListener scrollViewListener) {
        this.scrollViewListener = scrollViewListener;
    }

    @Override
    protected void onScrollChanged(int x, int y, int oldX, int oldY) {
        super.onScrollChanged(x, y, oldX, oldY);
        if (scrollViewListener != null) {
            scrollViewListener.onScrollChanged(this, x, y, oldX, oldY);
        }
    }

    @Override
    public void onOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY) {
        super.onOverScrolled(scrollX, scrollY, clampedX, clampedY);
    }
}
