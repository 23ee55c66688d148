// Stand-in for ExoPlayer 2.6.1: provides SmoothStreaming chunks.
package com.google.android.exoplayer2.source.smoothstreaming;

public interface SsChunkSource {
    /**
     * Empty here, while ExoPlayer's factory creates the chunk sources.
     */
    interface Factory {
    }
}
