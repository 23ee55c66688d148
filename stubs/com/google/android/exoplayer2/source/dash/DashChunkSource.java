// Stand-in for ExoPlayer 2.6.1: provides DASH chunks.
package com.google.android.exoplayer2.source.dash;

public interface DashChunkSource {
    /**
     * Empty here, while ExoPlayer's factory creates the chunk sources.
     */
    interface Factory {
    }
}
