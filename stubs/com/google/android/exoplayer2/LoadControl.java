// Stand-in for ExoPlayer 2.6.1: buffering policy of a player.
package com.google.android.exoplayer2;

import com.google.android.exoplayer2.upstream.Allocator;

/**
 * Unlike ExoPlayer's, this interface declares getMaxBufferMs.
 */
public interface LoadControl {
    Allocator getAllocator();

    /** How far ahead of the play position media is kept buffered. */
    long getMaxBufferMs();
}
