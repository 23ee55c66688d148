// Stand-in for ExoPlayer 2.6.1: the stock playback controls. This project draws its own controller,
// so only the visibility callback type is needed.
package com.google.android.exoplayer2.ui;

/**
 * Unlike ExoPlayer's, which is a FrameLayout, this stub is no view and cannot be made.
 */
public class PlaybackControlView {
    public interface VisibilityListener {
        void onVisibilityChange(int visibility);
    }

    private PlaybackControlView() {}
}
