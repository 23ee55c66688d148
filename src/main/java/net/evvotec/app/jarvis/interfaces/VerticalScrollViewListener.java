/*
 * Callback receiving a ScrollView together with its new and previous scroll offsets.
 */
package net.evvotec.app.jarvis.interfaces;

import android.widget.ScrollView;

public interface VerticalScrollViewListener {
    void onScrollChanged(ScrollView scrollView,
                         int x, int y, int oldx, int oldy);

}
