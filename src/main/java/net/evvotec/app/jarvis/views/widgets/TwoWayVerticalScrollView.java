/*
 * Vertical scroll view that takes no part in touch handling, so touches never scroll it. Its
 * offset changes come from code such as scrollTo, and each change is passed to an optional
 * listener.
 */
package net.evvotec.app.jarvis.views.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

import net.evvotec.app.jarvis.interfaces.VerticalScrollViewListener;

public class TwoWayVerticalScrollView extends ScrollView {

    private VerticalScrollViewListener scrollViewListener = null;

    /** Never intercepts touch events */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Returning false lets every touch go on to the child views.
        return false;
    }

    /** Ignores touch events, so the view does not scroll by touch */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The event is left unconsumed, so it falls back to the parent views.
        return false;
    }

    public TwoWayVerticalScrollView(Context context) {
        super(context);
    }

    public TwoWayVerticalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TwoWayVerticalScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setScrollViewListener(VerticalScrollViewListener scrollViewListener) {
        this.scrollViewListener = scrollViewListener;
    }

    @Override
    protected void onScrollChanged(int x, int y, int oldX, int oldY) {
        // The base class updates its state before the listener hears of the new offset.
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
