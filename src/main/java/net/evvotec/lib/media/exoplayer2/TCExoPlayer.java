/*
 * Keeps the LoadControl handed to the SimpleExoPlayer constructor, so callers can reach it later.
 * The constructor is protected, so outside this package instances come from TCExoPlayerFactory or
 * from a subclass.
 */
package net.evvotec.lib.media.exoplayer2;

import com.google.android.exoplayer2.LoadControl;
import com.google.android.exoplayer2.RenderersFactory;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.trackselection.TrackSelector;

/**
 * A SimpleExoPlayer that gives access to its LoadControl, so the player fragment can shrink the
 * allocator's target buffer on low-memory devices.
 */
public class TCExoPlayer extends SimpleExoPlayer {
    private final LoadControl mLoadControl;

    protected TCExoPlayer(RenderersFactory renderersFactory, TrackSelector trackSelector,
                          LoadControl loadControl) {
        super(renderersFactory, trackSelector, loadControl);
        mLoadControl = loadControl;
    }

    /**
     * Returns the same instance the player loads with, so changes made through it affect this
     * player.
     */
    public LoadControl getLoadControl() {
        return mLoadControl;
    }
}
