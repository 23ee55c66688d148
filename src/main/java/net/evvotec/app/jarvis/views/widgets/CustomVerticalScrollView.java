/*
 * Vertical scroll view that hands each scroll offset change to a single optional listener, passing
 * itself with the new and previous x and y.
 */
package net.evvotec.app.jarvis.views.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

import net.evvotec.app.jarvis.interfaces.VerticalScrollViewListener;

/**
 * Vertical scroll view that reports scroll changes to a listener
 */
public class CustomVerticalScrollView extends ScrollView {

    /**
     * Null until setScrollViewListener is called; scroll changes before then go unreported.
     */
    private VerticalScrollViewListener scrollViewListener = null;

    public CustomVerticalScrollView(Context context) {
        super(context);
    }

    public CustomVerticalScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public CustomVerticalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScrollViewListener(VerticalScrollViewListener scrollViewListener) {
        this.scrollViewListener = scrollViewListener;
    }

    @Override
    protected void onScrollChanged(int x, int y, int oldx, int oldy) {
        super.onScrollChanged(x, y, oldx, oldy);
        // Checked on every change because the listener may be cleared by passing null to the
        // setter.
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
