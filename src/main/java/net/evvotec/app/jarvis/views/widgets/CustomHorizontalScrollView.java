/*
 * Horizontal scroll view that forwards each scroll offset change to one optional listener, once
 * the base class has handled it, passing itself with the new and old offsets.
 */
package net.evvotec.app.jarvis.views.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

import net.evvotec.app.jarvis.interfaces.HorizontalScrollViewListener;

/**
 * Horizontal scroll view that reports scroll changes to a listener
 */
public class CustomHorizontalScrollView extends HorizontalScrollView {

    /**
     * Only one listener is held; each setter call replaces it, and null turns reporting off.
     */
    private HorizontalScrollViewListener scrollViewListener = null;

    public CustomHorizontalScrollView(Context context) {
        super(context);
    }

    public CustomHorizontalScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public CustomHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScrollViewListener(HorizontalScrollViewListener scrollViewListener) {
        this.scrollViewListener = scrollViewListener;
    }

    @Override
    protected void onScrollChanged(int x, int y, int oldx, int oldy) {
        // The base class runs first, so the listener sees the view already at the new offset.
        super.onScrollChanged(x, y, oldx, oldy);
        if (scrollViewListener != null) {
            scrollViewListener.onScrollChanged(this, x, y, oldx, oldy);
        }
    }

    @Override
    public void onOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY) {
        // Only delegates; overscroll is not reported to the listener.
        super.onOverScrolled(scrollX, scrollY, clampedX, clampedY);
    }
}
