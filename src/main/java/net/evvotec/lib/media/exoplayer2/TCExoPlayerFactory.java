/*
 * Static factory; the private constructor prevents instances.
 */
package net.evvotec.lib.media.exoplayer2;

import com.google.android.exoplayer2.DefaultLoadControl;

/**
 * Creates TCExoPlayer instances, each with its own DefaultLoadControl.
 */
public final class TCExoPlayerFactory {

    private TCExoPlayerFactory() {}

    public static TCExoPlayer newSimpleInstance(TCRenderersFactory renderersFactory,
                                               TCTrackSelector trackSelector) {
        // Every player gets a new DefaultLoadControl, so changing one player's buffering through
        // getLoadControl never touches another player.
        return new TCExoPlayer(renderersFactory, trackSelector, new DefaultLoadControl());
    }
}
