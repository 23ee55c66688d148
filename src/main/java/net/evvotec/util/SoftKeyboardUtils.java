/*
 * All state is static, so only the most recent setup is active, and setting up a new activity
 * detaches the listener from the previous root. The orientation recorded by one layout pass is
 * compared at the next, and the listener tracks its own last reported state so that only changes
 * between shown and hidden reach the callback.
 */
package net.evvotec.util;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

import java.lang.ref.WeakReference;

/**
 * Tells an activity when the soft keyboard opens and closes, judged from how much of the window's
 * height the visible frame loses. A change of orientation changes the frame too, so the first
 * layout after one (or after resetLastOrientation) only records the new height.
 */
public class SoftKeyboardUtils {

    public interface OnSoftKeyboardVisibility {
        void onKeyboardShown(int orientation);

        void onKeyboardHidden();
    }

    /** The keyboard counts as shown when it covers more than this part of the root's height. */
    private static final float KEYBOARD_MIN_RATIO = 0.15f;

    private static int sLastOrientation = -1;
    /** The one listener set up last, replaced by the next setup. */
    private static WeakReference<View> sRoot = new WeakReference<>(null);
    private static ViewTreeObserver.OnGlobalLayoutListener sLayoutListener;

    /**
     * Forgets the last orientation, so the next layout change is not taken for the keyboard.
     */
    public static void resetLastOrientation() {
        sLastOrientation = -1;
    }

    public static void setupSoftKeyboardListener(final Activity activity, final OnSoftKeyboardVisibility listener) {
        final View root = activity.findViewById(android.R.id.content);
        if (root == null || listener == null)
            return;
        // The previous listener is detached from its own root before it is replaced, so two
        // listeners never report at once.
        View oldRoot = sRoot.get();
        if (oldRoot != null && sLayoutListener != null)
            oldRoot.getViewTreeObserver().removeOnGlobalLayoutListener(sLayoutListener);
        // Reset so the first layout on the new root only records the orientation.
        resetLastOrientation();
        sRoot = new WeakReference<>(root);
        sLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            // Starts false, so layouts without a keyboard are never reported until one has been
            // shown.
            private boolean mShown = false;

            @Override
            public void onGlobalLayout() {
                int orientation = activity.getResources().getConfiguration().orientation;
                if (orientation != sLastOrientation) {
                    sLastOrientation = orientation;
                    return;
                }
                Rect visible = new Rect();
                root.getWindowVisibleDisplayFrame(visible);
                int rootHeight = root.getRootView().getHeight();
                // Worked example: root 2000 high with visible bottom 1100 leaves 900 > 300, so the
                // keyboard counts as shown. A 100-pixel navigation bar stays under 300 and counts
                // as hidden. Before layout the height is 0, which counts as hidden.
                boolean shown = rootHeight > 0 && (rootHeight - visible.bottom) > rootHeight * KEYBOARD_MIN_RATIO;
                if (shown == mShown)
                    return;
                mShown = shown;
                if (shown)
                    listener.onKeyboardShown(orientation);
                else
                    listener.onKeyboardHidden();
            }
        };
        root.getViewTreeObserver().addOnGlobalLayoutListener(sLayoutListener);
    }
}
