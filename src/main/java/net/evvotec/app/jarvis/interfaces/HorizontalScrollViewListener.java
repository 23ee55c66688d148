/*
 * Callback receiving a HorizontalScrollView together with its new and previous scroll offsets.
 */
package net.evvotec.app.jarvis.interfaces;

import android.widget.HorizontalScrollView;

public interface HorizontalScrollViewListener {
    void onScrollChanged(HorizontalScrollView scrollView,
                         int x, int y, int oldx, int oldy);

}
